/*
 * Pulls one base64url-encoded field out of a saved Gmail API JSON response and writes its decoded
 * bytes to a stream. The message and attachment entry points differ only in the field name they
 * hand to the shared decoder, which streams the JSON rather than loading the whole response as a
 * tree.
 */
package com.brivirix.hd3.api.gsuite.model

import com.google.gson.stream.JsonReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Base64

/**
 * Writes the decoded "raw" field of a saved messages.get (format RAW) response to [output].
 */
fun messageBase64Stream(input: InputStream, output: OutputStream, charset: Charset?) =
    decodeBase64Field(input, output, charset, "raw")

/**
 * Writes the decoded "data" field of a saved attachments.get response to [output].
 */
fun attachmentBase64Stream(input: InputStream, output: OutputStream, charset: Charset?) =
    decodeBase64Field(input, output, charset, "data")

/**
 * Reads the top-level JSON object for [field], a base64url value, and writes its bytes. Both
 * streams are closed.
 */
private fun decodeBase64Field(input: InputStream, output: OutputStream, charset: Charset?, field: String) {
    // A null charset falls back to UTF-8. use closes the reader, and the input stream with it,
    // even when parsing throws.
    JsonReader(InputStreamReader(input, charset ?: Charsets.UTF_8)).use { reader ->
        output.use { out ->
            reader.beginObject()
            while (reader.hasNext()) {
                // Every member with this name is decoded and written, so a repeated name appends
                // its bytes. Other members are skipped whole, nested values included.
                if (reader.nextName() == field) {
                    // The URL decoder rejects the standard alphabet's '+' and '/' with
                    // IllegalArgumentException.
                    out.write(Base64.getUrlDecoder().decode(reader.nextString()))
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        }
    }
}
