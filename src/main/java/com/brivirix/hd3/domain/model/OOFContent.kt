/*
 * Holds an out-of-office reply setup as a mutable data class that implements OOFContentEntity, so
 * callers can set each field after construction.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.OOFContentEntity

/**
 * Every parameter has a default, so OOFContent() gives all Int fields 0 and all String fields
 * null, and data class adds value-based equals and copy.
 */
data class OOFContent(override var oofState: Int = 0,
                      override var startTime: String? = null,
                      override var endTime: String? = null,
                      override var internalEnabled: Int = 0,
                      override var internalReplyMessage: String? = null,
                      override var internalBodyType: Int = 0,
                      override var externalEnabled: Int = 0,
                      override var externalReplyMessage: String? = null,
                      override var externalBodyType: Int = 0,
                      override var externalUnknownEnabled: Int = 0,
                      override var externalUnknownReplyMessage: String? = null,
                      override var externalUnknownBodyType: Int = 0,
                      override var subject: String? = null
) : OOFContentEntity
