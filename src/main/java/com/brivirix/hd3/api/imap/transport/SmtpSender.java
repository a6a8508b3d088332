package com.brivirix.hd3.api.imap.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.Sender;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.CredentialEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.platform.IRfc822Output;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile;
import com.brivirix.hd3.domain.utils.mime.mail.Address;
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Sends a stored message over SMTP (RFC 5321) as the account's send host auth (or a send-as
 * login) describes: EHLO, STARTTLS where asked for (a server that does not offer it refused), AUTH
 * (XOAUTH2 for an OAuth host auth, else PLAIN or LOGIN, whichever the server offers), then MAIL
 * FROM, RCPT TO for every recipient (To, Cc, Bcc) and DATA with the message's RFC 822 form,
 * dot-stuffed.
 */
public class SmtpSender extends Sender {
    private static final String TAG = "SmtpSender";

    private final Context mContext;
    private final DomainFactory mDomainFactory;
    private final AccountEntity mAccount;
    private final HostAuthEntity mHostAuth;
    private final boolean mSendAs;
    private MailTransport mTransport;
    private BufferedReader mReader;
    private final Set<String> mExtensions = new LinkedHashSet<>();

    public SmtpSender(Context context, DomainFactory domainFactory, AccountEntity account,
                      HostAuthEntity hostAuth, boolean sendAs) {
        mContext = context;
        mDomainFactory = domainFactory;
        mAccount = account;
        mHostAuth = hostAuth;
        mSendAs = sendAs;
    }

    public static Sender newInstance(AccountEntity account, DomainFactory domainFactory, Context context)
            throws MessagingException {
        HostAuthEntity hostAuth = domainFactory.getAccountRepository().getOrCreateHostAuthSend(account);
        if (hostAuth == null || TextUtils.isEmpty(hostAuth.getAddress())) {
            throw new MessagingException("SmtpSender: no SMTP server for " + account.getEmailAddress());
        }
        return new SmtpSender(context, domainFactory, account, hostAuth, false);
    }

    @Override
    public boolean isSendMailAs() {
        return mSendAs;
    }

    @Override
    public void open() throws MessagingException {
        mTransport = new MailTransport(mHostAuth);
        mTransport.open(SOCKET_CONNECT_TIMEOUT, 60000);
        mReader = reader();
        try {
            expect(readReply(), 220);
            ehlo();
            if (mTransport.canTryTls()) {
                if (!mExtensions.contains("STARTTLS")) {
                    throw new MessagingException(1, "STARTTLS not offered by the SMTP server");
                }
                expect(command("STARTTLS"), 220);
                mTransport.reopenTls();
                mReader = reader();
                ehlo();
            }
            authenticate();
        } catch (MessagingException e) {
            close();
            throw e;
        }
    }

    private BufferedReader reader() {
        return new BufferedReader(new InputStreamReader(mTransport.getInputStream(), StandardCharsets.UTF_8));
    }

