package com.brivirix.hd3.domain.model.workspace

/**
 * Enumerates three activation states, Activate, Expire and Deactivate, with no stored value.
 */
enum class WorkspaceActivate {
    Activate, Expire, Deactivate;
}
