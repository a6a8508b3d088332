/*
 * Turns a stored ordinal into a recipient-view option, falling back to a default chosen by mailbox
 * type.
 */
package com.brivirix.hd3.domain.model

enum class DisplayRecipientViewOption {
    Default, Recipients, Sender;

    companion object {
        @JvmStatic
        @JvmOverloads
        fun of(value:Int ,mailboxType: Int? = null): DisplayRecipientViewOption {
            // Ordinal 0 (Default) is never matched, so 0 or an out-of-range value falls through; 1
            // gives Recipients.
            val expectValue = DisplayRecipientViewOption.values().firstOrNull { it.ordinal == value && it != Default}
            return when {
                expectValue != null -> {
                    expectValue
                }
                // With no mailbox type given, the fallback is always Sender.
                mailboxType == null -> {
                    Sender
                }
                else -> {
                    defaultValue(mailboxType)
                }
            }
        }

        @JvmStatic
        fun defaultValue(type: Int): DisplayRecipientViewOption {
            // For example, type 4 gives Recipients and type 0 gives Sender.
            return when(type) {
                // mailbox types whose messages show their recipients
                3, 4, 5 -> {
                    Recipients
                }
                else -> {
                    Sender
                }
            }
        }
    }
}
