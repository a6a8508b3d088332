/*
 * Declares a save-permission check and a draft save by message Uri that may throw
 * MessagingException.
 */
package com.brivirix.hd3.domain.composer;

import android.net.Uri;

import com.brivirix.hd3.domain.exception.MessagingException;

public interface SMIMEDraftSaver {
    boolean canSave();

    void draftSave(Uri messageUri) throws MessagingException;

    /**
     * Always permits saving, and its save does nothing.
     */
    SMIMEDraftSaver EMPTY = new SMIMEDraftSaver() {
        @Override
        public boolean canSave() {
            return true;
        }

        @Override
        public void draftSave(Uri messageUri) {
        }
    };
}
