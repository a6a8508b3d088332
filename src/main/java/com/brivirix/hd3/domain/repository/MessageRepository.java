/*
 * Declares the storage contract for email messages and their bodies, attachments, flags, search
 * index entries and AI data. It works over MessageEntity, MailboxEntity, AccountEntity and
 * BodyEntity objects, and identifies messages either by those entities or by long keys and server
 * id strings. It extends MessageSyncRepository, and members marked @Override redeclare methods
 * inherited from that supertype chain. The interface holds no fields and no default methods, so
 * any state and any required call order belong to its implementations. Several lookups come in
 * overloads keyed by mailbox, by account or by message, and several updates come in single-item
 * and batch forms.
 */
package com.brivirix.hd3.domain.repository;

import android.content.Context;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.BodyEntity;
import com.brivirix.hd3.domain.entity.ICalEventEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.DeleteOptionParam;
import com.brivirix.hd3.domain.model.EmailAction;
import com.brivirix.hd3.domain.model.EmailChangeData;
import com.brivirix.hd3.domain.model.EmailItem;
import com.brivirix.hd3.domain.model.EmailItemForDisplayTo;
import com.brivirix.hd3.domain.model.EmailRef;
import com.brivirix.hd3.domain.model.EmailRefList;
import com.brivirix.hd3.domain.model.EmailStateChangeData;
import com.brivirix.hd3.domain.model.FetchEmailBody;
import com.brivirix.hd3.domain.model.FetchEmailItem;
import com.brivirix.hd3.domain.model.FetchRequest;
import com.brivirix.hd3.domain.model.FocusedInbox;
import com.brivirix.hd3.domain.model.GetEmailMessageDetail;
import com.brivirix.hd3.domain.model.GmailLabel;
import com.brivirix.hd3.domain.model.LocalEmailMessage;
import com.brivirix.hd3.domain.model.LocalMessageInfo;
import com.brivirix.hd3.domain.model.MessageBody;
import com.brivirix.hd3.domain.model.MimeHeaderItem;
import com.brivirix.hd3.domain.model.OriginalMessageInfo;
import com.brivirix.hd3.domain.model.PriorityFocusInbox;
import com.brivirix.hd3.domain.model.ServerEmailChange;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.model.UpdateDraftInfo;
import com.brivirix.hd3.domain.model.UpdateMailFlags;
import com.brivirix.hd3.domain.model.notification.NotificationFolderId;
import com.brivirix.hd3.domain.model.response.GmailMessageItem;
import com.brivirix.hd3.domain.model.rubus.RubusMessageClass;
import com.brivirix.hd3.domain.model.smime.SMIMEResult;
import com.brivirix.hd3.domain.model.smime.SMIMEUiStatus;
import com.brivirix.hd3.domain.model.virtual.Account;
import com.brivirix.hd3.domain.model.virtual.Attachment;
import com.brivirix.hd3.domain.model.virtual.ConversationItemId;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.rework.foundation.model.ai.AiEmailStatus;
import com.rework.foundation.model.ai.AiExtraction;
import com.rework.foundation.model.ai.AiFeedBack;
import com.rework.foundation.model.ai.AiSummary;
import com.rework.foundation.model.ai.FeedbackType;
import com.rework.foundation.model.ai.IgnoreEventId;
import com.rework.foundation.model.ai.IgnoreTaskId;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.www.mime.MimeParserException;
import org.w3c.www.mime.MimeTypeFormatException;

/**
 * Implementers must supply every abstract member declared here and every one inherited through
 * MessageSyncRepository. Redeclared members keep the signatures and annotations shown here when
 * called through this type.
 */
public interface MessageRepository extends MessageSyncRepository {

    /**
     * The return type is a primitive int, so an implementation cannot signal an unknown id with
     * null. It must either return some value or throw.
     */
    int getFlags2(long messageId);

    void removeBody(long messageId);

    void removeAttachments(long messageId);

