/*
 * remainNextTime is passed along with the address, and the outcome comes back as a ValidateResult.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.model.ValidateResult;

/**
 * Checks that the account's server answers at the given address.
 */
public interface ValidateOperation {
    ValidateResult validate(String serverUrl, long remainNextTime);
}
