/*
 * login must run first, because the other calls depend on what it keeps in the settings. After
 * that, spaces are listed, their pages are walked one level at a time through parentId, and
 * documents are created or read by uuid.
 */
package com.rework.foundation.service.officenote

import com.brivirix.hd3.domain.model.officenote.OfficeNoteLogin
import com.brivirix.hd3.domain.model.officenote.OfficeNoteToken
import com.rework.foundation.service.officenote.api.DocumentResponse
import com.rework.foundation.service.officenote.model.OfficeNotePage
import com.rework.foundation.service.officenote.model.OfficeNoteSpace

/** Client of the notes service: its sign-in, the user's spaces and the pages and documents in them. */
interface OfficeNoteManager {
    /** Signs in; the login and the token are kept in the settings for the calls below. */
    suspend fun login(login: OfficeNoteLogin): OfficeNoteToken

    /**
     * The spaces of the signed-in user; their uuid is the spaceId that getPages and createDocument
     * take.
     */
    suspend fun getSpaces(): List<OfficeNoteSpace>

    /** The pages of [spaceId] under [parentId] (at the top when null). */
    suspend fun getPages(spaceId: String, parentId: String?): List<OfficeNotePage>

    /** A new document [title] in [spaceId], under [parentId] when given. */
    suspend fun createDocument(spaceId: String, parentId: String?, title: String): DocumentResponse

    /**
     * uuid is a DocumentResponse's uuid, such as the one createDocument returns.
     */
    suspend fun getDocument(uuid: String): DocumentResponse
}