    /**
     * Callers must catch or declare both checked exceptions, MessagingException and
     * IllegalAccessException.
     */
    void fillDraftUpSync(MessageEntity message) throws MessagingException, IllegalAccessException;

    /**
     * Takes only an int flags value, not a message or an id, so callers pass the bits they already
     * hold.
     */
    boolean canDraftUpSync(int flags);

    /**
     * Redeclared from a supertype. The HTML and plain-text forms arrive as two separate strings,
     * and either may be the only one a caller has.
     */
    @Override
    String getSnippet(String htmlBody, String textBody);

    boolean isUpSyncDeleteAndAdd(MessageEntity message);

    /**
     * Single-entity save returns nothing; the list overload returns an int, so callers needing a
     * result must use that form.
     */
    void save(MessageEntity message);

    long getTimeStamp(long messageId);

    void deleteMoveMessageBeforeEmptyFolder(AccountEntity accountEntity, long sentMailboxKey);

    long getMessageId(long mailboxKey, String protocolSearchInfo);

    /**
     * Same arguments as getMessageId, but it returns a kotlin Pair of a String and a boxed Long
     * instead of a bare long.
     */
    Pair<String, Long> getMessageIdWithMeetingInfo(long mailboxKey, String protocolSearchInfo);

    void updateMeetingInfo(long messageId, String groupId, String imapPathPrefix);

    void deleteAllMessage(AccountEntity accountEntity);

    int updateMessageRMInfo(long messageId);

    void updateMessageHeader(long messageId, MimeHeaderItem item);

    List<FetchRequest> getMIMEFetchRequests(long messageId);

    List<FetchRequest> getEwsFetchRequests(long messageId);

    @Override
    @Nullable
    MessageEntity getMessage(long messageId);

    /**
     * The DeleteOptionParam argument travels with the id, and the int result is left for the
     * implementation to define.
     */
    int deleteMessageById(long messageId, DeleteOptionParam deleteOption);

    void moveMailboxAsFailed(long originalMailboxId, long messageId, boolean isMove);

    void updateDeletedMessage(String serverId, long messageId);

    void updateMovedMessage(String localId, int flags2, long serverId);

    int updateEmailFetchItem(long messageId, FetchEmailItem fetchEmailItem);

    /**
     * Redeclared from a supertype; it returns a MessageEntity without taking any id.
     */
    @Override
    MessageEntity createEmptyMessage();

    void processInlineToNormalAttachmentIfNeed(MessageEntity message, boolean fullSync);

    void updateBody(long messageId, FetchEmailBody fetchEmailBody);

    void updateAiFeedback(FeedbackType feedbackType, MessageEntity messageId, AiFeedBack aiFeedBack);

    /**
     * Both Pair components are boxed, so unboxing either into a primitive throws
     * NullPointerException if an implementation stores null there.
     */
    Pair<Long, Integer> getMessageIdAndFlags2(long mailboxId, String serverId);

    String getMeetingInfo(long messageId);

    /**
     * Declares four checked exceptions. FileNotFoundException is a subclass of IOException, so a
     * single IOException catch covers both. The two W3C MIME exceptions need their own handling.
     */
    void updateMessageBodyEx2003(MessageBody messageBody, long messageId) throws FileNotFoundException, MimeTypeFormatException, MimeParserException, IOException;

    /**
     * A second body update, distinct from updateMessageBodyEx2003 by declaring no checked
     * exceptions and by the forceUsquash switch.
     */
    void updateMessageBody(MessageBody messageBody, long messageId, boolean forceUsquash);

    void deleteAllMessageByMailboxId(long accountId, long mailboxId);

    void updateDeleteFlagsAllMessageByMailboxId(long accountId, long mailboxId);

    void updateSearchKeyword(String keyword, List<Long> messageIds);

    long getMessageIdInDBWithSubject(MessageEntity message);

    /**
     * List form of save; unlike the single-entity overload it returns an int.
     */
    int save(List<MessageEntity> reservCreateList);

