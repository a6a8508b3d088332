/*
 * Defines the one step that turns a sync round's EWS task results into an ActiveSync Sync element.
 * Implementations get null for each task that did not run, and may throw IOException while
 * building the element.
 */
package com.brivirix.hd3.api.ews.job;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;

import java.io.IOException;

/**
 * Turns the results of one EWS sync round (up, down and availability; null for those not run)
 * into the ActiveSync Sync the folder's adapter parses.
 */
public interface IDataConverter {
    SyncElement convertToEAS(EWSTaskResult upSyncResult, EWSTaskResult downSyncResult,
                             EWSTaskResult availabilityItemsResult) throws IOException;
}
