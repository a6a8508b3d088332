/*
 * Sync command data is held in a tree of small classes, built only through static createInstance
 * factories because every constructor is private. SyncElement wraps CollectionsElement, whose
 * CollectionElement entries carry class, sync key, folder id, status, MoreAvailable, Commands and
 * Responses. Commands and Responses hold arrays of Add, Change, Delete and SoftDelete elements
 * plus server ids to fetch. Each Add or Change may carry an ApplicationDataElement with one
 * properties class filled in. Plain strings become elements through AirSyncBase.valueOf, and
 * status text goes through StatusElement.of. Most fields are public final, but ApplicationData and
 * the properties classes keep public mutable fields that their factories fill.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

import static com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.valueOf;

import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.LocationElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.BusyStatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoriesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionsElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.SensitivityElement;
import com.brivirix.hd3.api.base.protocol.namespace.Contacts.PictureElement;
import com.brivirix.hd3.api.base.protocol.namespace.Contacts.WebPageElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.CcElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ContentClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.DateReceivedElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.FlagElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.FromElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ImportanceElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.MeetingRequestElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.MessageClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReplyToElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.SubjectElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ToElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.BccElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.ConversationIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.ConversationIndexElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.IsDraftElement;
import com.brivirix.hd3.api.base.protocol.namespace.RightsManagement.RightsManagementLicenseElement;
import com.brivirix.hd3.domain.entity.ContactEntity;
import com.brivirix.hd3.domain.model.GoogleContactGroup;
import com.brivirix.hd3.domain.model.InstanceId;
import com.brivirix.hd3.domain.model.NoteExtraInfo;
import com.brivirix.hd3.domain.model.NxExtraTask;
import com.brivirix.hd3.domain.model.ResponseResultItem;
import com.brivirix.hd3.domain.model.ResponseResultStatus;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.model.contact.ContactExtraData;
import com.brivirix.hd3.domain.model.event.ConferenceItem;
import com.brivirix.hd3.domain.model.event.EventExtraInfo;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;

import java.util.Arrays;
import java.util.List;

/**
 * AirSync: the Sync command's tree. A Sync holds collections (one per folder); each collection
 * holds the server's Commands (Add, Change, Delete, SoftDelete with their ApplicationData) and the
 * Responses to what the client sent.
 */
public final class AirSync {
    /**
     * Holds only nested types; the private constructor keeps it from being instantiated.
     */
    private AirSync() {
    }

    /**
     * There is a fixed set of five item classes, each pairing an int enum value with its wire
     * name; for example, CALENDAR is 1 with "Calendar". The constructor is private, so these five
     * are the only instances and can be compared by reference.
     */
    public static final class ClassElement extends EnumElement {
        public static final ClassElement EMAIL = new ClassElement(0, "Email");
        public static final ClassElement CALENDAR = new ClassElement(1, "Calendar");
        public static final ClassElement CONTACTS = new ClassElement(2, "Contacts");
        public static final ClassElement TASKS = new ClassElement(3, "Tasks");
        public static final ClassElement NOTES = new ClassElement(4, "Notes");

        private ClassElement(int enumValue, String value) {
            super(enumValue, value);
        }
    }

    /**
     * Only four status codes are modelled, 1, 4, 5 and 8, each built from the int alone. Any other
     * server code has no constant of its own here.
     */
    public static final class StatusElement extends EnumElement {
        public static final StatusElement SUCCESS = new StatusElement(1);
        public static final StatusElement PROTOCOL_ERROR = new StatusElement(4);
        public static final StatusElement SERVER_ERROR = new StatusElement(5);
        public static final StatusElement OBJECT_NOT_FOUND = new StatusElement(8);

        private StatusElement(int value) {
            super(value);
        }

        /**
         * Matches the wire text against the four constants through find. ChangeElement and
         * DeleteElement pass their status strings here, including null when the factory was given
         * none.
         */
        public static StatusElement of(String value) {
            return find(value, SUCCESS, PROTOCOL_ERROR, SERVER_ERROR, OBJECT_NOT_FOUND);
        }

        /**
         * Maps a local result to a wire status. null or Success gives SUCCESS, ErrorNotFound gives
         * OBJECT_NOT_FOUND, and every other value collapses to SERVER_ERROR, so PROTOCOL_ERROR
         * never comes out of this path.
         */
        static StatusElement of(ResponseResultStatus status) {
            if (status == null || status == ResponseResultStatus.Success) {
                return SUCCESS;
            }
            return status == ResponseResultStatus.ErrorNotFound ? OBJECT_NOT_FOUND : SERVER_ERROR;
        }
    }

    /**
     * Wraps the collection's sync key exactly as given. Unlike the client and server id factories,
     * createInstance has no null check and always builds an element.
     */
    public static final class SyncKeyElement extends ValueElement {
        private SyncKeyElement(String value) {
            super(value);
        }

        public static SyncKeyElement createInstance(String syncKey) {
            return new SyncKeyElement(syncKey);
        }
    }

