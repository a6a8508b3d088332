/*
 * Holds stateless helpers around the generated calendar query objects. The instance helpers read
 * seven named long columns from a ContentValues and pass them in a fixed order to the replace or
 * insert statements. Those statements exist for both the main and the search instance tables.
 * After its insert, instancesInsert also reads the new row id from the same query object. The
 * event helpers delete rows by id, remove a duplicate row found for an event, and copy a local
 * event that allows partial updates.
 */
package com.brivirix.hd3.data.calendar

import android.content.ContentValues

import app.rendavan.desktop.schema.EventsQueries
import app.rendavan.desktop.schema.InstancesQueries
import app.rendavan.desktop.schema.InstancesSearchQueries

import com.brivirix.hd3.data.database.RendaVanDatabase

object CalendarDBHelper {

    /**
     * ContentValues.getAsLong returns null for a missing key, and that null is passed on as is.
     * The argument order must match the statement's parameters: event_id, begin, end, startDay,
     * endDay, startMinute, endMinute.
     */
    fun instancesReplace(instances: InstancesQueries, values: ContentValues) {
        instances.replaceInstances(
            values.getAsLong("event_id"),
            values.getAsLong("begin"),
            values.getAsLong("end"),
            values.getAsLong("startDay"),
            values.getAsLong("endDay"),
            values.getAsLong("startMinute"),
            values.getAsLong("endMinute")
        )
    }

    fun instancesSearchReplace(instances: InstancesSearchQueries, values: ContentValues) {
        instances.replaceInstances(
            values.getAsLong("event_id"),
            values.getAsLong("begin"),
            values.getAsLong("end"),
            values.getAsLong("startDay"),
            values.getAsLong("endDay"),
            values.getAsLong("startMinute"),
            values.getAsLong("endMinute")
        )
    }

    fun instancesSearchInsert(instances: InstancesSearchQueries, values: ContentValues) {
        instances.insertIntoInstances(
            values.getAsLong("event_id"),
            values.getAsLong("begin"),
            values.getAsLong("end"),
            values.getAsLong("startDay"),
            values.getAsLong("endDay"),
            values.getAsLong("startMinute"),
            values.getAsLong("endMinute")
        )
    }

    fun instancesInsert(instances: InstancesQueries, values: ContentValues): Long {
        instances.insertIntoInstances(
            values.getAsLong("event_id"),
            values.getAsLong("begin"),
            values.getAsLong("end"),
            values.getAsLong("startDay"),
            values.getAsLong("endDay"),
            values.getAsLong("startMinute"),
            values.getAsLong("endMinute")
        )

        // This is read right after the insert, so the id refers to the row just written.
        return instances.selectLastInsertedRowId().executeAsOne()
    }

    fun deleteSearchByEventId(instancesDB: InstancesSearchQueries, rowId: Long) {
        instancesDB.deleteByEventId(rowId)
    }

    fun deleteByEventId(instancesDB: InstancesQueries, rowId: Long) {
        instancesDB.deleteByEventId(rowId)
    }

    fun removeDuplicateEvent(database: RendaVanDatabase, id: Long) {
        val db = database.eventsQueries
        // If no duplicate is found for the id, nothing is deleted.
        val alreadyId = db.selectDuplicateEvent(id).executeAsOneOrNull() ?: return
        db.deleteEventById(alreadyId)
    }

    /**
     * No copy is made in three cases: a remote call, a missing event row, or a canPartiallyUpdate
     * value of 0.
     */
    fun duplicateEvent(database: RendaVanDatabase, id: Long, remote: Boolean = false) {
        if (remote) {
            return
        }
        val db = database.eventsQueries
        val hasCanPartiallyUpdateColumn =  db.selectCanPartiallyUpdate(id).executeAsOneOrNull()

        hasCanPartiallyUpdateColumn ?: return
        if (hasCanPartiallyUpdateColumn.canPartiallyUpdate == 0L) {
            return
        }
        db.insertDuplicateEvent(id)

        // The row id is read immediately after insertDuplicateEvent, so it belongs to the new
        // copy.
        val newId = db.selectLastInsertedRowId().executeAsOne()
        if (newId < 0) {
            return
        }
        getNewIdAfterInsert(db)

        copyEventRelatedTables(newId, id)
    }

    fun deleteEventById(eventsQueries: EventsQueries, eventId: Long) {
        eventsQueries.deleteEventById(eventId)
    }

    fun copyEventRelatedTables(newId: Long, oldId: Long) {
    }

    /**
     * Returns -1 when the last statement changed no rows, and otherwise the last inserted row id.
     * For example, 0 changes gives -1, while 1 change after inserting row 42 gives 42. The call
     * must come right after the insert, because changes only reflects the most recent statement.
     */
    fun getNewIdAfterInsert(eventsQueries: EventsQueries): Long {
        val changes = eventsQueries.selectChanges().executeAsOne()
        return if (changes == 0L) -1 else eventsQueries.selectLastInsertedRowId().executeAsOne()
    }
}
