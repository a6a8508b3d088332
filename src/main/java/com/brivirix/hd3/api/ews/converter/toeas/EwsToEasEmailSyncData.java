/*
 * Converts the results of EWS folder sync tasks into EAS AirSync elements for the email class.
 * Server-side changes in downSyncResult become Commands adds, deletes and changes. The client's
 * own uploads in upSyncResult become Responses adds, deletes and changes, each carrying a status.
 * Fetched items are matched by unique id and turned into application data by the EmailMessage or
 * PostItem conversion; a MeetingRequest is an EmailMessage that also gets a meeting block. A
 * conversion exception is printed and that item is dropped, every collection getter returns null
 * instead of an empty array, and easVersion decides how all-day meeting time zones are encoded.
 */
package com.brivirix.hd3.api.ews.converter.toeas;

import android.text.TextUtils;
import android.util.Base64;

import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SoftDeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.CategoriesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.CategoryElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.CcElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ContentClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.DateReceivedElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.FlagElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.FromElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ImportanceElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.MeetingRequestElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.MessageClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.RecurrenceElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReminderElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReplyToElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.SubjectElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ToElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.BccElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.ConversationIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.ConversationIndexElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.IsDraftElement;
import com.brivirix.hd3.api.ews.EWSAttachmentUtils;
import com.brivirix.hd3.api.ews.EWSTimeZoneUtils;
import com.brivirix.hd3.api.ews.model.EWSFlagged;
import com.brivirix.hd3.api.ews.model.EWSRecurrence;
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskUpSyncFolderItems;
import com.brivirix.hd3.api.ews.task.model.DownSyncFolderItemsResult;
import com.brivirix.hd3.api.ews.task.model.EWSAttachmentParam;
import com.brivirix.hd3.api.ews.task.model.EWSEmailStoredParam;
import com.brivirix.hd3.api.ews.task.model.EWSIdParam;
import com.brivirix.hd3.api.ews.task.model.EWSStoredParam;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.model.EASVersion;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.model.ews.EWSFlagStatus;
import com.brivirix.hd3.domain.utils.DateTimeUtils;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;
import com.brivirix.hd3.domain.utils.mime.mail.Address;
import com.brivirix.nfm.Time;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.core.service.item.PostItem;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.ConversationId;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.ExtendedPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.InternetMessageHeader;
import microsoft.exchange.webservices.data.property.complex.InternetMessageHeaderCollection;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.StringList;

/**
 * The fields upSyncResult, downSyncResult, availabilityItemsResult and easVersion come from
 * AbstractEasSyncData and are read directly by the getters below; this class keeps no state of its
 * own beyond them.
 */
public class EwsToEasEmailSyncData extends AbstractEasSyncData implements IEwsToEasSyncData {
    private static final String TAG = "EasCalendarSyncData";

    /**
     * Any of the three result objects may be null; each getter checks the result it depends on
     * before reading it, so the constructor only forwards them to the superclass.
     */
    public EwsToEasEmailSyncData(
            final EWSTaskUpSyncFolderItems.UpSyncFolderItemResult upSyncResult,
            final DownSyncFolderItemsResult downSyncResult,
            final EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult availabilityItemsResult,
            final EASVersion easVersion
    ) {
        super(upSyncResult, downSyncResult, availabilityItemsResult, easVersion);
    }

    @Override
    public ClassElement getSyncClass() {
        // Fixed to EMAIL; its value() is also written into every Add element built in this class
        // as the item class.
        return ClassElement.EMAIL;
    }

    @Override
    public AddElement[] getCommandAdds() {
        // Returns null when neither result is present. If only the availability result exists, the
        // download block is skipped and the empty-list check further down also yields null.
        if (downSyncResult == null && availabilityItemsResult == null) {
            return null;
        }

        List<AddElement> result = Lists.newArrayList();

        if (downSyncResult != null) {
            // createIds lists the ids reported as created, while items holds the fetched item
            // objects; an id with no matching fetched item is skipped without any element or log.
            ArrayList<String> createIds = downSyncResult.getCreateItems();
            ArrayList<Item> items = downSyncResult.getSyncSucceedItems();

            if (createIds != null && !createIds.isEmpty()) {
                for (String itemId : createIds) {

                    // findEWSItem scans the list linearly, so n ids over m items costs up to n*m
                    // comparisons. items must be non-null here whenever createIds is non-empty,
                    // because findEWSItem iterates it directly.
                    Item item = findEWSItem(items, itemId);
                    if (item != null) {
                        AddElement addElement = null;

                        // PostItem is tested before EmailMessage; any other Item subclass produces
                        // no Add element. A conversion failure is caught inside createAddElement
                        // and returns null, so one bad item does not abort the rest of the batch.
                        if (item instanceof PostItem) {
                            addElement = createAddElement((PostItem) item);
                        } else if (item instanceof EmailMessage) {
                            addElement = createAddElement((EmailMessage) item);
                        }

                        if (addElement != null) {
                            result.add(addElement);
                        }
                    }
                }
            }
        }

        // An empty list becomes null rather than a zero-length array, the same convention every
        // collection getter in this class follows.
        if (!result.isEmpty()) {
            return result.toArray(new AddElement[0]);
        }
        return null;
    }