    /**
     * Holds the folder's id on the server. getSyncKey matches it against a collection's id with
     * String.equals on value(), so matching is exact and case-sensitive.
     */
    public static final class CollectionIdElement extends ValueElement {
        private CollectionIdElement(String value) {
            super(value);
        }

        public static CollectionIdElement createInstance(String collectionId) {
            return new CollectionIdElement(collectionId);
        }
    }

    /**
     * Present when the server holds more changes than it sent.
     */
    public static final class MoreAvailableElement {
        /**
         * Has no fields, so a fresh instance per collection is enough. CollectionElement.toString
         * checks it only for null and prints ", more" when it is present.
         */
        private MoreAvailableElement() {
        }

        public static MoreAvailableElement createInstance() {
            return new MoreAvailableElement();
        }

        @Override
        public String toString() {
            return "MoreAvailable";
        }
    }

    /**
     * An item's id on the server; Exchange items also carry a change key.
     */
    public static final class ServerIdElement extends ValueElement {
        /**
         * Built with AirSyncBase.valueOf from ServerId.getChangeKey, the same helper used for the
         * string properties below; it is public final like the id itself.
         */
        public final ValueElement mChangeKey;

        private ServerIdElement(String value, String changeKey) {
            super(value);
            mChangeKey = valueOf(changeKey);
        }

        /**
         * A null ServerId gives a null element rather than an empty one, so every field built from
         * a missing id stays null.
         */
        public static ServerIdElement createInstance(ServerId serverId) {
            return serverId == null ? null : new ServerIdElement(serverId.getServerId(), serverId.getChangeKey());
        }
    }

    /**
     * The id the client gave an item it added, until the server assigns a ServerId.
     */
    public static final class ClientIdElement extends ValueElement {
        private ClientIdElement(String value) {
            super(value);
        }

        /**
         * A null client id gives a null element; an add received from the server usually has only
         * a server id.
         */
        public static ClientIdElement createInstance(String clientId) {
            return clientId == null ? null : new ClientIdElement(clientId);
        }
    }

    /**
     * One occurrence of a recurring event.
     */
    public static final class InstanceIdElement extends ValueElement {
        private InstanceIdElement(String value) {
            super(value);
        }

        /**
         * Returns null both when the InstanceId is absent and when it holds no instance id string.
         * ChangeElement reads the exception id from the same object separately.
         */
        public static InstanceIdElement createInstance(InstanceId instanceId) {
            return instanceId == null || instanceId.getInstanceId() == null
                    ? null : new InstanceIdElement(instanceId.getInstanceId());
        }
    }

    /**
     * Represents one Add, received either as wire text with a status string or produced locally
     * with a ResponseResultItem from which the status is derived.
     */
    public static final class AddElement {
        public final boolean mComplete;
        public final ValueElement mClass;
        public final ServerIdElement mServerId;
        public final ClientIdElement mClientId;
        public final StatusElement mStatus;
        public final ApplicationDataElement mApplicationData;
        public final boolean mPartial;
        public final ResponseResultItem mResponseResult;

        /**
         * The class name is wrapped as a plain ValueElement rather than matched to a ClassElement,
         * so any string is kept unchanged.
         */
        private AddElement(boolean complete, String klass, ServerId serverId, String clientId, StatusElement status,
                ApplicationDataElement applicationData, boolean partial, ResponseResultItem responseResult) {
            mComplete = complete;
            mClass = valueOf(klass);
            mServerId = ServerIdElement.createInstance(serverId);
            mClientId = ClientIdElement.createInstance(clientId);
            mStatus = status;
            mApplicationData = applicationData;
            mPartial = partial;
            mResponseResult = responseResult;
        }

        /**
         * Used for adds read from wire text: mComplete is false, mResponseResult is null, and the
         * status text goes through StatusElement.of(String).
         */
        public static AddElement createInstance(String klass, ServerId serverId, String clientId, String status,
                ApplicationDataElement applicationData, boolean partial) {
            return new AddElement(false, klass, serverId, clientId, StatusElement.of(status), applicationData,
                    partial, null);
        }

        /**
         * An add whose status comes from the result of carrying it out; no result counts as
         * success.
         */
        public static AddElement createInstance(boolean complete, String klass, ServerId serverId, String clientId,
                ApplicationDataElement applicationData, boolean partial, ResponseResultItem responseResult) {
            // For example, a result whose status is ErrorNotFound gives OBJECT_NOT_FOUND, and any
            // status other than Success or ErrorNotFound gives SERVER_ERROR. The result object
            // itself is also kept in mResponseResult.
            return new AddElement(complete, klass, serverId, clientId,
                    StatusElement.of(responseResult == null ? null : responseResult.getStatus()),
                    applicationData, partial, responseResult);
        }

        /**
         * The output leaves out mClass, mComplete, mPartial and the result item; only the ids,
         * status and content are shown.
         */
        @Override
        public String toString() {
            return "Add(" + mServerId + ", " + mClientId + ", " + mStatus + ", " + mApplicationData + ")";
        }
    }

