/*
 * Base of the EWS commands. A subclass supplies createRequest and executeRequest, and execute
 * calls them in that order between the notifier's prepared and executed callbacks. The connection
 * properties feed getServiceUri and createService, which subclasses use to reach the account's
 * Exchange service.
 */
package com.brivirix.hd3.api.ews.command;

import android.text.TextUtils;

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.exception.EWSClientException;
import com.brivirix.hd3.domain.status.EWSConstants;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.credential.WebCredentials;

/**
 * An EWS command: builds the account's ExchangeService from the connection properties
 * (EWSConstants.Properties: the service URL, the sign-in, the user agent) and runs one request on it.
 */
public abstract class EWSCommandBase<Req extends EWSRequest, Resp extends EWSResponse> {
    /** How long a request may take, in milliseconds. */
    public static final int TIMEOUT = 60000;

    /**
     * Names the EWS operation a command stands for; it is passed to the constructor and read back
     * through getCommand.
     */
    public enum EWSCommand {
        GET_SHARED_CALENDAR_FOLDERS,
        SYNC_FOLDER_ITEMS,
        UP_SYNC_FOLDER_ITEMS,
        GET_USER_AVAILABILITY,
        FIND_ITEM,
        EMPTY_FOLDER,
        RESOLVE_NAMES,
    }

    protected final DomainFactory mDomainFactory;
    protected final Properties mProperties;
    protected final EWSCommand mCommand;
    /**
     * Set by execute, so getRequest returns null before the first run and the latest request after
     * it.
     */
    private Req mRequest;

    protected EWSCommandBase(DomainFactory factory, Properties properties, EWSCommand command) {
        mDomainFactory = factory;
        // A null Properties is replaced by an empty one, so every later getProperty call works on
        // an object and simply finds no values.
        mProperties = properties == null ? new Properties() : properties;
        mCommand = command;
    }

    public EWSCommand getCommand() {
        return mCommand;
    }

    public Req getRequest() {
        return mRequest;
    }

    /**
     * The service URL of the account; a command without one can't run.
     */
    protected URI getServiceUri() throws EWSClientException {
        String url = mProperties.getProperty(EWSConstants.Properties.URL);
        // A missing or empty URL fails with MALFORMED_URL before any connection is tried, the same
        // status a URL failing URI parsing gets.
        if (TextUtils.isEmpty(url)) {
            throw new EWSClientException(new IllegalArgumentException("no EWS url"), EmailServiceStatus.GeneralErrors.MALFORMED_URL);
        }
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            throw new EWSClientException(e, EmailServiceStatus.GeneralErrors.MALFORMED_URL);
        }
    }

    /**
     * A service signed in as the properties say, on the account's URL.
     */
    protected ExchangeService createService() throws EWSClientException {
        // The requested Exchange version is fixed at 2010 SP2 for every command.
        ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        service.setUrl(getServiceUri());
        // A missing login or password becomes an empty string, never null.
        service.setCredentials(new WebCredentials(
                mProperties.getProperty(EWSConstants.Properties.LOGIN_ID, ""),
                mProperties.getProperty(EWSConstants.Properties.PASSWORD, "")));
        String userAgent = mProperties.getProperty(EWSConstants.Properties.USER_AGENT);
        // The library's own user agent stays when the property is absent or empty.
        if (!TextUtils.isEmpty(userAgent)) {
            service.setUserAgent(userAgent);
        }
        // The same 60000 ms is reported to the notifier in execute.
        service.setTimeout(TIMEOUT);
        return service;
    }

    /**
     * Called once per execute, before the notifier hears anything; if it throws, neither callback
     * runs.
     */
    protected abstract Req createRequest() throws EWSClientException;

    /**
     * Runs the request; the notifier is told when it goes out and when it is back.
     */
    public Resp execute(CommandNotifier notifier) throws EWSClientException, IOException {
        mRequest = createRequest();
        // The notifier must be non-null; it gets the request and the timeout before the call goes
        // out.
        notifier.onRequestPrepared(mRequest, TIMEOUT);
        try {
            return executeRequest(mRequest);
        } finally {
            // Placed in finally, so the executed callback also runs when executeRequest throws;
            // its second argument is always null here.
            notifier.onRequestExecuted(mRequest, null, TIMEOUT);
        }
    }

    protected abstract Resp executeRequest(Req request) throws EWSClientException, IOException;
}
