/*
 * Domain-side wrapper of the MIME Address. toString and pack convert each instance to a
 * MailAddress on demand, and parse converts the results back. So text written by pack reads back
 * through parse or unpack.
 */
package com.brivirix.hd3.domain.entity.values

import com.brivirix.hd3.domain.utils.mime.mail.Address as MailAddress

/**
 * One mailbox as the domain layer holds it: an optional display name and an address. Parsing,
 * packing and the header form are those of the MIME model's [MailAddress]; only the order of the
 * constructor's parameters (name first) and the name of the name property differ.
 */
class Address(name: String?, address: String?) {
    /** The display name; an empty one counts as none. */
    val name: String? = name?.takeIf { it.isNotEmpty() }

    /**
     * Null input becomes "", so address is never null.
     */
    val address: String = address.orEmpty()

    /** The header form: the bare address, or the name and the address in angle brackets. */
    override fun toString(): String = toMailAddress().toString()

    /**
     * An exact, case-sensitive match on both fields. Because an empty name is stored as null,
     * Address("", "a@b") equals Address(null, "a@b").
     */
    override fun equals(other: Any?): Boolean =
        other is Address && other.address == address && other.name == name

    /**
     * Uses the same two fields as equals, so equal addresses hash alike.
     */
    override fun hashCode(): Int = 31 * address.hashCode() + (name?.hashCode() ?: 0)

    private fun toMailAddress() = MailAddress(address, name)

    companion object {
        /**
         * Parses an RFC 822 address list; entries without an address are left out, and null or
         * empty input gives an empty array.
         */
        @JvmStatic
        fun parse(addressList: String?): Array<Address> =
            MailAddress.parse(addressList).map { Address(it.personal, it.address) }.toTypedArray()

        /** Joins the addresses in header form with ", "; null gives "". */
        @JvmStatic
        fun pack(addresses: Array<Address>?): String =
            MailAddress.pack(addresses?.map { it.toMailAddress() }?.toTypedArray())

        // The same as parse, so it reads what pack wrote.
        @JvmStatic
        fun unpack(packed: String?): Array<Address> = parse(packed)

        /** Decodes RFC 2047 encoded words and drops surrounding quotes; null stays null. */
        @JvmStatic
        fun decodeAddressName(name: String?): String? = MailAddress.decodeAddressName(name)

        /**
         * The bare address (no name) of the first entry of an address list; text that holds no
         * parsable address is kept as the address, trimmed.
         */
        @JvmStatic
        fun getEmailAddress(address: String?): Address {
            val first = parse(address).firstOrNull()
            // With null input, first is null and address?.trim() is null as well. The constructor
            // turns that into an Address whose address is "".
            return Address(null, first?.address ?: address?.trim())
        }
    }
}
