/*
 * Lists EWS folder permission rights and checks whether an effective rights set grants none.
 */
package com.brivirix.hd3.domain.model.ews

import java.util.EnumSet

import kotlin.jvm.JvmStatic

enum class PermissionRights(
    value: Int,
) {
    None(0x00000000), // 0
    CreateAssociated(0x00000001), // 1
    CreateContents(0x00000002), // 2
    CreateHierarchy(0x00000004), // 4
    Delete(0x00000008), // 8
    Modify(0x00000010), // 16
    Read(0x00000024), // 4 + 32
    ViewPrivateItems(0x00000040), // 64
    ViewTimeOnly(0x00000080); // 128

    companion object {
        @JvmStatic
        fun isNone(effectiveRights: EnumSet<PermissionRights>): Boolean {
            // True only for exactly {None}; an empty set, or None mixed with others, returns
            // false.
            return effectiveRights.size == 1 && effectiveRights.contains(None)
        }
    }
}
