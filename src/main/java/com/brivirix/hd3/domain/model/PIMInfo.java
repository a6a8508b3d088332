/*
 * Tracks one pending PIM item move and its outcome. It exposes the move's fields and a result code
 * that starts unknown and is changed through setters. The move entity is kept as given and handed
 * back by getPIMMove.
 */
package com.brivirix.hd3.domain.model;

import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.entity.PIMItemMoveEntity;

public final class PIMInfo {

    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RETRY = 1;
    public static final int RESULT_FAILED = 2;

    /**
     * Move entity whose server ID, folder key, item key and try count are read on demand.
     */
    private PIMItemMoveEntity mPIMMove;
    private int mResult = RESULT_UNKNOWN;

    public PIMInfo(final PIMItemMoveEntity move) {
        mPIMMove = move;
    }

    public int getMailboxKind() {
        return mPIMMove.getMailboxKind();
    }

    /**
     * Null-safe comparison through TextUtils.equals; two nulls count as equal.
     */
    public boolean equalServerId(final String serverId) {
        return TextUtils.equals(mPIMMove.getServerId(), serverId);
    }

    public long getSrcMailboxKey() {
        return mPIMMove.getSrcFolderKey();
    }

    public String getServerId() {
        return mPIMMove.getServerId();
    }

    public long getItemId() {
        return mPIMMove.getItemKey();
    }

    public void setFailed() {
        mResult = RESULT_FAILED;
    }

    public void setSuccess() {
        mResult = RESULT_SUCCESS;
    }

    /**
     * The retry cap here is 10, not 20 as in MoveMessageInfo. A try count of 11 turns the retry
     * into FAILED.
     */
    public void setRetry() {
        mResult = RESULT_RETRY;
        // Give up after too many attempts
        if (mPIMMove.getTryCount() > 10) {
            LogTimber.tag("PIMInfo").v("Do not retry. Due to too many failed");
            setFailed();
        }
    }

    public int getResult() {
        return mResult;
    }

    public boolean isUnknown() {
        return mResult == RESULT_UNKNOWN;
    }

    public boolean equalsResult(final int resultType) {
        return mResult == resultType;
    }

    public PIMItemMoveEntity getPIMMove() {
        return mPIMMove;
    }

}
