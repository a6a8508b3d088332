/*
 * Turns the three EWS task results of one sync round into an ActiveSync SyncElement. toEAS casts
 * each result to its concrete type and picks the email or calendar converter by class name. It
 * then stamps the mailbox's server id as the collection id and returns what the converter builds.
 * versionOf maps the requested protocol number onto a supported EASVersion.
 */
package com.brivirix.hd3.api.ews.converter;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.ews.converter.toeas.AbstractEasSyncData;
import com.brivirix.hd3.api.ews.converter.toeas.EwsToEasCalendarSyncData;
import com.brivirix.hd3.api.ews.converter.toeas.EwsToEasEmailSyncData;
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.api.ews.task.EWSTaskUpSyncFolderItems;
import com.brivirix.hd3.api.ews.task.model.DownSyncFolderItemsResult;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.EASVersion;

import java.io.IOException;

/**
 * Turns one EWS sync round of a folder into the ActiveSync Sync its adapter parses, with the
 * converter of the folder's class ("Email" or "Calendar").
 */
public class NxSyncDataConverter {
    /**
     * Kept newest first, because versionOf returns the first entry not above the request.
     */
    private static final EASVersion[] VERSIONS = {EASVersion.EAS_16_1, EASVersion.EAS_16_0, EASVersion.EAS_14_1,
            EASVersion.EAS_14_0, EASVersion.EAS_12_1, EASVersion.EAS_12_0, EASVersion.EAS_2_5};

    private final Context mContext;
    private final MailboxEntity mMailbox;
    private final DomainFactory mDomainFactory;

    public NxSyncDataConverter(Context context, MailboxEntity mailbox, DomainFactory factory) {
        mContext = context;
        mMailbox = mailbox;
        mDomainFactory = factory;
    }

    public SyncElement toEAS(String klass, EWSTaskResult upSyncResult, EWSTaskResult downSyncResult,
                             EWSTaskResult availabilityResult, double easVersion) throws IOException {
        // Each cast expects its own task's result type; a null result passes the cast and is left
        // to the converter.
        EWSTaskUpSyncFolderItems.UpSyncFolderItemResult up = (EWSTaskUpSyncFolderItems.UpSyncFolderItemResult) upSyncResult;
        DownSyncFolderItemsResult down = (DownSyncFolderItemsResult) downSyncResult;
        EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult availability =
                (EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult) availabilityResult;
        AbstractEasSyncData data;
        // Class names compare without case, so "email" and "CALENDAR" also match; only the
        // calendar converter gets the mailbox.
        if ("Email".equalsIgnoreCase(klass)) {
            data = new EwsToEasEmailSyncData(up, down, availability, versionOf(easVersion));
        } else if ("Calendar".equalsIgnoreCase(klass)) {
            data = new EwsToEasCalendarSyncData(mMailbox, up, down, availability, versionOf(easVersion));
        } else {
            // Any other class, null included, fails with IOException, and no Sync is built.
            throw new IOException("no EWS converter for " + klass);
        }
        // Must come before build, because the collection element built there reads this id.
        data.setCollectionId(mMailbox.getServerId());
        return data.build();
    }

    /** The newest ActiveSync version that is not above the given one. */
    static EASVersion versionOf(double version) {
        for (EASVersion v : VERSIONS) {
            // With VERSIONS newest first, the first entry whose doubleValue() does not exceed the
            // request is the newest one allowed; a request below every entry, e.g. 0, falls
            // through to EAS_2_5.
            if (v.doubleValue() <= version) {
                return v;
            }
        }
        return EASVersion.EAS_2_5;
    }
}
