/*
 * Turns a list of Gmail label ids into GmailLabel models backed by the account's mailbox rows,
 * matched by server id, and returns them sorted for display. createGmailLabel starts the list with
 * an all-mail entry, resolves each other id through findMailbox, asks the GmailLabelRefresher when
 * no row matches, and finally sorts with the shared static comparator. The mailbox list and
 * refresher are supplied once at construction and read on every call.
 */
package com.brivirix.hd3.api.gsuite.helper;

import android.text.TextUtils;

import com.google.android.mail.common.base.StringUtil;
import com.google.api.client.util.Lists;
import com.google.api.services.gmail.model.Message;
import com.google.common.primitives.Ints;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.GmailLabel;
import com.brivirix.hd3.domain.model.SystemLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.text.StringsKt;

public class GmailLabelHelper {

    private final List<MailboxEntity> mailboxes;
    private final GmailLabelRefresher refresher;

    /**
     * Orders system folders by a fixed rank (Inbox 0 through Junk 6) and every other label by
     * display name; a rank of 10 marks a label that matched no system folder. Because every system
     * rank is below 10, system folders sort ahead of user labels.
     */
    private static Comparator<GmailLabel> sSortComparator = new Comparator<GmailLabel>() {
        // Label ids are compared case-insensitively against each SystemLabel value in turn, and
        // the first match decides the rank.
        private int getPriority(GmailLabel category) {
            int priority = 10;
            if (StringsKt.equals(category.getLabelId(), SystemLabel.Inbox.getValue(), true)) {
                priority = 0;
            } else if (StringsKt.equals(category.getLabelId(), SystemLabel.Draft.getValue(), true)) {
                priority = 1;
            } else if (StringsKt.equals(category.getLabelId(), SystemLabel.Outbox.getValue(), true)) {
                priority = 2;
            } else if (StringsKt.equals(category.getLabelId(), SystemLabel.Sent.getValue(), true)) {
                priority = 3;
            } else if (StringsKt.equals(category.getLabelId(), SystemLabel.Trash.getValue(), true)) {
                priority = 4;
            } else if (StringsKt.equals(category.getLabelId(), SystemLabel.Archive.getValue(), true)) {
                priority = 5;
            } else if (StringsKt.equals(category.getLabelId(), SystemLabel.Junk.getValue(), true)) {
                priority = 6;
            }
            return priority;
        }

        @Override
        public int compare(final GmailLabel lhs, final GmailLabel rhs) {
            // A null on either side is reported as equal, so nulls get no defined position in the
            // sort.
            if (lhs == null || rhs == null) return 0;

            int priority1 = getPriority(lhs);
            int priority2 = getPriority(rhs);

            // Only when both sides are user labels does the name decide. For example, Sent (3)
            // against a user label (10) gives a negative value from Ints.compare, while two user
            // labels "b" and "A" are ordered by display name ignoring case.
            if (priority1 == 10 && priority2 == 10) {
                return StringUtil.compareToIgnoreCase(lhs.getDisplayName(), rhs.getDisplayName(), true);
            } else {
                return Ints.compare(priority1, priority2);
            }
        }
    };

    public GmailLabelHelper(List<MailboxEntity> mailboxes, GmailLabelRefresher refresher) {
        this.mailboxes = mailboxes;
        this.refresher = refresher;
    }

    public List<GmailLabel> createGmailLabel(List<String> labels) {
        try {
            List<GmailLabel> gmailLabels = Lists.newArrayList();

            // If no mailbox has this server id, allMail is null, the dereference below throws, and
            // the catch turns that into a null result.
            MailboxEntity allMail = findMailbox("____ALL_MAIL____");

            // The display name falls back to the id when the mailbox has none; this entry is
            // sorted along with the others, so it need not stay first.
            gmailLabels.add(new GmailLabel("____ALL_MAIL____", allMail.getAccountKey(),
                    allMail.getId(), allMail.getDisplayName() == null ? "____ALL_MAIL____" : allMail.getDisplayName(), allMail.getType(), null));

            // A null id list returns null, not a list holding only the all-mail entry.
            if (labels == null) {
                return null;
            }

            for (String label : labels) {
                // Labels that SystemLabel reports as user contacts get no entry at all.
                if (SystemLabel.isUserContact(label)) {
                    continue;
                }

                MailboxEntity target = findMailbox(label);
                // A missing row may be one the local list has not seen yet, so the refresher is
                // asked once; a label that still has no row is dropped without notice. Duplicate
                // ids in the input produce duplicate entries.
                if (target == null) {
                    target = refresher.refreshAndFind(label);
                    if (target == null) {
                        continue;
                    }
                }

                gmailLabels.add(new GmailLabel(label, target.getAccountKey(),
                        target.getId(), target.getDisplayName() == null ? label : target.getDisplayName(), target.getType(), null));
            }

            Collections.sort(gmailLabels, sSortComparator);

            return gmailLabels;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<GmailLabel> createGmailLabel(Message item) {
        return createGmailLabel(item.getLabelIds());
    }

    /**
     * Linear scan that returns the first mailbox whose server id equals the label;
     * TextUtils.equals also treats two nulls as equal.
     */
    private MailboxEntity findMailbox(String label) {
        for (MailboxEntity m : mailboxes) {
            if (TextUtils.equals(m.getServerId(), label)) {
                return m;
            }
        }
        return null;
    }
}
