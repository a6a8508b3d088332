/*
 * Distinguishes system-defined from user-created contact groups, as stored in
 * GoogleContactGroup.groupType.
 */
package com.brivirix.hd3.domain.model

enum class GroupType {
    SystemGroup,
    UserGroup
}
