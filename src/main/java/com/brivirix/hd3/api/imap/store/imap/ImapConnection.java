package com.brivirix.hd3.api.imap.store.imap;

import android.util.Base64;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.ImapUtils;
import com.brivirix.hd3.api.imap.transport.MailTransport;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One logged-in IMAP session: the socket (TLS from the start, or STARTTLS where the host auth asks
 * for it, a server that does not offer it refused), LOGIN or, for an OAuth host auth, AUTHENTICATE
 * XOAUTH2, the server's capabilities and its personal namespace, and tagged commands with their
 * responses.
 */
public class ImapConnection {
    private static final String TAG = "ImapConnection";
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 60000;

    private final HostAuthEntity mHostAuth;
    private final String mLogin;
    private final String mPassword;
    private final boolean mOAuth;
    private final AtomicInteger mNextTag = new AtomicInteger(1);
    private MailTransport mTransport;
    private ImapResponseParser mParser;
    private final Set<String> mCapabilities = new HashSet<>();
    private String mNamespacePrefix = "";
    private String mNamespaceSeparator;

    /**
     * @param password the password, or for an OAuth host auth the access token
     */
    public ImapConnection(HostAuthEntity hostAuth, String login, String password) {
        mHostAuth = hostAuth;
        mLogin = login;
        mPassword = password;
        mOAuth = hostAuth.isOAuthType();
    }

    public boolean isOpen() {
        return mTransport != null && mTransport.isOpen();
    }

    public void open() throws MessagingException {
        if (isOpen()) {
            return;
        }
        mTransport = new MailTransport(mHostAuth);
        mTransport.open(CONNECT_TIMEOUT, READ_TIMEOUT);
        mParser = new ImapResponseParser(mTransport.getInputStream());
        try {
            readResponse(); // greeting
            queryCapabilities();
            if (mTransport.canTryTls()) {
                if (!hasCapability("STARTTLS")) {
                    throw MailTransport.ioError(new IOException("STARTTLS not offered by server"));
                }
                executeSimpleCommand("STARTTLS");
                mTransport.reopenTls();
                mParser = new ImapResponseParser(mTransport.getInputStream());
                queryCapabilities();
            }
            login();
            queryCapabilities();
            if (hasCapability("NAMESPACE")) {
                readNamespace();
            }
        } catch (MessagingException e) {
            close();
            throw e;
        }
    }

    private void login() throws MessagingException {
        try {
            if (mOAuth) {
                String xoauth = "user=" + mLogin + "\u0001auth=Bearer " + mPassword + "\u0001\u0001";
                String tag = sendCommand("AUTHENTICATE XOAUTH2 "
                        + Base64.encodeToString(xoauth.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), true);
                while (true) {
                    ImapResponse response = readResponse();
                    if (response.isContinuationRequest()) {
                        mTransport.writeLine("");
                    } else if (tag.equals(response.getTag())) {
                        if (!response.isOk()) {
                            throw new AuthenticationFailedException(response.getStatusResponseText());
                        }
                        break;
                    }
                }
            } else {
                executeSimpleCommand("LOGIN " + quote(mLogin) + " " + quote(mPassword), true);
            }
        } catch (NegativeImapResponseException e) {
            throw new AuthenticationFailedException(e.getMessage());
        }
    }

    private void queryCapabilities() throws MessagingException {
        for (ImapResponse response : executeSimpleCommand("CAPABILITY")) {
            if (response.isDataResponse(0, "CAPABILITY")) {
                mCapabilities.clear();
                for (int i = 1; i < response.size(); i++) {
                    mCapabilities.add(response.getStringOrEmpty(i).getString().toUpperCase(Locale.ROOT));
                }
            }
        }
    }

