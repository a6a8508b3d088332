/*
 * Describes an entity holding one property key and data pair for an account.
 */
package com.brivirix.hd3.domain.entity

interface AccountExtEntity : Entity {
    var accountKey: Long
    var propertyKey: String?
    var propertyData: String?
}
