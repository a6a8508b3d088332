/*
 * Defines a read-only view of a draft being composed: the body, quoted header, quoted body and
 * full quoted body, two change flags and a hash of the text parts. Builder collects the values
 * with setters, and build copies them into a new ComposeDraftImpl. Changing the builder afterwards
 * therefore does not affect drafts already built.
 */
package com.brivirix.hd3.domain.model;

import java.util.Objects;

/**
 * ComposeDraft.
 */
public interface ComposeDraft {
    String getBody();
    String getQuotedHeader();
    String getQuotedBody();
    String getQuotedFullBody();
    boolean isBodyChanged();
    boolean isQuotedChanged();
    int bodyHash();

    class Builder {
        /**
         * The string fields start as empty strings, so an unset part is "" rather than null unless
         * a setter passes null.
         */
        String body = "";
        String quotedHeader = "";
        String quotedBody = "";
        boolean bodyChanged;
        boolean quotedChanged;
        String quotedFullBody = "";

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setQuotedHeader(String quotedHeader) {
            this.quotedHeader = quotedHeader;
            return this;
        }

        public Builder setQuotedBody(String quotedBody) {
            this.quotedBody = quotedBody;
            return this;
        }

        public Builder setBodyChanged(boolean bodyChanged) {
            this.bodyChanged = bodyChanged;
            return this;
        }

        public Builder setQuotedChanged(boolean quotedChanged) {
            this.quotedChanged = quotedChanged;
            return this;
        }

        /**
         * Unlike the other setters this returns void, so it cannot sit in a fluent chain and must
         * be called as its own statement before build.
         */
        public void setQuotedFullBody(String quotedFullBody) {
            this.quotedFullBody = quotedFullBody;
        }

        public ComposeDraft build() {
            return new ComposeDraftImpl(this);
        }
    }

    class ComposeDraftImpl implements ComposeDraft {
        private String body;
        private String quotedHeader;
        private String quotedBody;
        private boolean bodyChanged;
        private boolean quotedChanged;
        private String quotedFullBody;

        /**
         * Private, so instances come only from Builder.build.
         */
        private ComposeDraftImpl(Builder builder) {
            this.body = builder.body;
            this.quotedHeader = builder.quotedHeader;
            this.quotedBody = builder.quotedBody;
            this.bodyChanged = builder.bodyChanged;
            this.quotedChanged = builder.quotedChanged;
            this.quotedFullBody = builder.quotedFullBody;
        }

        public String getBody() {
            return body;
        }

        public String getQuotedHeader() {
            return quotedHeader;
        }

        public String getQuotedBody() {
            return quotedBody;
        }

        public String getQuotedFullBody() {
            return quotedFullBody;
        }

        public boolean isBodyChanged() {
            return bodyChanged;
        }

        public boolean isQuotedChanged() {
            return quotedChanged;
        }

        /**
         * Combines the four text parts, in this order, through Objects.hash, which accepts nulls.
         * The change flags are left out, so two drafts with equal text but different flags hash
         * the same.
         */
        public int bodyHash() {
            return Objects.hash(this.body, this.quotedBody, this.quotedFullBody, this.quotedHeader);
        }
    }
}
