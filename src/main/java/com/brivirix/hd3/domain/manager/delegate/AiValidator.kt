/*
 * Holds two stateless checks run on a message before AI handling: whether it qualifies at all, and
 * whether it should get only extraction.
 */
package com.brivirix.hd3.domain.manager.delegate

import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.model.SystemLabel

class AiValidator {
    fun isValidEmail(message: MessageEntity): Boolean {
        return message.serverId != null && message.serverMessageId != null && !message.isRemoteDraft() && !message.isMeetingMail()
    }

    fun isOnlyGetAiExtraction(
        message: MessageEntity,
        mailbox: MailboxEntity,
        categories: List<CategoryEntity>,
        usePriorityFocusInbox: Boolean
    ): Boolean {
        // Gmail messages are decided by their labels alone. The category indexes are mapped onto
        // the given category list, and any Promotions, Forums, Social or Junk label means
        // extraction only; the priority setting is never consulted.
        if (message.isGmail()) {
            val categoryList = CategoryEntity.categoryIndexToCategory(
                CategoryEntity.getCategoryIndexList(message.categories),
                categories
            )

            return categoryList.any {
                SystemLabel.Promotions.value == it.syncId ||
                        SystemLabel.Forums.value == it.syncId ||
                        SystemLabel.Social.value == it.syncId ||
                        SystemLabel.Junk.value == it.syncId
            }
        }

        if (!usePriorityFocusInbox) {
            return false
        }

        // For other accounts with the setting on, a newsletter, a message in a mailbox of type 7,
        // or a message marked PriorityInboxOther gets extraction only.
        return if (message.isNewsLetter()) {
            true
        } else if (mailbox.type == 7) {
            true
        } else {
            message.priorityFocusInbox == PriorityFocusInbox.PriorityInboxOther
        }
    }
}
