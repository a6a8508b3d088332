/*
 * Lists the app bar layouts: icons alone, or icons with names.
 */
package com.brivirix.hd3.domain.model

enum class AppBarLayoutType {
    OnlyIcon,
    IconAndName,
}
