/*
 * Holds the Contacts types that are sent as their own elements: a plain web page value and a photo
 * held as raw bytes.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

/**
 * Contacts: the fields of a contact that travel as their own elements.
 */
public final class Contacts {
    private Contacts() {
    }

    public static final class WebPageElement extends ValueElement {
        public WebPageElement(String value) {
            super(value);
        }
    }

    /**
     * A contact photo, Base64 on the wire.
     */
    public static final class PictureElement {
        private final byte[] mBytes;

        public PictureElement(byte[] bytes) {
            mBytes = bytes;
        }

        public byte[] bytes() {
            // Returns the same array that was given to the constructor, not a copy, so writes to
            // it change this element.
            return mBytes;
        }
    }
}