    /**
     * Takes the same list type as the list save, plus a long and a loadCallBack boolean.
     */
    void saveEmail(List<MessageEntity> reservCreateList, long syncypeEmailNewOverall, boolean loadCallBack);

    void updateSMIMEStatus(MessageEntity message, Set<SMIMEResult> resultSet, SMIMEUiStatus messageItem);

    boolean saveSignature(long id, String htmlSignature);

    boolean resetSMIMEStatus(MessageEntity message);

    String getDeletedMessage(long messageKey);

    MessageEntity createMessageForEntity(ICalEventEntity event, int flagLoaded, boolean subjectIsNewMessage, String senderAddress, AccountEntity accountOfFolder, String uid);

    void uiDeleteMessage(long messageId);

    long getMinDelaySendTime(long accountKey);

    long getSendFailAndNotDelayCount(long accountId);

    List<MessageEntity> getSendFailEmails();

    /**
     * Declares IllegalAccessException as a checked exception, which callers must handle or
     * rethrow.
     */
    List<MessageEntity> getMessagesToBeSent(boolean includeDrafts, long ignoreAccountId) throws IllegalAccessException;

    boolean hasUnloadedMessage(MessageEntity message);

    OriginalMessageInfo getOriginalMessageInfo(long messageId);

    MessageEntity findOriginalMessage(long messageId);

    long findOriginalMessageId(long messageId);

    void updateSendFlagError(long messageId, int flagError, int sendFlag);

    void updateSendFailedSMIME(long id, int errorMask);

    /**
     * Returns two strings in a kotlin Pair; which component holds which body form is set by the
     * implementation, so callers must follow it.
     */
    Pair<String, String> getBodyByMessageId(long messageId);

    void update(MessageEntity message);

    int deleteMessageAfterSendMail(AccountEntity account, MessageEntity message);

    void requestDeleteMessageIfNeed(long messageId);

    void updateFlagLoaded(MessageEntity message, int flags);

    void updateFlagLoadedAndSnippet(long messageId, int flagLoad, String htmlBody);

    void updateFetchError(MessageEntity message, int mask);

    void updateFlagLoadedAndFetchError(MessageEntity message, int flagLoad, int errorReason);

    void updateSMIMEFailed(long id, int errorMask, int messageState);

    void updateCalendarLoaded(MessageEntity message, int flagLoad);

    void updateCalendarSharingInvitation(MessageEntity message, boolean isInvitation);

    void wipeSMS(MailboxEntity trashSms);

    void wipeAll(MailboxEntity trash);

    void deleteGmailMessages(MailboxEntity spamMailbox);

    void sendSMSSendRequestIfNeeded(long id);

    /**
     * Takes and returns String arrays rather than lists, alongside a task id and a mailbox key.
     */
    String[] getServerIdsAlreadySynced(long taskId, long mailboxKey, String[] serverIdStrings);

    long getAlreadyItem(long accountKey, MailboxEntity mailboxEntity, String serverId);

    EmailChangeData getEmailChangeDataByServerId(MailboxEntity mailbox, String serverId);

    void batchUpdateMessage(AccountEntity account, List<ServerEmailChange> updatedList);

    /**
     * Each element pairs a boxed Long with a String for the given mailbox.
     */
    List<Pair<Long, String>> getDeletedMessages(MailboxEntity model);

    /**
     * Overload keyed by MailboxEntity; the next overload takes an AccountEntity for the same
     * server id lookup.
     */
    long getMessageIdByServerId(MailboxEntity model, String serverId);

    /**
     * Account-scoped overload of the lookup above, with the same String server id and the same
     * long return.
     */
    long getMessageIdByServerId(AccountEntity account, String serverId);

    void deleteMovedItemsForPreventDuplicate(MailboxEntity mailbox);

    void updateFlags2(long messageKey, int flag2);

