/*
 * Contract for getting a SecretKey, from given key bytes in one overload and with no arguments in
 * the other.
 */
package com.brivirix.hd3.domain.platform.cypher.master;

import com.securepreferences.NxCryptoException;

import javax.crypto.SecretKey;

public interface ISecureMasterKey {
    SecretKey getKey(byte[] keyValue) throws NxCryptoException;

    SecretKey getKey() throws NxCryptoException;
}
