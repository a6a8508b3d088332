/*
 * Declares one call that creates a shortcut for an AppType.
 */
package com.brivirix.nfm;

import android.content.Context;

import com.brivirix.hd3.domain.model.AppType;

public interface NFMShortcut {
    void create(Context context, AppType appType);
}
