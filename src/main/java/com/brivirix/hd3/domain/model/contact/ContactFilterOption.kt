/*
 * Defines contact filter bit flags, with SHOW_ALL setting no bits, plus a helper that returns
 * either a flag or its bitwise mask.
 */
package com.brivirix.hd3.domain.model.contact

class ContactFilterOption {

    /**
     * Flag for the contact filter preference.
     */
    companion object {
        @JvmField val SHOW_ALL = 0
        @JvmField val SHOW_CATEGORY = 0x2
        @JvmField val SHOW_NO_CATEGORY = 0x4
        @JvmField val SHOW_EMAIL = 0x8
        @JvmField val SHOW_PHONE = 0x10

        @JvmField val NO_CATEGORY_FILTER_KEY = "__nine__no_category_filter__"
    }

    fun value(value: Int, enable: Boolean): Int {
        // For 0x8 disabled, inv() sets every bit except 0x8, so ANDing a preference with it clears
        // only that flag.
        return if (enable) value else value.inv()
    }
}
