/*
 * Contract for a store of email-to-alias and subject-name records, with bulk read, clear and
 * master-key check.
 */
package com.brivirix.hd3.domain.platform.cypher.store;

import java.util.Map;

public interface InAppClientCertStore {
    void save(String email, String alias, String subjectName);

    Map<String, String> getAll();

    String getString(String email, String defaultAlias);

    void clearAll();

    boolean isValidMasterKey();
}
