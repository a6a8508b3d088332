// Stand-in for com.google.android.mail.common.base.OnResourceCleared (Android mail common library, not served by a registry here).
package com.google.android.mail.common.base;

/** Told when the resources it was built from are released, so it can drop what it holds. */
public interface OnResourceCleared {
    void onCleared();
}
