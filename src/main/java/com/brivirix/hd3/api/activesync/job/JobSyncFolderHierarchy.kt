/*
 * Runs one FolderSync round trip and hands the result to JobFolderHierarchyDelegate. run builds an
 * HTTP client from clientProperties, encodes the request with Wbxml, and wraps the call in the
 * notifier's prepared and executed reports. It then decodes the reply and turns its Changes into
 * FolderHierarchy elements through changes(). The delegate is built once, with the constructor's
 * callback and interrupt status, and every run call reuses it.
 */
package com.brivirix.hd3.api.activesync.job

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.activesync.exception.EasCommonException
import com.brivirix.hd3.api.activesync.wbxml.Wbxml
import com.brivirix.hd3.api.activesync.wbxml.WbxmlElement
import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.http.NxByteArrayEntity
import com.brivirix.hd3.domain.http.NxCommonRequest
import com.brivirix.hd3.domain.http.NxHttpParams
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_DEVICE_ID
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_DEVICE_TYPE
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_HOST_URL
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_LOGIN
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_PASSWORD
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_POLICY_KEY
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_PROTOCOL_VERSION
import com.brivirix.hd3.engine.AbstractSyncHandler.AUTH_LOGIN
import com.brivirix.hd3.engine.AbstractSyncHandler.AUTH_PASSWORD
import com.brivirix.hd3.engine.AbstractSyncHandler.AUTH_POLICY_KEY
import java.io.IOException
import java.net.URI
import java.util.Properties

/**
 * ActiveSync's FolderSync for one account: the account's folder sync key goes to its server's
 * ActiveSync endpoint (a WBXML FolderSync through the network manager's HTTP client, signed in
 * with the auth the handler gives), * and the folders the server added, changed and deleted since are applied through the folder
 * hierarchy delegate. run() returns the FolderSync status (1 for success); a refused request ends
 * it as an EasCommonException with the HTTP status.
 */
