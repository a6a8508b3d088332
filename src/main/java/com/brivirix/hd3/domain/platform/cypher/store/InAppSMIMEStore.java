/*
 * Contract for an in-app S/MIME store. It has the same record methods as InAppClientCertStore,
 * plus file encryption and decryption that report success as a boolean.
 */
package com.brivirix.hd3.domain.platform.cypher.store;

import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface InAppSMIMEStore {
    boolean hasSecureData();
    void save(String email, String alias, String subjectName);

    Map<String, String> getAll();

    String getString(String email, String defaultAlias);

    void clearAll();

    boolean isValidMasterKey();

    boolean decryptedMimeFile(@NotNull IFile input, @NotNull IFile output);

    boolean encrypted(@NotNull IFile input, @NotNull IFile output);

    /**
     * Has no return value and no throws clause, so a failure can only surface as an unchecked
     * exception.
     */
    void decrypted(@NotNull final InputStream mimeInput,
                               @NotNull final OutputStream output);
}
