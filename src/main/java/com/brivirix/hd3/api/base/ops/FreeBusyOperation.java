/*
 * One query covers every recipient over the window; both times are passed as strings.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.model.FreeBusyResult;

/**
 * Reads when the recipients are busy between two times.
 */
public interface FreeBusyOperation {
    FreeBusyResult queryFreeBusy(String[] recipients, String startTime, String endTime);
}
