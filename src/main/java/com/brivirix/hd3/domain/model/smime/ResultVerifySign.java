/*
 * Holds the status of a signature check together with the signer's certificate text, and converts
 * that status into message flags.
 */
package com.brivirix.hd3.domain.model.smime;

import android.text.TextUtils;

import com.google.common.collect.Sets;

import java.util.Set;

import static com.brivirix.hd3.domain.model.smime.SMIMEResult.SMIME_FLAGS_EXTRACT_SIGN_SUCCESS;
import static com.brivirix.hd3.domain.model.smime.SMIMEResult.SMIME_FLAGS_SIGNED;
import static com.brivirix.hd3.domain.model.smime.SMIMEResult.SMIME_FLAGS_SIGN_VERIFY_FAILED;
import static com.brivirix.hd3.domain.model.smime.SMIMEStatus.ERR_CMS_VERIFY;
import static com.brivirix.hd3.domain.model.smime.SMIMEStatus.SUCCESS;
import static com.brivirix.hd3.domain.model.smime.SMIMEStatus.SUCCESS_GET_CERT;

public final class ResultVerifySign {
    private final String certificate;
    private final SMIMEStatus result;

    public ResultVerifySign(SMIMEStatus result, String certificate) {
        this.certificate = certificate;
        this.result = result;
    }

    public String getCertificate() {
        return certificate;
    }

    public SMIMEStatus getStatus() {
        return result;
    }

    /**
     * ERR_CMS_VERIFY counts as success here, so toResult still reports the message as signed and
     * extracted.
     */
    public boolean isSuccess() {
        return result == SUCCESS
                || result == SUCCESS_GET_CERT
                || result == ERR_CMS_VERIFY;
    }

    /**
     * For SUCCESS the set is SIGNED and EXTRACT_SIGN_SUCCESS, which SMIMEResult.toValue turns into
     * 0x0005; ERR_CMS_VERIFY adds SIGN_VERIFY_FAILED, giving 0x8005. Any other status yields an
     * empty set, value 0.
     */
    public Set<SMIMEResult> toResult() {
        Set<SMIMEResult> r = Sets.newHashSet();
        if (isSuccess()) {
            r.add(SMIME_FLAGS_SIGNED);
            r.add(SMIME_FLAGS_EXTRACT_SIGN_SUCCESS);

            if (result == ERR_CMS_VERIFY) {
                r.add(SMIME_FLAGS_SIGN_VERIFY_FAILED);
            }
        }

        return r;
    }

    /**
     * Null and empty certificate text both count as absent.
     */
    public boolean hasCertificate() {
        return !TextUtils.isEmpty(certificate);
    }
}
