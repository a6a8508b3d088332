/*
 * Abstract contract for storing, reading, comparing and encoding a password, plus one concrete
 * check for whether a given password contains anything but digits.
 */
package com.brivirix.hd3.domain.platform.cypher;

import com.securepreferences.NxCryptoException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IPasswordManager {
    private static final Pattern PASSWORD_NUMBER_REGEX = Pattern.compile("^[0-9]+$");

    public abstract void setPassword(String password) throws NxCryptoException;
    public abstract String getPassword() throws NxCryptoException;
    public abstract int comparePassword(String password);
    public abstract boolean isEmptyPassword();
    public abstract boolean hasAlphaInPassword();
    public abstract String getEncodePassword(String password);

    /**
     * Returns false for null or for all-digit strings such as "1234" and true otherwise, so "12a4"
     * gives true, and so does the empty string, because the pattern needs at least one digit.
     */
    public final boolean hasAlphaInPassword(String password) {
        if (password == null) {
            return false;
        }

        final Matcher m = PASSWORD_NUMBER_REGEX.matcher(password);
        if (m.find()) {
            return false;
        }
        return true;
    }
}
