/*
 * An HTTP request to the EWS service URL that also carries which EWS command sent it, so notifiers
 * and alarms can tell the commands apart.
 */
package com.brivirix.hd3.api.ews.request;

import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.domain.http.NxCommonRequest;

import java.net.URI;

/**
 * One EWS command's request to the account's service URL, as the command's notifier follows it.
 */
public class EWSRequest extends NxCommonRequest {
    private final EWSCommandBase.EWSCommand mCommand;

    public EWSRequest(EWSCommandBase.EWSCommand command, URI uri) {
        // Every EWS request is a POST.
        super(METHOD_POST);
        mCommand = command;
        setURI(uri);
    }

    public EWSCommandBase.EWSCommand getCommand() {
        return mCommand;
    }
}
