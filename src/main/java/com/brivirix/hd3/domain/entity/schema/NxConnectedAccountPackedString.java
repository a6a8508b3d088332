/*
 * Stores a connected account's id, name, display name, SMTP address, server id and send-as type as
 * one packed key-value string. The string is built from fields or from a ConnectedAccount, or
 * wrapped as given. Getters read keys from a PackedString that is parsed on first use and cached
 * until setPackedString replaces the text. The type is kept as an enum ordinal, so getType depends
 * on the order of the SendMailAsType constants.
 */
package com.brivirix.hd3.domain.entity.schema;

import com.brivirix.hd3.domain.model.ConnectedAccount;
import com.brivirix.hd3.domain.model.SendMailAsType;
import com.brivirix.hd3.utils.PackedString;

public class NxConnectedAccountPackedString {
    private String packedStr = null;
    private PackedString packedObj = null;

    public static final String ACCOUNT_ID = "CAACTID";
    public static final String ACCOUNT_NAME = "CAACTNA";
    public static final String USER_DISPLAYNAME = "CAUNA";
    public static final String PRIMARY_SMTPADDRESS = "CAPRIADD";
    public static final String SERVER_ID = "CASRVID";
    public static final String TYPE = "CASTYPE";

    public NxConnectedAccountPackedString() {
        packedStr = null;
        packedObj = null;
    }

    /**
     * Wraps existing packed text as is; nothing is parsed until a getter runs.
     */
    public NxConnectedAccountPackedString(String packedStr) {
        this.packedStr = packedStr;
        packedObj = null;
    }

    public NxConnectedAccountPackedString(final String accountId, final String accountName,
            final String userDisplayName, final String primarySmtpAddress, final String serverId,
            final SendMailAsType type) {
        PackedString.Builder packedStringBuilder = new PackedString.Builder();
        packedStringBuilder.put(ACCOUNT_ID, accountId);
        packedStringBuilder.put(ACCOUNT_NAME, accountName);
        packedStringBuilder.put(USER_DISPLAYNAME, userDisplayName);
        packedStringBuilder.put(PRIMARY_SMTPADDRESS, primarySmtpAddress);
        packedStringBuilder.put(SERVER_ID, serverId);
        // Stores the type's ordinal as text, so a constant at position 2 becomes "2"; a null type
        // throws NullPointerException here.
        packedStringBuilder.put(TYPE, String.valueOf(type.ordinal()));
        packedStr = packedStringBuilder.toString();
    }

    /**
     * Copies each field from the account, and its getType must be non-null for the ordinal step in
     * the delegated constructor.
     */
    public NxConnectedAccountPackedString(ConnectedAccount connectedAccount) {
        this(connectedAccount.getAccountId(), connectedAccount.getAccountName(),
                connectedAccount.getDisplayName(), connectedAccount.getSmtpAddress(),
                connectedAccount.getServerId(), connectedAccount.getType());
    }

    /**
     * Parsed on first access and cached until the packed string is set again.
     */
    public PackedString getPackedString() {
        if (packedObj == null) {
            packedObj = new PackedString(packedStr);
        }
        return packedObj;
    }

    public String getString() {
        return packedStr;
    }

    public NxConnectedAccountPackedString setPackedString(final String packedStr) {
        this.packedStr = packedStr;
        // Clearing the cache forces the next getter to parse the new text.
        this.packedObj = null;
        return this;
    }

    public String getAccountId() {
        PackedString ps = getPackedString();
        return ps.get(ACCOUNT_ID);
    }

    public String getAccountName() {
        PackedString ps = getPackedString();
        return ps.get(ACCOUNT_NAME);
    }

    public String getUserDisplayName() {
        PackedString ps = getPackedString();
        return ps.get(USER_DISPLAYNAME);
    }

    public String getPrimarySmtpAddress() {
        PackedString ps = getPackedString();
        return ps.get(PRIMARY_SMTPADDRESS);
    }

    public String getServerId() {
        PackedString ps = getPackedString();
        return ps.get(SERVER_ID);
    }

    public SendMailAsType getType() {
        PackedString ps = getPackedString();
        String type = ps.get(TYPE);
        // A missing type key falls back to Other.
        if (type == null) {
            return SendMailAsType.Other;
        }

        // Indexes the entries list by the stored ordinal, so reordering SendMailAsType changes
        // what older strings decode to. A non-numeric value makes parseInt throw
        // NumberFormatException, and an out-of-range number makes get throw
        // IndexOutOfBoundsException.
        return SendMailAsType.getEntries().get(Integer.parseInt(type));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ConnectedAccount [");
        sb.append("Id:").append(getAccountId()).append(", ");
        sb.append("Name:").append(getAccountName()).append(", ");
        sb.append("UserDisplayName:").append(getUserDisplayName()).append(", ");
        sb.append("PrimarySmtpAddress:").append(getPrimarySmtpAddress());
        sb.append("]");
        return sb.toString();
    }
}
