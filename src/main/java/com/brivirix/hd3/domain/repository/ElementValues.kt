/*
 * Marker interfaces with no members, one per part kind, so each kind stays a distinct type.
 */
package com.brivirix.hd3.domain.repository

// The parts of one calendar item found by an online search, as OnlineSearchCalendarRepository
// creates and stores them; no caller reads a member of them yet.

interface EventElementValue

interface AttendeeElementValue

interface RecurrenceElementValue

interface AttachmentElementValue

interface ExceptionElementValue
