/*
 * Runs one EWS sync of a single mailbox folder and feeds the outcome to a BaseJobSyncAdapter as an
 * EAS-style SyncElement. makeupEWSCommand and handleResponse override EWSJob hooks: the first asks
 * a subclass for the concrete command, built from the adapter's current sync key, and the second
 * passes the task result to parseElement. parseElement casts that result according to the sync
 * mode fixed at construction, checks whether it carries any change, converts it with
 * NxSyncDataConverter, lets the adapter parse it and then calls the adapter's cleanup. run retries
 * once through recovery, which wipes the sync key, when the first run returns 3.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.exception.Exceptions;
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncKeyElement;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.converter.NxSyncDataConverter;
import com.brivirix.hd3.api.ews.exception.EWSResponseException;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.api.ews.task.EWSTaskUpSyncFolderItems;
import com.brivirix.hd3.api.ews.task.model.DownSyncFolderItemsResult;
import com.brivirix.hd3.api.ews.task.model.EWSIdParam;
import com.brivirix.hd3.api.ews.task.model.EWSStoredParam;
import com.brivirix.hd3.api.ews.utils.EWSDebugUtils;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.EWSClientException;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager;
import com.brivirix.hd3.domain.model.ews.EWSClassType;
import com.brivirix.hd3.domain.model.ews.EWSSync;
import com.brivirix.hd3.domain.model.ews.IEWSSyncState;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;

import so.rework.app.desktop.BuildConfig;

/**
 * Subclasses supply only makeupSyncCommand; conversion, parsing and the recovery retry are shared
 * here.
 */
public abstract class EWSJobSyncProxy extends EWSJob implements IDataConverter {

    private static final String TAG = "EWSJobSyncProxy";
    public static final int MAX_WINDOW_SIZE = 512;
    public static final int MAX_SYNC_SIZE_WHEN_EMPTY_CHANGE = 15;
    public static final int MAX_WINDOW_SIZE_VARIABLE = 15;

    private final BaseJobSyncAdapter mSyncAdapter;

    /**
     * Same object as mSyncAdapter, cast to IEWSSyncState in the constructor, so an adapter that
     * does not implement that interface fails there with a ClassCastException.
     */
    private final IEWSSyncState mEWSAdapter;
    private final String mKlass;
    private final MailboxEntity mMailbox;
    private final FocusedInboxSyncManager mFocusSyncManager;
    /**
     * Set only when the adapter parses a response, so a run whose empty-response parse is skipped
     * or throws keeps the previous value.
     */
    private boolean mMoreAvailable = false;
    protected final EWSSync.SyncMode mSyncMode;
    /**
     * Overwritten on every parseElement with the task exception's message, or null when the task
     * had no exception.
     */
    private String mErrorDetails = null;

    public static class Config {
        private final static int WINDOW_SIZE_CONSTANT = 10;
        private final static int DEFAULT_WINDOW_SIZE = 20;
        private final static int MAX_WINDOW_SIZE = 100;
        private final int increaseWindowSize;
        private int windowSize;
        private final boolean isLimited;
        private final int bodyType;

        /**
         * A windowSizeVariable of zero or less is stored as 1, so build never multiplies by a
         * non-positive factor unless the product overflows.
         */
        public Config(final int windowSize, final int windowSizeVariable, final int bodyType,
                      final boolean isLimited) {
            this.windowSize = windowSize;
            this.increaseWindowSize = (windowSizeVariable <= 0)? 1 : windowSizeVariable;
            this.bodyType = bodyType;
            this.isLimited = isLimited;
        }

        /**
         * Recomputes windowSize from increaseWindowSize and the class name, ignoring the
         * windowSize given to the constructor. Examples: increase 3 gives 30 for Calendar and
         * Email and 20 otherwise; increase 1 gives 30 for Calendar and 20 for Email; increase 10
         * or more gives 100 for any class.
         */
        public Config build(final String className) {

            windowSize = DEFAULT_WINDOW_SIZE;
            final int windowSizeC = increaseWindowSize * WINDOW_SIZE_CONSTANT;

            // The cap is checked first, so it applies to every class name, including ones that
            // would otherwise keep the default.
            if (windowSizeC >= MAX_WINDOW_SIZE) {
                windowSize = MAX_WINDOW_SIZE;
            } else if ("Calendar".equalsIgnoreCase(className)) {
                if (increaseWindowSize == 1) {
                    windowSize = 30;
                } else {
                    windowSize = windowSizeC;
                }
            } else if ("Email".equalsIgnoreCase(className) && increaseWindowSize > 1) {
                windowSize = windowSizeC;
            }

            // A limited config always ends with a window of 1, whatever the class or increase.
            if (isLimited) {
                windowSize = 1;
            }

            // Reached only when increaseWindowSize * 10 overflows; for example Integer.MAX_VALUE
            // gives -10, which is below the cap and, for Calendar or Email, would become the
            // window without this reset to 20.
            if (windowSize <= 0) {
                windowSize = DEFAULT_WINDOW_SIZE;
            }

            return this;
        }

