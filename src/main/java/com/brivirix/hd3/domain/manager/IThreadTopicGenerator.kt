/*
 * Maps a non-null subject to a non-null thread topic string.
 */
package com.brivirix.hd3.domain.manager

interface IThreadTopicGenerator {
    fun generate(subject: String): String
}
