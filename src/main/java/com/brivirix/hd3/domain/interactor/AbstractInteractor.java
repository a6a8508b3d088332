/*
 * Base class for single-parameter use cases whose execute may throw MessagingException.
 */
package com.brivirix.hd3.domain.interactor;

import com.brivirix.hd3.domain.exception.MessagingException;

public abstract class AbstractInteractor<T> {

    public abstract void execute(T param) throws MessagingException;
}