    /**
     * Redeclared from a supertype; takes the owning account and a list of boxed message ids.
     */
    @Override
    void deleteMessages(AccountEntity account, List<Long> messageIdList);

    void updateConflictMessage(Set<Long> fetchItems, Map<Long, EmailStateChangeData> emailItemMap);

    /**
     * Redeclared from a supertype; it operates on a whole MailboxEntity rather than on individual
     * messages.
     */
    @Override
    void clearNewMailFlagsIfNeed(MailboxEntity mailboxEntity);

    List<String> getCategoryList(AccountEntity account, String filterKeyword);

    String getHtmlReplyBodyWithMessageId(long messageId);

    List<MessageEntity> getAddMessageList(MailboxEntity mailbox);

    void deleteInDeletedMessage(long accountKey, List<Long> localMessageIds);

    List<MessageEntity> getAddSMSMessageList(long accountId);

    String getTextBody(long messageId);

    String getHtmlBody(long messageId);

    @Nullable
    BodyEntity getMessageFullBodyByMessageId(long messageId);

    BodyEntity createEmptyBody();

    boolean updateDraftCategory(long messageId, String categories);

    void updateMessageFts(int flags, long messageId);

    void deleteOutOfSyncRange(MailboxEntity combinedPrimaryInbox, AccountEntity account, String smartFocusServerId, long syncRangeTimestamp);

    /**
     * Returns the same Pair of String and Boolean type that deleteEmailItem accepts as its result
     * argument, so one result can be handed straight to the other.
     */
    Pair<String, Boolean> createGmailCategory(long inboxKey, List<String> labels);

    /**
     * The result Pair has a boxed Boolean, which throws NullPointerException if unboxed while
     * null.
     */
    void deleteEmailItem(long mailboxKey, Pair<String, Boolean> result, long accountId, String serverId);

    /**
     * Takes the inbox and trash keys plus an array of parsed Message objects and returns server id
     * strings.
     */
    List<String> getRemoteServerIds(long inboxKey, long trashKey, Message[] messages);

    void updateLinkEwsId(long messageId, String itemId);

    long findMessageIdByServerIdFromSearch(long inboxKey, MailboxEntity syncMailbox, String messageId);

    List<LocalEmailMessage> getGmailLocalMessages(AccountEntity mAccount, String mailboxId);

    List<LocalMessageInfo> getLocalMessagesByTimestamp(AccountEntity mAccount, MailboxEntity mMailbox, long mSyncStartingTimeStamp);

    List<LocalMessageInfo> getLocalMessagesByTimestampAndServerId(AccountEntity mAccount, MailboxEntity mMailbox, long mSyncStartingTimeStamp);

    List<LocalMessageInfo> getLocalMessagesInUpdateMessages(AccountEntity mAccount, MailboxEntity mMailbox);

    void deleteMessage(MailboxEntity mailbotEntity, boolean isEwsSync);

    void deleteMessageByMailboxId(long mailboxId, boolean isEws);

    void updateChangeKey(long messageId, List<ServerId> serverIds);

    boolean isFilterSameChangeKey(long accountId, String serverId, String changeKey);

    Set<String> isExistsServerIds(long mailboxKey, Set<String> localIds);

    /**
     * One of four updateMessage overloads. This one takes the entity, a MessageBody and two
     * booleans, isMime and loadMime.
     */
    void updateMessage(MessageEntity message, MessageBody messageBody, boolean isMime, boolean loadMime);

    /**
     * Body update by id with the content as a single string. The isHtml and isOverWrite booleans
     * select the form and the mode.
     */
    void updateMessageBody(long messageId, String content, boolean isHtml, boolean isOverWrite);

    MessageEntity getMessageByAccountAndServerId(AccountEntity account, String serverId);

    MessageEntity getMessageByMailboxAndServerId(MailboxEntity mailboxEntity, String serverId);

