/*
 * Identifies one archived Enterprise Vault message; only the archive and saveset ids can be read,
 * and these are the two values DownloadUrlBuilder.build needs to form its download address.
 */
package com.brivirix.hd3.domain.model;

public class EnterpriseVaultMessageItem {
    private final String id;
    private final String folderId;
    private final String savesetId;
    private final String archiveId;
    private final String messageId;

    public EnterpriseVaultMessageItem(String id, String folderId, String savesetId, String archiveId, String messageId) {
        this.id = id;
        this.folderId = folderId;
        this.savesetId = savesetId;
        this.archiveId = archiveId;
        this.messageId = messageId;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public String getSavesetId() {
        return savesetId;
    }
}
