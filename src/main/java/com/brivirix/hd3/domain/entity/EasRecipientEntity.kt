/*
 * Holds a recipient's email address, certificate text, validity window and revocation data, and
 * adds two helpers. isValid checks the stored values against the current clock.
 * getKeyUsageFlagFromPemData turns a certificate's key usage bits into an Int that can be stored
 * in a field such as keyUsages.
 */
package com.brivirix.hd3.domain.entity

import android.text.TextUtils
import android.util.Log
import com.brivirix.hd3.domain.status.CRLReason
import java.io.ByteArrayInputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

interface EasRecipientEntity: Entity {

    var emailAddress: String?

    var certificate: String?

    var accountKey: Long

    var validFrom: Long

    var validTo: Long

    var lastUpdate: Long

    var flags: Int

    var keyUsages: Int

    var isRevoked: Boolean

    var cRLReason: CRLReason

    val isIgnoreCRL: Boolean

    val isDistributionList: Boolean

    var distributionList: String

    /**
     * Returns false when the certificate or email is null or empty; otherwise the range check is
     * inclusive at both ends, so with validFrom 1000 and validTo 2000 a clock of 2000 still
     * passes, and validFrom above validTo always fails.
     */
    fun isValid(): Boolean {
        if (TextUtils.isEmpty(certificate) || TextUtils.isEmpty(emailAddress)) {
            return false
        }

        val now = System.currentTimeMillis()
        return now in validFrom..validTo
    }

    companion object {
        private const val TAG = "EasRecipient"

        @JvmStatic
        fun getKeyUsageFlagFromPemData(pemData: String?) : Int {
            if (pemData == null) {
                return 0
            }

            var retFlag = 0
            try {
                val cf = CertificateFactory.getInstance("X.509")
                val certificate =
                    cf.generateCertificate(ByteArrayInputStream(pemData.toByteArray())) as X509Certificate
                val keyUsageArray = certificate.keyUsage ?: return 0
                // Each set key usage bit maps to the flag bit at the same index
                for (i in keyUsageArray.indices) {
                    if (keyUsageArray[i]) {
                        // Example: bits [true, false, true] give 1 or 4, which is 5.
                        retFlag = retFlag or (1 shl i)
                    }
                }
            } catch (e: CertificateException) {
                Log.w(TAG, "parseCert(): $e")
            }
            return retFlag
        }
    }
}
