/*
 * Exposes read-only meeting reply fields, plus setToInit and pack, which returns the message as
 * one String.
 */
package com.brivirix.hd3.domain.entity

interface MeetingMessageEntity {
    val startTime: String?
    val endTime: String?
    val isProposeTime: Boolean
    val eventLocation: String?
    val title: String?
    val comment: String?
    val toAddresses: String?
    val ccAddresses: String?
    val bccAddresses: String?
    val response: Int

    fun setToInit()
    fun pack() : String
}
