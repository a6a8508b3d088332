package com.brivirix.hd3.domain.model.contact

class ContactDisplayOrder {

    companion object {
        /**  First Name -> Last Name */
        @JvmField val FIRST_LAST = 0
        /**  Last Name -> First Name */
        @JvmField val LAST_FIRST = 1
    }
}
