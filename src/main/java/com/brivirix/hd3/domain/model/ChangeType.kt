/*
 * Names the create, delete and update kinds of change.
 */
package com.brivirix.hd3.domain.model

enum class ChangeType {
    Create,
    Delete,
    Update,
}
