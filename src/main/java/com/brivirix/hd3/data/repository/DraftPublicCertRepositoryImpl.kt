package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.composer.SMIMEDraftSaver
import com.brivirix.hd3.domain.repository.DraftPublicCertRepository
import java.security.cert.X509Certificate

/**
 * The public certificate that encrypted S/MIME drafts are kept under while a draft is composed
 * (taken from the smart card when one is detected). Once its time-out is started, a check after
 * [timeoutMillis] forgets it.
 */
class DraftPublicCertRepositoryImpl(private val timeoutMillis: Long = TIMEOUT_MILLIS) : DraftPublicCertRepository {
    @Volatile private var certificate: X509Certificate? = null
    @Volatile private var timeOutStart = 0L

    override fun getPublicCertificate(): X509Certificate? = certificate

    override fun setPublicCertificate(smimeCertificate: X509Certificate?) {
        certificate = smimeCertificate
    }

    /** Whether a card's certificate is kept, so that the draft can move on to it. */
    override fun moveToCardDetected(): Boolean = certificate != null

    override fun startTimeOut() {
        timeOutStart = System.currentTimeMillis()
    }

    override fun checkTimeout() {
        if (timeOutStart > 0 && System.currentTimeMillis() - timeOutStart >= timeoutMillis) {
            certificate = null
            timeOutStart = 0
        }
    }

    override fun clearTimeOut() {
        timeOutStart = 0
    }

    /** Drafts are kept as they are: no S/MIME draft encryption is offered by the S/MIME manager. */
    override fun createEncryptedSMIMEDraftSaver(): SMIMEDraftSaver = SMIMEDraftSaver.EMPTY

    private companion object {
        const val TIMEOUT_MILLIS = 5 * 60 * 1000L
    }
}
