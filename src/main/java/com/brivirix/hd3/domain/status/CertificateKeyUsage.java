package com.brivirix.hd3.domain.status;

/**
 * The values are distinct powers of two from 1 to 256, so several usages can be ORed into one int.
 * For example, digital signature plus key encipherment is 1 | 4 = 5. The order follows the X.509
 * key usage bits, so each value is 1 << index of X509Certificate.getKeyUsage(). ENCIPHER_ONLY and
 * DECIPHER_ONLY are meaningful only together with KEY_AGREEMENT (16).
 */
public class CertificateKeyUsage {

    /**
     * allowed key usage to use digital signature.
     */
    public static final int EXTENDED_KEY_USAGE_DIGITAL_SIGNATURE = 1;

    /**
     * allowed key usage for non-repudiation.
     */
    public static final int EXTENDED_KEY_USAGE_NON_REPUDIATION = 2;

    /**
     * allowed key usage for key encipherment.
     */
    public static final int EXTENDED_KEY_USAGE_KEY_ENCIPHERMENT = 4;

    /**
     * allowed key usage for data encipherment.
     */
    public static final int EXTENDED_KEY_USAGE_DATA_ENCIPHERMENT = 8;

    /**
     * allowed key usage for key agreement.
     */
    public static final int EXTENDED_KEY_USAGE_KEY_AGREEMENT = 16;

    /**
     * allowed key usage for key certificate signing.
     */
    public static final int EXTENDED_KEY_USAGE_CERTIFICATE_SIGNING = 32;

    /**
     * allowed key usage for offline CRL signing.
     */
    public static final int EXTENDED_KEY_USAGE_CRL_SIGNING = 64;

    /**
     * allowed key usage for encipher only;
     * key agreement must also be set if this is set.
     */
    public static final int EXTENDED_KEY_USAGE_ENCIPHER_ONLY = 128;

    /**
     * allowed key usage for decipher only;
     * key agreement must also be set if this is set.
     */
    public static final int EXTENDED_KEY_USAGE_DECIPHER_ONLY = 256;
}
