/*
 * Small SQLDelight helpers: a lenient first-row read, and the 0/1 integer form that SQLite uses
 * for booleans.
 */
package com.brivirix.hd3.data.extension

import app.cash.sqldelight.Query

/**
 * The first row of the query, or null when it has none. Unlike executeAsOneOrNull, more than one
 * row is not an error.
 */
fun <T : Any> Query<T>.executeAsOneFirstOrNull(): T? = executeAsList().firstOrNull()

/**
 * The JVM name keeps this from clashing with the extension above, which compiles to the same
 * static signature.
 */
@JvmName("executeAsOneFirstOrNullOf")
fun <T : Any> executeAsOneFirstOrNull(query: Query<T>): T? = query.executeAsOneFirstOrNull()

/**
 * SQLite keeps booleans as integers: 1 for true, 0 for false.
 */
fun Boolean.toLong(): Long = if (this) 1L else 0L

/**
 * Any stored value but 0 reads as true; a missing (null) value reads as false.
 */
fun Long?.toBoolean(): Boolean = this != null && this != 0L
