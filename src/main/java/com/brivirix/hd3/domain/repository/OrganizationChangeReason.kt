/*
 * Two-value enum, None and Toggle, naming the reason for an organization change.
 */
package com.brivirix.hd3.domain.repository

enum class OrganizationChangeReason {
    None,
    Toggle
}
