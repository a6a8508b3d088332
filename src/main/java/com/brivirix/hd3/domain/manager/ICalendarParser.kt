/*
 * Parses raw byte data into an ICalResult, which may be null.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.ICalResult

interface ICalendarParser {
    fun parseICal(data: ByteArray): ICalResult?
}
