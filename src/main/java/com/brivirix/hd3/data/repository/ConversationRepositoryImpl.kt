/*
 * Reads mail rows from the local database through conversationQueries and turns them into the
 * Conversation and ConversationMessage models the UI consumes. The list methods
 * getVirtualMessages, getMessages, getSearchMessages and getAiDashboardConversations follow one
 * path. They derive nullable query arguments from the MessageOption filters, run a conversation or
 * a plain message query, and map each row with the private messageMapper. When the folder uses
 * conversation view they group the mapped items through ConversationRemapped, and last they apply
 * the AI status filter. getMessage assembles one detailed message from its stored row, mailbox,
 * categories, attachments, body and per-sender display preferences, while
 * createConversationMessage builds the same model from a MIME file.
 */
package com.brivirix.hd3.data.repository

import android.net.Uri
import android.text.TextUtils
import app.rendavan.desktop.schema.ViewMessage
import com.brivirix.hd3.data.attachment.AttachmentForMimeCreator
import com.brivirix.hd3.data.conversation.ConversationRemapped
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.extension.createDraftFlags
import com.brivirix.hd3.data.extension.createMessageFlags
import com.brivirix.hd3.data.extension.executeAsOneFirstOrNull
import com.brivirix.hd3.data.extension.isAssignedMe
import com.brivirix.hd3.data.extension.toBoolean
import com.brivirix.hd3.data.extension.toLong
import com.brivirix.hd3.data.message.ConversionUtilities
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.EmailAttribute
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.entity.toAttachment
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.manager.DateTimeController
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.mapper.toUiMapper
import com.brivirix.hd3.domain.model.EmailMessageInfo
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.InboxCategorySetting
import com.brivirix.hd3.domain.model.MailboxInfo
import com.brivirix.hd3.domain.model.MessageClass
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.model.SearchFilter
import com.brivirix.hd3.domain.model.SearchMode
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.SendMailAs
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.model.VirtualMailbox
import com.brivirix.hd3.domain.model.dashboard.AiDashboardFilter
import com.brivirix.hd3.domain.model.search.SearchSyntax
import com.brivirix.hd3.domain.model.search.SearchSyntaxQueryType
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Contact
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.model.virtual.ConversationItemType
import com.brivirix.hd3.domain.model.virtual.ConversationMessage
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.model.virtual.MessageFilterOption
import com.brivirix.hd3.domain.model.virtual.MessageOption
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.AttachmentRepository
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.ConversationRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.brivirix.hd3.domain.status.ConversationFlag
import com.brivirix.hd3.domain.status.UiFolderType
import com.brivirix.hd3.domain.utils.mime.MimeMessage
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Message
import com.brivirix.hd3.domain.utils.mime.mail.Part
import com.brivirix.hd3.domain.utils.mime.mail.Address as MailAddress
import com.brivirix.nfm.NFMVendor
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiEmailStatusSelector
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiLoading
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.IgnoreTaskId
import java.util.regex.Pattern

/**
 * Repository implementation backed by RendaVanDatabase for reads and by the injected repositories
 * for mailboxes, messages, categories, attachments, accounts and preferences. It keeps no mutable
 * state of its own between calls, so each method can be called in any order. Results depend only
 * on the database and preference values at the time of the call.
 */
