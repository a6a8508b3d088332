/*
 * Stores notification rules as JSON strings in a private preferences file. Each rule sits under
 * "rule_" followed by its id, and a "next_id" counter hands out new ids. Every lookup reads and
 * parses all the rules again, with no cache. Folder rules are found by the folderId in their
 * action. The replace, delete and save methods all end in write or deleteRule, so each key holds
 * only the latest version of a rule.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import com.brivirix.hd3.domain.entity.NotificationRuleEntity
import com.brivirix.hd3.domain.entity.RuleActionEntity
import com.brivirix.hd3.domain.model.MailboxInfo
import com.brivirix.hd3.domain.model.notification.DoNotDisturbActive
import com.brivirix.hd3.domain.model.notification.DoNotDisturbSchedule
import com.brivirix.hd3.domain.model.notification.Notification
import com.brivirix.hd3.domain.model.notification.NotificationRuleAction
import com.brivirix.hd3.domain.model.notification.NotificationType
import com.brivirix.hd3.domain.model.notification.NotificationViewType
import com.brivirix.hd3.domain.model.notification.RuleType
import com.brivirix.hd3.domain.model.notification.UiDoNotDisturb
import com.brivirix.hd3.domain.notification.rule.FolderNotificationSettingCallback
import com.brivirix.hd3.domain.notification.rule.NotificationSettingCallback
import com.brivirix.hd3.domain.preference.AccountPreference
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.RuleRepository
import io.reactivex.Maybe
import org.json.JSONObject

/**
 * The notification rules, kept as JSON in the app's "notification_rules" preferences, one a rule
 * id: app-wide rules a kind of notification, account rules and folder rules. New mail of a folder
 * follows the folder's rule, else the app-wide rule of its kind, else the default settings
 * (enabled, with vibration, preview and heads-up).
 */
