/*
 * Every Graph operation goes through call, which joins the service root and a relative path, adds
 * a bearer token from token and parses the JSON reply. Failures leave call as GraphException, an
 * IOException: uploadOneDrive turns them into error links, the meeting methods into null and the
 * check methods into false.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.manager.GraphManager
import com.brivirix.hd3.domain.model.GraphToken
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.CloudStorageShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.oauth.TokenData
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import java.time.Instant

/**
 * Microsoft Graph for an account: OneDrive uploads shared by link, the account's addresses, and
 * Teams online meetings. The service root is the account's setting "graphUrl" (its AccountExt),
 * Graph's own when unset. The access token is the one kept on the receive host auth while it
 * lasts; else a new one comes from the account platform (an NFAL account) or from renewing the
 * account's Microsoft sign-in for Graph's scopes (NetworkManager.getTokenUpdate), and is kept. A
 * request refused with 401 gets a new token and is tried once more.
 */
class GraphManagerImpl(private val factory: DomainFactory) : GraphManager {
    private val accounts get() = factory.accountRepository

    /** A Graph request that failed, with its HTTP status. */
    class GraphException(val status: Int, message: String) : IOException(message)

    private fun root(account: AccountEntity): String =
        accounts.getAccountExt(account.id, GRAPH_URL_KEY).orEmpty().firstOrNull()?.takeIf { it.isNotEmpty() }?.let { if (it.endsWith("/")) it else "$it/" }
            ?: DEFAULT_ROOT

    private fun token(account: AccountEntity, hostAuth: HostAuthEntity, renew: Boolean): String {
        // The kept token is used only when renew is false and it stays valid for more than
        // MARGIN_MILLIS. Example: a token that expires in 30 s is treated as expired and replaced.
        hostAuth.graphToken?.takeIf { !renew && it.expiredTime > System.currentTimeMillis() + MARGIN_MILLIS }?.accessToken
            ?.let { return it.toInsecureString() }
        val nfalToken = hostAuth.nfalToken
        val nfalValue = account.nfalValue
        // The platform path needs both the NFAL token and the account's NFAL value, and takes its
        // expiry from the platform's reply.
        val token = if (nfalToken != null && nfalValue != null) {
            factory.nFALManager.getGraphToken(nfalValue, nfalToken).let { GraphToken(it.accessToken.toSecureString(), it.expiresOn) }
        } else {
            // Only the access token of the returned pair is used; a missing pair or a missing
            // token becomes a 401 GraphException.
            val (_, access) = factory.networkManager.getTokenUpdate(hostAuth.extra1, hostAuth.extra2, hostAuth.id, account.id,
                account.emailAddress, TokenData.Graph(SCOPES), true) ?: throw GraphException(401, "the sign-in gave no Graph token")
            // The sign-in gives no expiry, so the token is taken to last LIFETIME_MILLIS (50
            // minutes) from now.
            GraphToken(access ?: throw GraphException(401, "the sign-in gave no Graph token"), System.currentTimeMillis() + LIFETIME_MILLIS)
        }
        // Stored in memory and in the repository before returning, so later calls reuse it until
        // it nears expiry.
        hostAuth.graphToken = token
        factory.hostAuthRepository.updateGraphToken(hostAuth.id, token)
        return token.accessToken!!.toInsecureString()
    }

    /** Runs one request on the account's Graph: its JSON reply (an empty object for 204). */
    private fun call(account: AccountEntity, method: String, path: String, body: RequestBody? = null): JSONObject {
        // The host auth and URL stay fixed across the loop; only the token can change between
        // tries.
        val hostAuth = accounts.getOrCreateHostAuthRecv(account)
        val url = (root(account) + path).toHttpUrl()
        var renew = false
        while (true) {
            // GET and DELETE go without a body; any other method without one gets an empty body,
            // because OkHttp requires a body for those methods.
            val request = Request.Builder().url(url).header("Authorization", "Bearer " + token(account, hostAuth, renew))
                .method(method, body ?: if (method == "GET" || method == "DELETE") null else ByteArray(0).toRequestBody()).build()
            SharedOkHttpClient.client.newCall(request).execute().use { response ->
                if (response.code == 401 && !renew) {
                    renew = true
                    return@use
                }
                val text = response.body?.string().orEmpty()
                // The message carries the method, path, status and reply text, and the status is
                // also kept on the exception.
                if (!response.isSuccessful) throw GraphException(response.code, "$method $path: ${response.code} $text")
                return if (text.isBlank()) JSONObject() else JSONObject(text)
            }
        }
    }

    private fun json(value: JSONObject) = value.toString().toRequestBody(JSON)

    /** [name] percent-encoded for use as one path segment. */
    private fun segment(name: String): String = URLEncoder.encode(name, "UTF-8").replace("+", "%20")

