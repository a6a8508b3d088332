/*
 * A mutable name and value string pair tied to an optional event id.
 */
package com.brivirix.hd3.domain.entity

interface ExtendedPropertiesEntity {

    var id : Long

    var eventId : Long?

    var name : String?

    var value : String?
}
