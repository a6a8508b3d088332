/*
 * Enumerates the inbox tabs (focused/other split, priority-inbox groups and Gmail categories),
 * each with a numeric value, a display name and a Gmail flag. Stored numbers come back to entries
 * through ofNull and of. Entries convert outward to PriorityFocusInbox and to mailbox keys, and
 * only Gmail categories are rewritten into per-account virtual mailbox ids. getDefault picks the
 * starting tab from the account's FocusedServiceType, and the companion lists fix which tabs each
 * mode shows.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.virtual.Account

enum class FocusedInbox(val value: Int, val nameValue: String, val isGmail: Boolean) {
    All(-3, "All", false),
    Focused(-2, "Focused", false),
    Other(-1, "Other", false),

    InboxOther(0, "Other", false),
    InboxImportant(1, "Important", false),
    InboxNews(100, "News", false),
    /**
     * Settings shares value -1 with Other, so ofNull(-1) returns Other, because the lookup follows
     * declaration order.
     */
    Settings(-1, "Settings", false),
    // priority inbox
    InboxCompany(3, "Company", false),

    // gmail category
    GmailDefault(4, "GmailDefault", true),
    GmailPromotions(5, "GmailPromotions", true),
    GmailUpdates(6, "GmailUpdates", true),
    GmailSocial(7, "GmailSocial", true),
    GmailForums(8, "GmailForums", true);


    /**
     * Only InboxOther, InboxImportant and InboxCompany have priority counterparts; any other entry
     * is logged and treated as PriorityInboxOther, so this never fails.
     */
    fun toPrimaryFocusInbox(): PriorityFocusInbox {
        return when (this) {
            InboxOther -> PriorityFocusInbox.PriorityInboxOther
            InboxImportant -> PriorityFocusInbox.PriorityInboxImportant
            InboxCompany -> PriorityFocusInbox.PriorityInboxCompany
            else -> {
                LogTimber.i("[FocusedInbox] unexpected id $this")
                PriorityFocusInbox.PriorityInboxOther
            }
        }
    }

    /**
     * Non-Gmail entries return mailboxKey unchanged. Gmail categories ignore it and build a
     * virtual mailbox id from accountId and a fixed per-category code, which needs a single
     * account and not a combined one.
     */
    fun toMailboxKey(mailboxKey: Long, accountId: Long): Long {
        if (!isGmail) return mailboxKey
        if (VirtualMailbox.isCombinedAccountId(accountId)) throw NPDebug.shouldNotBeHere()

        // virtual mailbox types of the gmail category groups
        return when (this) {
            InboxOther, InboxImportant, InboxCompany,
            Settings, InboxNews, Other,
            Focused, All -> {
                throw NPDebug.shouldNotBeHere()
            }
            GmailDefault -> VirtualMailbox.getVirtualMailboxId(
                accountId,
                21
            )
            GmailSocial -> VirtualMailbox.getVirtualMailboxId(
                accountId,
                22
            )
            GmailPromotions -> VirtualMailbox.getVirtualMailboxId(
                accountId,
                23
            )
            GmailUpdates -> VirtualMailbox.getVirtualMailboxId(
                accountId,
                24
            )
            GmailForums -> VirtualMailbox.getVirtualMailboxId(
                accountId,
                25
            )
        }
    }

    companion object {

        /**
         * Unknown values fall back to InboxOther; for example, of(2) matches no entry and returns
         * InboxOther.
         */
        fun of(value: Int): FocusedInbox {
            return ofNull(value) ?: InboxOther
        }

        fun ofNull(value: Int): FocusedInbox? = values().firstOrNull { it.value == value }

        /**
         * 1. Focus inbox 타입에 따라 결정.
         * 2. Gmail 기본값은 GmailDefault 로 리턴함.
         * 3. Graph 기본값은 Focused Inbox 로 리턴함.
         * 4. Rework 및 그 외에는 Inbox All 로 리턴함.
         */
        fun getDefault(account: Account): FocusedInbox {
            return when (account.focusedServiceType) {
                FocusedServiceType.Unsupport -> {
                    if (account.isGmail) {
                        GmailDefault
                    } else {
                        FocusedInbox.All
                    }
                }
                FocusedServiceType.Graph -> {
                    FocusedInbox.Focused
                }
                FocusedServiceType.Rework -> {
                    FocusedInbox.All
                }
            }
        }

        /**
         * Each list fixes both which tabs appear and the order they appear in.
         */
        val defaultFocusedInboxItems = listOf(All, Focused, Other).toList()

        val defaultPriorityInboxItems = listOf(All, InboxImportant, InboxCompany, InboxNews, InboxOther).toList()

        val defaultGmailInboxCategoryItems = listOf(
            GmailDefault, GmailPromotions, GmailSocial, GmailUpdates, GmailForums
        ).toList()
    }
}