class JobSyncFolderHierarchy(
    private val context: Context,
    private val account: AccountEntity,
    private val hostAuth: HostAuthEntity,
    private val notifier: CommandNotifier,
    private val interruptStatus: CommandInterruptStatus,
    callback: JobFolderHierarchyDelegate.Callback,
    private val factory: DomainFactory,
) {
    private val delegate = JobFolderHierarchyDelegate(account, hostAuth.address, factory, callback, interruptStatus)

    @Throws(EasCommonException::class)
    fun run(account: AccountEntity, auth: Properties?): Int {
        // clientProperties reads the constructor's account for the login and device id, while
        // run's account parameter supplies the sync key and the log tag.
        val client = factory.networkManager.createHttpClient(clientProperties(auth))
        val request = FolderSyncRequest(client.makeRequestUri("", "Cmd=FolderSync"))
        // An absent or empty sync key is sent as "0", the initial key, which asks the server for
        // the whole folder hierarchy instead of the changes since an earlier key.
        request.entity = NxByteArrayEntity(Wbxml.encode(WbxmlElement("FolderSync", children = listOf(WbxmlElement("SyncKey", account.syncKey?.ifEmpty { null } ?: "0")))), WBXML)
        val response = try {
            // onRequestPrepared sits inside the try, so an IOException from it is mapped like one
            // from execute. The finally block always reports the request as executed, with a null
            // response, even when execute threw.
            notifier.onRequestPrepared(request, TIMEOUT_MILLIS)
            client.execute(request, 0, NxHttpParams())
        } catch (e: IOException) {
            throw EasCommonException.of(e)
        } finally {
            notifier.onRequestExecuted(request, null, TIMEOUT_MILLIS)
        }
        val code = response.statusLine.statusCode
        // Any status other than 200, such as 401 for a refused sign-in, ends the run as an
        // EasCommonException whose status is that HTTP code and which has no cause.
        if (code != 200) {
            throw EasCommonException("FolderSync answered HTTP $code", code, null)
        }
        val folderSync = Wbxml.decode(response.entity?.content?.readBytes() ?: ByteArray(0))
        // A missing or non-numeric Status element counts as STATUS_SERVER_ERROR, so a reply
        // without a status is never taken as success.
        val status = folderSync.text("Status")?.toIntOrNull() ?: STATUS_SERVER_ERROR
        LogTimber.tag(TAG, account.id).i("FolderSync status %d", status)
        // A non-success status is returned as the server sent it; the delegate is not called, so
        // no folder changes are applied.
        if (status != FolderHierarchy.StatusElement.SUCCESS.enumValue()) {
            return status
        }
        // The new SyncKey is null when the reply lacks it, and the changes are null when there is
        // no Changes element. The delegate's return value becomes run's result.
        return delegate.parseElement(FolderHierarchy.FolderSyncElement.createInstance(
            FolderHierarchy.StatusElement.SUCCESS, folderSync.text("SyncKey"), changes(folderSync.child("Changes"))))
    }

    private fun changes(changes: WbxmlElement?): FolderHierarchy.ChangesElement? {
        changes ?: return null
        val adds = changes.children("Add").map {
            FolderHierarchy.AddElement(it.text("ServerId"), it.text("ParentId"), it.text("DisplayName"), it.text("Type"),
                null, null, null, null, FolderAttribute.DefaultAttr, null, null)
        }
        val updates = changes.children("Update").map {
            FolderHierarchy.UpdateElement(it.text("ServerId"), it.text("ParentId"), null, it.text("DisplayName"), it.text("Type"),
                null, null, null, null, FolderAttribute.DefaultAttr, null)
        }
        val deletes = changes.children("Delete").map { FolderHierarchy.DeleteElement(it.text("ServerId")) }
        // The server's Count wins when it is a number; otherwise the entries are counted, so two
        // Add and one Delete with no Count give 3.
        val count = changes.text("Count")?.toIntOrNull() ?: (adds.size + updates.size + deletes.size)
        // ChangesElement takes adds, then deletes, then updates, which is not the order they are
        // parsed in.
        return FolderHierarchy.ChangesElement(FolderHierarchy.CountElement(count), adds, deletes, updates)
    }

    /**
     * The HTTP client's settings: the endpoint (the host auth address when it is an http(s) URL,
     * else https://<host>/Microsoft-Server-ActiveSync), the sign-in the handler gives (else the
     * host auth's), this device and the protocol version.
     */
    private fun clientProperties(auth: Properties?): Properties {
        val address = hostAuth.address ?: ""
        return Properties().apply {
            setProperty(HTTP_CLIENT_HOST_URL, if (address.startsWith("http://") || address.startsWith("https://")) address
                else (if (hostAuth.shouldUseSsl()) "https://" else "http://") + address + "/Microsoft-Server-ActiveSync")
            // Each value falls back in turn: the handler's auth first, then the host auth, then
            // the account or a fixed default. A null auth therefore still yields a value for every
            // setting.
            setProperty(HTTP_CLIENT_LOGIN, auth?.getProperty(AUTH_LOGIN) ?: hostAuth.loginId ?: account.emailAddress ?: "")
            setProperty(HTTP_CLIENT_PASSWORD, auth?.getProperty(AUTH_PASSWORD) ?: hostAuth.password?.toInsecureString() ?: "")
            setProperty(HTTP_CLIENT_DEVICE_ID, account.deviceId ?: hostAuth.tempDeviceId ?: "device")
            setProperty(HTTP_CLIENT_DEVICE_TYPE, hostAuth.deviceType ?: DEVICE_TYPE)
            setProperty(HTTP_CLIENT_PROTOCOL_VERSION, PROTOCOL_VERSION)
            setProperty(HTTP_CLIENT_POLICY_KEY, auth?.getProperty(AUTH_POLICY_KEY) ?: "0")
        }
    }

    /** The FolderSync request, as the notifier follows it. */
    private class FolderSyncRequest(val uri: URI) : NxCommonRequest(METHOD_POST) {
        init {
            setURI(uri)
        }
    }

    companion object {
        private const val TAG = "JobSyncFolderHierarchy"
        private const val PROTOCOL_VERSION = "14.1"
        private const val DEVICE_TYPE = "Android"
        /**
         * Only the notifier receives this, for both the prepared and the executed report; the
         * client call itself is passed 0.
         */
        private const val TIMEOUT_MILLIS = 60000

        /** FolderSync's "an error occurred on the server", for a response that holds no status. */
        private const val STATUS_SERVER_ERROR = 6

        private const val WBXML = "application/vnd.ms-sync.wbxml"
    }
}