class ConversationRepositoryImpl(
    private val mailboxRepository: MailboxRepository,
    private val messageRepository: MessageRepository,
    private val categoryRepository: CategoryRepository,
    private val attachmentRepository: AttachmentRepository,
    private val stringManager: StringManager,
    private val preferenceRepository: PreferenceRepository,
    private val dateTimeController: DateTimeController,
    private val domainFactory: DomainFactory,
    private val database: RendaVanDatabase
) : ConversationRepository {

    /**
     * Resolved from domainFactory on first access instead of being injected. Every account-wide
     * lookup below, such as the To Me address list and getAccountEmails, goes through this
     * instance.
     */
    private val accountRepository: AccountRepository by lazy { domainFactory.accountRepository }
    private val imgOnlineTagStartRegex = Pattern.compile(
        "<(?i)img\\s+[\\s\\S]*src=([\"']?)http(s?)",
        Pattern.CASE_INSENSITIVE or Pattern.MULTILINE
    )
    private val nfmVendor: NFMVendor by lazy { domainFactory.vendor }

    /**
     * Returns the rows of a virtual folder as the first element of the pair and, as the second,
     * the mailbox ids that were excluded from the query. Both lists are empty when the folder is
     * not virtual or its type is not one this method serves.
     */
    override fun getVirtualMessages(
        account: Account,
        folder: Folder,
        option: MessageOption
    ): Pair<List<Conversation>, List<Long>> {
        val currentMailboxId = folder.id
        // The folder qualifies either by carrying a virtual mailbox id or by being marked as a
        // virtual folder. Anything else returns two empty lists before any query runs.
        if (!VirtualMailbox.isVirtualMailbox(currentMailboxId) && !folder.isVirtualFolder()) {
            return Pair(emptyList(), emptyList())
        }

        var viewAccountId: Long
        var currentMailboxType: Int

        // A virtual mailbox id carries both the account id and the mailbox type, so they are
        // decoded from it. A virtual folder with an ordinary id instead takes its account from the
        // folder and maps the UI folder type to a mailbox type.
        if (VirtualMailbox.isVirtualMailbox(currentMailboxId)) {
            viewAccountId = VirtualMailbox.getVirtualMailboxAccountId(currentMailboxId)
            currentMailboxType = VirtualMailbox.getVirtualMailboxType(currentMailboxId)
        } else {
            val accountId = folder.accountId
            val type = UiFolderType.toMailboxType(folder.type)
            viewAccountId = accountId
            currentMailboxType = type
        }

        // Only mailbox types 10, 9 and 27 are served here. The when below gives each of them its
        // own extra constraint, and every other type yields empty lists.
        if (currentMailboxType != 10 && currentMailboxType != 9 && currentMailboxType != 27) {
            return Pair(emptyList(), emptyList())
        }

        // Mailbox types whose mailboxes in the viewed account are left out of the result. The list
        // is turned into ids through findMailboxIdTypes before the query runs.
        val expectedFilter = mutableListOf<Int>()
        expectedFilter.add(8)

        expectedFilter.add(21)
        expectedFilter.add(22)
        expectedFilter.add(23)
        expectedFilter.add(24)
        expectedFilter.add(25)
        expectedFilter.add(3)
        expectedFilter.add(4)
        expectedFilter.add(6)
        expectedFilter.add(13)
        expectedFilter.add(7)

        // Type 10 also leaves out mailboxes of type 5, in addition to the common list above.
        if (currentMailboxType == 10) {
            // exclude
            expectedFilter.add(5)
        }

        // A null value means the query applies no constraint on that column. Each filter the user
        // has picked replaces the null with the value the query compares against.
        var flagRead: Long? = null
        var hasAttachment: Long? = null
        var importance: String? = null
        // Unread sets flagRead to 0, Attachment sets hasAttachment to 1 and Important sets
        // importance to "1". Any filters that are absent keep their columns unconstrained.
        option.filterOption.let {
            if (it.contains(MessageFilterOption.Unread)) {
                flagRead = 0
            }

            if (it.contains(MessageFilterOption.Attachment)) {
                hasAttachment = 1
            }

            if (it.contains(MessageFilterOption.Important)) {
                importance = "1"
            }
        }

        // The date range is taken from the first DateRangeFilter, or null when there is none. The
        // AI options decide both the status filter applied after mapping and the selector passed
        // to messageMapper.
        val rangeFilter = createRangeFilter(option.filterOption)
        val aiOptions = createAiStatusOption(option.filterOption)

        // To Me filter
        var queryMessageTo: String? = null
        option.filterOption.let {
            if (it.contains(MessageFilterOption.ToMe)) {
                val accounts = accountRepository.getAccounts()
                val emails = mutableListOf<String>()
                accounts.forEach { account ->
                    account.emailAddress?.let {
                        emails.add(it)
                    }

                    account.sendMailAsList.filterIsInstance<SendMailAs.Internal>().forEach {
                        emails.add(it.emailAddress)
                    }
                }

                queryMessageTo = emails.map { "\"$it\"" }.joinToString (" OR ")
            }
        }

        // Ids of the viewed account's mailboxes whose types appear in expectedFilter. They go into
        // the query and are also returned to the caller as the second element of the pair.
        val excludeMailboxIds = mailboxRepository.findMailboxIdTypes(viewAccountId, expectedFilter.toIntArray())

        // the combined favorite folder reads every account
        var useAccountKeys = 0L
        var accountKeys: List<Long> = emptyList()
        // For the combined favorite folder the single account key is replaced by a list filter.
        // accountKey becomes null, accountFilters holds every account id and useAccountFilter is
        // set to 1. Any other folder is restricted to viewAccountId.
        val viewAccountKey: Long? = if (folder.isFavoriteKnownFolder() && VirtualMailbox.isCombinedMailbox(folder.id)) {
            accountKeys = accountRepository.accountIds
            useAccountKeys = 1L
            null
        } else {
            viewAccountId
        }

        // Mailbox, focus-inbox and attribute constraints stay null here because virtual folders
        // span mailboxes. useKeepEmailId is 1, so the ids in option.keepEmailIds are handed to the
        // query alongside the filters.
        val params = QueryParam(
            accountKey = viewAccountKey,
            mailboxKey = null,
            primaryFocusInbox = null,
            inboxFocus = null,
            notMessageAttr = null,
            messageAttr = null,
            flagRead = flagRead,
            flagFavorite = null,
            excludeMailboxIds = excludeMailboxIds,
            useKeepEmailId = 1L,
            keepEmailId = option.keepEmailIds
        )

        // Type 9 adds flagFavorite = 1 and type 10 forces flagRead = 0, whether or not the Unread
        // filter was picked. Type 27 keeps the parameters unchanged.
        val newParams = when(currentMailboxType) {
            9 -> params.copy(flagFavorite = 1)
            10 -> params.copy(flagRead = 0)
            27 -> params
            else -> params
        }

        // Conversation view runs uiconversations and message view runs uimessages with the same
        // argument set. A missing date range is passed as 0 and 0, and useMailboxKey = 0 and
        // useInboxCategory = 0 switch off those two filters. useAiStatusFilter is 1 only when an
        // AI option produced statuses.
        val messages = if (option.isUseConversation(folder.type)) {
            database.conversationQueries.uiconversations(
                rangeStart = rangeFilter?.first ?: 0,
                rangeEnd = rangeFilter?.second ?: 0,
                accountId = newParams.accountKey,
                useAccountFilter = useAccountKeys,
                accountFilters = accountKeys,
                viewMailboxKey = newParams.mailboxKey,
                useMailboxKey = 0,
                mailboxKeys = emptyList(),
                primaryFocusInbox = newParams.primaryFocusInbox,
                inboxFocused = newParams.inboxFocus,
                useInboxCategory = 0,
                inboxCategoryFilter = emptyList(),
                notMessageAttr = newParams.notMessageAttr,
                messageAttr = newParams.messageAttr,
                flagRead = newParams.flagRead,
                flagFavorite = newParams.flagFavorite,
                excludeMailboxIds = newParams.excludeMailboxIds,
                hasAttachment = hasAttachment,
                importance = importance,
                useAiStatusFilter = if (aiOptions.aiStatusOptions.isNotEmpty()) 1 else 0,
                queryMessageTo = queryMessageTo,
                keepId = newParams.useKeepEmailId,
                keepEmailId = newParams.keepEmailId
            ).executeAsList()
        } else {
            // Same arguments as the conversation query above, so a change to one call normally has
            // to be mirrored in the other.
            database.conversationQueries.uimessages(
                rangeStart = rangeFilter?.first ?: 0,
                rangeEnd = rangeFilter?.second ?: 0,
                accountId = newParams.accountKey,
                useAccountFilter = useAccountKeys,
                accountFilters = accountKeys,
                viewMailboxKey = newParams.mailboxKey,
                useMailboxKey = 0,
                mailboxKeys = emptyList(),
                primaryFocusInbox = newParams.primaryFocusInbox,
                inboxFocused = newParams.inboxFocus,
                useInboxCategory = 0,
                inboxCategoryFilter = emptyList(),
                notMessageAttr = newParams.notMessageAttr,
                messageAttr = newParams.messageAttr,
                flagRead = newParams.flagRead,
                flagFavorite = newParams.flagFavorite,
                excludeMailboxIds = newParams.excludeMailboxIds,
                hasAttachment = hasAttachment,
                importance = importance,
                useAiStatusFilter = if (aiOptions.aiStatusOptions.isNotEmpty()) 1 else 0,
                queryMessageTo = queryMessageTo,
                keepId = newParams.useKeepEmailId,
                keepEmailId = newParams.keepEmailId
            ).executeAsList()
        }

        // These addresses let messageMapper decide whether an AI extraction is assigned to the
        // user. An empty list would make every item unassigned.
        val accountEmails = accountRepository.getAccountEmails(account, true)
        // Every row is mapped as a Parent item, using the selector chosen by createAiStatusOption.
        val createMessages = messages.map { messageMapper(accountEmails, it, aiOptions.emailStatusSelector) }
        // In conversation view the flat list is grouped by ConversationRemapped with the current
        // mailbox id, no search mode and FocusedInbox.All. In message view the mapped list is used
        // as it is.
        val resultMessages = if (option.isUseConversation(folder.type)) {
            ConversationRemapped(
                account,
                accountEmails,
                null,
                currentMailboxId,
                SearchMode.None,
                option.messageFromOtherFolders,
                FocusedInbox.All,
                option.withThreadMessage,
                false,
                aiOptions.emailStatusSelector,
                domainFactory
            ).create(createMessages)
        } else {
            createMessages
        }

        // The AI status filter runs after grouping, so it judges each conversation by its latest
        // email.
        return Pair(filter(aiOptions.useMyTasks, option, option.isUseConversation(folder.type), resultMessages, aiOptions.aiStatusOptions), excludeMailboxIds)
    }

    /**
     * Picks the AI status set and selector from the filter list. When any DateRangeFilter exists,
     * only the options nested in those range filters count. For example, [AiTasks,
     * DateRangeFilter(option = AiEvents)] is read as [AiEvents]. Otherwise the whole list is read.
     */
    private fun createAiStatusOption(
        filterOption: List<MessageFilterOption>
    ): AiQueryParam {
        val ranges = filterOption.filterIsInstance<MessageFilterOption.DateRangeFilter>()
        val mergeOptions = if (ranges.isNotEmpty()) {
            ranges.map { it.option }
        } else {
            filterOption
        }

        // The first branch that matches wins. AiMyTasks beats the Tasks and Events pair, which
        // beats Tasks alone, which beats Events alone. For example, [AiTasks, AiEvents] gives
        // allStatus with the Calendar selector, while [AiMyTasks, AiEvents] gives tasksStatus with
        // useMyTasks.
        return when {
            mergeOptions.contains(MessageFilterOption.AiMyTasks) -> {
                AiQueryParam(
                    useMyTasks = true,
                    aiStatusOptions = MessageFilterOption.AiStatus.tasksStatus,
                    emailStatusSelector = AiEmailStatusSelector.Task
                )
            }
            // Both Tasks and Events together widen the statuses to allStatus but use the Calendar
            // selector.
            mergeOptions.contains(MessageFilterOption.AiTasks) && mergeOptions.contains(MessageFilterOption.AiEvents) -> {
                AiQueryParam(
                    useMyTasks = false,
                    aiStatusOptions = MessageFilterOption.AiStatus.allStatus,
                    emailStatusSelector = AiEmailStatusSelector.Calendar
                )
            }
            mergeOptions.contains(MessageFilterOption.AiTasks) -> {
                AiQueryParam(
                    useMyTasks = false,
                    aiStatusOptions = MessageFilterOption.AiStatus.tasksStatus,
                    emailStatusSelector = AiEmailStatusSelector.Task
                )

            }
            mergeOptions.contains(MessageFilterOption.AiEvents) -> {
                AiQueryParam(
                    useMyTasks = false,
                    aiStatusOptions = MessageFilterOption.AiStatus.eventStatus,
                    emailStatusSelector = AiEmailStatusSelector.Calendar
                )
            }
            else -> {
                // An empty status list makes filter() return its input unchanged and sets
                // useAiStatusFilter to 0 in the queries.
                AiQueryParam(
                    useMyTasks = false,
                    aiStatusOptions = emptyList(),
                    emailStatusSelector = AiEmailStatusSelector.default
                )
            }
        }
    }

    /**
     * Keeps only conversations whose latest email has one of the requested AI statuses. With
     * useMyTasks the conversation must also be assigned to the user. An empty status list returns
     * the input unchanged.
     */
    private fun filter(
        useMyTasks: Boolean,
        option: MessageOption,
        useConversation: Boolean,
        results: List<Conversation>,
        aiStatusOptions: List<AiEmailStatus>,
    ): List<Conversation> {
        return if (aiStatusOptions.isEmpty()) {
            results
        } else {
            // This conversation is kept whatever its status, but only in conversation view. That
            // lets the one currently open stay in the list after its status changes.
            val currentConversationId = option.keepCurrentConversationId
            results.filter {
                // A conversation with no latest email has a null status. The list cannot contain
                // null, so such a conversation is dropped unless it is the kept one.
                val latestEmail = it.getLatestEmail()
                // The latest email's assignment takes precedence, and the conversation's own flag
                // is the fallback when there is no latest email.
                val isAssignedMe = latestEmail?.isAssignedMe ?: it.isAssignedMe

                (useConversation && currentConversationId != null && it.conversationId == currentConversationId) || (
                        aiStatusOptions.contains(latestEmail?.aiEmailStatus) && if (useMyTasks) isAssignedMe else true
                        )
            }
        }
    }

    /**
     * Builds the AI dashboard list from rows that have AI extractions, across accounts. It applies
     * an optional category filter and newsletter handling, groups the rows into conversations and
     * filters them by the status set derived from the selector and dashboardFilter.
     */
    override fun getAiDashboardConversations(
        aiEmailStatusSelector: AiEmailStatusSelector,
        dashboardFilter: AiDashboardFilter?
    ): List<Conversation> {
        // The mailbox types here are the same ones getVirtualMessages excludes, looked up without
        // an account. The keys of the returned entries are the ids, and a null result becomes an
        // empty list.
        val excludeMailboxIds = mailboxRepository.findMailboxIdAndTypeByTypes(
            intArrayOf(8, 21, 22, 23, 24, 25, 3, 4, 6, 13, 7),
        )?.map { it.key } ?: emptyList()

        val newFilterOption = dashboardFilter?.getCategoryFilter()
        // A non-empty category filter sets useInboxCategory to 1 and passes the ordinal of each
        // category. For example, categories with ordinals 1 and 3 give [1, 3]. Without one, the
        // category constraint is off.
        val useFilterFocusInbox = if (newFilterOption.isNullOrEmpty()) {
            0L
        } else {
            1L
        }

        val useFilterFocusInboxes = newFilterOption?.map { it.ordinal.toLong() } ?: emptyList()
        // With no dashboardFilter, useNewsFilter is false and newsletters are removed below.
        val useNewsFilter = dashboardFilter?.hasNews() ?: false


        // The generated ViewMessage constructor serves as the row mapper, so the rows have the
        // same type that the private messageMapper accepts.
        val orgMessages = database.conversationQueries.uiConversationsByAiExtraction(
            excludeIds = excludeMailboxIds,
            useInboxCategory = useFilterFocusInbox,
            inboxCategoryFilter = useFilterFocusInboxes,
            mapper = ::ViewMessage
        ).executeAsList()

        // Three cases, with a missing attribute treated as 0. Without the news filter, newsletters
        // are removed. With news and other, every row is kept. With news only, only newsletters
        // are kept.
        val newMessages = if (!useNewsFilter) {
            orgMessages.filter { (it.messageAttribute?.toInt() ?: 0) != EmailAttribute.NewsLetter.value }
        } else if (dashboardFilter?.hasOther() == true) {
            orgMessages
        } else {
            orgMessages.filter { (it.messageAttribute?.toInt() ?: 0) == EmailAttribute.NewsLetter.value }
        }

        // No account is passed here, unlike the folder list methods, which pass the viewed
        // account.
        val accountEmails = accountRepository.getAccountEmails(null, true)
        val createMessages = newMessages.map { messageMapper(accountEmails, it, aiEmailStatusSelector) }
        // The dashboard always groups into conversations. Every other option keeps its
        // MessageOption default.
        val option = MessageOption().apply {
            useConversation = true
        }
        // With no dashboardFilter, the selector alone picks task or event statuses. With a filter,
        // the Calendar selector still means event statuses, and otherwise the filter's status
        // strings are translated. Unknown strings are dropped, so ["new", "done"] gives
        // [Requested]. An empty result disables status filtering and returns every conversation.
        val aiEmailStatus = if (dashboardFilter == null) {
            when (aiEmailStatusSelector) {
                AiEmailStatusSelector.Task -> MessageFilterOption.AiStatus.tasksStatus
                AiEmailStatusSelector.Calendar -> MessageFilterOption.AiStatus.eventStatus
            }
        } else {
            if (aiEmailStatusSelector == AiEmailStatusSelector.Calendar) {
                MessageFilterOption.AiStatus.eventStatus
            } else {
                dashboardFilter.status.mapNotNull {
                    when (it) {
                        "urgent" -> AiEmailStatus.Overdue
                        "completed" -> AiEmailStatus.Completed
                        "new" -> AiEmailStatus.Requested
                        "in_progress" -> AiEmailStatus.InProgress
                        else -> null
                    }
                }
            }
        }
        // The grouping context is the virtual mailbox of type 12 for the fixed account id given
        // here, since the dashboard has no single folder.
        val mailboxId = VirtualMailbox.getVirtualMailboxId(268435456L, 12)
        val resultMessages = ConversationRemapped(
            null,
            accountEmails,
            null,
            mailboxId,
            SearchMode.None,
            option.messageFromOtherFolders,
            option.focusInboxOption ?: FocusedInbox.All,
            option.withThreadMessage,
            false,
            aiEmailStatusSelector,
            domainFactory
        ).create(createMessages)

        // useMyTasks is always false on the dashboard, so assignment never narrows this list.
        return filter(false, option, option.useConversation, resultMessages, aiEmailStatus)
    }

    /**
     * Lists one folder, or the matching folder of every account for a favorite known virtual
     * folder. The focus-inbox tab and the user filters are turned into query arguments, then the
     * result follows the same map, group and AI filter steps as getVirtualMessages.
     */
    override fun getMessages(account: Account, folder: Folder, option: MessageOption): List<Conversation> {
        val currentMailboxId = folder.id

        // Each focus-inbox tab sets at most a few of these, and the rest stay null or off so the
        // query ignores them.
        var primaryFocusInbox: Long? = null
        var inboxFocus: Long? = null
        var notMessageAttr: Long? = null
        var messageAttr: Long? = null
        var useInboxCategory = false
        var inboxCategories: List<Long> = emptyList()

        // Options not listed, including null, leave every focus-inbox constraint unset.
        when (option.focusInboxOption) {
            // The Other priority tab selects PriorityInboxOther and also excludes newsletters
            // through notMessageAttr.
            FocusedInbox.InboxOther -> {
                primaryFocusInbox = PriorityFocusInbox.PriorityInboxOther.ordinal.toLong()
                notMessageAttr = EmailAttribute.NewsLetter.value.toLong()
            }
            // focusInboxOption is non-null here because the when matched it. Its
            // toPrimaryFocusInbox result is compared by ordinal.
            FocusedInbox.InboxImportant, FocusedInbox.InboxCompany -> {
                val primaryFocus = option.focusInboxOption!!.toPrimaryFocusInbox()
                primaryFocusInbox = primaryFocus.ordinal.toLong()
            }
            // The News tab keeps only rows whose message attribute equals the newsletter value.
            FocusedInbox.InboxNews -> {
                messageAttr = EmailAttribute.NewsLetter.value.toLong()
            }
            // Focused and Other compare inboxFocused against 1 and 0 respectively.
            FocusedInbox.Focused -> {
                inboxFocus = 1
            }
            FocusedInbox.Other -> {
                inboxFocus = 0
            }
            // The primary tab's category ids come from the account's stored Gmail inbox category
            // settings through InboxCategorySetting.createPrimary. The other Gmail tabs below use
            // one fixed id each.
            FocusedInbox.GmailDefault -> {
                useInboxCategory = true
                val gmailInboxCategories = accountRepository.createAccountPreferences(account.emailAddress).let {
                    InboxCategorySetting(it.isGmailInboxCategories, it.gmailInboxCategoriesOptions)
                }
                inboxCategories = gmailInboxCategories.createPrimary().map { it.toLong() }
            }
            FocusedInbox.GmailPromotions -> {
                useInboxCategory = true
                inboxCategories = listOf(3L)
            }
            FocusedInbox.GmailUpdates -> {
                useInboxCategory = true
                inboxCategories = listOf(4L)
            }
            FocusedInbox.GmailSocial -> {
                useInboxCategory = true
                inboxCategories = listOf(2L)
            }
            FocusedInbox.GmailForums -> {
                useInboxCategory = true
                inboxCategories = listOf(5L)
            }
            else -> {
            }
        }

        // The same filter-to-column translation as in getVirtualMessages, where a null value
        // leaves the column unconstrained.
        var flagRead: Long? = null
        var hasAttachment: Long? = null
        var importance: String? = null
        option.filterOption.let {
            if (it.contains(MessageFilterOption.Unread)) {
                flagRead = 0
            }

            if (it.contains(MessageFilterOption.Attachment)) {
                hasAttachment = 1
            }

            if (it.contains(MessageFilterOption.Important)) {
                importance = "1"
            }
        }

        // The first DateRangeFilter gives the millisecond range, and the AI options give the
        // status filter and the mapper selector.
        val rangeFilter = createRangeFilter(option.filterOption)
        val aiOptions = createAiStatusOption(option.filterOption)

        // To Me filter
        var queryMessageTo: String? = null
        // The same To Me address list as in getVirtualMessages, with every address quoted and
        // joined with " OR ".
        option.filterOption.let {
            if (it.contains(MessageFilterOption.ToMe)) {
                val accounts = accountRepository.getAccounts()
                val emails = mutableListOf<String>()
                accounts.forEach { account ->
                    account.emailAddress?.let {
                        emails.add(it)
                    }

                    account.sendMailAsList.filterIsInstance<SendMailAs.Internal>().forEach {
                        emails.add(it.emailAddress)
                    }
                }

                queryMessageTo = emails.map { "\"$it\"" }.joinToString (" OR ")
            }
        }

        // a favorite known virtual folder reads the matching folder of every account
        var useMailboxKeys = 0L
        var mailboxKeys: List<Long> = emptyList()
        // For a favorite known folder with a virtual id, the single mailbox key is replaced by the
        // ids of every mailbox whose type matches the folder type. findMailboxIdAndAccountIdByType
        // pairs each id with its account, and only the id is kept. Any other folder queries its
        // own id.
        val viewMailboxKey: Long? = if (folder.isFavoriteKnownFolder() && VirtualMailbox.isVirtualMailbox(folder.id)) {
            mailboxKeys = mailboxRepository.findMailboxIdAndAccountIdByType(UiFolderType.toMailboxType(folder.type))
                .map { it.first }
            useMailboxKeys = 1L
            null
        } else {
            currentMailboxId
        }

        // Account filtering is off and no mailboxes are excluded because the mailbox key or keys
        // already scope the rows. keepId = 1 passes option.keepEmailIds.
        val messages = if (option.isUseConversation(folder.type)) {
            database.conversationQueries.uiconversations(
                rangeStart = rangeFilter?.first ?: 0,
                rangeEnd = rangeFilter?.second ?: 0,
                useAccountFilter = 0,
                accountFilters = emptyList(),
                viewMailboxKey = viewMailboxKey,
                useMailboxKey = useMailboxKeys,
                mailboxKeys = mailboxKeys,
                primaryFocusInbox = primaryFocusInbox,
                inboxFocused = inboxFocus,
                useInboxCategory = useInboxCategory.toLong(),
                inboxCategoryFilter = inboxCategories,
                notMessageAttr = notMessageAttr,
                messageAttr = messageAttr,
                flagRead = flagRead,
                accountId = null,
                flagFavorite = null,
                excludeMailboxIds = emptyList(),
                hasAttachment = hasAttachment,
                importance = importance,
                useAiStatusFilter = if (aiOptions.aiStatusOptions.isNotEmpty()) 1 else 0,
                queryMessageTo = queryMessageTo,
                keepId = 1,
                keepEmailId = option.keepEmailIds
            ).executeAsList()
        } else {
            // Mirrors the uiconversations call above argument for argument.
            database.conversationQueries.uimessages(
                rangeStart = rangeFilter?.first ?: 0,
                rangeEnd = rangeFilter?.second ?: 0,
                useAccountFilter = 0,
                accountFilters = emptyList(),
                viewMailboxKey = viewMailboxKey,
                useMailboxKey = useMailboxKeys,
                mailboxKeys = mailboxKeys,
                primaryFocusInbox = primaryFocusInbox,
                inboxFocused = inboxFocus,
                useInboxCategory = useInboxCategory.toLong(),
                inboxCategoryFilter = inboxCategories,
                notMessageAttr = notMessageAttr,
                messageAttr = messageAttr,
                flagRead = flagRead,
                accountId = null,
                flagFavorite = null,
                excludeMailboxIds = emptyList(),
                hasAttachment = hasAttachment,
                importance = importance,
                useAiStatusFilter = if (aiOptions.aiStatusOptions.isNotEmpty()) 1 else 0,
                queryMessageTo = queryMessageTo,
                keepId = 1,
                keepEmailId = option.keepEmailIds
            ).executeAsList()
        }

        // Mapping and grouping match getVirtualMessages. Here the grouping context also carries
        // the selected focus-inbox tab, which defaults to All.
        val accountEmails = accountRepository.getAccountEmails(account, true)
        val createMessages = messages.map { messageMapper(accountEmails, it, aiOptions.emailStatusSelector) }

        val resultMessages = if (option.isUseConversation(folder.type)) {
            ConversationRemapped(
                account,
                accountEmails,
                null,
                currentMailboxId,
                SearchMode.None,
                option.messageFromOtherFolders,
                option.focusInboxOption ?: FocusedInbox.All,
                option.withThreadMessage,
                false,
                aiOptions.emailStatusSelector,
                domainFactory
            ).create(createMessages)
        } else createMessages

        // The AI status filter runs last, after grouping.
        return filter(aiOptions.useMyTasks, option, option.isUseConversation(folder.type), resultMessages, aiOptions.aiStatusOptions)
    }

    /**
     * Only the first DateRangeFilter counts, and any later ones are ignored. The result is its
     * range converted to a pair of milliseconds, or null, in which case callers pass 0 for both
     * ends.
     */
    private fun createRangeFilter(
        filterOption: List<MessageFilterOption>
    ): Pair<Long, Long>? {
        return filterOption.filterIsInstance<MessageFilterOption.DateRangeFilter>().firstOrNull()?.filter?.toMillis()
    }

    /**
     * Loads the item for one message id, or returns null when no row exists. The default selector
     * is always used. In conversation view the mapped row is grouped with the caller's search mode
     * and the first grouped conversation is returned, and otherwise the single mapped item is
     * returned.
     */
    override suspend fun getConversation(account: Account, messageId: Long, mailboxId: Long, option: MessageOption): Conversation? {
        // executeAsOneFirstOrNull turns a missing row into an early null return instead of an
        // exception.
        val message = database.conversationQueries.uiconversation(messageId).executeAsOneFirstOrNull() ?: return null
        val accountEmails = accountRepository.getAccountEmails(account, true)

        val createMessages = listOf(messageMapper(accountEmails, message, AiEmailStatusSelector.default))
        return if (option.useConversation) {
            ConversationRemapped(
                account,
                accountEmails,
                null,
                mailboxId,
                option.searchMode,
                option.messageFromOtherFolders,
                option.focusInboxOption ?: FocusedInbox.All,
                option.withThreadMessage,
                false,
                AiEmailStatusSelector.default,
                domainFactory
            ).create(createMessages).firstOrNull()
        } else createMessages.first()
    }

    /**
     * An empty address list means messageMapper reports isAssignedMe as false. The item is
     * returned without grouping.
     */
    override suspend fun getSingleConversation(messageId: Long): Conversation? {
        val message = database.conversationQueries.uiconversation(messageId).executeAsOneFirstOrNull() ?: return null
        return messageMapper(emptyList(), message, AiEmailStatusSelector.default)
    }

    /**
     * Runs a full-text search built from searchParam.mFilter, optionally scoped to one mailbox,
     * with the same user filters as the folder lists. A null or empty filter string returns an
     * empty list before any lookup.
     */
    override fun getSearchMessages(account: Account, mailboxId: Long, searchParam: SearchParams, option: MessageOption): List<Conversation> {
        val mFilter = searchParam.mFilter ?: return emptyList()
        if (mFilter.isEmpty()) return emptyList()

        // Ids of type-8 mailboxes are gathered across all accounts for the combined account and
        // from this account alone otherwise. They are passed to the search query as
        // searchMailboxIds.
        val searchMailboxIds: List<Long> = if (account.isCombined) {
            mailboxRepository.findMailboxIdByTypes(8)
        } else {
            listOf(mailboxRepository.findMailboxOfType(account.id, 8))
        }

        // The raw filter is normalized, parsed into a SearchSyntax and rendered as an SQLite
        // query. The same syntax also reports whether a read-state term was present in seenOption.
        val seenFilter = SearchFilter.get(mFilter)
        val syntax = SearchSyntax(seenFilter)
        val query = syntax.createQuery(SearchSyntaxQueryType.Sqlite)
        val currentMailboxKey = searchParam.mMailboxId
        val withFilterSeen = syntax.seenOption
        // The type of the folder being searched comes from the virtual id itself or from the
        // stored mailbox. It is null when the mailbox no longer exists, and then nothing is
        // removed from mailboxTypes.
        val sourceMailboxType: Long? = if (VirtualMailbox.isVirtualMailbox(currentMailboxKey))
            VirtualMailbox.getVirtualMailboxType(currentMailboxKey).toLong()
        else
            mailboxRepository.getMailbox(currentMailboxKey)?.type?.toLong()
        // A virtual folder has no concrete mailbox to restrict to, so the search spans mailboxes.
        val searchMailboxId: Long? = if (VirtualMailbox.isVirtualMailbox(currentMailboxKey)) null else currentMailboxKey

        // Each clear bit in the saved search option adds one mailbox type. For example,
        // searchFilter = 5 has bits 4 and 1 set, so only 13 and 7 are added. If the folder being
        // searched has type 13, the list then becomes [7].
        val searchFilter = preferenceRepository.searchOptionFilter
        val mailboxTypes = mutableListOf<Long>().apply {
            if ((searchFilter and 4) == 0) {
                add(5L)
            }
            if ((searchFilter and 1) == 0) {
                add(6L)
            }
            if ((searchFilter and 2) == 0) {
                add(13L)
            }
            if ((searchFilter and 8) == 0) {
                add(7L)
            }
        }.let { list ->
            // the folder being searched is never excluded
            sourceMailboxType?.let { type -> list.remove(type) }
            list
        }

        val filterOption = option.filterOption

        val rangeFilter = createRangeFilter(filterOption)
        val aiOptions = createAiStatusOption(filterOption)

        var starFilter: Long? = null
        var flagRead: Long?  = null
        var hasAttachment: Long?  = null
        var importance: String?  = null

        // An unread term in the query, or the Unread filter, gives flagRead 0. A read term gives
        // 1. The Unread filter wins over a read term because it is checked first. No term leaves
        // flagRead null.
        if (withFilterSeen == false || filterOption.contains(MessageFilterOption.Unread)) {
            flagRead = 0
        } else if (withFilterSeen == true) {
            flagRead = 1
        }

        if (filterOption.contains(MessageFilterOption.Attachment)) {
            hasAttachment = 1
        }

        if (filterOption.contains(MessageFilterOption.Important)) {
            importance = "1"
        }

        // To Me filter
        var queryMessageTo: String? = null
        option.filterOption.let {
            if (it.contains(MessageFilterOption.ToMe)) {
                val accounts = accountRepository.getAccounts()
                val emails = mutableListOf<String>()
                accounts.forEach { account ->
                    account.emailAddress?.let {
                        emails.add(it)
                    }

                    account.sendMailAsList.filterIsInstance<SendMailAs.Internal>().forEach {
                        emails.add(it.emailAddress)
                    }
                }

                queryMessageTo = emails.map { "\"$it\"" }.joinToString (" OR ")
            }
        }

        // The end date is passed in milliseconds, or null when none was given.
        val endDate = searchParam.endDate?.time

        // By default the search covers only this account. allAccount and withMailboxType are
        // adjusted below for the combined account.
        var accountFilter: Long? = account.id
        var withMailboxType: Long? = null
        var allAccount = false

        // Mailbox type 9 restricts the search to favorites through starFilter. Type 10 forces
        // flagRead to 0, overriding any read term found in the query.
        when (searchParam.mMailboxType) {
            9 -> {
                starFilter = 1
            }
            10 -> {
                flagRead = 0
            }
            else -> {
            }
        }
        // The combined account drops the account filter. Types 12, 10 and 9 search all accounts,
        // while any other type restricts the search across accounts to mailboxes of that type.
        if (account.isCombined) {
            accountFilter = null
            when {
                searchParam.mMailboxType == 12 -> allAccount = true
                searchParam.mMailboxType == 10 -> allAccount = true
                searchParam.mMailboxType == 9 -> allAccount = true
                else -> {
                    withMailboxType = searchParam.mMailboxType.toLong()
                    allAccount = false
                }
            }
        }

        // The arguments are positional, and the two search queries order them differently.
        // uiSearchConversations takes query and seenFilter before withMailboxType, while
        // uiSearchMessages takes withMailboxType first. Any edit has to follow each generated
        // signature. The second-to-last flag is 1 whenever flagRead was set by either the query or
        // the filters.
        val messages = if (option.isUseConversation(MailboxType.toFolderType(searchParam.mMailboxType))) {
            database.conversationQueries.uiSearchConversations(
                rangeFilter?.first ?: 0,
                rangeFilter?.second ?: 0,
                accountFilter,
                if (allAccount) 1 else 0,
                mailboxTypes,
                starFilter,
                searchMailboxIds,
                16777216L,
                searchMailboxId,
                query,
                seenFilter,
                withMailboxType,
                flagRead,
                hasAttachment,
                importance,
                endDate,
                if (aiOptions.aiStatusOptions.isNotEmpty()) 1 else 0,
                queryMessageTo,
                if (flagRead != null) 1 else 0,
                option.keepEmailIds,
                searchMailboxId
            ).executeAsList()
        } else {
            // Same values as the conversation search but in this query's parameter order.
            database.conversationQueries.uiSearchMessages(
                rangeFilter?.first ?: 0,
                rangeFilter?.second ?: 0,
                accountFilter,
                if (allAccount) 1 else 0,
                mailboxTypes,
                starFilter,
                searchMailboxIds,
                16777216L,
                searchMailboxId,
                withMailboxType,
                query,
                seenFilter,
                flagRead,
                hasAttachment,
                importance,
                endDate,
                if (aiOptions.aiStatusOptions.isNotEmpty()) 1 else 0,
                queryMessageTo,
                if (flagRead != null) 1 else 0,
                option.keepEmailIds,
                searchMailboxId
            ).executeAsList()
        }

        // Grouping uses the caller's mailboxId rather than searchParam.mMailboxId, with
        // SearchMode.Entire.
        val accountEmails = accountRepository.getAccountEmails(account, true)
        val createMessages = messages.map { messageMapper(accountEmails, it, aiOptions.emailStatusSelector) }
        val resultMessages = if (option.isUseConversation(MailboxType.toFolderType(searchParam.mMailboxType))) {
            ConversationRemapped(
                account,
                accountEmails,
                null,
                mailboxId,
                SearchMode.Entire,
                option.messageFromOtherFolders,
                option.focusInboxOption ?: FocusedInbox.All,
                option.withThreadMessage,
                false,
                aiOptions.emailStatusSelector,
                domainFactory
            ).create(createMessages)
        } else createMessages

        // Conversation mode is decided from the searched mailbox type converted to a folder type,
        // the same test as above.
        return filter(aiOptions.useMyTasks, option, option.isUseConversation(MailboxType.toFolderType(searchParam.mMailboxType)), resultMessages, aiOptions.aiStatusOptions)
    }
    
    /**
     * Loads raw message rows by id and maps them to EmailMessageInfo without grouping. An
     * accountKey of -1 or a combined account id turns off the account restriction.
     */
    override fun findMessagesWithBridge(messageIds: List<Long>, accountKey: Long): List<EmailMessageInfo> {
        val noCombinedAccount = accountKey != -1L && !VirtualMailbox.isCombinedAccountId(accountKey)
        val messages = database.conversationQueries.findMessages(
            messageIds, noCombinedAccount, accountKey
        ).executeAsList()
        
        // Nullable columns get fixed fallbacks: empty strings for text, 0 for flags and -1 for
        // mailbox and account keys. rfc822size is always 0 and unifiedIgnoreEventIds is always
        // null. aiLoading is computed against the current time, so the same row can map
        // differently on a later call.
        return messages.map { message ->
            EmailMessageInfo(
                id = message._id,
                conversationId = message.conversationId ?: "",
                priority = message.priority?.toInt() ?: 0,
                flagRead = message.flagRead?.toInt() ?: 0,
                categories = message.categories ?: "",
                mailboxKey = message.viewMailboxKey ?: -1,
                accountKey = message.accountKey ?: -1,
                sourceMailboxKey = message.sourceMailboxKey ?: -1,
                flagAttachment = message.flagAttachment?.toInt() ?: 0,
                flagInlineAttachments = message.flagInlineAttachments.toInt(),
                messageType = message.messageType?.toInt() ?: 0,
                flags = message.flags?.toInt() ?: 0,
                messageHeader = message.messageHeader,
                messageAttribute = message.messageAttribute?.toInt() ?: 0,
                irmPolicyFlags = message.irmPolicyFlags?.toInt() ?: 0,
                delaySendType = message.delaySendType ?: 0,
                flagFavorite = message.flagFavorite?.toInt() ?: 0,
                mailboxKeys = message.mailboxKeys ?: "",
                subject = message.subject,
                timeStamp = message.timeStamp ?: 0,
                sensitivity = message.sensitivity,
                snippet = message.snippet,
                flagSeen = message.flagSeen?.toInt() ?: 0,
                lastReplyTime = message.lastReplyTime ?: 0,
                smimeFlags = message.smimeFlags?.toInt() ?: 0,
                fromAddress = message.fromAddress,
                flagErrorDetail = message.flagErrorDetail?.toInt() ?: 0,
                classification = message.classification,
                flagsDMS = message.flagsDMS?.toInt() ?: 0,
                inboxFocused = message.inboxFocused?.toInt() ?: 0,
                gmailOption = message.gmailOption?.toInt() ?: 0,
                primaryMessageId = message.primaryMessageId,
                srvMessageId = message.srvMessageId,
                fromList = message.fromList,
                flags2 = message.flags2?.toInt() ?: 0,
                syncServerId = message.syncServerId,
                ccList = message.ccList,
                toList = message.toList,
                priorityFocusInbox = message.primaryFocusInbox?.toInt() ?: 0,
                aiSummary = AiSummary.create(message.aiEmailClassification),
                aiFeedBack = AiFeedBack.of(message.aiFeedback),
                aiEmailStatus = AiEmailStatus.of(message.aiEmailStatus),
                meetingInfo = message.meetingInfo,
                replyToList = message.replyToList,
                aiExtraction = AiExtraction.create(message.aiExtraction),
                aiExtractionFeedback = AiFeedBack.of(message.aiExtractionFeedback),
                unifiedIgnoreTaskIds = message.unifiedIgnoreTaskIds,
                aiLoading = AiLoading.createSummary(message.aiSummaryRequestTime, System.currentTimeMillis()),
                bccList = message.bccList,
                flagLoaded = message.flagLoaded?.toInt() ?: 0,
                rfc822size = 0L,
                unifiedIgnoreEventIds = null
            )
        }
    }

    /**
     * Returns every message of the conversation's thread, leaving out those in the account's
     * type-8 mailbox. Each message is mapped on its own without grouping, so the list has one item
     * per message.
     */
    override suspend fun getMessageThreads(account: Account, conversation: Conversation, currentFolder: Folder): MutableList<Conversation> {
        // Only the single type-8 mailbox of the conversation's own account is excluded.
        val excludeMailboxKeys = mailboxRepository.findMailboxOfType(conversation.accountId, 8)
        val messages = database.conversationQueries.uiThreadMessages(
            conversationId = conversation.id.conversationId,
            excludeMailboxKeys = listOf(excludeMailboxKeys)
        ).executeAsList()

        val accountEmails = accountRepository.getAccountEmails(account, true)
        return messages.mapTo(mutableListOf()) { messageMapper(accountEmails, it, AiEmailStatusSelector.default) }
    }

    /**
     * Finds conversations exchanged with a contact. It searches for any of the contact's addresses
     * as sender or recipient, then keeps only mail that the user sent or received. A contact with
     * no addresses, no primary email or a blank primary address gives an empty list.
     */
    override fun searchConversationByContact(
        account: Account,
        contact: Contact
    ): List<Conversation> {
        if (contact.emailList.isEmpty()) {
            return emptyList()
        }

        // Rows in mailboxes of these types are left out of the contact search.
        val excludeMailboxTypes = mutableListOf<Int>(
            8,
            4,
            3,
            13,
            7,
            6
        )

        val primaryEmail = contact.toPrimaryEmail() ?: return emptyList()

        // Account의 Account, Alias 이메일주소를 가져온다.
        val accountEmails = accountRepository.getAccounts().flatMap {
            listOf(it.emailAddress) + it.getAliasList()
        }

        if (primaryEmail.address.isNullOrEmpty()) {
            return emptyList()
        }

        val query = buildString {
            var separator = ""

            for (contactEmail in contact.emailList.map { it.emailAddress }.toSet()) {
                contactEmail?.let {
                    // The current separator is appended before it is changed. The first address
                    // therefore gets an empty prefix and every later one gets " OR ".
                    separator.run {
                        append(this)
                        separator = " OR "
                    }
                    val filterEmail = it
                        .replace("\"", "")
                        .replace("-", "\\_")
                        .replace("[-\\\\()]+", "")

                    append("from:")
                    append(filterEmail)
                    append(" OR ")
                    append("to:")
                    append(filterEmail)

                }
            }
        }

        // The generated query is handed over as a search term string together with the excluded
        // types converted to Long.
        val messages = database.conversationQueries.uiSearchConversationByContact(
            excludeMailboxTypes = excludeMailboxTypes.map { it.toLong() },
            query = query
        ).executeAsList()

        // Rows are mapped without account emails, so isAssignedMe is false on each result.
        val newMessages = messages.map {
            val conversation = messageMapper(emptyList(), it, AiEmailStatusSelector.default)
            conversation
        }.filter { conversation ->
            // from 이 나의 이메일주소이거나
            if (accountEmails.contains(conversation.fromAddress)) {
                true
            } else {
                // to에 나의 이메일주소가 포함되어있어야한다.
                conversation.toList?.takeIf { it.isNotBlank() }?.let { Address.parse(it).any { accountEmails.contains(it.address) } } ?: false
            }

        }

        // For Gmail accounts, items sharing the same id collapse to the first occurrence, and
        // other accounts keep every row.
        return if (account.isGmail) {
            newMessages.distinctBy { it.id }
        } else newMessages
    }

    /**
     * The new unread messages of the account's inbox; null when it has no inbox.
     */
    override fun getMessagesForGmailNotification(accountId: Long): List<Conversation>? {
        // The inbox is the account's type-0 mailbox. Each new unread message is re-read through
        // uiconversation so it maps like a list row, and ids whose row has disappeared are
        // dropped.
        val inbox = mailboxRepository.getMailbox(mailboxRepository.findMailboxOfType(accountId, 0)) ?: return null
        return messageRepository.getNewUnreadMessage(inbox)
            .mapNotNull { database.conversationQueries.uiconversation(it.id).executeAsOneFirstOrNull() }
            .map { messageMapper(emptyList(), it, AiEmailStatusSelector.default) }
    }

    /**
     * Builds the full reading-pane model for one message, or returns null when messageRepository
     * has no view row for it. It combines the mailbox context, category labels, reference and
     * draft data, calendar and S/MIME state, per-sender display preferences, attachments and the
     * stored body.
     */
    override suspend fun getMessage(messageId: Long): ConversationMessage? {
        val message = messageRepository.getViewMessage(messageId) ?: return null

        var mailboxType: Int
        var mailboxFlags: Int
        val uiMailboxType: Int
        var mailboxName = ""
        var permission: NxFolderPermission? = null
        // The category index string is split into indexes and then resolved to category items.
        // Those items drive both the Gmail label check below and the categories shown in the UI.
        val categories = CategoryEntity.getCategoryIndexList(message.categories)
        val categoryItems = categoryRepository.getCategories(categories)

        // Without a real mailbox, the type starts at 1 and is changed by the labels. A Draft label
        // sets bit 0x80 and type 3, and an Outbox label sets type 4. When both labels are present,
        // the one later in categoryItems order decides the type, and bit 0x80 stays set once any
        // Draft label was seen.
        if (message.isGmail() && VirtualMailbox.isVirtualMailbox(message.mailboxKey)) {
            // gmail labels decide whether the message lives in drafts or outbox
            mailboxType = 1
            mailboxFlags = 0
            with(categoryItems) {
                forEach {
                    if (SystemLabel.Draft.value.equals(it.syncId, true)) {
                        mailboxFlags = mailboxFlags or 0x80
                        mailboxType = 3
                    }
                    if (SystemLabel.Outbox.value.equals(it.syncId, true)) {
                        mailboxType = 4
                    }
                }
            }

            uiMailboxType = MailboxEntity.getFolderTypeFromMailboxType(mailboxType)

        } else {
            // For a stored mailbox of type 8, the name, type and permission are taken from the
            // source mailbox. mailboxFlags still comes from the type-8 mailbox. A missing mailbox
            // gives type -1 and flags 0.
            var mailbox = mailboxRepository.getMailbox(message.mailboxKey)
            mailboxType = mailbox?.type ?: -1
            mailboxFlags = mailbox?.flags ?: 0

            if (mailboxType == 8) {
                mailbox = mailboxRepository.getMailbox(message.sourceMailboxKey)
                mailboxName = mailbox?.displayName ?: ""
                mailboxType = mailbox?.type ?: -1
            } else {
                mailboxName = mailbox?.displayName ?: ""
            }

            uiMailboxType = MailboxEntity.getFolderTypeFromMailboxType(mailboxType)
            permission = mailbox?.permission
        }

        // An empty name falls back to "Unknown" before it is converted into a display name.
        if (TextUtils.isEmpty(mailboxName)) {
            mailboxName = "Unknown"
        }

        // The display name is derived from the UI folder type and the stored name.
        val mailboxDisplayName = stringManager.getFolderDisplayNameByMailboxType(
            uiMailboxType, 0, mailboxName
        )

        // Bit 0x80 of the mailbox flags, which the Gmail Draft label above also sets.
        val syncableDrafts = (mailboxFlags and 0x80) != 0

        // The delayed send time is reported only for delaySendType 2 in a type-3 or type-4
        // mailbox. For example, a type-2 message in mailbox type 0 reports 0.
        val sendAt = if (message.delaySendType == 2 && (mailboxType == 4 || mailboxType == 3)) {
            message.delaySendTime
        } else {
            0L
        }
        
        // The referenced message's HTML is loaded for types 3 and 4, or when flags2 has bit 0x20
        // or bit 0x40 set.
        val loadRef =
            if (mailboxType == 3 || mailboxType == 4) {
                true
            } else {
                if (message.flags2 and 0x20 != 0 || message.flags2 and 0x40 != 0) {
                    true
                } else {
                    false
                }
            }

        // The reference id is looked up only for types 3 and 4, and only a positive id is kept. A
        // result of 0 or any negative value leaves refMessageId at -1.
        var refMessageId = -1L
        if (mailboxType == 3 || mailboxType == 4) {
            val id = messageRepository.getSourceMessageIdById(messageId)
            if (id != -1L) {
                if (id > 0) {
                    refMessageId = id
                }
            }
        }

        // Calendar state is filled in only when flags has bit 0x2000000 set. An unloaded calendar
        // then reports 3, and bit 0x10000 of flags2 controls the shared-calendar invitation.
        var calendarFlags = 0
        var showSharedCalendarInvitation = false
        if ((message.flags and 0x2000000) != 0) {
            if (message.flagCalendarLoaded == 0) {
                calendarFlags = 3
            }
            showSharedCalendarInvitation = (message.flags2 and 0x10000) != 0
        }

        // All senders are parsed because the display preferences below are checked for each sender
        // address.
        val fromList = Address.parse(message.from)

        var alwaysShowImages = false
        var alwaysActualSize = false
        var alwaysSanitizedHtml = false
        // Each local helper checks a per-sender preference keyed by the parsed address.
        fun Address.isAlwaysLoadImages() = preferenceRepository.isDisplayImagesFromSender(address)
        fun Address.isAlwaysActualSize() = preferenceRepository.isActualSizeFromSender(address)
        fun Address.isAlwaysSanitizedHtml() = preferenceRepository.isSanitizeHtmlFromSender(address)

        // find is used only for its side effects. Each sender can switch on any of the three
        // flags, and the loop stops early at the first sender after which all three are on. The
        // returned element is ignored.
        fromList.find {
            if (it.isAlwaysLoadImages()) {
                alwaysShowImages = true
            }

            if (it.isAlwaysActualSize()) {
                alwaysActualSize = true
            }

            if (it.isAlwaysSanitizedHtml()) {
                alwaysSanitizedHtml = true
            }

            alwaysShowImages && alwaysActualSize && alwaysSanitizedHtml
        }

        // The global preferences can only turn a flag on, never clear one that a sender preference
        // set.
        if (preferenceRepository.isAlwaysSanitizeContents()) {
            alwaysSanitizedHtml = true
        }

        if (preferenceRepository.isUnknownAlwaysShowExternalResources) {
            alwaysShowImages = true
        }
        
        // When flags has any bit of 0x600000 set, sanitizing is forced and image loading is
        // replaced outright by the S/MIME remote-image preference. Values 0 and 1 hide images and
        // any other value shows them, so 2 gives true and 0 gives false, overriding the sender and
        // global choices above.
        if ((message.flags and 0x600000) != 0) {
            alwaysSanitizedHtml = true
            
            val loadRemoteImage = preferenceRepository.getSMIMELoadRemoteImage()
            alwaysShowImages = loadRemoteImage != 0 && loadRemoteImage != 1
        }

        // Attachments are restored from storage for this message id and converted with
        // attachmentRepository.
        val atts = attachmentRepository.restoreAttachmentsWithMessageId(messageId).map { it.toAttachment(attachmentRepository) }

        // Bit 0x1000000 of draftInfo asks for the referenced message to be appended, and the low
        // 24 bits hold the quoted-text offset. For example, 0x1000040 gives append = true and
        // offset 64. A draftInfo of 0 keeps false and 0.
        val draftInfo = message.draftInfo
        var appendRefMessage = false
        var appendRefMessageOffset = 0
        if (draftInfo != 0) {
            appendRefMessage = (draftInfo and 0x1000000) != 0
            appendRefMessageOffset = draftInfo and 0xffffff
        }

        val categoriesInfo = categoryItems.map { it.toUiMapper() }
        val useAutoShowImages = alwaysShowImages
        // Bit 8 of flags2 asks the UI to fetch the original message.
        val requestFetchOriginalMessage = (message.flags2 and 8) != 0
        // The conversation flags combine the message flags, the message attribute and the IRM
        // policy flags, the same as in messageMapper.
        val createMessageFlags =
            createMessageFlags(
                message.flags,
                message.messageAttribute,
                message.irmPolicyFlags.toInt()
            )
        // The draft type is derived from flags2, the server id and flags.
        val draftFlags = createDraftFlags(
            message.flags2,
            message.serverId,
            message.flags
        )
        // Bit 1 of flags2 marks a modified original and bit 2 marks a remote message.
        val isOriginalModifiedFlags = (message.flags2 and 1) != 0
        val isRemoteMessage = (message.flags2 and 2) != 0
        val isFavorite = (message.flagFavorite and 2) != 0
        val hasReminder = message.flagReminder > -62135769600000L && message.flagReminderStatus != 2

        // The date string is formatted by dateTimeController for the mail list.
        val date = dateTimeController.getDatetimeToMailList(message.timeStamp)
        // The body may be missing, and then bodyHtml, bodyText and fullBody are null and no
        // external resources are detected.
        val body = messageRepository.getMessageFullBodyByMessageId(messageId)

        // The reply HTML is passed only when loadRef holds.
        val htmlReference = if (loadRef) {
            body?.htmlReply
        } else {
            null
        }

        // The first sender's name is used. When the name is blank, the address is parsed again and
        // its string form is used, and with no senders the result is empty.
        val senderName = if (fromList.isEmpty()) {
            ""
        } else if (fromList[0].name.isNullOrBlank()) {
            Address.parse(fromList[0].address).firstOrNull()?.toString() ?: ""
        } else {
            fromList[0].name
        }
        // Recipient headers that are null or empty become empty lists without being parsed.
        val replyTo = if (!message.replyTo.isNullOrEmpty()) Address.parse(message.replyTo).toList() else emptyList()
        val to = if (!message.to.isNullOrEmpty()) Address.parse(message.to).toList() else emptyList()
        val cc = if (!message.cc.isNullOrEmpty()) Address.parse(message.cc).toList() else emptyList()
        val bcc = if (!message.bcc.isNullOrEmpty()) Address.parse(message.bcc).toList() else emptyList()

        // The attachment list is shown only when the message has attachments and they are not only
        // inline.
        val hasAttachments = message.flagAttachment && !message.flagInlineAttachments

        // The regex is run over the HTML body, with an empty string when there is no body.
        val alwaysShowExternalResources = imgOnlineTagStartRegex.matcher(body?.htmlContent ?: "").find()
        return ConversationMessage(
            id = message.id,
            serverId = message.serverId,
            subject = message.subject,
            snippet = message.snippet,
            from = message.from,
            to = to,
            cc = cc,
            bcc = bcc,
            replyTo = replyTo,
            dateReceivedMs = message.timeStamp,
            bodyHtml = body?.htmlContent,
            bodyText = body?.textContent,
            embedsExternalResources = alwaysShowExternalResources,
            refMessageId = refMessageId,
            appendRefMessageContent = appendRefMessage,
            showAttachments = hasAttachments,
            convFlags = ConversationFlag(createMessageFlags),
            alwaysShowImages = useAutoShowImages,
            read = message.flagRead,
            flagged = message.flagFavorite,
            seen = message.flagSeen,
            quotedTextOffset = appendRefMessageOffset,
            accountId = message.accountKey,
            mailboxId = message.mailboxKey,
            flagLoaded = message.flagLoaded,
            isOriginalMessageModified = isOriginalModifiedFlags,
            requestFetchOriginalMessage = requestFetchOriginalMessage,
            flagTracking = message.flagsTracking,
            priority = message.priority,
            mailboxName = mailboxDisplayName,
            meetingInfo = message.meetingInfo,
            flagStartTime = message.flagStartDate,
            flagDueTime = message.flagDueDate,
            flagCompleteTime = message.flagCompleteDate,
            flagViewStartDate = message.flagViewStartDate,
            flagViewEndDate = message.flagViewEndDate,
            flagViewCompleteDate = message.flagViewCompleteDate,
            fullBody = htmlReference,
            mailboxType = mailboxType,
            folderType = uiMailboxType,
            isRemoteMessage = isRemoteMessage,
            flagCalendarLoaded = calendarFlags,
            flagSMIMELoaded = message.smimeFlags,
            flagMimeLoaded = message.flagMimeLoaded,
            flagSMIMEError = message.smimeError,
            primaryMessageId = message.primaryMessageId,
            draftType = draftFlags,
            inboxCategory = message.inboxCategory,
            permission = permission,
            irmName = message.irmName,
            irmDesc = message.irmDescription,
            irmId = message.irmId,
            irmPolicyFlags = message.irmPolicyFlags.toInt(),
            flagSubject = message.flagSubject,
            flagType = message.flagType,
            sensitivity = message.sensitivity,
            syncableDrafts = syncableDrafts,
            messageId = message.messageId,
            conversationId = message.conversationId,
            attachments = atts,
            categories = categoriesInfo,
            alwaysActualSize = alwaysActualSize,
            alwaysSanitizeHtml = alwaysSanitizedHtml,
            delaySendTime = sendAt,
            flagErrorDetails = message.flagErrorDetail,
            signatureKey = message.signatureKey,
            connectedAccountId = message.connectedAccountId,
            classification = message.classification,
            showCalendarSharingInvitation = showSharedCalendarInvitation,
            formattedDate = date.toString(),
            senderName = senderName,
            fromAddress = message.fromAddress,
            flagsTracking = message.flagsTracking,
            priorityFocusInbox = message.priorityFocusInbox,
            aiSummary = message.aiSummary,
            aiFeedBack = message.aiFeedBack,
            flags2 = message.flags2,
        )
    }

    /**
     * Builds a ConversationMessage from a MIME file without touching the message database. The
     * body parts are collected, their HTML and text are extracted, and the attachment parts are
     * processed into attachment models keyed by the file's Message-ID.
     */
    override fun createConversationMessage(fileUri: String): ConversationMessage {
        val fileManager = domainFactory.fileManager
        val complianceManager = domainFactory.complianceManager
        // The input stream comes from fileManager for the given URI, and MimeMessage parses it
        // with the compliance manager.
        val inputStream = fileManager.getInputStream(fileUri)
        val mimeMessage = MimeMessage(inputStream, complianceManager, fileManager)
        val viewables = ArrayList<Part>()
        val attachments = ArrayList<Part>()
        // collectParts sorts the parts of the message into the viewables and attachments lists
        // passed in.
        MimeUtility.collectParts(mimeMessage, viewables, attachments)

        // A file without a Message-ID header fails here with a NullPointerException before any
        // attachment is created.
        val messageId = mimeMessage.messageId!!
        val processor = AttachmentForMimeCreator(attachmentRepository, messageId)
        val body = ConversionUtilities.parseBodyFields(viewables)
        // processAttachments receives the extracted HTML with both part lists. It returns the body
        // content to display and the attachment list that drives showAttachments.
        val (bodyContent, attList) = processor.processAttachments(body.htmlContent ?: "", viewables, attachments)
        // Each recipient header is packed into one address string and parsed again, which turns
        // the MIME addresses into the domain Address type.
        val to = Address.parse(MailAddress.pack(mimeMessage.getRecipients(Message.RecipientType.TO))).toList()
        val cc = Address.parse(MailAddress.pack(mimeMessage.getRecipients(Message.RecipientType.CC))).toList()
        val bcc = Address.parse(MailAddress.pack(mimeMessage.getRecipients(Message.RecipientType.BCC))).toList()
        val replyTo = Address.parse(MailAddress.pack(mimeMessage.replyTo)).toList()

        // The result has no database id or mailbox, so it is labeled "EML" and keeps the file URI.
        // It is marked as loaded with no S/MIME error, and the sent date is used when present,
        // otherwise 0.
        return ConversationMessage(
            subject = mimeMessage.subject,
            from = MailAddress.pack(mimeMessage.from),
            to = to,
            cc = cc,
            bcc = bcc,
            replyTo = replyTo,
            dateReceivedMs = mimeMessage.sentDate?.time ?: 0L,
            uri = Uri.parse(fileUri),
            snippet = body.snippet,
            bodyHtml = bodyContent,
            bodyText = body.textContent,
            draftType = 0,
            alwaysShowImages = false,
            flagged = 0,
            flagLoaded = 1,
            isOriginalMessageModified = false,
            requestFetchOriginalMessage = false,
            mailboxName = "EML",
            isRemoteMessage = false,
            flagMimeLoaded = 1,
            flagSMIMEError = 0,
            irmPolicyFlags = 0,
            showAttachments = attList.isNotEmpty(),
            attachments = attList,
            alwaysActualSize = false,
            alwaysSanitizeHtml = false,
            showCalendarSharingInvitation = false,
            fromAddress = null
        )
    }

    /**
     * Ids with no stored row, or whose stored summary is empty or unreadable, are absent from the
     * result.
     */
    override fun getAiSummary(messageIds: List<Long>): List<Pair<Long, AiSummary>> {
        val aiSummaries = database.conversationQueries.findAiSummary(messageIds).executeAsList()

        // Only rows whose stored classification can be turned into an AiSummary produce a pair of
        // message id and summary.
        return aiSummaries.mapNotNull { row ->
            AiSummary.create(row.aiEmailClassification)?.let { row._id to it }
        }
    }

    /**
     * Public mapper from EmailMessageInfo. It marks each item as a Child and resolves folderType
     * from the given mailbox infos. The AI summary, feedback and loading state are taken from the
     * info as they are, and isAssignedMe is computed even when accountEmails is empty.
     */
    override fun messageMapper(
        account: Account,
        accountEmails: List<String>,
        mailboxInfos: List<MailboxInfo>,
        message: EmailMessageInfo,
        selector: AiEmailStatusSelector,
    ): Conversation {
        val senderAddresses = message.fromList
        var senderDisplayName = ""
        if (!senderAddresses.isNullOrBlank()) {
            val sender = Address.parse(senderAddresses)
            if (sender.isNotEmpty()) {
                senderDisplayName =
                    if (sender[0].name.isNullOrBlank()) sender[0].address else sender[0].name.orEmpty()
            }
        }

        val date = dateTimeController.getDatetimeToMailList(message.timeStamp)
        val flags2: Int = message.flags2
        val createMessageFlags =
            createMessageFlags(
                message.flags,
                message.messageAttribute,
                message.irmPolicyFlags
            )
        // The conversation flags combine the message flags, the message attribute and the IRM
        // policy flags, as in getMessage.
        val flags = ConversationFlag(createMessageFlags)
        val draftFlags = createDraftFlags(
            flags2,
            message.syncServerId,
            message.flags
        )
        // The message class is derived from the calendar bits in the flags. Any meeting class then
        // suppresses the AI status below.
        val messageClass = createMessageClass(flags)
        // Meeting mail never gets an AI status. Other mail derives it from the extraction, minus
        // the ignored task ids, for the given selector.
        val aiStatus: AiEmailStatus? =
            if (messageClass.isMeetingMail) {
                null
            } else {
                AiExtraction.toStatus(
                    aiExtraction = message.aiExtraction,
                    ignoreUnifiedTaskIds = IgnoreTaskId.decode(message.unifiedIgnoreTaskIds),
                    selector = selector
                )
            }
        val aiExtractions = createAiExtraction(message.aiExtraction)

        // From, to, cc and reply-to addresses take part in the assignment check, while bcc does
        // not.
        val allAddr = mutableListOf<Address>().apply {
            addAll(createAddr(message.fromList))
            addAll(createAddr(message.toList))
            addAll(createAddr(message.ccList))
            addAll(createAddr(message.replyToList))
        }

        val isAssignedMe = aiExtractions?.isAssignedMe(accountEmails, allAddr) ?: false
        // The folder type comes from the mailbox info whose id equals the message's mailbox key,
        // and it is -1 when none matches.
        val info = mailboxInfos.firstOrNull { it.id == message.mailboxKey }
        val folderType = info?.let { UiFolderType.toMailboxType(info.type) } ?: -1

        // messageType and priorityFocusInbox are looked up by index into their enums, so a stored
        // value outside the enum range throws IndexOutOfBoundsException.
        return Conversation(
            id = ConversationItemId.create(message.id, message.accountKey, message.conversationId, ConversationItemType.Child),
            serverId = message.syncServerId,
            subject = message.subject ?: "",
            timeStamp = message.timeStamp,
            snippet = message.snippet?.replace("\n", " "),
            hasAttachments = message.flagAttachment != 0,
            senderName = senderDisplayName,
            priority = message.priority,
            sensitivity = message.sensitivity ?: 0L,
            read = message.flagRead == 1,
            seen = message.flagSeen == 1,
            flagged = message.flagFavorite,
            meetingInfo = message.meetingInfo,
            convFlags = flags,
            accountId = message.accountKey,
            lastReplyTime = message.lastReplyTime,
            categoryIndex = message.categories,
            mailboxId = message.mailboxKey,
            sourceMailboxId = message.sourceMailboxKey,
            hasInlineAttachments = message.flagInlineAttachments != 0,
            smimeFlags = message.smimeFlags,
            irmFlags = message.irmPolicyFlags,
            fromAddress = message.fromAddress,
            draftFlags = draftFlags,
            flagErrorDetail = message.flagErrorDetail,
            classification = message.classification,
            messageType = MessageType.values()[message.messageType],
            flagsDMS = message.flagsDMS,
            focusedInbox = message.inboxFocused != 0,
            inboxCategory = message.gmailOption,
            primaryMessageId = message.primaryMessageId,
            internetMessageId = message.srvMessageId,
            conversationId = message.conversationId,
            formattedDate = date.toString(),
            toList = message.toList,
            ccList = message.ccList,
            replyToList = message.replyToList,
            messageClass = messageClass,
            priorityFocusInbox = PriorityFocusInbox.entries[message.priorityFocusInbox],
            aiSummary = message.aiSummary,
            aiFeedBack = message.aiFeedBack,
            aiExtractionFeedBack = message.aiExtractionFeedback,
            aiEmailStatus = aiStatus,
            aiExtraction = aiExtractions,
            unifiedIgnoreTaskIds = IgnoreTaskId.decode(message.unifiedIgnoreTaskIds),
            isAssignedMe = isAssignedMe,
            folderType = folderType,
            aiLoading = message.aiLoading,
            bccList = message.bccList,
            unifiedPriorityInbox = false,
            unifiedIgnoreEventIds = emptyList(),
            scheduledStatus = null,
            flagLoaded = message.flagLoaded,
            rfc822Size = message.rfc822size,
        )
    }

    /**
     * Returns its argument unchanged.
     */
    private fun createAiExtraction(aiExtraction: AiExtraction?) = aiExtraction

    /**
     * Returns an empty list for null or blank input, or when parsing finds no address. Otherwise
     * it returns the parsed addresses as a list.
     */
    private fun createAddr(email: String?): List<Address> {
        if (email == null || email.isBlank()) {
            return emptyList()
        }
        val addrs = Address.parse(email)
        if (addrs.isEmpty()) return emptyList()

        return addrs.toList()
    }

    /**
     * Private mapper from a ViewMessage row, used by every list and lookup method here. Nullable
     * columns default to 0, -1 or empty values, and the item is marked as a Parent. folderType and
     * rfc822Size are fixed at -1 and 0, and a missing message type becomes MessageType.Other.
     */
    private fun messageMapper(
        accountEmails: List<String>,
        message: ViewMessage,
        aiEmailStatusSelector: AiEmailStatusSelector,
    ): Conversation {
        val senderAddresses = message.fromList
        var senderDisplayName = ""
        if (!senderAddresses.isNullOrBlank()) {
            val sender = Address.parse(senderAddresses)
            if (sender.isNotEmpty()) {
                senderDisplayName =
                    if (sender[0].name.isNullOrBlank()) sender[0].address else sender[0].name.orEmpty()
            }
        }

        // A null timestamp is formatted as 0.
        val date = dateTimeController.getDatetimeToMailList(message.timeStamp ?: 0L)
        val flags2: Int = message.flags2?.toInt() ?: 0
        val irmPolicyFlags = message.irmPolicyFlags?.toInt() ?: 0
        val createMessageFlags =
            createMessageFlags(
                message.flags?.toInt() ?: 0,
                message.messageAttribute?.toInt() ?: 0,
                irmPolicyFlags
            )
        val flags = ConversationFlag(createMessageFlags)
        val draftFlags = createDraftFlags(
            flags2,
            message.syncServerId,
            message.flags?.toInt() ?: 0
        )
        val messageClass = createMessageClass(flags)

        // The stored extraction text is parsed once and reused for both the status and the
        // assignment check.
        val aiExtractions =
            createAiExtraction(AiExtraction.create(message.aiExtraction))

        val aiStatus: AiEmailStatus? =
            if (messageClass.isMeetingMail) {
                null
            } else {
                AiExtraction.toStatus(
                    aiExtraction = aiExtractions,
                    ignoreUnifiedTaskIds = IgnoreTaskId.decode(message.unifiedIgnoreTaskIds),
                    selector = aiEmailStatusSelector
                )
            }

        val allAddr = mutableListOf<Address>().apply {
            addAll(createAddr(message.fromList))
            addAll(createAddr(message.toList))
            addAll(createAddr(message.ccList))
            addAll(createAddr(message.replyToList))
        }

        // With an empty address list the result is false without checking the extraction.
        // getSingleConversation, searchConversationByContact and getMessagesForGmailNotification
        // rely on this.
        val isAssginedMe = if (accountEmails.isNotEmpty()) aiExtractions?.isAssignedMe(accountEmails, allAddr) == true else false
        // The loading state is computed from the summary request time against the current time, so
        // repeated calls can map differently.
        val aiLoading = AiLoading.createSummary(message.aiSummaryRequestTime, System.currentTimeMillis())
        // Only the accountKey and conversationId defaults of 0 and "" go into the item id. Other
        // fields use -1 defaults for missing account and mailbox keys.
        return Conversation(
            id = ConversationItemId.create(
                message._id,
                message.accountKey ?: 0,
                message.conversationId ?: "",
                ConversationItemType.Parent
            ),
            serverId = message.syncServerId,
            subject = message.subject ?: "",
            timeStamp = message.timeStamp ?: 0L,
            snippet = message.snippet?.replace("\n", " "),
            hasAttachments = message.flagAttachment.toBoolean(),
            senderName = senderDisplayName,
            priority = message.priority?.toInt() ?: 0,
            sensitivity = message.sensitivity,
            read = message.flagRead.toBoolean(),
            seen = message.flagSeen.toBoolean(),
            flagged = message.flagFavorite?.toInt() ?: 0,
            meetingInfo = message.meetingInfo,
            convFlags = flags,
            accountId = message.accountKey ?: -1,
            lastReplyTime = message.lastReplyTime ?: 0L,
            categoryIndex = message.categories,
            mailboxId = message.viewMailboxKey ?: -1,
            sourceMailboxId = message.sourceMailboxKey ?: -1L,
            hasInlineAttachments = message.flagInlineAttachments.toBoolean(),
            smimeFlags = message.smimeFlags?.toInt() ?: 0,
            irmFlags = irmPolicyFlags,
            fromAddress = message.fromAddress,
            draftFlags = draftFlags,
            flagErrorDetail = message.flagErrorDetail?.toInt() ?: 0,
            classification = message.classification,
            messageType = message.messageType?.let { MessageType.values()[it.toInt()] } ?: MessageType.Other,
            flagsDMS = message.flagsDMS?.toInt() ?: 0,
            focusedInbox = message.inboxFocused.toBoolean(),
            inboxCategory = message.gmailOption?.toInt() ?: 0,
            primaryMessageId = message.primaryMessageId,
            internetMessageId = message.srvMessageId,
            conversationId = message.conversationId,
            formattedDate = date.toString(),
            toList = message.toList,
            ccList = message.ccList,
            replyToList = message.replyToList,
            messageClass = messageClass,
            priorityFocusInbox = PriorityFocusInbox.entries[message.primaryFocusInbox?.toInt() ?: 0],
            aiSummary = AiSummary.create(message.aiEmailClassification),
            aiFeedBack = AiFeedBack.of(message.aiFeedback),
            aiExtractionFeedBack = AiFeedBack.of(message.aiExtractionFeedback),
            aiEmailStatus = aiStatus,
            aiExtraction = aiExtractions,
            unifiedIgnoreTaskIds = IgnoreTaskId.decode(message.unifiedIgnoreTaskIds),
            isAssignedMe = isAssginedMe,
            folderType = -1,
            aiLoading = aiLoading,
            bccList = message.bccList,
            unifiedPriorityInbox = false,
            unifiedIgnoreEventIds = emptyList(),
            scheduledStatus = null,
            flagLoaded = message.flagLoaded?.toInt() ?: 0,
            rfc822Size = 0L,
        )
    }

    /**
     * The checks run in order and the first one that matches decides the class. For example, flags
     * marking both an invite and an acceptance give EventInvited.
     */
    private fun createMessageClass(flags: ConversationFlag): MessageClass {
        return when {
            flags.isFlaggedCalendarInvite() -> MessageClass.EventInvited
            flags.isFlaggedResponseAccepted() -> MessageClass.EventAccepted
            flags.isFlaggedResponseTentatively() -> MessageClass.EventTentative
            flags.isFlaggedResponseDeclined() -> MessageClass.EventDeclined
            flags.isFlaggedCancelInvite() -> MessageClass.EventCanceled
            else -> MessageClass.None
        }
    }

    /**
     * Returns true when any of the given messages lives in a mailbox of type 6, 3 or 4 in any
     * account.
     */
    override suspend fun isShowConfirm(messageIds: List<ConversationItemId>): Boolean {
        // The raw ids are resolved to mailbox keys, and duplicates collapse in the set.
        val wrappedConversationIds = messageRepository.getMailboxKeyByMessageIds(
            messageIds.map { it.rawId }
        ).toSet()

        // trash, drafts and outbox
        val mailboxes = mailboxRepository
            .findMailboxIdByTypes(6).toMutableSet()
            .apply {
                addAll(mailboxRepository.findMailboxIdByTypes(3))
                addAll(mailboxRepository.findMailboxIdByTypes(4))
            }

        // An empty id list gives false.
        return wrappedConversationIds.any { it in mailboxes }
    }
}
