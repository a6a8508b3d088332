/*
 * Single-method contract whose dumpFile returns a File without suspending.
 */
package com.brivirix.hd3.domain.repository

import java.io.File

interface LogRepository {
    fun dumpFile(): File
}
