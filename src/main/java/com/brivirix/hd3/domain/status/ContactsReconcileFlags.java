package com.brivirix.hd3.domain.status;

/**
 * constants for reconcile flags of local contact.
 */
public class ContactsReconcileFlags {
    /**
     * Zero means no bit is set. Test with (flags & FLAGS_RECONCILED) != 0.
     */
    public static final int FLAGS_UNRECONCILED = 0;
    public static final int FLAGS_RECONCILED = 0x1;
}