    /**
     * Represents a change to a whole item, or to one occurrence of a recurring event when an
     * InstanceId is given. Unlike the instance id, the exception id is kept as a raw string.
     */
    public static final class ChangeElement {
        public final ServerIdElement mServerId;
        public final InstanceIdElement mInstanceId;
        public final String mExceptionId;
        public final StatusElement mStatus;
        public final ApplicationDataElement mApplicationData;
        public final ResponseResultItem mResponseResult;

        /**
         * Both mInstanceId and mExceptionId come from the same InstanceId. An InstanceId with a
         * null instance id leaves mInstanceId null, but mExceptionId can still hold a value.
         */
        private ChangeElement(ServerId serverId, InstanceId instanceId, String status,
                ApplicationDataElement applicationData, ResponseResultItem responseResult) {
            mServerId = ServerIdElement.createInstance(serverId);
            mInstanceId = InstanceIdElement.createInstance(instanceId);
            mExceptionId = instanceId == null ? null : instanceId.getExceptionId();
            // The status always comes from the string, even on the ResponseResultItem path. Unlike
            // AddElement, this class does not derive a status from the result item.
            mStatus = StatusElement.of(status);
            mApplicationData = applicationData;
            mResponseResult = responseResult;
        }

        public static ChangeElement createInstance(ServerId serverId, ApplicationDataElement applicationData) {
            return new ChangeElement(serverId, null, null, applicationData, null);
        }

        public static ChangeElement createInstance(ServerId serverId, InstanceId instanceId, String status,
                ApplicationDataElement applicationData) {
            return new ChangeElement(serverId, instanceId, status, applicationData, null);
        }

        /**
         * The argument order differs from the overload above: the result item comes before the
         * status string here, and no application data is attached.
         */
        public static ChangeElement createInstance(ServerId serverId, InstanceId instanceId,
                ResponseResultItem responseResult, String status) {
            return new ChangeElement(serverId, instanceId, status, null, responseResult);
        }

        @Override
        public String toString() {
            return "Change(" + mServerId + ", " + mInstanceId + ", " + mStatus + ", " + mApplicationData + ")";
        }
    }

    /**
     * Represents the removal of an item, or of one occurrence when an InstanceId is given; the
     * status comes from an optional string.
     */
    public static final class DeleteElement {
        public final ServerIdElement mServerId;
        public final InstanceIdElement mInstanceId;
        public final StatusElement mStatus;

        private DeleteElement(ServerId serverId, InstanceId instanceId, String status) {
            mServerId = ServerIdElement.createInstance(serverId);
            mInstanceId = InstanceIdElement.createInstance(instanceId);
            mStatus = StatusElement.of(status);
        }

        /**
         * Used for a plain delete with no occurrence and a null status string passed to
         * StatusElement.of.
         */
        public static DeleteElement createInstance(ServerId serverId) {
            return new DeleteElement(serverId, null, null);
        }

        public static DeleteElement createInstance(ServerId serverId, InstanceId instanceId, String status) {
            return new DeleteElement(serverId, instanceId, status);
        }

        @Override
        public String toString() {
            return "Delete(" + mServerId + ", " + mInstanceId + ", " + mStatus + ")";
        }
    }

    /**
     * An item that left the sync window: removed locally, kept on the server.
     */
    public static final class SoftDeleteElement {
        /**
         * Carries only the server id, with no status and no content.
         */
        public final ServerIdElement mServerId;

        private SoftDeleteElement(ServerId serverId) {
            mServerId = ServerIdElement.createInstance(serverId);
        }

        public static SoftDeleteElement createInstance(ServerId serverId) {
            return new SoftDeleteElement(serverId);
        }
    }

    /**
     * The arrays are stored as given, not copied, and any of them may be null. mFetch lists the
     * server ids of items to fetch in full.
     */
    public static final class CommandsElement {
        public final AddElement[] mAdd;
        public final DeleteElement[] mDelete;
        public final SoftDeleteElement[] mSoftDelete;
        public final ChangeElement[] mChange;
        public final ServerIdElement[] mFetch;

        private CommandsElement(AddElement[] adds, DeleteElement[] deletes, SoftDeleteElement[] softDeletes,
                ChangeElement[] changes, ServerIdElement[] fetches) {
            mAdd = adds;
            mDelete = deletes;
            mSoftDelete = softDeletes;
            mChange = changes;
            mFetch = fetches;
        }

        public static CommandsElement createInstance(AddElement[] adds, DeleteElement[] deletes,
                SoftDeleteElement[] softDeletes, ChangeElement[] changes, ServerIdElement[] fetches) {
            return new CommandsElement(adds, deletes, softDeletes, changes, fetches);
        }

        @Override
        public String toString() {
            // Prints only adds, changes and deletes, leaving out soft deletes and fetches.
            // Arrays.toString prints "null" for a null array.
            return "Commands(add=" + Arrays.toString(mAdd) + ", change=" + Arrays.toString(mChange)
                    + ", delete=" + Arrays.toString(mDelete) + ")";
        }
    }

