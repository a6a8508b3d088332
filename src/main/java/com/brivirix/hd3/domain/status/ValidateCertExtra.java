/*
 * Two string keys, "vc_status" and "vc_data", for the status and data of a certificate validation.
 */
package com.brivirix.hd3.domain.status;

public class ValidateCertExtra {
    public static final String VC_STATUS = "vc_status";
    public static final String VC_DATA = "vc_data";
}