    /**
     * First of three updateDraftId overloads. This one identifies the draft purely by strings and
     * an account, with no MessageEntity.
     */
    void updateDraftId(AccountEntity accountEntity, String serverId, String messageId, String threadId, String gmailId, List<GmailLabel> labels);

    /**
     * Overload taking only the entity and a new server id string.
     */
    void updateDraftId(MessageEntity message, String serverId);

    /**
     * Overload taking both account and entity, two backend id strings and the label list.
     */
    void updateDraftId(AccountEntity accountEntity, MessageEntity message, String draftsBackendId, String messageBackendId, List<GmailLabel> labels);

    List<Long> getMailboxesByMessageId(MessageEntity message);

    void fetchCompleted(long messageId);

    /**
     * The only member here that takes an Android Context, so callers must have one available.
     */
    List<MessageEntity> findMessagesByInternetMessageId(Context context, long accountId, String internetMessageId);

    MessageEntity findMessageByServerId(long accountId, String serverId);

    /**
     * Returns a kotlin Pair of an entity and a boxed Integer for the given account and primary id.
     */
    Pair<MessageEntity, Integer> findMessageByPrimaryMessageId(long accountId, String primaryMessageId);

    boolean isSeen(long messageKey);

    List<LocalEmailMessage> getMessageIdAndCategory(long mailboxId);

    void setRubusFailed(long messageId);

    void updateFlagsDMS(AccountEntity account, String messageId, RubusMessageClass messageClass);

    /**
     * Single-message overload; the next overload applies a FocusedInbox value to a list of ids.
     */
    void updateFocusInbox(MessageEntity message, FocusedInbox focusFlag);

    void updateFocusInbox(List<Long> messageIdList, FocusedInbox focusedInbox);

    void clearGraphIdByMessageIds(MailboxEntity trash, List<Long> finalTrashList);

    long findGmailHistoryIdMessageByServerId(long accountId, String gmailId);

    @NotNull
    List<Pair<String, String>> findToFieldByMailboxId(long inboxKey, int limit);

    void updateMimeFlagLoaded(MessageEntity message, int mimeid);

    void updateOutboxToSentItems(MessageEntity message, GmailMessageItem gmailMessageItem, MimeHeader mimeHeader, List<GmailLabel> mPendingLabels);

    void updateClassifyInbox(@NotNull AccountEntity accountEntity, @NotNull List<String> toList, @NotNull FocusedInbox inbox);

    void updateClassifyInboxAll(@NotNull AccountEntity accountEntity, @NotNull List<String> toList, @NotNull FocusedInbox inbox);

    int unreadCountAll();

    void deleteMessageBecauseObjectNotFound(long mailboxId, String serverId);

    void clearSMIMEFlags();

    MessageEntity getViewMessage(long messageId);

    long getSourceMailboxIdByMessageId(long messageId);

    void updateInlineFlags(long messageId, boolean encodedInline);

    void replaceBody(long messageId, long bodyId, int size, int quotedTextOffset);

    void updateMessage(MessageEntity message, UpdateDraftInfo updateDraftInfo);

    void insertDraft(MessageEntity message, BodyEntity body, long draftsKey);

    long insertMessageFts(long messageId);

    /**
     * Redeclared from a supertype; the second parameter is a boolean despite being named
     * mailboxKey.
     */
    @Override
    long insertOrUpdateMessageFts(long messageId, boolean mailboxKey);

    /**
     * Takes a boxed Long client id, unlike the primitive long ids elsewhere, so null can be passed
     * here.
     */
    void updateServerIdByClientId(Long clientId, String newServerId);

    /**
     * Redeclared from a supertype; it takes three strings for the body instead of a MessageBody.
     */
    @Override
    void updateBody(long messageId, String endBody, String innerHtml, String textContent);

    @Override
    void updateSourceMessageKey(long messageId, long newSourceKey);

    /**
     * Overload taking local ids and a boolean; the next overload clears by mailbox id instead.
     */
    void deleteInUpdatedMessages(List<Long> localMessageIds, boolean updatedMessageExists);

