/*
 * Names a key either by a plain alias string or by a smart card, whose serial number then becomes
 * the alias.
 */
package com.brivirix.hd3.domain.model.smime;

import android.text.TextUtils;

public final class KeyAlias {
    private final String alias;
    private final SmartCardId smartCardId;

    public KeyAlias(SmartCardId smartCardId) {
        this.smartCardId = smartCardId;
        this.alias = smartCardId == null ? null : smartCardId.getSerialNumber();
    }

    public KeyAlias(String alias) {
        this.alias = alias;
        this.smartCardId = null;
    }

    /**
     * Needs a non-empty alias, while exist also accepts a smart card: a SmartCardId with an empty
     * certificate list yields a null alias, so isValid is false but exist is true.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.alias);
    }

    public String getName() {
        return alias;
    }

    public SmartCardId getId() {
        return smartCardId;
    }

    /**
     * There are two main methods:
     * - using alias
     * - using smart card id
     * Just check two data has value.
     */
    public boolean exist() {
        if (!TextUtils.isEmpty(alias)) {
            return true;
        }

        if (smartCardId != null) {
            return true;
        }

        return false;
    }
}