class RuleRepositoryImpl(
    context: Context,
    private val mailboxRepository: () -> MailboxRepository
) : RuleRepository {
    /**
     * The file is private to the app and is opened once, when the repository is built.
     */
    private val preferences = context.getSharedPreferences("notification_rules", Context.MODE_PRIVATE)

    /**
     * Only the keys with the rule prefix are read, which leaves out the "next_id" counter. A value
     * that is not valid JSON makes the JSONObject constructor throw.
     */
    private fun rules(): List<NotificationRuleEntity> =
        preferences.all.filterKeys { it.startsWith(RULE) }.values.map { read(JSONObject(it as String)) }

    private fun rule(ruleId: Long) = preferences.getString(RULE + ruleId, null)?.let { read(JSONObject(it)) }

    /**
     * When several folder rules name the same folder, the first one in the preferences map's
     * iteration order is used.
     */
    private fun folderRule(mailboxKey: Long) = rules().firstOrNull { it.type == RuleType.Folder && it.action.folderId == mailboxKey }

    /** Writes [rule] as rule [ruleId] (a new id when not positive) of folder [folderId]; returns its id. */
    private fun write(rule: NotificationRuleEntity, ruleId: Long = rule.action.ruleId, folderId: Long = rule.action.folderId): Long {
        // An id of zero or less takes the next value of the counter, which starts at 1.
        val id = ruleId.takeIf { it > 0 } ?: preferences.getLong(NEXT_ID, 1)
        // The counter only moves forward. At 5, writing rule 9 moves it to 10, while writing rule
        // 3 leaves it at 5. The counter and the rule go out in a single apply.
        preferences.edit().putLong(NEXT_ID, maxOf(id + 1, preferences.getLong(NEXT_ID, 1)))
            .putString(RULE + id, json(rule, id, folderId).toString()).apply()
        return id
    }

    /**
     * The id and folder are passed in rather than taken from the action, so a rule can be stored
     * under a new id or for another folder. The "changed" time is reset on every write.
     */
    private fun json(rule: NotificationRuleEntity, id: Long, folderId: Long) = with(rule.action) {
        JSONObject().put("type", rule.type.name).put("kind", rule.kind.name).put("accountId", rule.accountId)
            .put("ruleId", id).put("folderId", folderId).put("description", description).put("changed", System.currentTimeMillis())
            .put("flags", flags).put("sound", sound).put("ledColor", ledColor).put("vibratePattern", vibratePattern)
            .put("iconStyle", iconStyle).put("sequence", sequence).put("dndActive", doNotDisturbInfo.dndActive)
            .put("dndSchedule", doNotDisturbInfo.schedules?.toJson())
    }

    /**
     * A missing or empty sound or vibrate pattern is read back as null. The active do-not-disturb
     * state is not stored and always starts as None.
     */
    private fun read(json: JSONObject) = NotificationRuleEntity(
        RuleType.valueOf(json.getString("type")), NotificationType.valueOf(json.getString("kind")), json.getLong("accountId"),
        NotificationRuleAction(
            json.getLong("ruleId"), json.getLong("folderId"), json.optString("description"), json.getLong("changed"),
            json.getInt("flags"), json.optString("sound").ifEmpty { null }, json.getInt("ledColor"),
            json.optString("vibratePattern").ifEmpty { null }, json.getInt("iconStyle"), json.getInt("sequence"), DoNotDisturbActive.None,
            UiDoNotDisturb(json.optBoolean("dndActive"), DoNotDisturbSchedule.fromJson(json.optString("dndSchedule")))
        )
    )

    /** The default settings of [kind], for a folder when [folderId] is given. */
    private fun defaultAction(kind: NotificationType, folderId: Long = 0) = NotificationRuleAction(
        -1, folderId, kind.name, 0, Notification.DEFAULT_FLAGS, null, Notification.DEFAULT_LED_COLOR, null, 0, Int.MAX_VALUE,
        DoNotDisturbActive.None, UiDoNotDisturb(false, null)
    )

    /**
     * write stores each rule's own key id in its JSON, so this returns the argument as text
     * whenever the rule exists, and null otherwise.
     */
    override fun findUniqueRuleId(actionRuleId: Long): String? = rule(actionRuleId)?.action?.ruleId?.toString()

    override fun findRuleActionId(uniqueRuleId: Long): Long = rule(uniqueRuleId)?.action?.ruleId ?: -1L

    override fun getRuleActionByRuleId(uniqueRuleId: Long): RuleActionEntity? = rule(uniqueRuleId)

    /** The rule takes [action]'s settings; a null action drops it. */
    override fun updateRule(uniqueRuleId: Long, action: RuleActionEntity?) {
        // Only a NotificationRuleEntity can be passed, because the cast throws for any other
        // RuleActionEntity.
        val rule = action as NotificationRuleEntity? ?: return deleteRule(uniqueRuleId)
        // The rule is stored under the given id whatever id its action holds, and it keeps its own
        // type, kind and folder.
        write(rule, ruleId = uniqueRuleId)
    }

    override fun deleteRule(uniqueRuleId: Long) {
        preferences.edit().remove(RULE + uniqueRuleId).apply()
    }

    @Deprecated(message = "No Used")
    override fun replaceRule(uniqueRuleId: Long, action: RuleActionEntity?) = updateRule(uniqueRuleId, action)

    /**
     * Returns -1 when the folder has no rule of its own.
     */
    override fun findRuleConditionByMailboxKey(mailboxKey: Long): Long = folderRule(mailboxKey)?.action?.ruleId ?: -1L

    /** The folder's own rule becomes [action]'s settings, or the default ones for a null action. */
    override fun replaceFolderRule(mailboxKey: Long, action: RuleActionEntity?) {
        // Only the action's settings are used. The stored rule is always of Folder type and
        // Incoming kind. The account comes from the mailbox, and is 0 when the mailbox is unknown.
        val settings = (action as NotificationRuleEntity?)?.action ?: defaultAction(NotificationType.Incoming)
        val accountId = mailboxRepository().getMailbox(mailboxKey)?.accountKey ?: 0
        // The folder's existing rule id is passed on, so an existing rule is overwritten and each
        // folder keeps one rule. With no rule, the id is -1 and a new id is given out.
        write(NotificationRuleEntity(RuleType.Folder, NotificationType.Incoming, accountId, settings),
            findRuleConditionByMailboxKey(mailboxKey), mailboxKey)
    }

    override fun deleteFolderRule(mailboxKey: Long) {
        folderRule(mailboxKey)?.let { deleteRule(it.action.ruleId) }
    }

    override fun findRuleMailboxIds(accountKey: Long): List<Long> =
        rules().filter { it.type == RuleType.Folder && it.accountId == accountKey }.map { it.action.folderId }

    override fun findRuleIds(accountKey: Long): List<Long> = rules().filter { it.accountId == accountKey }.map { it.action.ruleId }

    override fun findRuleActionByFolderId(id: Long): NotificationRuleAction? = folderRule(id)?.action

    /** The folder's rule, else that of the first of [newMailboxes] (the ids of the folders with new mail) with one. */
    override fun findRuleActionByFolderId(id: Long, newMailboxes: String?): NotificationRuleAction? =
        findRuleActionByFolderId(id) ?: newMailboxes?.let { Regex("\\d+").findAll(it).firstNotNullOfOrNull { key -> folderRule(key.value.toLong())?.action } }

    /** The names of [mailboxes] that have a rule of their own, joined by commas; null for none. */
    override fun getRuleFolderNames(accountId: Long, mailboxes: List<MailboxInfo>): String? {
        // A set makes the lookup by mailbox id quick. Mailboxes without a name are left out of the
        // joined text.
        val ruled = findRuleMailboxIds(accountId).toSet()
        return mailboxes.filter { it.id in ruled }.mapNotNull { it.name }.takeIf { it.isNotEmpty() }?.joinToString(", ")
    }

    override fun findRuleActionsByAccountId(accountId: Long): List<NotificationRuleAction> =
        rules().filter { it.accountId == accountId }.map { it.action }

    override fun findRuleActionByUniqueId(uniqueRuleId: Long): NotificationRuleAction? = rule(uniqueRuleId)?.action

    /** The folder's account gets an account rule (with the default settings) where it has none. */
    override fun updateAccountRule(mailboxId: Long) {
        // For an unknown mailbox, nothing is written.
        val accountId = mailboxRepository().getMailbox(mailboxId)?.accountKey ?: return
        if (rules().none { it.type == RuleType.Account && it.accountId == accountId }) {
            write(NotificationRuleEntity(RuleType.Account, NotificationType.Incoming, accountId, defaultAction(NotificationType.Incoming)))
        }
    }

    /** The folder's rule takes the settings of rule [uniqueRuleId]. */
    override fun saveOrUpdateRule(mailboxId: Long, uniqueRuleId: Long) {
        // A copy is made through replaceFolderRule, so rule uniqueRuleId itself is left unchanged.
        // When it does not exist, nothing happens.
        rule(uniqueRuleId)?.let { replaceFolderRule(mailboxId, it) }
    }

    override fun isRuleDefaultAccountByMailboxId(type: NotificationType, mailboxKey: Long): Boolean = folderRule(mailboxKey) == null

    /** The app-wide rules of the kinds of notification (NotificationType ordinals) given. */
    override fun findRuleActionsByAppKind(types: List<Int?>): List<NotificationRuleAction> =
        rules().filter { it.type == RuleType.App && it.kind.ordinal in types }.map { it.action }

    /** The settings of rule [ruleId], else the app-wide ones of [type]. */
    override fun getNotificationSettingCallback(type: NotificationType, viewType: NotificationViewType, accountPreferences: AccountPreference?, ruleId: Long): NotificationSettingCallback =
        FolderNotificationSettingCallback(findRuleActionByUniqueId(ruleId)
            ?: rules().firstOrNull { it.type == RuleType.App && it.kind == type }?.action ?: defaultAction(type))

    /**
     * Looks the rule up when subscribed to, not when called. A missing rule completes the Maybe
     * without a value.
     */
    override fun observableRuleActionByUniqueId(ruleId: Long): Maybe<NotificationRuleAction> =
        Maybe.fromCallable { findRuleActionByUniqueId(ruleId) }

    override fun saveRule(ruleAction: RuleActionEntity) {
        // The action's own rule id is used, so an id of zero or less stores the rule as a new one.
        write(ruleAction as NotificationRuleEntity)
    }

    private companion object {
        /**
         * Every rule key starts with this prefix. The counter key must not start with it.
         */
        const val RULE = "rule_"
        const val NEXT_ID = "next_id"
    }
}