    void deleteInUpdatedMessages(long mailboxId);

    void deleteInDeletedMessages(List<Long> localMessageIds);

    List<MessageEntity> getMessageInDeletedMessagesByAccountId(long accountId);

    List<MessageEntity> getMessageInUpdatedMessagesByAccountId(long accountId);

    List<String> getInternetMessageIdInDeletedMessagesByIds(List<Long> localIds);

    Set<Long> getMailboxKeyInUpdatedMessagesByAccountId(long accountId);

    boolean isRemoteImapMessage(long messageKey);

    void updateServerIdById(String newServerId, long messageId);

    void updateMessageUidChange(MailboxEntity mailboxEntity, String newServerId, String internetMessageId, PriorityFocusInbox priorityFocusInbox, long localId);

    List<MessageEntity> getUploadDraftMessages(long draftsKey);

    List<MessageEntity> getUploadSentMessages(long sentKey);

    void updateServerIdAndServerTimestampById(String serverId, long oldServerTimeStamp, long itemId);

    /**
     * errorDetail is a boxed Integer, so callers may pass null for it, while tryCount is a
     * primitive int.
     */
    void updateTryCountAndFlagErrorDetail(int tryCount, Integer errorDetail, long itemId);

    void moveToSentAfterSendMail(AccountEntity account, MailboxEntity mailbox, MessageEntity message);

    long getSyncRangeInMails(long accountId, long sequentialRequestCount, long accountKey);

    void updateMailFlags(List<UpdateMailFlags> updatedMailFlags);

    List<EmailRef> findConversationIdForMimeMessage(MessageEntity message, long primaryConversationId);

    List<EmailRef> findConversationIdForNormalMessage(MessageEntity message, long primaryConversationId);

    List<EmailRef> findConversationIdForSMSMessage(String syncKey, long accountKey);

    void submitImapRetryItem(List<Long> unableRetryList);

    Set<Long> getMoveRetryItems(long accountKey, long sourceMessageId);

    /**
     * Requires a concrete HashMap keyed by String, not any Map, so callers holding another Map
     * type must copy it first.
     */
    void collectImapRetryItem(HashMap<String, LocalMessageInfo> localMessageMap, long accountKey, long mailboxKey);

    void updateMessage(@Nullable String messageSet, boolean read, boolean meetingValid, int mimeValid, int glCompatable, @Nullable String meetingInfo, @Nullable String protocolRef, int mailbox, @Nullable String protocolSearchInfo, @Nullable String syncSource, long mailboxPropertiesOrNull);

    long forAccountKeyByMessageId(long messageId);

    long getSourceMessageIdById(long messageId);

    void updateAttachmentFlags(int accountKey, int flagAttachment, long id);

    void updateMailboxKey(MessageEntity message, long mailboxKey);

    void clearBodyByMessageId(long messageId);

    /**
     * Redeclared from a supertype; despite the parameter name it takes a full MessageEntity with
     * the label list.
     */
    @Override
    void replaceGmailLabel(MessageEntity messageId, List<GmailLabel> labels);

    /**
     * Redeclared from a supertype; the entity must not be null.
     */
    @Override
    void insertBridge(@NotNull MessageEntity message);

    @NotNull
    List<MessageEntity> findUpdateMessagesAllBox(long accountId, @Nullable String serverId);

    @NotNull
    List<MessageEntity> findUpdateMessagesByMailboxType(long accountId, @Nullable String serverId, int accessLevel);

    @NotNull
    List<MessageEntity> findUpdateMessagesCurrentBox(long mailboxKey, @Nullable String serverId);

    GetEmailMessageDetail getMessageDetails(long messageId);

    void updateMessageSubjectFts(long messageId, @Nullable String content, @Nullable String fromList, @Nullable String toList);

    void updateMessageExtFts(long messageId, @NotNull String text, boolean multiline);

    void updateEmailAction(@NotNull MessageEntity message, @NotNull EmailAction emailAction);

