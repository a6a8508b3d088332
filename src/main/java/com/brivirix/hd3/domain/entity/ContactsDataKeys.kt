/*
 * Holds string keys for contact data rows: an "_id" key, a rawContactId key and fifteen numbered
 * data keys.
 */
package com.brivirix.hd3.domain.entity

object ContactsDataKeys {
    const val ID = "_id"
    const val RAW_CONTACT_ID = "rawContactId"
    const val MIMETYPE = "mimeType"
    /**
     * Each DATAn value is "data" plus the same number n, so data1 to data15 gives exactly fifteen
     * slots.
     */
    const val DATA1 = "data1"
    const val DATA2 = "data2"
    const val DATA3 = "data3"
    const val DATA4 = "data4"
    const val DATA5 = "data5"
    const val DATA6 = "data6"
    const val DATA7 = "data7"
    const val DATA8 = "data8"
    const val DATA9 = "data9"
    const val DATA10 = "data10"
    const val DATA11 = "data11"
    const val DATA12 = "data12"
    const val DATA13 = "data13"
    const val DATA14 = "data14"
    const val DATA15 = "data15"
}
