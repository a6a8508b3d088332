/*
 * Defines two recipient-lookup status codes, 1 for success and 6 for a server error, whose value()
 * is the decimal text that EnumElement.find matches.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

/**
 * ResolveRecipients: the status codes of a recipient lookup.
 */
public final class ResolveRecipients {
    private ResolveRecipients() {
    }

    public static final class StatusElement extends EnumElement {
        public static final StatusElement SUCCESS = new StatusElement(1);
        public static final StatusElement SERVER_ERROR = new StatusElement(6);

        private StatusElement(int value) {
            super(value);
        }
    }
}
