// Stand-in for Firebase Cloud Messaging (no Firebase here): keeps the push token it is given and hands each push it receives to the sync engine's push handler.
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.engine.IEngineFactory
import com.brivirix.hd3.domain.manager.FcmManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class FcmManagerImpl(private val engine: () -> IEngineFactory) : FcmManager {

    private val token = MutableStateFlow<String?>(null)

    /** Waits until a token has been given. */
    override suspend fun getFcmToken(): String = token.filterNotNull().first()

    fun onNewToken(newToken: String) {
        token.value = newToken
    }

    /** A push whose "type" is "gmail" goes to the Gmail push handler, any other to the IMAP one. */
    suspend fun onMessageReceived(data: Map<String, String>) {
        val extra = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        val handler = if (data["type"] == "gmail") engine().getGmailPushHandler() else engine().getImapPushHandler()
        handler.handleWork(data["action"].orEmpty(), extra)
    }
}