    void updateMoveMessageInsert(@NotNull MessageEntity message, long fromMailboxKey);

    void updateMessageInsert(@NotNull MessageEntity message);

    void updateMessageDelete(long messageId);

    void deleteMessageInsert(long localId);

    void updateMainMailBoxyKeyUsingUpdateTable(long messageId);

    /**
     * lastReplyTime is a boxed Long, so null can be passed alongside the int flags.
     */
    void updateMessageFlagAndLastReplyTime(long messageId, int flags, Long lastReplyTime);

    Pair<Long, Long> getAccountAndMailboxById(long messageId);

    void clearVaultShortcut(AccountEntity account);

    void deleteIncludeRelatedByAccountId(long accountId);

    List<MessageEntity> findMessagesByServerIds(long accountId, List<String> serverIds);

    List<MessageEntity> findMessagesByMailboxKeyAndServerIds(long mailboxKey, List<String> serverIds);

    @NotNull
    List<NotificationFolderId> getFolderIdsForNotification(long primaryKey, boolean isPrimaryToRelateInbox);

    void clearSearchResultMessages(long accountKey, long mailboxKey);

    void clearSearchKeyword();

    void clearFlagError(@NotNull MailboxEntity mailbox);

    void updateSenderName(AccountEntity account, MessageEntity message);

    @NotNull
    List<MessageEntity> getNewUnreadMessage(MailboxEntity mailboxEntity);

    @NotNull
    Set<Long> getMailboxKeyByMessageIds(@NotNull List<Long> result);

    void updateInternetMessageId(long messageId, String gmailInternetMessageId);

    int unreadCount(long primaryKey);

    int aiInboxUnreadCount(long primaryKey);

    int inboxCategoryUnreadCount(Account account, int inboxKeyMask);

    int getUnreadMessageCount();

    void clearUnlinkedAccountData(List<Long> linkedAccountIds);

    int starredCount(long primaryKey);

    void updateAiSummary(@NotNull MessageEntity message, @NotNull AiSummary summary);

    List<LocalMessageInfo> getLocalMessagesOnDeletes(AccountEntity mAccount, MailboxEntity mMailbox);

    void deleteMessageBridgeWithoutMailbox(long messageId, long accountId);

    void deleteMessageBridgeWithMailbox(long messageId, long mailboxId);

    void insertMessageBridge(@NotNull MessageEntity message, long mailboxId);

    void deleteMessageBridgeMailboxes(long messageId, @NotNull List<Long> mailboxIds);

    void updateInboxCategoryOption(long accountId, int mailboxId);

    @NotNull
    List<Long> findMailboxIdsOnBridges(long messageId);

    /**
     * Overload keyed by MessageEntity. The next overload keys extractions by server id strings
     * within one mailbox and takes an AccountEntity instead of an account id.
     */
    void batchUpdateAiExtraction(long accountId, @NotNull Map<MessageEntity, AiExtraction> groupedByServerId);

    void batchUpdateAiExtraction(@NotNull AccountEntity account, long mailboxId, @NotNull Map<String, AiExtraction> groupedByServerId);

    void updateAiExtraction(@NotNull MessageEntity message, @NotNull AiExtraction aiExtraction);

    void updateBatchHiddenFlag(List<MessageEntity> localMessages, boolean totalMailExists);

    void cleanUpHiddenFlags();

    void updateSyncMarkInUpdates(List<MessageEntity> messageEntities, boolean removedMessagesFromThisList);

    boolean hasMessageInUpdateMessages(List<Long> localIds);

    @NotNull
    Pair<List<IgnoreTaskId>, List<IgnoreEventId>> getUnifiedIgnoreItemIds(long accountId);

    @NotNull
    int getTotalCount(long accountId);

    List<MessageEntity> getMessagesByConversationIdOrderAsc(MessageEntity model);

    List<Long> getMessagesIdByConversationIdOrderAsc(ConversationItemId conversationId);

