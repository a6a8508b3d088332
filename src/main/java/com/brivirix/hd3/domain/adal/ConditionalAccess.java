/*
 * Contract for publishing compliance status as an RxJava Observable, checking whether an exception
 * needs compliance access, remediating it with ADALInfo, and releasing resources.
 */
package com.brivirix.hd3.domain.adal;

import com.brivirix.hd3.domain.model.ADALInfo;

import io.reactivex.Observable;

public interface ConditionalAccess {
    Observable<ConditionalAccessStatus> observableComplianceStatus();

    boolean isComplianceAccessRequired(Exception ex);

    void remediateCompliance(ADALInfo adalInfo, Exception ex) throws IllegalStateException;

    void destroy();
}
