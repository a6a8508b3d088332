/*
 * Raw patterns for DetectWord.createWords. Entries wrapped in asterisks become Contain matches,
 * and plain entries become Exact matches.
 */
@file:JvmName("AttachmentWordDetectorKt")

package com.brivirix.hd3.domain.composer

val detectWords = arrayOf(
    "attach",
    "attachments",
    "attachment",
    "attached",
    "attaches",
    "enclose",
    "enclosed",
    "*첨부*",
    "*첨부파일*"
)
