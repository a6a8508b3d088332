/*
 * Wraps a command's task result so that it can pass where a response is expected.
 */
package com.brivirix.hd3.api.ews.response;

import com.brivirix.hd3.api.ews.task.EWSTaskResult;

/**
 * What an EWS command brought back: its task's result.
 */
public class EWSResponse {
    private final EWSTaskResult mResult;

    public EWSResponse(EWSTaskResult result) {
        mResult = result;
    }

    public EWSTaskResult getResult() {
        return mResult;
    }
}
