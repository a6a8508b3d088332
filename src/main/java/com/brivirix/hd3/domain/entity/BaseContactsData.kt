/*
 * Holds one contact data row as a mutable value: a row id, the owning raw contact id, a typed mime
 * type and fifteen nullable string columns.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.contact.DataContactField

/**
 * As a data class it gets equals, hashCode, toString and copy over all eighteen constructor
 * properties; ids default to -1 and the rest to null, so a no-argument instance can be filled
 * field by field.
 */
data class BaseContactsData(
        override var rawId: Long = -1,
        override var rawContactId: Long = -1,
        override var mimeType: DataContactField.MimeType? = null,
        override var data1: String? = null,
        override var data2: String? = null,
        override var data3: String? = null,
        override var data4: String? = null,
        override var data5: String? = null,
        override var data6: String? = null,
        override var data7: String? = null,
        override var data8: String? = null,
        override var data9: String? = null,
        override var data10: String? = null,
        override var data11: String? = null,
        override var data12: String? = null,
        override var data13: String? = null,
        override var data14: String? = null,
        override var data15: String? = null
) : ContactsDataEntity
