package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.CRLFileWrapper
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper

/**
 * timeout is a plain Int with no unit in the signature, and lenientCRLCheck is passed on every
 * call.
 */
interface ICRLDownloader {
    /**
     * Downloads a list of CRL files
     *
     * @param recipientList CRLs to download
     * @return List containing downloaded CRL files
     */
    fun downloadCRLList(
        recipientList: List<CertificateCRLWrapper>,
        lenientCRLCheck: Boolean, timeout: Int
    ): List<CRLFileWrapper>
}
