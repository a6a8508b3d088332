/*
 * Client for the notes service. login posts the credentials to the sign-in service and saves both
 * the login and the returned token in the settings. Every other call reads that token from the
 * settings when it runs, so login must succeed before spaces, pages or documents can be fetched
 * with a token. Replies are mapped field by field into the service's model types.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import com.brivirix.hd3.domain.model.officenote.OfficeNoteLogin
import com.brivirix.hd3.domain.model.officenote.OfficeNoteToken
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.rework.foundation.service.officenote.OfficeNoteManager
import com.rework.foundation.service.officenote.api.DocumentPath
import com.rework.foundation.service.officenote.api.DocumentResponse
import com.rework.foundation.service.officenote.model.OfficeNotePage
import com.rework.foundation.service.officenote.model.OfficeNotePageType
import com.rework.foundation.service.officenote.model.OfficeNoteRole
import com.rework.foundation.service.officenote.model.OfficeNoteSpace
import com.rework.foundation.service.officenote.model.OfficeNoteSpaceType
import org.json.JSONObject

/**
 * The notes service: its sign-in at [authUrl], the rest at [apiUrl] with the token that the sign-in
 * gave, kept in the settings with the login.
 */
internal class OfficeNoteManagerImpl(authUrl: String, apiUrl: String, private val preferences: PreferenceRepository) : OfficeNoteManager {
    /**
     * The sign-in service is called without any token.
     */
    private val auth = VendorApi(authUrl) { null }
    /**
     * The token is read from the settings on each call, so a new login takes effect at once.
     */
    private val api = VendorApi(apiUrl) { preferences.officeNoteToken?.access_token }

    override suspend fun login(login: OfficeNoteLogin): OfficeNoteToken {
        // A reply that fromJson can't turn into a token throws NullPointerException here.
        val token = OfficeNoteToken.fromJson(auth.post("token", JSONObject(login.toJson())))!!
        // Settings are written only after a token came back, so a failed login leaves the earlier
        // login and token in place.
        preferences.officeNoteLogin = login
        preferences.officeNoteToken = token
        return token
    }

    override suspend fun getSpaces(): List<OfficeNoteSpace> = api.getArray("spaces").mapObjects {
        // Unknown type or role names make valueOf throw.
        OfficeNoteSpace(it.getString("uuid"), it.stringOrNull("name"), OfficeNoteSpaceType.valueOf(it.getString("type")), OfficeNoteRole.valueOf(it.getString("role")))
    }

    override suspend fun getPages(spaceId: String, parentId: String?): List<OfficeNotePage> =
        api.getArray("spaces/${Uri.encode(spaceId)}/pages" + (parentId?.let { "?parentId=" + Uri.encode(it) } ?: "")).mapObjects {
            OfficeNotePage(it.getString("uuid"), it.stringOrNull("title"), OfficeNotePageType.valueOf(it.getString("type")), it.getString("createById"),
                it.getString("createByName"), it.stringOrNull("parentId"), it.getLong("createdAt"), it.getLong("updatedAt"), it.getBoolean("isLeaf"))
        }

    override suspend fun createDocument(spaceId: String, parentId: String?, title: String): DocumentResponse =
        document(api.postObject("spaces/${Uri.encode(spaceId)}/pages", JSONObject().put("title", title).put("parentId", parentId).put("type", OfficeNotePageType.Page.name)))

    override suspend fun getDocument(uuid: String): DocumentResponse = document(api.getObject("documents/" + Uri.encode(uuid)))

    private fun document(json: JSONObject) = DocumentResponse(json.getString("uuid"), json.stringOrNull("title"), json.getString("cursor"), json.getString("url"),
        json.getString("dt_create"), json.getString("private"), json.optJSONArray("paths")?.mapObjects { DocumentPath(it.stringOrNull("title"), it.getString("uuid")) })
}
