/*
 * Key store repository whose AbstractKeyStore sources can be added and removed at runtime.
 */
package com.brivirix.hd3.domain.smime;

public interface SMIMERuntimeKeyStoreRepository<T extends AbstractKeyStore> extends SMIMEKeyStoreRepository {
    void addKeyStore(final T keyStore);
    void removeKeyStore(final T keyStore);
}
