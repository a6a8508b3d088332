/*
 * Defines a closed set of analytics events, each a data class or data object that carries only the
 * values describing that one user or app action. A `when` over an `AnalyticsAction` can list every
 * case without an `else` branch, because the interface is sealed. `isValid` defaults to true, and
 * only `AiExtraction` overrides it.
 */
package com.brivirix.hd3.domain.model.analytics

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.AppPane
import com.brivirix.hd3.domain.model.ComposeType
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.FeedbackType

sealed interface AnalyticsAction {
    /**
     * Default validity shared by every event. Any event type that does not override this getter is
     * always treated as valid.
     */
    val isValid: Boolean
        get() = true

    data class AiContact(
        val messageId: String,
        val receivedTime: String,
        val type: String,
        val measureTimeMs: Long
    ) : AnalyticsAction

    /**
     * For example, counts of 0, 0, 0 make `isValid` false, while 0, 2, 0 make it true. Timing and
     * `userAction` do not affect validity.
     */
    data class AiExtraction(
        val messageId: String,
        val receivedTime: String,
        val eventCount: Int,
        val taskCount: Int,
        val infoCount: Int,
        val userAction: Boolean,
        val measureTimeMs: Long
    ) : AnalyticsAction {
        // Only worth reporting when something was actually extracted
        override val isValid: Boolean
            get() = eventCount > 0 || taskCount > 0 || infoCount > 0
    }

    data class AiSummary(
        val messageId: String,
        val receivedTime: String,
        val userAction: Boolean,
        val measureTimeMs: Long
    ) : AnalyticsAction

    data class AiFeedback(
        val messageId: String,
        val feedbackType: FeedbackType,
        val feedback: AiFeedBack,
        val measureTimeMs: Long
    ) : AnalyticsAction

    data class AppLaunch(
        val totalFolderCount: Int,
        val totalMessageCount: Int
    ) : AnalyticsAction

    data class AppForeground(
        val totalFolderCount: Int,
        val totalMessageCount: Int
    ) : AnalyticsAction

    data class Login(val account: AccountEntity) : AnalyticsAction

    data class NewEmail(val count: Int) : AnalyticsAction

    data class DeleteEmail(val count: Int) : AnalyticsAction

    data class MoveEmail(val count: Int, val targetFolder: String) : AnalyticsAction

    /**
     * Events with no payload are data objects, so each is a single instance and two references to
     * the same event are always equal.
     */
    data object AskAiAgentClick : AnalyticsAction

    data class PanelClick(val panel: AppPane) : AnalyticsAction

    data class EmailSelectedFromAgent(val messageId: String) : AnalyticsAction

    data object ScheduleSend : AnalyticsAction

    data object QuickAgentFabOpen : AnalyticsAction

    data object QuickAgentWebClose : AnalyticsAction

    data object QuickAgentExit : AnalyticsAction

    data object QuickAgentShortcutOpen : AnalyticsAction

    data object QuickAgentShortcutClose : AnalyticsAction

    data class SendMail(
        val composeType: ComposeType,
        val textBodySize: Int
    ) : AnalyticsAction

    /**
     * `inboxTabFilter` is nullable, so this event can be built without any tab filter.
     */
    data class FolderSelected(
        val folderName: String,
        val messageCount: Int,
        val inboxTabFilter: String?
    ) : AnalyticsAction

    data class MessageSelected(
        val folderName: String,
        val messageId: String,
        val bodyLength: Int,
        val thread: Boolean
    ) : AnalyticsAction

    /**
     * The scroll events pair a position or offset with a change and a total, so each can be read
     * against the size of the list or body it came from.
     */
    data class FolderListScroll(
        val folderName: String,
        val position: Int,
        val delta: Int,
        val totalFolderCount: Int
    ) : AnalyticsAction

    data class MessageListScroll(
        val folderName: String,
        val position: Int,
        val delta: Int,
        val messageCount: Int
    ) : AnalyticsAction

    data class MessageBodyScroll(
        val messageId: String,
        val yPos: Int,
        val delta: Int,
        val totalBodyHeight: Int
    ) : AnalyticsAction

    data class Search(
        val keyword: String,
        val folderName: String
    ) : AnalyticsAction

    data class InboxFilterTabClick(
        val panelName: String,
    ) : AnalyticsAction

    data class SummaryClick(val messageId: String) : AnalyticsAction

    data class ExtractionClick(val messageId: String) : AnalyticsAction

    data class Logout(val account: AccountEntity) : AnalyticsAction

    /**
     * `duration` is a raw `Long`, and its unit is not stated here.
     */
    data class AppLifetime(val duration: Long) : AnalyticsAction
}
