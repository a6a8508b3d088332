/*
 * Derives display facts for a chat message: its deleted or edited state from the flags, its
 * attachments split into media and other files, whether it has text, media, files or a valid link
 * preview, and the current user's live reaction. Each has-check returns false for a deleted
 * message before looking at any content.
 */
@file:JvmName("ChatMessageItemKt")

package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.utils.HtmlToTextConverter

val ChatMessageItem.isDeleted: Boolean get() = flags == ChatItemFlags.Delete
val ChatMessageItem.isEdited: Boolean get() = flags == ChatItemFlags.Edit

/**
 * Images, movies and GIFs together; a null file list yields an empty list.
 */
val ChatMessageItem.images
    get() = files.orEmpty().filter { it.isImage() || it.isMovie() || it.isGif() }

// Attachments that are neither images, movies nor GIFs
val ChatMessageItem.nonImages
    /**
     * The JVM getter is renamed, so Java callers reach this property as getFiles.
     */
    @JvmName("getFiles")
    get() = files.orEmpty().filterNot { it.isImage() || it.isMovie() || it.isGif() }



/**
 * Text counts only if content is non-empty after HTML is converted to plain text, so markup-only
 * content gives false.
 */
fun ChatMessageItem.hasText() =
    if (isDeleted) false else HtmlToTextConverter.convertHtmlToPlainText(content).isNotEmpty()

fun ChatMessageItem.hasImages() =
    if (isDeleted) false else images.isNotEmpty()

fun ChatMessageItem.hasFiles() =
    if (isDeleted) false else nonImages.isNotEmpty()

fun ChatMessageItem.hasLinkPreview() =
    if (isDeleted) false else linkPreview?.isValid() == true

/**
 * Returns the input of the first reaction marked as a self action whose status is not Delete, or
 * null if there is none.
 */
fun ChatMessageItem.selfReactionInput(): ChatReactionInput? =
    reactions.orEmpty()
        .filter { it.selfAction }
        .filterNot { it.status == ChatItemFlags.Delete }
        .firstOrNull()?.input
