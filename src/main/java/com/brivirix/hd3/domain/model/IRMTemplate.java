/*
 * Immutable id, name and description of an IRM template, with one lazily created shared instance
 * meaning no protection.
 */
package com.brivirix.hd3.domain.model;

import android.text.TextUtils;

public class IRMTemplate {

    public final String id;
    public final String name;
    public final String desc;

    public IRMTemplate(String id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    @Override
    public String toString() {
        // The no-protection template has a null name, so this returns null for it.
        return name;
    }

    private static IRMTemplate sNoProtectionTemplate = null;

    public static IRMTemplate getNoProtectionTemplate() {
        if (sNoProtectionTemplate == null) {
            sNoProtectionTemplate = new IRMTemplate("00000000-0000-0000-0000-000000000000", null, null);
        }
        return sNoProtectionTemplate;
    }

    public boolean isNoProtection() {
        // Compares ids with the null-safe TextUtils.equals, so any template carrying the fixed
        // no-protection id matches, not just the shared instance.
        return TextUtils.equals("00000000-0000-0000-0000-000000000000", id);
    }
}
