/*
 * Carries an error code, an NxCompliance value and a key, decides success from the code alone, and
 * renders all three fields as one bracketed string.
 */
package com.brivirix.hd3.domain.restriction;

import com.brivirix.hd3.domain.status.EmailServiceStatus;

public class NxComplianceResult {
    public int error;
    public NxCompliance compliance;
    public String key;

    /**
     * Success depends only on error, so a result can report success while compliance or key is
     * still null.
     */
    public boolean isSuccess() {
        // Besides 0, error code 65653 also counts as success. Every other value is a failure.
        return error == 0 || error == EmailServiceStatus.SERVER_NOT_SUPPORTED;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("NxComplianceResult [ ");
        sb.append("error: " + error + ", ");
        sb.append("compliance: " + compliance + ", ");
        sb.append("key: " + key + " ]");
        return sb.toString();
    }
}
