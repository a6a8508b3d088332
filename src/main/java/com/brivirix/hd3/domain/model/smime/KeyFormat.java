/*
 * Classifies a key as ECC or RSA from its Java type and, failing that, from its algorithm name;
 * both overloads follow the same rules.
 */
package com.brivirix.hd3.domain.model.smime;

import android.text.TextUtils;

import com.brivirix.hd3.domain.debug.NPDebug;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

/**
 * Provides the certificate key format.
 */
public enum  KeyFormat {
    ECC, RSA;

    /**
     * A null key throws; an ECPrivateKey instance is ECC without reading the name, and any other
     * algorithm name, such as "DSA", falls through to RSA.
     */
    public static KeyFormat from(PrivateKey key) {
        if (key == null) {
            throw NPDebug.shouldNotBeHere();
        }

        if (key instanceof ECPrivateKey) {
            return ECC;
        }

        String algorithm = key.getAlgorithm();
        if (isEccAlgorithm(algorithm)) {
            return ECC;
        }

        return RSA;
    }

    /**
     * Same order as the private-key overload: ECPublicKey type first, then the name, with RSA as
     * the fallback.
     */
    public static KeyFormat from(PublicKey key) {
        if (key == null) {
            throw NPDebug.shouldNotBeHere();
        }

        if (key instanceof ECPublicKey) {
            return ECC;
        }

        String algorithm = key.getAlgorithm();
        if (isEccAlgorithm(algorithm)) {
            return ECC;
        }

        return RSA;
    }

    /**
     * Matches "EC", "ECC" and "ECDSA" case-insensitively, so "ecdsa" counts; a null or empty name
     * is not ECC.
     */
    private static boolean isEccAlgorithm(String algorithm) {
        if (TextUtils.isEmpty(algorithm)) {
            return false;
        }

        if (algorithm.equalsIgnoreCase("EC")
                || algorithm.equalsIgnoreCase("ECC")
                || algorithm.equalsIgnoreCase("ECDSA")) {
            return true;
        }

        return false;
    }
}
