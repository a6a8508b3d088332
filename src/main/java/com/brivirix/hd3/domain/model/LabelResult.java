/*
 * Pairs a list of category ids with a list of GmailLabel entries, storing both list references as
 * given.
 */
package com.brivirix.hd3.domain.model;

import java.util.List;

public class LabelResult {

    private final List<Long> category;

    private final List<GmailLabel> gmailLabels;
    public LabelResult(List<Long> category, List<GmailLabel> gmailLabels) {
        this.category = category;
        this.gmailLabels = gmailLabels;
    }

    public List<Long> getCategory() {
        return category;
    }

    public List<GmailLabel> getGmailLabels() {
        return gmailLabels;
    }
}
