/*
 * Adapts an EWSTask to the command flow. The request only records the command and the service URI.
 * Execution hands a freshly built service to the task, runs it and wraps the task's result in an
 * EWSResponse.
 */
package com.brivirix.hd3.api.ews.command;

import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTask;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.exception.EWSClientException;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.io.IOException;
import java.util.Properties;

import microsoft.exchange.webservices.data.core.ExchangeService;

/**
 * Runs one task on the account's service. A failure that the server answered for the operation
 * stays in the task's result; a failure to reach the server or to sign in ends the command as an
 * EWSClientException that keeps the cause.
 */
public class EWSCommandGeneral extends EWSCommandBase<EWSRequest, EWSResponse> {
    private final EWSTask mTask;

    public EWSCommandGeneral(DomainFactory factory, Properties properties, EWSTask task, EWSCommand command) {
        super(factory, properties, command);
        mTask = task;
    }

    @Override
    protected EWSRequest createRequest() throws EWSClientException {
        // getServiceUri runs here, so a missing or malformed URL fails before the notifier is
        // called.
        return new EWSRequest(mCommand, getServiceUri());
    }

    @Override
    protected EWSResponse executeRequest(EWSRequest request) throws EWSClientException, IOException {
        // try-with-resources closes the service once the task returns or throws; the result is
        // read after that, so the task must hold it itself.
        try (ExchangeService service = createService()) {
            mTask.setService(service);
            mTask.run();
        } catch (EWSClientException e) {
            // Rethrown as is, so a status already set, such as MALFORMED_URL from createService,
            // is not replaced.
            throw e;
        } catch (Exception e) {
            // Every other failure, checked or unchecked, becomes EAS_CLIENT_ERROR with the
            // original as its cause.
            throw new EWSClientException(e, EmailServiceStatus.EAS_CLIENT_ERROR);
        }
        return new EWSResponse(mTask.getResult());
    }
}
