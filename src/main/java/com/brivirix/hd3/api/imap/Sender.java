package com.brivirix.hd3.api.imap;

import android.content.Context;

import com.brivirix.hd3.api.imap.transport.SmtpSender;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.SendMailAs;
import com.brivirix.hd3.domain.platform.cypher.SecureStringKt;
import com.brivirix.hd3.domain.repository.AccountRepository;

import java.util.List;

/**
 * Minimalist abstract base class for Senders.
 *
 * You must call Sender.open() before calling other API methods.
 */
public abstract class Sender {

    /**
     * Ten thousand, in whatever unit the subclasses that use this constant pass it in.
     */
    protected static final int SOCKET_CONNECT_TIMEOUT = 10000;

    // Public API


    public static Sender newInstance(final AccountEntity account) throws MessagingException {
        throw new MessagingException(
                "Sender.newInstance: Unknown scheme in " + account.getDisplayName());

    }

    /**
     * Get an instance of an existing Sender.
     */
    public synchronized static Sender getInstance(Context context, DomainFactory domainFactory, AccountEntity account) throws MessagingException {
        // The application context is handed on so the sender never keeps a shorter-lived caller
        // context alive.
        final Context appContext = context.getApplicationContext();
        return SmtpSender.newInstance(account, domainFactory, appContext);
    }

    /**
     * Picks the external send-as entry whose id equals sendAuthAsId. If there is no match, it
     * sends with the account's own send host auth, taken from the account repository.
     */
    public synchronized static Sender getInstance(Context context, DomainFactory domainFactory, AccountEntity account, long sendAuthAsId) throws MessagingException {
        final Context appContext = context.getApplicationContext();
        final List<SendMailAs.External> externalSendMailAsList = account.getExternalSendMailAs();

        SendMailAs.External external = null;
        // Both -1 and 0 mean "no send-as identity". With either of them, or an empty list, the
        // lookup is skipped and the default path below runs.
        if (sendAuthAsId != -1L && sendAuthAsId != 0 && !externalSendMailAsList.isEmpty()) {
            for (SendMailAs.External sendMailAs : externalSendMailAsList) {
                if (sendMailAs.getId() != sendAuthAsId) {
                    continue;
                }
                external = sendMailAs;
                // If ids repeat, the first matching entry in list order wins.
                break;
            }
        }

        if (external != null) {
            return getInstance(context, domainFactory, account, external);
        } else {
            final AccountRepository accountRepository = domainFactory.getAccountRepository();
            final HostAuthEntity hostAuth = accountRepository.getOrCreateHostAuthSend(account);
            // The last argument is false here and true in the send-as overload.
            return new SmtpSender(appContext, domainFactory, account, hostAuth, false);
        }
    }

    /**
     * Builds a throwaway host auth from the send-as entry's own login, password and server, then
     * sends through it. A null entry is treated as a programming error.
     */
    public synchronized static Sender getInstance(Context context, DomainFactory domainFactory, AccountEntity account, SendMailAs.External sendAuthAs) throws MessagingException {
        if (sendAuthAs == null) {
            throw NPDebug.shouldNotBeHere();
        }

        final Context appContext = context.getApplicationContext();
        final HostAuthEntity empty = domainFactory.getHostAuthRepository().createEmptyHostAuth();
        empty.setLogin(sendAuthAs.getEmailAddress());
        // The stored password is decrypted with the domain cypher, then wrapped again as a secure
        // string for the host auth.
        empty.setPassword(SecureStringKt.toSecureString(sendAuthAs.getPassword().getData(domainFactory.getNFMCypher())));

        int flags = sendAuthAs.getFlags();

        // The scheme is always "smtp". The port and the flags are copied unchanged from the
        // send-as entry.
        empty.setConnection("smtp", sendAuthAs.getServerAddress(), sendAuthAs.getPort(), flags);

        return new SmtpSender(appContext, domainFactory, account, empty, true);
    }

    /**
     * Returns if send mail as.
     *
     * @return True if isSendMailAs, false for default sending
     */
    public abstract boolean isSendMailAs();

    /**
     * Close the connection to the server.  This should always be called when finished sending
     * email to clean up any outstanding resources.
     */
    public abstract void close() throws MessagingException;


    /**
     * Sends a single message using the transport we have setup.
     */
    public abstract void sendMessage(long messageId) throws MessagingException;


    /**
     * Open the connection to the remote mail server for this Sender.
     * This must be called before any other method.
     */
    public abstract void open() throws MessagingException;
}