    @Override
    public DeleteElement[] getCommandDeletes() {
        if (downSyncResult == null) {
            return null;
        }

        List<DeleteElement> result = Lists.newArrayList();

        // A delete needs only the server id, so ids are wrapped directly without looking up any
        // item; duplicate ids in the list produce duplicate Delete elements.
        ArrayList<String> deleteIds = downSyncResult.getDeleteItems();
        if (deleteIds != null && !deleteIds.isEmpty()) {
            for (String itemId : deleteIds) {
                result.add(DeleteElement.createInstance(new ServerId(itemId)));
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }
        return null;
    }

    @Override
    public SoftDeleteElement[] getCommandSoftDeletes() {
        // Soft deletes are not produced for email, neither as commands nor as responses.
        return null;
    }

    @Override
    public ChangeElement[] getCommandChanges() {
        if (downSyncResult == null) {
            return null;
        }

        List<ChangeElement> result = Lists.newArrayList();

        // There are two id lists. updateIds get a full re-conversion of the item, while
        // changeFlagsId get a reduced element carrying only read state, flag and categories. Both
        // resolve their items against the same succeeded-item list.
        List<String> changeFlagsId = downSyncResult.getReadFlagChangedItems();
        List<String> updateIds = downSyncResult.getUpdateItems();
        List<Item> updateItems = downSyncResult.getSyncSucceedItems();

        HashMap<String, ServiceError> failedIds = downSyncResult.getSyncFailedItems();

        // Full updates are appended before read/flag changes, so an id present in both lists
        // produces two Change elements, the full one first.
        if (updateIds != null) {
            for (String updateId : updateIds) {
                Item updateItem = findEWSItem(updateItems, updateId);
                if (updateItem != null) {
                    ChangeElement element = createChangeElement(updateItem);

                    if (element != null) {
                        result.add(element);
                    }
                }
            }
        }

        if (changeFlagsId != null) {
            for (String updateId : changeFlagsId) {
                Item updateItem = findEWSItem(updateItems, updateId);

                if (updateItem != null) {
                    ChangeElement element = createReadFlaggedChangeElement(updateItem);

                    if (element != null) {
                        result.add(element);
                    }
                }
            }
        }

        if (failedIds != null && !failedIds.isEmpty()) {
            for (Map.Entry<String, ServiceError> entry : failedIds.entrySet()) {
                String itemId = entry.getKey();
                ServiceError error = entry.getValue();

                ChangeElement element = createChangeElement(itemId, error);
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new ChangeElement[0]);
        }
        return null;
    }

    /**
     * The ServerId pairs the item's unique id with its change key. An item that is neither a
     * PostItem nor an EmailMessage still yields a Change with null application data. Any exception
     * is printed and null is returned, which the caller skips.
     */
    private ChangeElement createReadFlaggedChangeElement(Item updateItem) {
        ChangeElement changeElement = null;

        try {
            ApplicationDataElement applicationData = null;
            if (updateItem instanceof PostItem) {
                PostItem postItem = (PostItem) updateItem;
                applicationData =  createReadFlaggedApplicationDataFrom(postItem);
            } else if (updateItem instanceof EmailMessage) {
                applicationData = createReadFlaggedApplicationDataFrom((EmailMessage) updateItem);
            }

            ItemId itemId = updateItem.getId();
            changeElement = ChangeElement.createInstance(new ServerId(itemId.getUniqueId(), itemId.getChangeKey()), applicationData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return changeElement;
    }

    /**
     * A post has no read state here, so READ is always sent and there is no flag element; only the
     * categories come from the item. The remaining positional arguments are the same as in the
     * message overload below.
     */
    private ApplicationDataElement createReadFlaggedApplicationDataFrom(PostItem item) throws Exception {
        ReadElement readElement = ReadElement.READ;
        CategoriesElement categoriesElement = createCategoriesElementFrom(item);
        ApplicationDataElement.EmailProperties emailProperties = ApplicationDataElement.EmailProperties.createInstance(
            readElement,
            null,
            categoriesElement,
            -1L,
            null,
            0,
            null
        );
        ApplicationDataElement applicationData = ApplicationDataElement.createInstance(emailProperties, null, null, null, null);
        return applicationData;
    }

    private ApplicationDataElement createReadFlaggedApplicationDataFrom(EmailMessage item) throws Exception {
        // Unlike the post overload, read state comes from the message itself and the flag is
        // decoded from its extended properties by createFlagElement.
        ReadElement readElement = item.getIsRead() ? ReadElement.READ : ReadElement.UNREAD;
        FlagElement flagElement = createFlagElement(item);
        CategoriesElement categoriesElement = createCategoriesElementFrom(item);
        ApplicationDataElement.EmailProperties emailProperties = ApplicationDataElement.EmailProperties.createInstance(
                readElement,
                flagElement,
                categoriesElement,
                -1L,
                null,
                0,
                null
        );
        ApplicationDataElement applicationData = ApplicationDataElement.createInstance(emailProperties, null, null, null, null);
        return applicationData;
    }

    @Override
    public AddElement[] getResponseAdds() {
        // Response adds answer the client's own Add commands. Successes echo the client id next to
        // the new server id and change key, while failures carry only the client id.
        if (upSyncResult == null) {
            return null;
        }

        List<AddElement> result = Lists.newArrayList();

        ArrayList<EWSStoredParam> params = upSyncResult.getAddSuccess();
        ArrayList<String> addFailed = upSyncResult.getAddFailed();

        if (params != null && !params.isEmpty()) {
            for (EWSStoredParam param : params) {
                LogTimber.tag(TAG).v("getResponseAdds(success) : %s", param.toString());
                // createAddElement(EWSStoredParam) reaches createApplicationDataFrom, which casts
                // to EWSEmailStoredParam outside any try. Every success entry must therefore be
                // that subtype, or a ClassCastException escapes this method.
                AddElement element = createAddElement(param);
                if (element != null) {
                    result.add(element);
                }
            }
        }
        if (addFailed != null && !addFailed.isEmpty()) {
            for (String clientId : addFailed) {
                LogTimber.tag(TAG).v("getResponseAdds(failed) : %s", clientId);
                // A failed add gets PROTOCOL_ERROR status with no server id and no application
                // data, only the client id it was submitted with.
                AddElement element = createAddElement(clientId);
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new AddElement[0]);
        }
        return null;
    }

    @Override
    public DeleteElement[] getResponseDeletes() {
        if (upSyncResult == null) {
            return null;
        }

        List<DeleteElement> result = Lists.newArrayList();

        // Only failed deletes are reported. Successful deletes produce no response element, so an
        // upload whose deletes all succeeded returns null here.
        ArrayList<EWSIdParam> deleteFailedParams = upSyncResult.getDeleteFailed();
        if (deleteFailedParams != null && !deleteFailedParams.isEmpty()) {
            for (EWSIdParam param : deleteFailedParams) {
                LogTimber.tag(TAG).v("getResponseDeletes(failed) : %s", param.getItemId());
                // The ServerId is built from the item id alone, with no change key, and
                // PROTOCOL_ERROR is used as the status.
                DeleteElement element = createDeleteElement(param.getItemId(), StatusElement.PROTOCOL_ERROR.value());
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }
        return null;
    }

    @Override
    public SoftDeleteElement[] getResponseSoftDeletes() {
        return null;
    }

    @Override
    public ChangeElement[] getResponseUpdates() {
        if (upSyncResult == null) {
            return null;
        }

        List<ChangeElement> result = Lists.newArrayList();

        // Successful updates carry SUCCESS plus application data rebuilt from the stored param
        // (conversation fields and attachment references). Failures carry PROTOCOL_ERROR and no
        // application data.
        ArrayList<EWSStoredParam> successParams = upSyncResult.getUpdateSuccess();
        ArrayList<EWSIdParam> updateFailedParams = upSyncResult.getUpdateFailed();

        if (successParams != null && !successParams.isEmpty()) {
            for (EWSStoredParam param : successParams) {
                LogTimber.tag(TAG).v("getResponseUpdates(success) : %s", param.toString());
                // As with response adds, each success param must be an EWSEmailStoredParam,
                // because createApplicationDataFrom casts it without a check.
                ChangeElement element = createChangeElement(param, StatusElement.SUCCESS.value());
                if (element != null) {
                    result.add(element);
                }
            }
        }
        if (updateFailedParams != null && !updateFailedParams.isEmpty()) {
            for (EWSIdParam param : updateFailedParams) {
                LogTimber.tag(TAG).v("getResponseUpdates(failed) : %s", param.getItemId());
                ChangeElement element = createChangeElement(param, StatusElement.PROTOCOL_ERROR.value());
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new ChangeElement[0]);
        }
        return null;
    }

    @Override
    public SyncElement build() throws IOException {
        return getSyncElement();
    }

    /**
     * Used for successful update responses. The ServerId pairs the item id with the change key
     * taken from the stored param, and the application data comes from the same param.
     */
    private ChangeElement createChangeElement(EWSStoredParam param, String status) {
        ApplicationDataElement applicationData = createApplicationDataFrom(param);
        ChangeElement element = ChangeElement.createInstance(new ServerId(param.getItemId(), param.getChangeKey()), null, status, applicationData);
        return element;
    }

    private ChangeElement createChangeElement(EWSIdParam param, String status) {
        ChangeElement element = ChangeElement.createInstance(new ServerId(param.getItemId(), param.getChangeKey()), null, null, status);
        return element;
    }

    /**
     * Wraps a bare server id with a status; it is called only for failed delete responses.
     */
    private DeleteElement createDeleteElement(String serverId, String status) {
        DeleteElement element = DeleteElement.createInstance(new ServerId(serverId), null, status);
        return element;
    }

    /**
     * Matches on the EWS unique id only, ignoring the change key, and returns the first match or
     * null. An item whose id cannot be read is printed and skipped. Example: id "X" against [A
     * with id "Y", B with id "X"] returns B after one failed comparison.
     */
    private Item findEWSItem(List<Item> items, String id) {
        for (Item it : items) {
            try {
                if (id.equals(it.getId().getUniqueId())) {
                    return it;
                }
            } catch (ServiceLocalException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Converts a fetched server item into a Command Add. A type other than a post or message
     * reaches NPDebug.shouldNotBeHere(). Any Exception from the conversion is printed and null is
     * returned, so the caller drops the item.
     */
    private AddElement createAddElement(Item item) {
        AddElement addElement = null;

        try {
            ApplicationDataElement applicationData = null;
            if (item instanceof PostItem) {
                PostItem postItem = (PostItem) item;
                applicationData = createApplicationDataFrom(postItem);
            } else if (item instanceof EmailMessage) {
                applicationData = createApplicationDataFrom((EmailMessage) item);
            } else {
                throw NPDebug.shouldNotBeHere();
            }

            ItemId itemId = item.getId();
            addElement = AddElement.createInstance(true, getSyncClass().value(),
                new ServerId(itemId.getUniqueId(), itemId.getChangeKey()),
                null, applicationData, false, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addElement;
    }

    /**
     * Response Add for an uploaded item. It echoes the client id alongside the server-assigned id
     * and change key, with SUCCESS status and the reduced application data.
     */
    private AddElement createAddElement(EWSStoredParam param) {
        ApplicationDataElement applicationData = createApplicationDataFrom(param);
        AddElement element = AddElement.createInstance(getSyncClass().value(),
                new ServerId(param.getItemId(), param.getChangeKey()),
                param.getClientId(), StatusElement.SUCCESS.value(), applicationData, false);
        return element;
    }

    private AddElement createAddElement(String failedClientId) {
        AddElement element = AddElement.createInstance(getSyncClass().value(),
                null, failedClientId, StatusElement.PROTOCOL_ERROR.value(), null, false);
        return element;
    }

    private ChangeElement createChangeElement(String itemId, ServiceError errorCode) {
        final ChangeElement element = null;

        return element;
    }

    /**
     * Uses the same dispatch as createAddElement(Item), except that an unknown item type falls
     * through with null application data instead of failing. Exceptions are printed and null is
     * returned.
     */
    private ChangeElement createChangeElement(Item item) {
        ChangeElement changeElement = null;

        try {
            ApplicationDataElement applicationData = null;
            if (item instanceof PostItem) {
                PostItem postItem = (PostItem) item;
                applicationData =  createApplicationDataFrom(postItem);
            } else if (item instanceof EmailMessage) {
                applicationData = createApplicationDataFrom((EmailMessage) item);
            }

            ItemId itemId = item.getId();
            changeElement = ChangeElement.createInstance(new ServerId(itemId.getUniqueId(), itemId.getChangeKey()), applicationData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return changeElement;
    }

    /**
     * Builds the reduced data sent back for uploaded messages: no body text, only conversation id,
     * conversation index and attachment references, with body type string "1". The cast below
     * requires param to be an EWSEmailStoredParam.
     */
    private ApplicationDataElement createApplicationDataFrom(EWSStoredParam param) {

        AttachmentsElement attachmentsElement = createAttachmentsElementFrom(param);

        EWSEmailStoredParam emailStoredParam = (EWSEmailStoredParam) param;

        ConversationIdElement conversationIdElement = null;
        if (emailStoredParam.getConversationId() != null) {
            // The id string's bytes in the platform default charset are Base64-encoded without
            // line breaks or '=' padding; for example, a 4-byte id gives 6 characters instead of
            // 8.
            conversationIdElement = ConversationIdElement.createInstance(Base64.encodeToString(emailStoredParam.getConversationId().getUniqueId().getBytes(), Base64.NO_WRAP | Base64.NO_PADDING));
        }

        ConversationIndexElement conversationIndexElement = null;
        final byte[] conversationIndex = emailStoredParam.getConversationIndex();
        if (conversationIndex != null) {
            // The conversation index uses Base64.DEFAULT, which, unlike the id above, keeps '='
            // padding and inserts line terminators, including one at the end.
            conversationIndexElement = ConversationIndexElement.createInstance(Base64.encodeToString(conversationIndex, Base64.DEFAULT));
        }

        ApplicationDataElement.EmailProperties emailProperties = ApplicationDataElement.EmailProperties.createInstance(
            conversationIdElement, conversationIndexElement);
        ApplicationDataElement applicationData = ApplicationDataElement.createInstance(emailProperties, null, String.valueOf(1), null, attachmentsElement);
        return applicationData;
    }

    /**
     * Returns null both when the param has no attachment array and when every entry converts to
     * null, so an empty Attachments element is never built.
     */
    private AttachmentsElement createAttachmentsElementFrom(EWSStoredParam param) {
        AttachmentsElement element = null;

        EWSAttachmentParam[] attachmentParams = param.getAttachments();
        if (attachmentParams != null) {
            List<AttachmentElement> tmp = Lists.newArrayList();
            for (EWSAttachmentParam attParam : attachmentParams) {
                AttachmentElement attachmentElement = createAttachmentElementFrom(attParam);
                if (attachmentElement != null) {
                    tmp.add(attachmentElement);
                }
            }

            if (!tmp.isEmpty()) {
                element = AttachmentsElement.createInstance(tmp);
            }
        }

        return element;
    }

    private AttachmentElement createAttachmentElementFrom(EWSAttachmentParam param) {
        // Carries the client id, file reference and EWS id from the upload result; this
        // three-argument form differs from the ten-argument form used for downloaded attachments.
        AttachmentElement element = AttachmentElement.createInstance(param.getClientId(), param.getFileReference(), param.getEwsId());
        return element;
    }

    private ApplicationDataElement createApplicationDataFrom(ServiceError errorCode) {
        ApplicationDataElement.EmailProperties emailProperties = ApplicationDataElement.EmailProperties.createInstance(null);
        ApplicationDataElement bindApplicationData = ApplicationDataElement.createInstance(emailProperties, null, String.valueOf(1), null, null);
        return bindApplicationData;
    }

    /**
     * Full conversion of a message for Command Add and Change. Body text and type come from the
     * message body, and a missing type is treated as Text. Addresses, read state, flag,
     * importance, draft state, meeting details, conversation fields, dates, classes and headers
     * are gathered into one EmailProperties. A ServiceLocalException from an unloaded property
     * propagates to the caller, which prints it and drops the item.
     */
    public ApplicationDataElement createApplicationDataFrom(EmailMessage item) throws Exception {
        MessageBody messageBody = item.getBody();
        BodyType bodyType = messageBody.getBodyType();
        String rawBody = MessageBody.getStringFromMessageBody(messageBody);

        if (bodyType == null) {
            bodyType = BodyType.Text;
        }

        CategoriesElement categoriesElement = createCategoriesElementFrom(item);

        SubjectElement subjectElement = createSubjectFrom(item);
        AttachmentsElement attachmentsElement = createAttachmentsElementFrom(item);

        // A missing sender leaves From as an empty string, while a missing recipient collection
        // gives null through createRecipients.
        EmailAddress from = item.getFrom();
        Address fromAddress = null;
        String fromDisplay = "";
        if (from != null) {
            fromAddress = new Address(item.getFrom().getAddress(), item.getFrom().getName());
            fromDisplay = fromAddress.toString();
        }

        String toDisplay = createRecipients(item.getToRecipients());
        String ccDisplay = createRecipients(item.getCcRecipients());
        String bccDisplay = createRecipients(item.getBccRecipients());
        String replyToDisplay = createRecipients(item.getReplyTo());

        ReadElement readElement = item.getIsRead() ? ReadElement.READ : ReadElement.UNREAD;
        FlagElement flagElement = createFlagElement(item);
        boolean isDraft = item.getIsDraft();
        Importance importance = item.getImportance();
        // Normal, or a null importance, stays NORMAL; only Low and High change the element.
        ImportanceElement importanceElement = ImportanceElement.NORMAL;
        if (importance == Importance.Low) {
            importanceElement = ImportanceElement.LOW;
        } else if (importance == Importance.High) {
            importanceElement = ImportanceElement.HIGH;
        }
        IsDraftElement isDraftElement = IsDraftElement.createInstance(isDraft);
        // Returns null unless the message is a MeetingRequest, so ordinary mail carries no meeting
        // block.
        MeetingRequestElement meetingRequestElement = createMeetingRequestElement(item);

        ConversationIdElement conversationIdElement = null;
        ConversationId conversationId = item.getConversationId();
        if (conversationId != null) {
            conversationIdElement = ConversationIdElement.createInstance(Base64.encodeToString(conversationId.getUniqueId().getBytes(), Base64.NO_WRAP | Base64.NO_PADDING));
        }

        ConversationIndexElement conversationIndexElement = null;
        final byte[] conversationIndex = item.getConversationIndex();
        if (conversationIndex != null) {
            conversationIndexElement = ConversationIndexElement.createInstance(Base64.encodeToString(conversationIndex, Base64.DEFAULT));
        }

        // The item class feeds both ContentClass and MessageClass, so a class such as IPM.Note is
        // written into both elements.
        ContentClassElement contentClassElement = new ContentClassElement(item.getItemClass());
        // A null received time passes through dateToString as null, and DateReceivedElement is
        // still built around it.
        final String dateTimeReceived = dateToString(item.getDateTimeReceived());

        DateReceivedElement dateReceivedElement = new DateReceivedElement(dateTimeReceived);

        MessageClassElement messageClassElement = new MessageClassElement(item.getItemClass());

        InternetMessageHeaderCollection internetMessageHeaders = item.getInternetMessageHeaders();

        MimeHeader mimeHeaders = null;
        // Loaded headers are copied one by one in collection order, and in that case the
        // synthesized fallback below is skipped entirely.
        if (internetMessageHeaders != null) {
            mimeHeaders = new MimeHeader();
            for (InternetMessageHeader header : internetMessageHeaders) {
                mimeHeaders.addHeader(header.getName(), header.getValue());
            }
        } else {
            // No header collection loaded: rebuild the threading headers from the item properties
            MimeHeader tmpHeaderItems = new MimeHeader(true);

            final String messageNo = item.getInternetMessageId();
            final String inReplyTo = item.getInReplyTo();

            if (inReplyTo != null) {
                tmpHeaderItems.addHeader("In-Reply-To", inReplyTo);
            }

            if (messageNo != null) {
                tmpHeaderItems.addHeader("Message-Id", messageNo);
            }

            // If neither In-Reply-To nor Message-Id exists, mimeHeaders stays null rather than
            // becoming an empty header set.
            if (tmpHeaderItems.size() != 0) {
                mimeHeaders = tmpHeaderItems;
            }
        }

        // Arguments are positional and several may be null (recipient strings, flag, meeting,
        // conversation fields, headers); their order must match the EmailProperties factory
        // exactly.
        ApplicationDataElement.EmailProperties emailProperties = ApplicationDataElement.EmailProperties.createInstance(
            new FromElement(fromDisplay)
            , new ToElement(toDisplay)
            , new CcElement(ccDisplay)
            , new BccElement(bccDisplay)
            , subjectElement
            , importanceElement
            , new ReplyToElement(replyToDisplay)
            , readElement
            , flagElement
            , categoriesElement
            , meetingRequestElement
            , dateReceivedElement
            , messageClassElement
            , conversationIdElement
            , conversationIndexElement
            , isDraftElement
            , contentClassElement
            , mimeHeaders, -1L, null, 0, null, null);

        ApplicationDataElement applicationData = null;
        // The body type string is "1" for Text and "2" for anything else, the AirSyncBase codes
        // for plain text and HTML.
        applicationData = ApplicationDataElement.createInstance(emailProperties
            , rawBody, (bodyType == BodyType.Text) ? String.valueOf(1) : String.valueOf(2), null, attachmentsElement);

        return applicationData;
    }

    /**
     * Builds the meeting block of a meeting request. Optional properties that may throw go through
     * the safe* helpers and fall back to defaults: response requested and new-time proposal become
     * true, the reminder becomes null, and all-day uses a time-of-day check. An empty location
     * becomes null. DTStamp uses convertToEasDateTime, while start, end and recurrence id use the
     * RFC 3339 variant.
     */
    private MeetingRequestElement createMeetingRequestElement(EmailMessage item) throws ServiceLocalException {
        if (!(item instanceof MeetingRequest)) {
            return null;
        }

        MeetingRequest meeting = (MeetingRequest) item;
        String timezone = meeting.getTimeZone();
        Date timeStampObj = meeting.getICalDateTimeStamp();
        String location = meeting.getLocation();
        EmailAddress organizer = meeting.getOrganizer();
        String uidNo = meeting.getICalUid();
        Date compleRecurId = meeting.getICalRecurrenceId();
        boolean isNewTimeProposal = safeIsNewTimeProposal(meeting);

        boolean allDayEvent = safeIsAllDay(meeting);

        boolean responseRequested = safeIsResponseRequested(meeting);

        ReminderElement reminderMinutesBeforeStart = safeReminderBefore(meeting);
        String subject = meeting.getSubject();
        String senderEmail = null;
        if (organizer != null) {
            senderEmail = organizer.getAddress();
        }

        if (TextUtils.isEmpty(location)) {
            location = null;
        }
        String dtStampStr = timeStampObj == null ? null : DateTimeUtils.convertToEasDateTime(timeStampObj.getTime());

        // The time zone is resolved against easVersion, so EAS 16.0 and later send UTC for all-day
        // meetings while older versions send the meeting's own zone.
        return MeetingRequestElement.createInstance(
                createStartDate(meeting, allDayEvent),
                createEndDate(meeting, allDayEvent),
                createTimezoneFrom(timezone, allDayEvent, easVersion),
                allDayEvent,
                responseRequested,
                dtStampStr,
                location,
                senderEmail,
                uidNo,
                getDateTime(compleRecurId),
                createRecurrenceElementFrom(meeting),
                isNewTimeProposal,
                reminderMinutesBeforeStart,
                subject,
                null
        );
    }

    /**
     * Returns null when the meeting has no end date, otherwise the RFC 3339 EAS string from
     * getDateTime.
     */
    private String createEndDate(MeetingRequest app, boolean allDayEvent) throws ServiceLocalException {
        String dtStampStr = null;
        Date date = app.getEnd();
        if (date != null) {
            return getDateTime(date);
        }
        return dtStampStr;
    }

    /**
     * Returns null when the meeting has no start date, otherwise the RFC 3339 EAS string from
     * getDateTime.
     */
    private String createStartDate(MeetingRequest app, boolean allDayEvent) throws ServiceLocalException {
        String dtStampStr = null;
        Date date = app.getStart();
        if (date != null) {
            return getDateTime(date);
        }
        return dtStampStr;
    }

    private String getAllDayDate(Date date, EASVersion version) {
        String dateStr = null;

        if (version.compareTo(EASVersion.EAS_16_0) >= 0) {
            dateStr = getAllDayForEAS16(date);
        } else {
            dateStr = getAllDayForEAS14(date);
        }

        return dateStr;
    }

    private String getAllDayForEAS14(Date date) {
        // Shift the UTC time to local time before formatting
        Date tmp = new Date(DateTimeUtils.getUtcTimeToLocalTime(date.getTime(), TimeZone.getDefault()));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-ddTHH:mm:ss.000Z", Locale.US);
        return fmt.format(tmp);
    }

    private String getAllDayForEAS16(Date date) {
        Date tmp = new Date(DateTimeUtils.getUtcAllDayCalendarTime(date.getTime(), TimeZone.getDefault()));
        String dateStr = DateTimeUtils.millisToDateTime3339(tmp.getTime());

        return dateStr;
    }

    /**
     * Any exception while reading the reminder yields null, so the meeting element is built
     * without a reminder instead of the whole item failing.
     */
    private ReminderElement safeReminderBefore(MeetingRequest meeting) {
        try {
            return new ReminderElement(meeting.getReminderMinutesBeforeStart());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Any failure reading the flag defaults to true, so the meeting is treated as requesting a
     * response.
     */
    private boolean safeIsResponseRequested(MeetingRequest meeting) {
        try {
            return meeting.getIsResponseRequested();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Any failure reading the flag defaults to true, so new time proposals are reported as
     * allowed.
     */
    private boolean safeIsNewTimeProposal(MeetingRequest meeting) {
        try {
            return meeting.getAllowNewTimeProposal();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Uses the server's all-day flag when it can be read. Otherwise it resolves the meeting's time
     * zone, converts times to wall-clock Time values there, and reports all-day only when hour and
     * minute are both zero. For example, a start at 00:00 in that zone gives true and 09:30 gives
     * false. Any failure in the fallback yields false.
     */
    private boolean safeIsAllDay(MeetingRequest meeting) {
        try {
            return meeting.getIsAllDayEvent();
        } catch (Exception e) {
        }

        try {
            String properTimeZoneId = EWSTimeZoneUtils.getProperTimeZoneId(meeting.getTimeZone(), null, null);

            Time startTime = new Time(TimeZone.getTimeZone(properTimeZoneId).getID());
            startTime.set(meeting.getStart().getTime());

            Time endTime = new Time(TimeZone.getTimeZone(properTimeZoneId).getID());
            endTime.set(meeting.getStart().getTime());

            if (startTime.getHour() == 0 && startTime.getMinute() == 0 && endTime.getHour() == 0 && endTime.getMinute() == 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * A null-safe wrapper that does the same conversion as dateToString but without its
     * checked-exception signature.
     */
    private String getDateTime(Date date) {
        if (date == null) {
            return null;
        }

        String df = DateTimeUtils.convertToEasDateTime3339(date.getTime());
        return df;
    }

    /**
     * Recurrence details are delegated to a new EWSRecurrence instance on each call.
     */
    private RecurrenceElement createRecurrenceElementFrom(MeetingRequest meeting) throws ServiceLocalException {
        EWSRecurrence ewsRecurrence = new EWSRecurrence();
        return ewsRecurrence.createRecurrenceElementFrom(meeting);
    }

    /**
     * Resolves the EWS time zone name to an id, then serializes a TimeZone into the EAS TZI
     * string; all-day meetings on EAS 16.0 or later use UTC instead. Serialization failures are
     * printed and give null. getProperTimeZoneId runs outside the try, so its failures propagate.
     * An unrecognized id makes TimeZone.getTimeZone return GMT rather than fail.
     */
    private String createTimezoneFrom(String ewsTimezone, boolean allDayEvent, EASVersion version) throws ServiceLocalException {
        String timezone = EWSTimeZoneUtils.getProperTimeZoneId(ewsTimezone, null, null);

        try {
            if (version.compareTo(EASVersion.EAS_16_0) >= 0 && allDayEvent) {
                timezone = DateTimeUtils.timeZoneToTziString(TimeZone.getTimeZone("UTC"));
            } else {
                timezone = DateTimeUtils.timeZoneToTziString(TimeZone.getTimeZone(timezone));
            }
        } catch (Exception e) {
            e.printStackTrace();
            timezone = null;
        }

        return timezone;
    }


    /**
     * Decodes the follow-up flag from the item's extended properties, passing EWSFlagStatus.None
     * as the default status.
     */
    private FlagElement createFlagElement(EmailMessage item) throws ServiceLocalException {
        ExtendedPropertyCollection list = item.getExtendedProperties();
        return EWSFlagged.toEasBuild(list, EWSFlagStatus.None);
    }

    /**
     * Returns null for a null collection and an empty string for an empty one. Every address, the
     * last included, is followed by ';'. For example, two recipients give "A;B;", where A and B
     * are the Address.toString() forms of each name and address pair.
     */
    private String createRecipients(EmailAddressCollection recipients) {
        if (recipients == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        String delimiter = "";

        for (EmailAddress recipient : recipients) {
            if (TextUtils.isEmpty(delimiter)) {
                delimiter = ";";
            }
            Address address = new Address(recipient.getAddress(), recipient.getName());
            builder.append(address.toString());
            builder.append(delimiter);
        }

        return builder.toString();
    }

    /**
     * Post counterpart of the message conversion: no recipients, always READ, no flag and no
     * meeting data. MessageClass is fixed to IPM.Post.Rss while ContentClass still takes the item
     * class. getFrom() is dereferenced without a check, so a post without a sender throws and the
     * caller drops it.
     */
    public ApplicationDataElement createApplicationDataFrom(PostItem item) throws Exception {
        MessageBody messageBody = item.getBody();
        BodyType bodyType = messageBody.getBodyType();
        String rawBody = MessageBody.getStringFromMessageBody(messageBody);

        if (bodyType == null) {
            bodyType = BodyType.Text;
        }

        CategoriesElement categoriesElement = createCategoriesElementFrom(item);
        SubjectElement subjectElement = createSubjectFrom(item);
        AttachmentsElement attachmentsElement = createAttachmentsElementFrom(item);

        Address fromAddress = new Address(item.getFrom().getAddress(), item.getFrom().getName());
        String fromDisplay = fromAddress.toString();
        String toDisplay = null;
        String ccDisplay = null;
        String bccDisplay = null;
        String replyToDisplay = null;
        ReadElement readElement = ReadElement.READ;
        FlagElement flagElement = null;
        boolean isDraft = item.getIsDraft();

        Importance importance = item.getImportance();
        ImportanceElement importanceElement = ImportanceElement.NORMAL;
        if (importance == Importance.Low) {
            importanceElement = ImportanceElement.LOW;
        } else if (importance == Importance.High) {
            importanceElement = ImportanceElement.HIGH;
        }

        IsDraftElement isDraftElement = IsDraftElement.createInstance(isDraft);
        MeetingRequestElement meetingRequestElement = null;

        ConversationIdElement conversationIdElement = null;
        ConversationId conversationId = item.getConversationId();
        if (conversationId != null) {
            conversationIdElement = ConversationIdElement.createInstance(Base64.encodeToString(conversationId.getUniqueId().getBytes(), Base64.NO_WRAP | Base64.NO_PADDING));
        }

        ConversationIndexElement conversationIndexElement = null;
        final byte[] conversationIndex = item.getConversationIndex();
        if (conversationIndex != null) {
            conversationIndexElement = ConversationIndexElement.createInstance(Base64.encodeToString(conversationIndex, Base64.DEFAULT));
        }

        final String dateTimeReceived = dateToString(item.getDateTimeReceived());

        DateReceivedElement dateReceivedElement = new DateReceivedElement(dateTimeReceived);

        MessageClassElement messageClassElement = new MessageClassElement("IPM.Post.Rss");

        InternetMessageHeaderCollection internetMessageHeaders = item.getInternetMessageHeaders();

        MimeHeader mimeHeaders = null;
        // Only loaded headers are copied. Unlike messages, no In-Reply-To or Message-Id fallback
        // is built, so mimeHeaders stays null when the collection is absent.
        if (internetMessageHeaders != null) {
            mimeHeaders = new MimeHeader();
            for (InternetMessageHeader header : internetMessageHeaders) {
                mimeHeaders.addHeader(header.getName(), header.getValue());
            }
        }

        ContentClassElement contentClassElement = new ContentClassElement(item.getItemClass());
        ApplicationDataElement.EmailProperties emailProperties = ApplicationDataElement.EmailProperties.createInstance(
            new FromElement(fromDisplay)
            , new ToElement(toDisplay)
            , new CcElement(ccDisplay)
            , new BccElement(bccDisplay)
            , subjectElement
            , importanceElement
            , new ReplyToElement(replyToDisplay)
            , readElement
            , flagElement
            , categoriesElement
            , meetingRequestElement
            , dateReceivedElement
            , messageClassElement
            , conversationIdElement
            , conversationIndexElement
            , isDraftElement
            , contentClassElement
            , mimeHeaders, -1L, null, 0, null, null);

        ApplicationDataElement applicationData = null;
        applicationData = ApplicationDataElement.createInstance(emailProperties
            , rawBody, (bodyType == BodyType.Text) ? String.valueOf(1) : String.valueOf(2), null, attachmentsElement);

        return applicationData;
    }

    /**
     * Null dates map to null; other dates use the EAS RFC 3339 format.
     */
    private String dateToString(Date date) throws ServiceLocalException {
        if (date == null) {
            return null;
        }

        return DateTimeUtils.convertToEasDateTime3339(date.getTime());
    }

    /**
     * Convert category list to EAS style
     */
    private CategoriesElement createCategoriesElementFrom(Item app) throws ServiceLocalException {
        // Never returns null: an item with no categories yields an element wrapping a zero-length
        // array, and categories keep the iterator's order.
        List<CategoryElement> categories = Lists.newArrayList();
        StringList ewsCategories = app.getCategories();
        if (ewsCategories != null && ewsCategories.getSize() > 0) {
            Iterator<String> iterator = ewsCategories.getIterator();
            while (iterator.hasNext()) {
                String category = iterator.next();
                categories.add(CategoryElement.createInstance(category));
            }
        }
        CategoryElement[] result = categories.toArray(new CategoryElement[0]);
        CategoriesElement element = CategoriesElement.createInstance(result);
        return element;
    }

    /**
     * Make attachment array from EWS item style
     */
    private AttachmentsElement createAttachmentsElementFrom(Item app) throws ServiceLocalException {
        AttachmentsElement element = null;
        List<AttachmentElement> attEls = Lists.newArrayList();
        AttachmentCollection collection = app.getAttachments();
        // getAttachments() must be non-null here. Null is returned when there are no attachments
        // or when none of them converts.
        if (collection.getCount() > 0) {
            List<Attachment> attachments = collection.getItems();
            for (Attachment attachment : attachments) {
                AttachmentElement attEl = createAttachmentElementFrom(attachment);
                if (attEl != null) {
                    attEls.add(attEl);
                }
            }
        }

        if (!attEls.isEmpty()) {
            element = AttachmentsElement.createInstance(attEls);
        }
        return element;
    }

    private AttachmentElement createAttachmentElementFrom(Attachment attachment) {
        AttachmentElement element = null;

        try {
            // The file reference combines the owning item's unique id with the attachment id, so
            // getOwner() must be set on every attachment passed in.
            String builtInfo = new EWSAttachmentUtils.FileReference().build(attachment.getOwner().getId().getUniqueId(), attachment.getId());
            String estimatedDataSize = createAttachmentEstimatedDataSize(attachment);
            String contentId = attachment.getContentId();
            String contentLocation = attachment.getContentLocation();
            String method = "1";
            String displayName = attachment.getName();
            String isInline = createAttachmentIsInlineFrom(attachment);

            // Any exception while reading these properties is printed and the attachment is
            // dropped by returning null, which createAttachmentsElementFrom filters out.
            element = AttachmentElement.createInstance(builtInfo, estimatedDataSize, contentId, contentLocation, method, displayName, isInline, null, attachment.getId(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return element;
    }


    /**
     * A ServiceVersionException while reading the flag is printed and treated as not inline, so
     * the result is always either "1" or "0".
     */
    private String createAttachmentIsInlineFrom(Attachment att) {
        boolean isInline = false;

        try {
            isInline = att.getIsInline();
        } catch (ServiceVersionException e) {
            e.printStackTrace();
        }
        String isInlineStr = isInline ? "1" : "0";
        return isInlineStr;
    }

    /**
     * A ServiceVersionException while reading the size is printed and the estimate falls back to
     * "0".
     */
    private String createAttachmentEstimatedDataSize(Attachment att) {
        int size = 0;

        try {
            size = att.getSize();
        } catch (ServiceVersionException e) {
            e.printStackTrace();
        }
        return String.valueOf(size);
    }

    /**
     * A null subject is passed to SubjectElement unchanged.
     */
    private SubjectElement createSubjectFrom(Item app) throws ServiceLocalException {
        String subject = app.getSubject();
        return new SubjectElement(subject);
    }
}
