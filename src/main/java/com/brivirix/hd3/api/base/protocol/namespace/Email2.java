/*
 * Wraps the message fields added in protocol 14.0 as ValueElement subclasses that keep their text
 * as given. Bcc is built through its constructor; the others are built only through
 * createInstance. IsDraft turns its flag into "1" or "0", which ValueElement.booleanValue reads
 * back as true or false.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

/**
 * Email2: the fields protocol 14.0 added to a message.
 */
public final class Email2 {
    private Email2() {
    }

    public static final class BccElement extends ValueElement {
        public BccElement(String value) {
            super(value);
        }
    }

    public static final class ConversationIdElement extends ValueElement {
        private ConversationIdElement(String value) {
            super(value);
        }

        public static ConversationIdElement createInstance(String conversationId) {
            return new ConversationIdElement(conversationId);
        }
    }

    public static final class ConversationIndexElement extends ValueElement {
        private ConversationIndexElement(String value) {
            super(value);
        }

        public static ConversationIndexElement createInstance(String conversationIndex) {
            return new ConversationIndexElement(conversationIndex);
        }
    }

    public static final class IsDraftElement extends ValueElement {
        private IsDraftElement(String value) {
            super(value);
        }

        public static IsDraftElement createInstance(boolean isDraft) {
            // Because the flag is stored as "1" or "0", both booleanValue and intValue can read it
            // back, e.g. true gives "1" and so 1.
            return new IsDraftElement(isDraft ? "1" : "0");
        }
    }
}