    /**
     * Has the same parts as CommandsElement, but the factory takes them in a different order
     * (adds, fetches, changes, deletes, soft deletes), so arguments cannot be moved across
     * unchanged.
     */
    public static final class ResponsesElement {
        public final AddElement[] mAdd;
        public final ServerIdElement[] mFetch;
        public final ChangeElement[] mChange;
        public final DeleteElement[] mDelete;
        public final SoftDeleteElement[] mSoftDelete;

        private ResponsesElement(AddElement[] adds, ServerIdElement[] fetches, ChangeElement[] changes,
                DeleteElement[] deletes, SoftDeleteElement[] softDeletes) {
            mAdd = adds;
            mFetch = fetches;
            mChange = changes;
            mDelete = deletes;
            mSoftDelete = softDeletes;
        }

        public static ResponsesElement createInstance(AddElement[] adds, ServerIdElement[] fetches,
                ChangeElement[] changes, DeleteElement[] deletes, SoftDeleteElement[] softDeletes) {
            return new ResponsesElement(adds, fetches, changes, deletes, softDeletes);
        }

        @Override
        public String toString() {
            return "Responses(add=" + Arrays.toString(mAdd) + ", change=" + Arrays.toString(mChange)
                    + ", delete=" + Arrays.toString(mDelete) + ")";
        }
    }

    /**
     * Holds one folder's part of a Sync. mCommands holds what the server sent, and mResponses
     * holds the answers to what the client sent. Either may be null.
     */
    public static final class CollectionElement {
        public final ClassElement mClass;
        public final SyncKeyElement mSyncKey;
        public final CollectionIdElement mCollectionId;
        public final StatusElement mStatus;
        public final MoreAvailableElement mMoreAvailable;
        public final CommandsElement mCommands;
        public final ResponsesElement mResponses;

        private CollectionElement(ClassElement klass, SyncKeyElement syncKey, CollectionIdElement collectionId,
                StatusElement status, MoreAvailableElement moreAvailable, CommandsElement commands,
                ResponsesElement responses) {
            mClass = klass;
            mSyncKey = syncKey;
            mCollectionId = collectionId;
            mStatus = status;
            mMoreAvailable = moreAvailable;
            mCommands = commands;
            mResponses = responses;
        }

        public static CollectionElement createInstance(ClassElement klass, SyncKeyElement syncKey,
                CollectionIdElement collectionId, StatusElement status, MoreAvailableElement moreAvailable,
                CommandsElement commands, ResponsesElement responses) {
            return new CollectionElement(klass, syncKey, collectionId, status, moreAvailable, commands, responses);
        }

        @Override
        public String toString() {
            // Prints something like Collection(Email, 5, syncKey=..., status, more, Commands(...),
            // Responses(...)), where ", more" appears only when MoreAvailable is present.
            return "Collection(" + mClass + ", " + mCollectionId + ", syncKey=" + mSyncKey + ", " + mStatus
                    + (mMoreAvailable != null ? ", more" : "") + ", " + mCommands + ", " + mResponses + ")";
        }
    }

    /**
     * Has no factory: only SyncElement builds one, wrapping its array without copying it.
     */
    public static final class CollectionsElement {
        public final CollectionElement[] mCollection;

        private CollectionsElement(CollectionElement[] collections) {
            mCollection = collections;
        }

        @Override
        public String toString() {
            return Arrays.toString(mCollection);
        }
    }

    public static final class SyncElement extends TopLevelElement {
        public final CollectionsElement mCollections;

        private SyncElement(CollectionElement[] collections) {
            // A null array leaves mCollections null rather than wrapped, so getCollections returns
            // null both for a null Sync and for one without collections.
            mCollections = collections == null ? null : new CollectionsElement(collections);
        }

        public static SyncElement createInstance(CollectionElement[] collections) {
            return new SyncElement(collections);
        }

        /**
         * Null-safe: it returns null for a null Sync instead of throwing.
         */
        public static CollectionsElement getCollections(SyncElement sync) {
            return sync == null ? null : sync.mCollections;
        }