    private void ehlo() throws MessagingException {
        List<String> lines = new ArrayList<>();
        int code = command("EHLO localhost", lines);
        if (code != 250) {
            expect(command("HELO localhost"), 250);
            return;
        }
        mExtensions.clear();
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i).toUpperCase(Locale.ROOT);
            mExtensions.add(line);
            if (line.startsWith("AUTH ") || line.startsWith("AUTH=")) {
                for (String mechanism : line.substring(5).split(" ")) {
                    mExtensions.add("AUTH " + mechanism);
                }
            }
        }
    }

    private void authenticate() throws MessagingException {
        String login = mHostAuth.getLoginId();
        if (TextUtils.isEmpty(login)) {
            return;
        }
        int code;
        if (mHostAuth.isOAuthType()) {
            CredentialEntity credential = mDomainFactory.getHostAuthRepository().getCredential(mHostAuth, false);
            String token = credential != null && credential.getAccessToken() != null
                    ? credential.getAccessToken().toInsecureString() : "";
            code = command("AUTH XOAUTH2 " + base64("user=" + login + "\u0001auth=Bearer " + token + "\u0001\u0001"), null, true);
        } else {
            String password = mHostAuth.getPassword() != null ? mHostAuth.getPassword().toInsecureString() : "";
            if (mExtensions.contains("AUTH PLAIN")) {
                code = command("AUTH PLAIN " + base64("\u0000" + login + "\u0000" + password), null, true);
            } else {
                expect(command("AUTH LOGIN"), 334);
                expect(command(base64(login), null, true), 334);
                code = command(base64(password), null, true);
            }
        }
        if (code != 235) {
            throw new AuthenticationFailedException("SMTP authentication failed (" + code + ")");
        }
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public void sendMessage(long messageId) throws MessagingException {
        MessageEntity message = mDomainFactory.getMessageRepository().getMessage(messageId);
        if (message == null) {
            throw new MessagingException("SmtpSender: message " + messageId + " not found");
        }
        ByteArrayOutputStream rfc822 = new ByteArrayOutputStream();
        writeRfc822(mDomainFactory, mAccount, messageId, rfc822, false);
        Address[] from = Address.unpack(message.getFrom());
        String sender = from.length > 0 ? from[0].getAddress() : mAccount.getEmailAddress();
        List<String> recipients = new ArrayList<>();
        for (String list : new String[]{message.getTo(), message.getCc(), message.getBcc()}) {
            for (Address address : Address.unpack(list)) {
                recipients.add(address.getAddress());
            }
        }
        send(sender, recipients, stripBcc(rfc822.toByteArray()));
    }

    /**
     * Writes a stored message as it is sent: its S/MIME file where the S/MIME manager wrote the
     * signed or encrypted message out before the send, else its RFC 822 form.
     */
    public static void writeRfc822(DomainFactory factory, AccountEntity account, long messageId, OutputStream out,
                                   boolean isDraft) throws MessagingException {
        IFile smime = new SMIMEFile(factory.getFileManager(), messageId);
        try {
            if (smime.exists()) {
                try (InputStream in = smime.newBufferedInputStream()) {
                    IOUtils.copy(in, out);
                }
            } else {
                IRfc822Output output = factory.createRfc822Output(true, null, null, isDraft);
                output.setup(account.getId());
                output.intWriteTo(account, messageId, out, false, false, null, true);
            }
        } catch (IOException e) {
            throw new MessagingException(1, "Unable to write message " + messageId, e);
        }
    }

    /**
     * The message without its Bcc header, which the recipients must not see.
     */
    private static byte[] stripBcc(byte[] message) {
        String text = new String(message, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return message;
        }
        String headers = text.substring(0, end + 2).replaceAll("(?im)^Bcc:.*\r\n([ \t].*\r\n)*", "");
        return (headers + text.substring(end + 2)).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * MAIL FROM, RCPT TO each recipient and DATA; a refused step throws with the server's code.
     */
    public void send(String from, List<String> recipients, byte[] rfc822) throws MessagingException {
        if (recipients.isEmpty()) {
            throw new MessagingException("SmtpSender: no recipients");
        }
        expect(command("MAIL FROM:<" + from + ">"), 250);
        for (String recipient : recipients) {
            int code = command("RCPT TO:<" + recipient + ">");
            if (code != 250 && code != 251) {
                throw new MessagingException("SMTP refused the recipient " + recipient + " (" + code + ")");
            }
        }
        expect(command("DATA"), 354);
        try {
            OutputStream out = mTransport.getOutputStream();
            boolean lineStart = true;
            for (byte b : rfc822) {
                if (lineStart && b == '.') {
                    out.write('.');
                }
                out.write(b);
                lineStart = b == '\n';
            }
            if (!lineStart) {
                out.write('\r');
                out.write('\n');
            }
            out.write(".\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            throw MailTransport.ioError(e);
        }
        expect(readReply(null), 250);
    }

    @Override
    public void close() {
        if (mTransport != null && mTransport.isOpen()) {
            try {
                command("QUIT");
            } catch (MessagingException ignored) {
                // closing anyway
            }
        }
        if (mTransport != null) {
            mTransport.close();
        }
        mTransport = null;
    }

    private int command(String line) throws MessagingException {
        return command(line, null, false);
    }

    private int command(String line, List<String> lines) throws MessagingException {
        return command(line, lines, false);
    }

    private int command(String line, List<String> lines, boolean sensitive) throws MessagingException {
        LogTimber.tag(TAG).v("> %s", sensitive ? "[hidden]" : line);
        mTransport.writeLine(line);
        return readReply(lines);
    }

    private int readReply() throws MessagingException {
        return readReply(null);
    }

    /**
     * Reads a reply, its continuation lines ("250-...") included; returns its code.
     */
    private int readReply(List<String> lines) throws MessagingException {
        try {
            while (true) {
                String line = mReader.readLine();
                if (line == null || line.length() < 3) {
                    throw new MessagingException(1, "SMTP connection closed");
                }
                if (lines != null) {
                    lines.add(line.length() > 4 ? line.substring(4) : "");
                }
                if (line.length() == 3 || line.charAt(3) != '-') {
                    return Integer.parseInt(line.substring(0, 3));
                }
            }
        } catch (IOException e) {
            throw MailTransport.ioError(e);
        } catch (NumberFormatException e) {
            throw new MessagingException(1, "Bad SMTP reply", e);
        }
    }

    private static void expect(int code, int wanted) throws MessagingException {
        if (code != wanted) {
            if (code == 535) {
                throw new AuthenticationFailedException("SMTP authentication failed");
            }
            throw new MessagingException("SMTP answered " + code + " where " + wanted + " was expected");
        }
    }
}
