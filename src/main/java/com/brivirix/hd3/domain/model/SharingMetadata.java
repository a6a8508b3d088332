/*
 * Holds one sharing invitation: its data type, the initiator's name and SMTP address, and the
 * invitation's title, type, target recipients and folder id. The constructor sets every field
 * once, the getters only read them, and toString renders all of them on one line.
 */
package com.brivirix.hd3.domain.model;

public class SharingMetadata {
    private String dataType;

    private String invitationType;

    private String initiatorName;

    private String initiatorSmtpAddress;

    private String invitationTitle;

    private String invitationTargetRecipients;

    private String invitationFolderId;

    /**
     * Parameter order differs from field order: title comes before type, so callers must pass them
     * in that order.
     */
    public SharingMetadata(String dataType, String initiatorName, String initiatorSmtpAddress,
                           String invitationTitle, String invitationType, String invitationTargetRecipients,
                           String invitationFolderId) {
        this.dataType = dataType;
        this.initiatorName = initiatorName;
        this.initiatorSmtpAddress = initiatorSmtpAddress;
        this.invitationTitle = invitationTitle;
        this.invitationType = invitationType;
        this.invitationTargetRecipients = invitationTargetRecipients;
        this.invitationFolderId = invitationFolderId;
    }

    @Override
    public String toString() {
        // Gives for example SharingMetadata[d,initiator{n,s},invitation{t,y,r,f}]; null fields
        // print as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("SharingMetadata[");
        sb.append(dataType).append(",");
        sb.append("initiator{");
        sb.append(initiatorName).append(",").append(initiatorSmtpAddress).append("},");
        sb.append("invitation{");
        sb.append(invitationTitle).append(",").append(invitationType).
                append(",").append(invitationTargetRecipients).append(",").append(invitationFolderId).append("}");
        sb.append("]");
        return sb.toString();
    }

    public String getDataType() {
        return dataType;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public String getInitiatorSmtpAddress() {
        return initiatorSmtpAddress;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }

    public String getInvitationType() {
        return invitationType;
    }

    public String getInvitationTargetRecipients() {
        return invitationTargetRecipients;
    }

    public String getInvitationFolderId() {
        return invitationFolderId;
    }
}
