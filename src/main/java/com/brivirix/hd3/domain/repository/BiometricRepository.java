/*
 * Contract for listing supported biometric unlock options and for reading, setting or disabling
 * the chosen Option.
 */
package com.brivirix.hd3.domain.repository;

import java.util.List;

public interface BiometricRepository {

    List<Option> getSupportOptions();
    Option getOption();
    void disableBiometricUnlock();
    void setBiometricUnlock(Option optionValue);

    enum Option {
        Off,
        Fingerprint,
        Biometric
    }
}
