/*
 * Converts mention lists to and from JSON text with Moshi, building a new Moshi instance on every
 * call.
 */
package com.brivirix.hd3.domain.model.chat

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun List<MentionMember>?.toSerialize(): String? {
    // A null list gives null, not an empty JSON array.
    this ?: return null

    val moshi = Moshi
        .Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
    val listJsonType = Types.newParameterizedType(List::class.java, MentionMember::class.java)
    val jsonAdapter = moshi.adapter<List<MentionMember>>(listJsonType)
    return jsonAdapter.toJson(this)
}

fun String?.toChatMentionsDeserialize(): List<MentionMember>? {
    this ?: return null
    // Blank text, such as whitespace only, returns null without parsing.
    if (isBlank()) {
        return null
    }

    val moshi = Moshi
        .Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
    val listJsonType = Types.newParameterizedType(List::class.java, MentionMember::class.java)
    val jsonAdapter = moshi.adapter<List<MentionMember>>(listJsonType)

    // fromJson can itself return null, for example when the text is the JSON literal null.
    return jsonAdapter.fromJson(this)
}
