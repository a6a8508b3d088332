/*
 * One Json instance is built here when the file's class loads and is reused by every caller, so
 * all of them share the same two settings.
 */
package com.rework.foundation.extension

import kotlinx.serialization.json.Json

/**
 * The shared Json settings for stored and received data: keys that a type doesn't know are
 * skipped (data written by a newer version still reads), and default values are written, so a
 * stored string decodes back to the same value.
 */
val jsonWithOption: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
