package com.brivirix.hd3.domain.status;

/**
 * constants for mFlags of local contact.
 */
public class ContactsFlags {
    /** flag of contacts that was registered from remote. */
    public static final int FLAGS_REMOTE = 0x1;

    /**
     * flag of contacts that has changed in its photo.
     */
    public static final int FLAGS_PICTURE_CHANGED = 0x2;

    /**
     * flag of contacts that has changed in its body.
     */
    public static final int FLAGS_BODY_CHANGED = 0x4;

    /**
     * flag of contacts that has public.
     */
    public static final int FLAGS_PUBLIC_CONTACT = 0x8;

    /**
     * flag that indicates changed status of contacts that is registered from remote.
     */
    public static final int FLAGS_CHANGED_MASK = FLAGS_PICTURE_CHANGED | FLAGS_BODY_CHANGED;
}
