/*
 * The two owner kinds a profile photo can have: workspace or organization.
 */
package com.brivirix.hd3.domain.model

enum class ProfilePhotoType {
    Workspace,
    Organization
}
