/*
 * Keeps the Context given at construction for subclasses and declares four policy checks, one
 * taking its own Context and a caching flag.
 */
package com.brivirix.nfm;

import android.content.Context;

public abstract class NFMPolicy {
    protected final Context mContext;

    public NFMPolicy(Context context) {
        mContext = context;
    }

    public abstract boolean needInAppEncryption();

    public abstract boolean isAllowedShortcut();

    public abstract boolean isStorageEncrypted(Context context, boolean cacheRequired);

    public abstract boolean shouldDBEncrypted(String path);
}