    /**
     * Each file goes into the account's OneDrive folder "Attachments" and gets an anonymous view
     * link (with the options' expiry and password). A file that fails comes back with its error state.
     */
    override fun uploadOneDrive(account: AccountEntity, items: List<DriveUploadFile>, shareOptions: AttachmentLinkShareOptions?): List<CloudShareLink> =
        items.map { item ->
            try {
                val bytes = item.file.newBufferedInputStream().use { it.readBytes() }
                // segment writes a space as %20 instead of URLEncoder's "+"; for example, "Q1
                // report.pdf" → "Q1%20report.pdf". The whole file is held in memory for this
                // single PUT.
                val uploaded = call(account, "PUT", "me/drive/root:/$UPLOAD_FOLDER/${segment(item.displayName)}:/content", bytes.toRequestBody(OCTET))
                val link = JSONObject().put("type", "view").put("scope", "anonymous")
                // Expiry and password are added only when set and not empty.
                shareOptions?.expireDate?.takeIf { it.isNotEmpty() }?.let { link.put("expirationDateTime", it) }
                shareOptions?.password?.takeIf { it.isNotEmpty() }?.let { link.put("password", it) }
                val shared = call(account, "POST", "me/drive/items/${uploaded.getString("id")}/createLink", json(link))
                CloudStorageShareLink(shared.getJSONObject("link").getString("webUrl"), item.displayName, uploaded.optLong("size", bytes.size.toLong()),
                    StorageType.OneDrive, null, item.file, CloudShareLinkState.Uploaded)
            } catch (e: IOException) {
                // Only IOException is caught here; a JSONException from a missing reply field is a
                // RuntimeException and leaves the whole map. A failed item keeps its name and size
                // with an empty link.
                LogTimber.tag(TAG, account.id).w(e, "upload of %s failed", item.displayName)
                CloudStorageShareLink("", item.displayName, item.size.toLong(), StorageType.OneDrive, null, item.file, CloudShareLinkState.Error(e))
            }
        }

    /** The account's other addresses: its proxy addresses of type SMTP. */
    override fun aliasList(account: AccountEntity): List<String> {
        // A reply without proxyAddresses gives an empty list.
        val addresses = call(account, "GET", "me?\$select=mail,proxyAddresses").optJSONArray("proxyAddresses") ?: JSONArray()
        return (0 until addresses.length()).map { addresses.getString(it) }.filter { it.startsWith("smtp:", ignoreCase = true) }
            .map { it.substring(5) }.filter { !it.equals(account.emailAddress, ignoreCase = true) }
    }

    /** Whether the account reaches Graph. */
    override fun checkGraphApi(account: AccountEntity): Boolean = runCatching { call(account, "GET", "me") }.isSuccess

    /** Whether the token kept on [hostAuth] (or a renewed one) reaches Graph as the account. */
    override fun checkAccessToken(account: AccountEntity, hostAuth: HostAuthEntity): Boolean = runCatching {
        // Unlike call, this does not retry: a 401 gives false. token may still fetch and store a
        // new token when the kept one is near expiry.
        val request = Request.Builder().url((root(account) + "me").toHttpUrl()).header("Authorization", "Bearer " + token(account, hostAuth, false)).build()
        SharedOkHttpClient.client.newCall(request).execute().use { it.isSuccessful }
    }.getOrDefault(false)

    /**
     * The reply to a successful DELETE is ignored; any exception gives false.
     */
    override fun deleteOnlineMeeting(account: AccountEntity, meetingId: String): Boolean =
        runCatching { call(account, "DELETE", "me/onlineMeetings/$meetingId") }.isSuccess

    override fun updateOnlineMeeting(account: AccountEntity, request: OnlineMeetingArg): OnlineMeetingResult? =
        meeting(account, "PATCH", "me/onlineMeetings/${request.meetingId}", request)

    override fun createOnlineMeeting(account: AccountEntity, request: OnlineMeetingArg): OnlineMeetingResult? =
        meeting(account, "POST", "me/onlineMeetings", request)

    private fun meeting(account: AccountEntity, method: String, path: String, request: OnlineMeetingArg): OnlineMeetingResult? = try {
        // Only the subject and the start and end times are sent; the times are epoch milliseconds
        // turned into ISO-8601 UTC instants, for example 0 → "1970-01-01T00:00:00Z".
        val body = JSONObject().put("subject", request.subject)
            .put("startDateTime", Instant.ofEpochMilli(request.startTime).toString())
            .put("endDateTime", Instant.ofEpochMilli(request.endTime).toString())
        // The reply must carry id and joinWebUrl; a missing or empty passcode is passed on as
        // null.
        val meeting = call(account, method, path, json(body))
        // Not stored yet, so it has no local id.
        OnlineMeetingResult(0L, meeting.getString("id"), meeting.getString("joinWebUrl"), meeting.getString("joinWebUrl"),
            meeting.optJSONObject("joinMeetingIdSettings")?.optString("passcode")?.ifEmpty { null }, meeting.toString())
    } catch (e: IOException) {
        // Failed requests and token fetches end here as null.
        LogTimber.tag(TAG, account.id).w(e, "online meeting not saved")
        null
    }

    companion object {
        private const val TAG = "GraphManager"

        /** The account setting (AccountExt key) that names the Graph service root. */
        const val GRAPH_URL_KEY = "graphUrl"
        private const val DEFAULT_ROOT = "https://graph.microsoft.com/v1.0/"
        private const val UPLOAD_FOLDER = "Attachments"
        private val SCOPES = listOf("https://graph.microsoft.com/.default", "offline_access")
        /**
         * A token this close to expiry is renewed before use.
         */
        private const val MARGIN_MILLIS = 60_000L
        private const val LIFETIME_MILLIS = 50 * 60_000L
        private val JSON = "application/json".toMediaType()
        private val OCTET = "application/octet-stream".toMediaType()
    }
}