    /**
     * "* NAMESPACE (("INBOX." ".")) NIL NIL": the first personal namespace's prefix and separator.
     */
    private void readNamespace() throws MessagingException {
        for (ImapResponse response : executeSimpleCommand("NAMESPACE")) {
            if (response.isDataResponse(0, "NAMESPACE")) {
                ImapList personal = response.getListOrEmpty(1).getListOrEmpty(0);
                mNamespacePrefix = ImapUtils.decodeImapName(personal.getStringOrEmpty(0).getString());
                String separator = personal.getStringOrEmpty(1).getString();
                mNamespaceSeparator = "NIL".equalsIgnoreCase(separator) ? null : separator;
            }
        }
    }

    public boolean hasCapability(String capability) {
        return mCapabilities.contains(capability.toUpperCase(Locale.ROOT));
    }

    public String getNamespacePrefix() {
        return mNamespacePrefix;
    }

    public String getNamespaceSeparator() {
        return mNamespaceSeparator;
    }

    public static String quote(String s) {
        return "\"" + ImapUtils.encodeString(s == null ? "" : s) + "\"";
    }

    public String sendCommand(String command, boolean sensitive) throws MessagingException {
        String tag = Integer.toString(mNextTag.getAndIncrement());
        LogTimber.tag(TAG).v("> %s %s", tag, sensitive ? "[command hidden]" : command);
        mTransport.writeLine(tag + " " + command);
        return tag;
    }

    public ImapResponse readResponse() throws MessagingException {
        try {
            return mParser.readResponse();
        } catch (IOException e) {
            close();
            throw MailTransport.ioError(e);
        }
    }

    public List<ImapResponse> executeSimpleCommand(String command) throws MessagingException {
        return executeSimpleCommand(command, false);
    }

    /**
     * Sends the command and reads up to its tagged response. Returns every response, the tagged
     * one last; a NO or BAD answer throws NegativeImapResponseException.
     */
    public List<ImapResponse> executeSimpleCommand(String command, boolean sensitive) throws MessagingException {
        String tag = sendCommand(command, sensitive);
        return readUntilTag(tag);
    }

    /**
     * Sends a command that ends in a literal ({n}), and once the server asks for it, the data.
     */
    public List<ImapResponse> executeWithLiteral(String command, InputStream data, long length)
            throws MessagingException {
        String tag = sendCommand(command + " {" + length + "}", false);
        ImapResponse response = readResponse();
        if (!response.isContinuationRequest()) {
            List<ImapResponse> responses = new ArrayList<>();
            responses.add(response);
            if (!tag.equals(response.getTag())) {
                responses.addAll(readUntilTag(tag));
            }
            throw new NegativeImapResponseException(response.getStatusResponseText(), responses);
        }
        try {
            OutputStream out = mTransport.getOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = data.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.write('\r');
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            close();
            throw MailTransport.ioError(e);
        }
        return readUntilTag(tag);
    }

    public List<ImapResponse> readUntilTag(String tag) throws MessagingException {
        List<ImapResponse> responses = new ArrayList<>();
        while (true) {
            ImapResponse response = readResponse();
            responses.add(response);
            if (tag.equals(response.getTag())) {
                if (!response.isOk()) {
                    throw new NegativeImapResponseException(
                            response.getStringOrEmpty(0).getString() + " " + response.getStatusResponseText(), responses);
                }
                return responses;
            }
            if (!response.isTagged() && response.is(0, "BYE") && !tag.isEmpty()) {
                close();
                throw new NegativeImapResponseException("BYE " + response.getStatusResponseText(), responses);
            }
        }
    }

    public void writeLine(String line) throws MessagingException {
        mTransport.writeLine(line);
    }

    public void setReadTimeout(int millis) throws MessagingException {
        mTransport.setSoTimeout(millis);
    }

    public void setLiteralListener(com.brivirix.hd3.domain.model.AttachmentDownloadListener listener) {
        if (mParser != null) {
            mParser.setLiteralListener(listener);
        }
    }

    public void logout() {
        try {
            if (isOpen()) {
                executeSimpleCommand("LOGOUT");
            }
        } catch (MessagingException ignored) {
            // closing anyway
        }
        close();
    }

    public void close() {
        if (mTransport != null) {
            mTransport.close();
        }
        mTransport = null;
    }
}
