/*
 * Holds up to three forms of a fetched message body (HTML, plain text and full), built through the
 * nested Builder. The outer class has no setters, so any form not given to the builder stays null.
 */
package com.brivirix.hd3.domain.model;

public class FetchEmailBody {
    private String htmlBody;
    private String textBody;
    private String fullBody;

    public String getHtmlBody() {
        return htmlBody;
    }

    public String getTextBody() {
        return textBody;
    }

    public String getFullBody() {
        return fullBody;
    }

    public static final class Builder {
        private String htmlBody;
        private String textBody;
        private String fullBody;

        public Builder() {
        }

        public Builder withHtmlBody(String htmlBody) {
            this.htmlBody = htmlBody;
            return this;
        }

        public Builder withTextBody(String textBody) {
            this.textBody = textBody;
            return this;
        }

        public Builder withFullBody(String fullBody) {
            this.fullBody = fullBody;
            return this;
        }

        /**
         * Each call returns a new instance with the builder's current values, so one builder can
         * produce several bodies.
         */
        public FetchEmailBody build() {
            FetchEmailBody fetchEmailBody = new FetchEmailBody();
            fetchEmailBody.htmlBody = this.htmlBody;
            fetchEmailBody.textBody = this.textBody;
            fetchEmailBody.fullBody = this.fullBody;
            return fetchEmailBody;
        }

        /**
         * True only when all three forms are null; an empty string counts as set.
         */
        public boolean isNotSet() {
            return  htmlBody == null && textBody == null && fullBody == null;
        }
    }
}
