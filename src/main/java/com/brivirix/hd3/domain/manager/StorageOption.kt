/*
 * Enumerates four storage access kinds: one for writing and three read scopes.
 */
package com.brivirix.hd3.domain.manager

enum class StorageOption {
    Write,
    ReadAll,
    ReadPhotoAndVideo,
    ReadAudio
}
