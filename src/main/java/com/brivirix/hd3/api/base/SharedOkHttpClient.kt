/*
 * Holds a single default OkHttpClient, created on first access of the object and kept for the life
 * of the process.
 */
package com.brivirix.hd3.api.base

import okhttp3.OkHttpClient

/**
 * The one OkHttpClient of the program: its connection pool and dispatcher are shared, and clients
 * that need their own settings derive them with client.newBuilder().
 */
object SharedOkHttpClient {
    val client: OkHttpClient = OkHttpClient()
}