        /**
         * The sync key of the collection with the given id, or null when the Sync holds no such
         * collection or it came without a key.
         */
        public static SyncKeyElement getSyncKey(SyncElement sync, CollectionIdElement collectionId) {
            // Walks the collections in order and returns the key of the first one whose id value
            // matches. For example, with ids "5" and "7", looking up "7" returns the second
            // collection's key.
            CollectionsElement collections = getCollections(sync);
            if (collections == null || collections.mCollection == null || collectionId == null) {
                return null;
            }
            for (CollectionElement collection : collections.mCollection) {
                // Skips null entries and entries without an id. A lookup id whose value() is null
                // never matches, so such a lookup always ends with null.
                if (collection != null && collection.mCollectionId != null
                        && collectionId.value() != null
                        && collectionId.value().equals(collection.mCollectionId.value())) {
                    return collection.mSyncKey;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "Sync" + mCollections;
        }
    }

    /**
     * The content of one item: exactly one of the class properties, with its body and attachments.
     */
    public static final class ApplicationDataElement {
        public EmailProperties mEmail;
        public CalendarProperties mCalendar;
        public ContactsProperties mContacts;
        public TasksProperties mTasks;
        public NotesProperties mNotes;
        public BodyElement mBody;
        public AttachmentsElement mAttachments;
        public RightsManagementLicenseElement mRightsManagementLicense;

        /**
         * A null body leaves mBody null even when bodyType is given, so a body type on its own is
         * never kept.
         */
        private ApplicationDataElement(String body, String bodyType) {
            if (body != null) {
                mBody = BodyElement.createInstance(body, bodyType);
            }
        }

        /**
         * The email factory is the only one that also sets the rights management license. Calendar
         * also gets attachments, while contacts, tasks and notes never do.
         */
        public static ApplicationDataElement createInstance(EmailProperties email, String body, String bodyType,
                RightsManagementLicenseElement rightsManagementLicense, AttachmentsElement attachments) {
            ApplicationDataElement element = new ApplicationDataElement(body, bodyType);
            element.mEmail = email;
            element.mRightsManagementLicense = rightsManagementLicense;
            element.mAttachments = attachments;
            return element;
        }

        /**
         * The calendar factory sets the properties and attachments; mRightsManagementLicense stays
         * null.
         */
        public static ApplicationDataElement createInstance(CalendarProperties calendar, String body, String bodyType,
                AttachmentsElement attachments) {
            ApplicationDataElement element = new ApplicationDataElement(body, bodyType);
            element.mCalendar = calendar;
            element.mAttachments = attachments;
            return element;
        }

        /**
         * The contacts, tasks and notes factories take only their properties plus an optional
         * body.
         */
        public static ApplicationDataElement createInstance(ContactsProperties contacts, String body, String bodyType) {
            ApplicationDataElement element = new ApplicationDataElement(body, bodyType);
            element.mContacts = contacts;
            return element;
        }

        public static ApplicationDataElement createInstance(TasksProperties tasks, String body, String bodyType) {
            ApplicationDataElement element = new ApplicationDataElement(body, bodyType);
            element.mTasks = tasks;
            return element;
        }

        public static ApplicationDataElement createInstance(NotesProperties notes, String body, String bodyType) {
            ApplicationDataElement element = new ApplicationDataElement(body, bodyType);
            element.mNotes = notes;
            return element;
        }

        @Override
        public String toString() {
            // Picks the first non-null properties in the fixed order email, calendar, contacts,
            // tasks, notes. If all are null it prints "null".
            Object properties = mEmail != null ? mEmail : mCalendar != null ? mCalendar
                    : mContacts != null ? mContacts : mTasks != null ? mTasks : mNotes;
            return "ApplicationData(" + properties + ", " + mBody + ", " + mAttachments + ")";
        }

        /**
         * The factories fill nested subsets: read state alone, conversation alone, read plus flag
         * state, and the full set, each larger one built on the flag-state one. Fields a factory
         * does not set keep their Java defaults.
         */
        public static final class EmailProperties {
            public FromElement mFrom;
            public ToElement mTo;
            public CcElement mCc;
            public BccElement mBcc;
            public SubjectElement mSubject;
            public ImportanceElement mImportance;
            public ReplyToElement mReplyTo;
            public ReadElement mRead;
            public FlagElement mFlag;
            public Email.CategoriesElement mCategories;
            public MeetingRequestElement mMeetingRequest;
            public DateReceivedElement mDateReceived;
            public MessageClassElement mMessageClass;
            public ConversationIdElement mConversationId;
            public ConversationIndexElement mConversationIndex;
            public IsDraftElement mIsDraft;
            public ContentClassElement mContentClass;
            public MimeHeader mMimeHeaders;
            /**
             * -1 is what remains when no factory sets it. The read-only and conversation-only
             * factories leave -1, while the flag-state and full factories overwrite it with the
             * caller's value.
             */
            public long mHistoryId = -1L;
            public String mSnippet;
            public int mInboxCategory;
            public String mThreadTopic;
            public String mMessageId;

            private EmailProperties() {
            }

            /**
             * Only the read state.
             */
            public static EmailProperties createInstance(ReadElement read) {
                EmailProperties properties = new EmailProperties();
                properties.mRead = read;
                return properties;
            }

            /**
             * Only the conversation of the message.
             */
            public static EmailProperties createInstance(ConversationIdElement conversationId,
                    ConversationIndexElement conversationIndex) {
                EmailProperties properties = new EmailProperties();
                properties.mConversationId = conversationId;
                properties.mConversationIndex = conversationIndex;
                return properties;
            }

            /**
             * The read, flag and category state of a message that changed on the server.
             */
            public static EmailProperties createInstance(ReadElement read, FlagElement flag,
                    Email.CategoriesElement categories, long historyId, String snippet, int inboxCategory,
                    String threadTopic) {
                // Reuses the read-only factory, then adds the flag, categories and the extra
                // values. The conversation and address fields stay null here.
                EmailProperties properties = createInstance(read);
                properties.mFlag = flag;
                properties.mCategories = categories;
                properties.mHistoryId = historyId;
                properties.mSnippet = snippet;
                properties.mInboxCategory = inboxCategory;
                properties.mThreadTopic = threadTopic;
                return properties;
            }

            public static EmailProperties createInstance(FromElement from, ToElement to, CcElement cc, BccElement bcc,
                    SubjectElement subject, ImportanceElement importance, ReplyToElement replyTo, ReadElement read,
                    FlagElement flag, Email.CategoriesElement categories, MeetingRequestElement meetingRequest,
                    DateReceivedElement dateReceived, MessageClassElement messageClass,
                    ConversationIdElement conversationId, ConversationIndexElement conversationIndex,
                    IsDraftElement isDraft, ContentClassElement contentClass, MimeHeader mimeHeaders,
                    long historyId, String snippet, int inboxCategory, String threadTopic, String messageId) {
                // Built on the flag-state factory, so read, flag, categories, history id, snippet,
                // inbox category and thread topic come from that path. The remaining fields are
                // set directly below.
                EmailProperties properties = createInstance(read, flag, categories, historyId, snippet,
                        inboxCategory, threadTopic);
                properties.mFrom = from;
                properties.mTo = to;
                properties.mCc = cc;
                properties.mBcc = bcc;
                properties.mSubject = subject;
                properties.mImportance = importance;
                properties.mReplyTo = replyTo;
                properties.mMeetingRequest = meetingRequest;
                properties.mDateReceived = dateReceived;
                properties.mMessageClass = messageClass;
                properties.mConversationId = conversationId;
                properties.mConversationIndex = conversationIndex;
                properties.mIsDraft = isDraft;
                properties.mContentClass = contentClass;
                properties.mMimeHeaders = mimeHeaders;
                properties.mMessageId = messageId;
                return properties;
            }

            @Override
            public String toString() {
                // Shows only from, subject and read state, so two messages can print the same.
                return "Email(" + mFrom + ", " + mSubject + ", " + mRead + ")";
            }
        }

        /**
         * String inputs are wrapped by valueOf, and sensitivity and busy status go through their
         * elements' of methods. Attendees, categories, exceptions, recurrence and the new location
         * are stored as already built.
         */
        public static final class CalendarProperties {
            public boolean mSupportV16;
            public ValueElement mAllDayEvent;
            public AttendeesElement mAttendees;
            public ValueElement mBody;
            public BodyElement mNewBody;
            public BusyStatusElement mBusyStatus;
            public CategoriesElement mCategories;
            public ValueElement mDtStamp;
            public ValueElement mEndTime;
            public ExceptionsElement mExceptions;
            public ValueElement mLocation;
            public ValueElement mMeetingStatus;
            public ValueElement mOrganizerEmail;
            public ValueElement mOrganizerName;
            public RecurrenceElement mRecurrence;
            public ValueElement mReminder;
            public SensitivityElement mSensitivity;
            public ValueElement mStartTime;
            public ValueElement mSubject;
            public ValueElement mTimezone;
            public ValueElement mUID;
            public ValueElement mResponseRequested;
            public ValueElement mAppointmentReplyTime;
            public ValueElement mResponseType;
            public ValueElement mDisallowNewTimeProposal;
            public ValueElement mOnlineMeetingConfLink;
            public ValueElement mOnlineMeetingExternalLink;
            public LocationElement mNewLocation;
            public EventExtraInfo mEventExtraInfo;

            private CalendarProperties() {
            }

            /**
             * Only the identity of an event the server accepted (or the sensitivity of one it no
             * longer has), with its conference data.
             */
            public static CalendarProperties createInstance(String uid, String sensitivity,
                    ConferenceItem conferenceItem) {
                // Extra info is built only when uid or conferenceItem is present. For example, uid
                // "abc" with no conference item gives extra info holding "abc" and a null
                // conference item, and both null leaves mEventExtraInfo null.
                CalendarProperties properties = new CalendarProperties();
                properties.mUID = valueOf(uid);
                properties.mSensitivity = SensitivityElement.of(sensitivity);
                if (uid != null || conferenceItem != null) {
                    // Created with a null timezone, whereas the full factory below passes the
                    // event's timezone string.
                    EventExtraInfo extraInfo = new EventExtraInfo(null);
                    extraInfo.setUid(uid);
                    extraInfo.setConferenceItem(conferenceItem);
                    properties.mEventExtraInfo = extraInfo;
                }
                return properties;
            }

            public static CalendarProperties createInstance(boolean supportV16, String allDayEvent,
                    AttendeesElement attendees, String body, String busyStatus, CategoriesElement categories,
                    String dtStamp, String endTime, ExceptionsElement exceptions, String location,
                    String meetingStatus, String organizerEmail, String organizerName, RecurrenceElement recurrence,
                    String reminder, String sensitivity, String startTime, String subject, String timezone,
                    String uid, String responseRequested, String appointmentReplyTime, String responseType,
                    String disallowNewTimeProposal, String onlineMeetingConfLink, String onlineMeetingExternalLink,
                    LocationElement newLocation, EventExtraInfo extraInfo) {
                CalendarProperties properties = new CalendarProperties();
                properties.mSupportV16 = supportV16;
                properties.mAllDayEvent = valueOf(allDayEvent);
                properties.mAttendees = attendees;
                // The calendar body is kept as a plain ValueElement here; the
                // ApplicationDataElement around these properties can carry its own BodyElement as
                // well.
                properties.mBody = valueOf(body);
                properties.mBusyStatus = BusyStatusElement.of(busyStatus);
                properties.mCategories = categories;
                properties.mDtStamp = valueOf(dtStamp);
                properties.mEndTime = valueOf(endTime);
                properties.mExceptions = exceptions;
                properties.mLocation = valueOf(location);
                properties.mMeetingStatus = valueOf(meetingStatus);
                properties.mOrganizerEmail = valueOf(organizerEmail);
                properties.mOrganizerName = valueOf(organizerName);
                properties.mRecurrence = recurrence;
                properties.mReminder = valueOf(reminder);
                properties.mSensitivity = SensitivityElement.of(sensitivity);
                properties.mStartTime = valueOf(startTime);
                properties.mSubject = valueOf(subject);
                properties.mTimezone = valueOf(timezone);
                properties.mUID = valueOf(uid);
                properties.mResponseRequested = valueOf(responseRequested);
                properties.mAppointmentReplyTime = valueOf(appointmentReplyTime);
                properties.mResponseType = valueOf(responseType);
                properties.mDisallowNewTimeProposal = valueOf(disallowNewTimeProposal);
                properties.mOnlineMeetingConfLink = valueOf(onlineMeetingConfLink);
                properties.mOnlineMeetingExternalLink = valueOf(onlineMeetingExternalLink);
                properties.mNewLocation = newLocation;

                // Readers take the uid, the organizer and the recurrence lines from the extra
                // info, so what the element holds is copied there when the extra info lacks it.
                if (extraInfo == null && (recurrence != null || uid != null)) {
                    // A new extra info is created only when there is a recurrence or a uid to
                    // copy, and it gets the event's timezone string. With neither, and no extra
                    // info from the caller, mEventExtraInfo stays null.
                    extraInfo = new EventExtraInfo(timezone);
                }
                if (extraInfo != null) {
                    // The caller's values win, since each field is filled only where the extra
                    // info has null: an extra info with uid "x" keeps "x" even when the element's
                    // uid is "y". The caller's instance is changed in place and stored, not
                    // copied.
                    if (extraInfo.getUid() == null) {
                        extraInfo.setUid(uid);
                    }
                    if (extraInfo.getOrganizationEmail() == null) {
                        extraInfo.setOrganizationEmail(organizerEmail);
                    }
                    if (extraInfo.getOrganizationName() == null) {
                        extraInfo.setOrganizationName(organizerName);
                    }
                    // Recurrence rules are copied only when a recurrence element exists, and
                    // mRules is taken from it as is.
                    if (extraInfo.getRecurrenceRules() == null && recurrence != null) {
                        extraInfo.setRecurrenceRules(recurrence.mRules);
                    }
                }
                properties.mEventExtraInfo = extraInfo;
                return properties;
            }

            /**
             * As above, with the attendees removed from the event since it was last sent.
             */
            public static CalendarProperties createInstance(boolean supportV16, String allDayEvent,
                    AttendeesElement attendees, String body, String busyStatus, CategoriesElement categories,
                    String dtStamp, String endTime, ExceptionsElement exceptions, String location,
                    String meetingStatus, String organizerEmail, String organizerName, RecurrenceElement recurrence,
                    String reminder, String sensitivity, String startTime, String subject, String timezone,
                    String uid, String responseRequested, String appointmentReplyTime, String responseType,
                    String disallowNewTimeProposal, String onlineMeetingConfLink, String onlineMeetingExternalLink,
                    LocationElement newLocation, EventExtraInfo extraInfo, String removedAttendees) {
                CalendarProperties properties = createInstance(supportV16, allDayEvent, attendees, body, busyStatus,
                        categories, dtStamp, endTime, exceptions, location, meetingStatus, organizerEmail,
                        organizerName, recurrence, reminder, sensitivity, startTime, subject, timezone, uid,
                        responseRequested, appointmentReplyTime, responseType, disallowNewTimeProposal,
                        onlineMeetingConfLink, onlineMeetingExternalLink, newLocation, extraInfo);
                // Removed attendees are kept only when extra info exists, which takes the caller's
                // extra info, a uid or a recurrence. Otherwise the string is kept nowhere.
                if (properties.mEventExtraInfo != null && removedAttendees != null) {
                    properties.mEventExtraInfo.setRemovedAttendees(removedAttendees);
                }
                return properties;
            }

            @Override
            public String toString() {
                return "Calendar(" + mUID + ", " + mSubject + ", " + mStartTime + " - " + mEndTime + ")";
            }
        }

        /**
         * Holds the contact entity itself rather than per-field elements, plus picture bytes, an
         * etag, raw JSON strings and optional extra data.
         */
        public static final class ContactsProperties {
            public ContactEntity mEntity;
            public PictureElement mPicture;
            public String mPhotoUrl;
            public List<GoogleContactGroup> mContactGroups;
            public String mEtag;
            public ContactExtraData mExtraData;
            public WebPageElement mWebPage;
            public String mFileAs;
            public String mSourceJson;
            public String mContactDataJson;

            private ContactsProperties() {
            }

            public static ContactsProperties createInstance(ContactEntity entity, byte[] picture, String etag,
                    ContactExtraData extraData) {
                ContactsProperties properties = new ContactsProperties();
                properties.mEntity = entity;
                // Picture bytes are wrapped in a PictureElement only when present, and the array
                // is passed as is.
                properties.mPicture = picture == null ? null : new PictureElement(picture);
                properties.mEtag = etag;
                properties.mExtraData = extraData;
                return properties;
            }

            public static ContactsProperties createInstance(byte[] picture, String fileAs, WebPageElement webPage,
                    List<GoogleContactGroup> contactGroups, String photoUrl, String sourceJson,
                    String contactDataJson, String etag, ContactEntity entity) {
                // Builds on the first factory with null extra data, then sets the fields only it
                // fills. Note that in this overload the entity comes last in the parameter list.
                ContactsProperties properties = createInstance(entity, picture, etag, null);
                properties.mFileAs = fileAs;
                properties.mWebPage = webPage;
                properties.mContactGroups = contactGroups;
                properties.mPhotoUrl = photoUrl;
                properties.mSourceJson = sourceJson;
                properties.mContactDataJson = contactDataJson;
                return properties;
            }

            @Override
            public String toString() {
                return "Contacts(" + mEntity + ", etag=" + mEtag + ")";
            }
        }

        /**
         * All inputs except categories, recurrence and extra are strings wrapped through valueOf,
         * so a null string follows valueOf's handling.
         */
        public static final class TasksProperties {
            public CategoriesElement mCategories;
            public ValueElement mBodySize;
            public ValueElement mComplete;
            public ValueElement mDateCompleted;
            public ValueElement mDueDate;
            public ValueElement mImportance;
            public RecurrenceElement mRecurrence;
            public ValueElement mReminderSet;
            public ValueElement mReminderTime;
            public ValueElement mSensitivity;
            public ValueElement mStartDate;
            public ValueElement mOrdinalDate;
            public ValueElement mSubOrdinalDate;
            public ValueElement mSubject;
            public ValueElement mUtcDueDate;
            public ValueElement mUtcStartDate;
            public NxExtraTask mExtra;

            private TasksProperties() {
            }

            public static TasksProperties createInstance(CategoriesElement categories, String bodySize,
                    String complete, String dateCompleted, String dueDate, String importance,
                    RecurrenceElement recurrence, String reminderSet, String reminderTime, String sensitivity,
                    String startDate, String ordinalDate, String subOrdinalDate, String subject, String utcDueDate,
                    String utcStartDate, NxExtraTask extra) {
                TasksProperties properties = new TasksProperties();
                properties.mCategories = categories;
                properties.mBodySize = valueOf(bodySize);
                properties.mComplete = valueOf(complete);
                properties.mDateCompleted = valueOf(dateCompleted);
                properties.mDueDate = valueOf(dueDate);
                properties.mImportance = valueOf(importance);
                properties.mRecurrence = recurrence;
                properties.mReminderSet = valueOf(reminderSet);
                properties.mReminderTime = valueOf(reminderTime);
                // Task sensitivity is a plain ValueElement, unlike calendar, which maps it through
                // SensitivityElement.of.
                properties.mSensitivity = valueOf(sensitivity);
                properties.mStartDate = valueOf(startDate);
                properties.mOrdinalDate = valueOf(ordinalDate);
                properties.mSubOrdinalDate = valueOf(subOrdinalDate);
                properties.mSubject = valueOf(subject);
                properties.mUtcDueDate = valueOf(utcDueDate);
                properties.mUtcStartDate = valueOf(utcStartDate);
                properties.mExtra = extra;
                return properties;
            }

            @Override
            public String toString() {
                return "Tasks(" + mSubject + ", complete=" + mComplete + ", due=" + mDueDate + ")";
            }
        }

        /**
         * Subject, message class, modification date and preview are wrapped by valueOf; categories
         * and extra info are stored as given.
         */
        public static final class NotesProperties {
            public CategoriesElement mCategories;
            public ValueElement mMessageClass;
            public ValueElement mSubject;
            public ValueElement mLastModifiedDate;
            public ValueElement mPreview;
            public NoteExtraInfo mExtraInfo;

            private NotesProperties() {
            }

            public static NotesProperties createInstance(CategoriesElement categories, String messageClass,
                    String subject, String lastModifiedDate, String preview, NoteExtraInfo extraInfo) {
                NotesProperties properties = new NotesProperties();
                properties.mCategories = categories;
                properties.mMessageClass = valueOf(messageClass);
                properties.mSubject = valueOf(subject);
                properties.mLastModifiedDate = valueOf(lastModifiedDate);
                properties.mPreview = valueOf(preview);
                properties.mExtraInfo = extraInfo;
                return properties;
            }

            @Override
            public String toString() {
                // Shows only subject and last modified date; categories, preview and extra info
                // are left out.
                return "Notes(" + mSubject + ", " + mLastModifiedDate + ")";
            }
        }
    }
}
