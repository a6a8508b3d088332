/*
 * Enumerates three file categories, with ordinals following the declaration order.
 */
package com.brivirix.hd3.domain.chat

enum class FileKind {
    PhotoVideo,
    Files,
    FileLinks
}
