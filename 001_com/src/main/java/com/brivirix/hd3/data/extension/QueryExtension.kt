package com.brivirix.hd3.data.extension

import app.cash.sqldelight.Query

/**
 * The first row of the query, or null when it has none. Unlike executeAsOneOrNull, more than one
 * row is not an error.
 */
fun <T : Any> Query<T>.executeAsOneFirstOrNull(): T? = executeAsList().firstOrNull()

@JvmName("executeAsOneFirstOrNullOf")
fun <T : Any> executeAsOneFirstOrNull(query: Query<T>): T? = query.executeAsOneFirstOrNull()
