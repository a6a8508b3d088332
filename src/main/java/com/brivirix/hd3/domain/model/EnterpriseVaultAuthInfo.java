/*
 * Holds the Enterprise Vault login details and server address. It hands out a DownloadUrlBuilder
 * that carries only the address and the trust-all setting, so callers take the credentials from
 * the getters and the download address from the builder separately.
 */
package com.brivirix.hd3.domain.model;

public class EnterpriseVaultAuthInfo {
    private final String userName;
    private final String password;
    private final String domain;
    private final String evAddress;
    private final boolean useTrustAll;

    public EnterpriseVaultAuthInfo(String address, boolean useTrustAll, String userName,
                      String password,
                      String domain) {
        this.evAddress = address;
        this.useTrustAll = useTrustAll;
        this.userName = userName;
        this.password = password;
        this.domain = domain;
    }

    public DownloadUrlBuilder downloadUrlBuilder() {
        return new DownloadUrlBuilder(evAddress, useTrustAll);
    }

    public static class DownloadUrlBuilder {
        private final String evAddress;
        private final boolean useTrustAll;

        /**
         * Private, so instances come only from downloadUrlBuilder.
         */
        private DownloadUrlBuilder(String address, boolean useTrustAll) {
            evAddress = address;
            this.useTrustAll = useTrustAll;
        }

        /**
         * Appends the ids as given, without encoding: ids "A1" and "S1" give the address followed
         * by "/enterprisevault/download.asp?VaultID=A1&SaveSetID=S1&Format=EML&AttachmentId=0".
         */
        public String build(String archiveId, String savesetId) {
            return evAddress
                    + "/enterprisevault/download.asp?VaultID=" + archiveId
                    + "&SaveSetID=" + savesetId
                    + "&Format=EML&AttachmentId=0";
        }

        public boolean isUseTrustAll() {
            return useTrustAll;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }
}
