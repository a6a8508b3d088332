/*
 * Carries the outcome of a verify or decrypt step as an internal status paired with a status meant
 * for display.
 */
package com.brivirix.hd3.domain.model.smime;

public class ResultVerifyOrDecrypt {
    private SMIMEStatus status;
    private SMIMEUiStatus uiStatus;

    public ResultVerifyOrDecrypt(SMIMEStatus status, SMIMEUiStatus uiStatus) {
        this.status = status;
        this.uiStatus = uiStatus;
    }

    public SMIMEStatus getStatus() {
        return status;
    }

    public SMIMEUiStatus getUiStatus() {
        return uiStatus;
    }
}
