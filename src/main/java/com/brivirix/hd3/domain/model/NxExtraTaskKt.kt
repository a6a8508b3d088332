/*
 * Serializes a list of links as a JSON array of each link's toJson output.
 */
@file:JvmName("NxExtraTaskKt")

package com.brivirix.hd3.domain.model

import org.json.JSONArray

internal fun List<Link>.toJson(): String {
    val array = JSONArray()

    forEach {
        array.put(it.toJson())
    }

    return array.toString()
}
