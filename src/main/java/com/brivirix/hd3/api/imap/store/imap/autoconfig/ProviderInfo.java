/*
 * Plain holder that autoconfiguration fills field by field with the incoming and outgoing host,
 * port, socket type, server type and username template.
 */
package com.brivirix.hd3.api.imap.store.imap.autoconfig;

/**
 * A mail provider's incoming and outgoing servers as autoconfiguration found them.
 */
public class ProviderInfo {
    /**
     * Values for the incomingSocketType and outgoingSocketType fields.
     */
    public static final String SOCKET_TYPE_SSL_OR_TLS = "SSL";
    public static final String SOCKET_TYPE_STARTTLS = "STARTTLS";
    public static final String INCOMING_TYPE_IMAP = "imap";
    public static final String OUTGOING_TYPE_SMTP = "smtp";
    /**
     * RFC 6186: the login is the whole email address.
     */
    public static final String USERNAME_TEMPLATE_SRV = "%EMAILADDRESS%";

    public String incomingAddr;
    public int incomingPort;
    public String incomingSocketType;
    public String incomingType;
    public String incomingUsernameTemplate;
    public String outgoingAddr;
    public int outgoingPort;
    public String outgoingSocketType;
    public String outgoingType;
    public String outgoingUsernameTemplate;
}