    /**
     * Returns three boxed Integers in a kotlin Triple; unboxing any of them throws
     * NullPointerException if an implementation puts null there.
     */
    Triple<Integer, Integer, Integer> collectExtractionCount();

    void replaceBridge(@NotNull MessageEntity message);

    /**
     * Same keying as the string-keyed batchUpdateAiExtraction, by server id within one mailbox,
     * plus the isAutoEnabled switch.
     */
    void batchUpdateAiSummary(@NotNull AccountEntity account, long mailboxId, @NotNull Map<String, AiSummary> groupedByServerId, boolean isAutoEnabled);

    void updateAiRequestSummaryTimeByMessageIds(@NotNull List<Long> messageIds);

    void clearAiLoading();

    /**
     * Narrows the unread lookup to the given internet message ids. Unlike the single-argument
     * overload, it makes no non-null promise for the result.
     */
    List<MessageEntity> getNewUnreadMessage(MailboxEntity mailboxEntity, List<String> internetMessageIds);

    @NotNull List<MessageEntity> findSuspendSummaryMessages();

    void clearAiExtraction(@NotNull List<ConversationItemId> conversationId);

    List<FocusedInbox> getUnreadTabs(Account account, long primaryKey);

    boolean fetchAttachment(MessageEntity message);

    boolean undoIgnoreTaskId(long messageId, long persistentId, AiEmailStatus status);

    boolean undoIgnoreEventId(long messageId, long persistentId);

    void updateMessageReferencesHeader(String references, MessageEntity message);

    void updateFlagForDraftSync(MessageEntity message);

    /**
     * The wildcard list type lets callers pass a list of any MessageEntity subtype. An
     * implementation can read elements but cannot add anything other than null.
     */
    List<EmailRefList> findIdByInternetMessageId(long accountId, List<? extends MessageEntity> uniqueList);

    void updateAllMessagesAsRead(long mailboxId);

    List<String> getInternetMessageIdByIds(List<Long> messageList);

    /**
     * Accepts a list of any ConversationItemId subtype through the wildcard and promises a
     * non-null result.
     */
    @NotNull
    List<String> getInternetMessageIds(@NotNull List<? extends ConversationItemId> conversationIdList);

    void clearFindData(List<MailboxEntity> removeList);

    /**
     * Takes a long syncKey plus candidate local ids and returns a list of boxed ids.
     */
    List<Long> findPartialMessages(long syncKey, @NotNull List<Long> localMessageIdList);

    @NotNull
    List<MessageEntity> getMessagesByIds(@NotNull List<Long> messageIds);

    /**
     * Both string arguments and the attachment list must be non-null. The result is a non-null
     * String derived from the HTML body and the attachments.
     */
    @NotNull
    String updateInlineImageIfNeed(long messageId, @NotNull String htmlBody, @NotNull List<? extends Attachment> attachmentList);

    @NotNull
    int getCountWithoutRFC822Size(long accountId);

    /**
     * Paged read: offset and limit let callers walk the matching messages in chunks, for example
     * offset 0 then offset equal to limit.
     */
    @NotNull
    List<EmailItem> getMessagesWithoutRFC822Size(long accountId, int offset, int limit);

    /**
     * Single-message form; the next method applies many updates at once as pairs of boxed Longs.
     */
    void updateRFC822Size(long messageId, long itemSize);

    /**
     * Each Pair carries two boxed Longs that correspond to the messageId and itemSize of the
     * single form.
     */
    void updateRFC822SizesBatch(List<Pair<Long, Long>> updates);

    /**
     * Paged read with offset and limit in the same style as getMessagesWithoutRFC822Size.
     */
    List<EmailItemForDisplayTo> getMessageForDisplayTo(long accountId, int offset, int limit);

    /**
     * Batch update taking pairs of a boxed Long and a String.
     */
    void updateMessageDisplayTo(List<Pair<Long, String>> updates);
}
