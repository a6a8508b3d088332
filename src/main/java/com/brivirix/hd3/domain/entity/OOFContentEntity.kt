/*
 * Holds a state, start and end time strings and a subject. For each of the internal, external and
 * externalUnknown groups it holds an enabled int, a reply message and a body type.
 */
package com.brivirix.hd3.domain.entity

interface OOFContentEntity {
    var oofState: Int
    var startTime: String?
    var endTime: String?
    var subject: String?
    var internalEnabled: Int
    var internalReplyMessage: String?
    var internalBodyType: Int
    var externalEnabled: Int
    var externalReplyMessage: String?
    var externalBodyType: Int
    var externalUnknownEnabled: Int
    var externalUnknownReplyMessage: String?
    var externalUnknownBodyType: Int
}
