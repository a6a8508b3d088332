package com.brivirix.hd3.engine.extension

/**
 * The ids joined by commas for log lines; empty for null or no ids.
 */
fun LongArray?.toCsv(): String = this?.joinToString(",") ?: ""