        public int getWindowSize() {
            return windowSize;
        }

        public int getIncreaseWindowSize() {
            return increaseWindowSize;
        }
        public int getBodyType() { return bodyType; }
        public boolean isLimited() { return isLimited; }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Config[");
            sb.append("WSZ:").append(windowSize).append(",");
            sb.append("WSZINC:").append(increaseWindowSize).append(",");
            sb.append("BT:").append(bodyType).append(",");
            sb.append("LIMMITED:").append(isLimited);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Creates a sync proxy instance with the given mailbox and sync adaptor
     * @param syncAdapter The given sync adaptor. See {@link BaseJobSyncAdapter} for more info.
     * @param mailbox The sync mailbox. See {@link MailboxEntity} for more info.
     * @throws IOException if the mailbox or its server id is missing
     */
    public EWSJobSyncProxy(Context context
            , CommandNotifier notifier
            , final BaseJobSyncAdapter syncAdapter
            , final MailboxEntity mailbox
            , final FocusedInboxSyncManager focusSyncManager
            , final DomainFactory factory) throws IOException {
        super(context, notifier, factory);

        // The super call must come first in Java, so this check runs after EWSJob's constructor;
        // nothing of this object is assigned when the IOException is thrown.
        if (mailbox == null || mailbox.getServerId() == null) {
            throw new IOException();
        }

        mFocusSyncManager = focusSyncManager;
        mEWSAdapter = (IEWSSyncState) syncAdapter;
        mKlass = syncAdapter.getCollectionName();
        mMailbox = mailbox;
        // The mode is read once, so parseElement keeps casting results for this mode even if the
        // adapter's mode changes later.
        mSyncMode = mEWSAdapter.getSyncMode();
        mSyncAdapter = syncAdapter;

        LogTimber
                .tag(TAG)
                .i("Sync start. [%s, Id[%d], ServerId[%s], SyncKey[%s], Type[%d]]"
                        , syncAdapter.getCollectionName()
                        , mailbox.getId(), EWSDebugUtils.toShortString(mMailbox.getServerId())
                        , EWSDebugUtils.toShortString(mSyncAdapter.getSyncKey())
                        , mailbox.getType());
    }

    @Override
    public String getErrorDetails() {
        return mErrorDetails;
    }

    public boolean isMoreAvailable() {
        return mMoreAvailable;
    }

    /**
     * Delegates to the adapter; this class keeps no looping state of its own.
     */
    public boolean isLooping() {
        return mSyncAdapter.isLooping();
    }

    /**
     * Returns the task's error code unchanged; the rest of the work updates mErrorDetails,
     * mMoreAvailable and the adapter's state.
     */
    @Override
    int parseElement(EWSTaskResult taskElement) throws EWSResponseException, IOException {
        LogTimber.tag(TAG).v("parseElement()");

        final int error = taskElement.getErrorCode();
        final Exception ex = taskElement.getException();
        mErrorDetails = (ex == null)? null
                : ex.getMessage();

        // Only one of the three result variables below is set, matching mSyncMode; the other two
        // stay null and are passed to convertToEAS as null.
        boolean isEmptySync = true;
        EWSTaskUpSyncFolderItems.UpSyncFolderItemResult upTaskResult = null;
        DownSyncFolderItemsResult downTaskResult = null;
        EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult availabilityTaskResult = null;

        if (mSyncMode == EWSSync.SyncMode.UpSync) {
            upTaskResult = (EWSTaskUpSyncFolderItems.UpSyncFolderItemResult) taskElement;
            ArrayList<EWSIdParam> deleteFailedIds = upTaskResult.getDeleteFailed();
            ArrayList<EWSStoredParam> addSucceedParams = upTaskResult.getAddSuccess();
            ArrayList<String> addFailedIds = upTaskResult.getAddFailed();
            ArrayList<EWSStoredParam> updateSucceedParams = upTaskResult.getUpdateSuccess();
            ArrayList<EWSIdParam> updateFailedIds = upTaskResult.getUpdateFailed();

            // Because && binds tighter than ||, each list counts only when it is both non-null and
            // non-empty; one such list makes the sync non-empty.
            if (deleteFailedIds != null && !deleteFailedIds.isEmpty()
                    || addSucceedParams != null && !addSucceedParams.isEmpty()
                    || addFailedIds != null && !addFailedIds.isEmpty()
                    || updateSucceedParams != null && !updateSucceedParams.isEmpty()
                    || updateFailedIds != null && !updateFailedIds.isEmpty()) {
                isEmptySync = false;
            }
        } else if (mSyncMode == EWSSync.SyncMode.DownSync) {
            downTaskResult = (DownSyncFolderItemsResult) taskElement;
            ArrayList<Item> items = downTaskResult.getSyncSucceedItems();
            HashMap<String, ServiceError> failed = downTaskResult.getSyncFailedItems();
            ArrayList<String> deleted = downTaskResult.getDeleteItems();

            if (items != null && !items.isEmpty()
                    || deleted != null && !deleted.isEmpty()
                    || failed != null && !failed.isEmpty()) {
                isEmptySync = false;
            }

            LogTimber.tag(TAG).v("!!! DEBUG !!! DownSync !!!");

            // Appointments are printed only in debug builds and only when the result's class is
            // IPFAppointment.
            if (BuildConfig.DEBUG && items != null) {
                for (Item item : items) {
                    if (downTaskResult.getSyncClass() == EWSClassType.IPFAppointment) {
                        EWSDebugUtils.printAppointment((Appointment) item, "");
                    }
                }
            }
        } else if (mSyncMode == EWSSync.SyncMode.Availability) {
            availabilityTaskResult = (EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult) taskElement;
            ArrayList<Item> items = availabilityTaskResult.getSyncSucceedItems();
            HashMap<String, ServiceError> failed = availabilityTaskResult.getSyncFailedItems();
            ArrayList<String> deleted = availabilityTaskResult.getDeleteItems();

            if (items != null && !items.isEmpty()
                    || deleted != null && !deleted.isEmpty()
                    || failed != null && !failed.isEmpty()) {
                isEmptySync = false;
            }

            LogTimber.tag(TAG).v("!!! DEBUG !!! DownSync !!!");

            // Unlike the down-sync branch, this printing is not limited to debug builds, and each
            // item is cast to FreeBusyItem, so any other item type throws ClassCastException here.
            if (items != null) {
                for (Item item : items) {
                    final EWSTaskDownAvailabilityFolderItems.FreeBusyItem freeBusySucceedItem =
                            (EWSTaskDownAvailabilityFolderItems.FreeBusyItem) item;
                    EWSDebugUtils.printFreeBusy(freeBusySucceedItem, "");
                }
            }
        } else {
            // Any sync mode other than the three handled above ends the parse with the debug
            // failure.
            throw NPDebug.shouldNotBeHere();
        }

        LogTimber.tag(TAG).i("EWS %s Sync response is empty ? %b", mSyncMode, isEmptySync);

        // An empty response is still converted so that a sync key sent back for this mailbox's
        // collection reaches the adapter; without a key the adapter does not parse at all.
        if (isEmptySync) {
            // fake parse
            try {
                final SyncElement syncElement =
                        convertToEAS(upTaskResult, downTaskResult, availabilityTaskResult);
                final CollectionIdElement collectionId = CollectionIdElement.createInstance(mMailbox.getServerId());
                final SyncKeyElement syncKeyElement = SyncElement.getSyncKey(syncElement, collectionId);

                if (syncKeyElement != null) {
                    mMoreAvailable = mSyncAdapter.parse(mMailbox.getServerId(), syncElement);
                }
            } catch (Exception e) {
                LogTimber.tag(TAG).wtf(e, "err");
            }

            // The third argument is true here even when the error code is non-zero, unlike the
            // non-empty path below.
            mSyncAdapter.cleanup(false, false, true);

            return error;
        }

        final SyncElement changes =
                convertToEAS(upTaskResult, downTaskResult, availabilityTaskResult);

        // Senders collected by this parse are passed on for focused-inbox classification; an
        // IOException from either call is rethrown as EWSResponseException, and other exceptions
        // propagate without cleanup.
        try {
            mMoreAvailable = mSyncAdapter.parse(mMailbox.getServerId(), changes);
            mFocusSyncManager.inboxClassify(mSyncAdapter.getSenders());
        } catch (IOException e) {
            e.printStackTrace();
            throw new EWSResponseException("IOException : " + e.getMessage());
        }

        // The third flag is true only for error code 0, and the adapter is told whether more
        // changes remain.
        mSyncAdapter.cleanup(false, mMoreAvailable, (error == 0));

        return error;
    }

    @Override
    public int run(AccountEntity account, Properties prop) throws JobCommonException {
        int error = super.run(account, prop);

        // Only code 3 triggers recovery. For example, a first run returning 3 with the recovery
        // limit not reached returns whatever the second run returns, even another 3, since
        // recovery is not repeated within one call.
        if (error == 3) {
            // worst case, need recovery.

            if (mSyncAdapter.isMaximumRecoveryCount()) {
                return error;
            }

            error = recovery(account, prop);
        }

        return error;
    }

    /**
     * Wipes the sync key and reruns the whole job once; an IOException or JobCommonException from
     * either step becomes EAS_CLIENT_ERROR instead of propagating.
     */
    private int recovery(final AccountEntity account, Properties prop) {
        try {
            LogTimber
                    .tag(TAG)
                    .e("recovery =" + account.getDisplayName()
                            + ", count = " + mSyncAdapter.getRecoveryCount());
            mSyncAdapter.wipeAndInitSyncKey();
            return super.run(account, prop);
        } catch (IOException | JobCommonException e) {
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }
    }

    /**
     * The sync key is read from the adapter on each call rather than cached in a field, so the
     * rerun in recovery sends whatever key the adapter holds after wipeAndInitSyncKey.
     */
    @Override
    protected EWSCommandBase makeupEWSCommand(Properties prop) throws IllegalArgumentException, EWSClientException, IOException, Exceptions.StorageNotReadyException, Exceptions.StorageLowException {
        LogTimber.tag(TAG).v("makeupEWSCommand()");

        final String syncState = mSyncAdapter.getSyncKey();
        return makeupSyncCommand(prop, mSyncAdapter, syncState, mKlass, mMailbox);
    }

    /**
     * The response's task result is cast inside parseElement, so the command built for the current
     * sync mode must produce the matching result type.
     */
    @Override
    protected int handleResponse(EWSRequest request, EWSResponse response) throws EWSResponseException, Exceptions.StorageNotReadyException, Exceptions.StorageLowException, EWSClientException, IOException {
        LogTimber.tag(TAG).v("handleResponse()");

        final EWSTaskResult element = response.getResult();
        return parseElement(element);
    }

    /**
     * Implementations build the command for the given folder class and mailbox, starting from
     * syncState, which is the adapter's current sync key.
     */
    protected abstract EWSCommandBase<EWSRequest, EWSResponse> makeupSyncCommand(Properties prop
            , BaseJobSyncAdapter syncAdapter, String syncState, String klass, MailboxEntity mailbox) throws Exceptions.StorageNotReadyException, Exceptions.StorageLowException, EWSClientException, IOException;

    /**
     * A new converter is made per call; it receives the collection name, all three results (only
     * one non-null) and the EAS version the adapter reports as connected. The result may be null,
     * which is logged as "empty".
     */
    @Override
    public SyncElement convertToEAS(EWSTaskResult upSyncResult, EWSTaskResult downSyncResult, EWSTaskResult availabilityItemsResult) throws IOException {
        LogTimber.tag(TAG).v("convertToEAS()");

        final NxSyncDataConverter converter = new NxSyncDataConverter(mContext, mMailbox, mDomainFactory);

        final SyncElement syncData = converter.toEAS(mKlass, upSyncResult
                , downSyncResult, availabilityItemsResult
                , mEWSAdapter.getConnectedEASVersion());

        LogTimber.tag(TAG).v("! Sync Element !\n%s", (syncData == null)? "empty" : syncData);

        return syncData;
    }

    /**
     * Gives subclasses the mailbox that the constructor has already checked to have a server id.
     */
    protected MailboxEntity getMailbox() {
        return mMailbox;
    }
}
