package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class InstancesSearchQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun replaceInstances(eventId: Long?, begin: Long?, end: Long?, startDay: Long?, endDay: Long?, startMinute: Long?, endMinute: Long?) {
    driver.execute(-273_538_178, """
        |INSERT OR REPLACE INTO InstancesSearch (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
      bindLong(0, eventId)
      bindLong(1, begin)
      bindLong(2, end)
      bindLong(3, startDay)
      bindLong(4, endDay)
      bindLong(5, startMinute)
      bindLong(6, endMinute)
    }
    notifyQueries(-273_538_178) { emit ->
      emit("InstancesSearch")
    }
  }

  public fun insertIntoInstances(eventId: Long?, begin: Long?, end: Long?, startDay: Long?, endDay: Long?, startMinute: Long?, endMinute: Long?) {
    driver.execute(1_315_465_201, """
        |INSERT INTO InstancesSearch (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
      bindLong(0, eventId)
      bindLong(1, begin)
      bindLong(2, end)
      bindLong(3, startDay)
      bindLong(4, endDay)
      bindLong(5, startMinute)
      bindLong(6, endMinute)
    }
    notifyQueries(1_315_465_201) { emit ->
      emit("InstancesSearch")
    }
  }

  public fun deleteByEventId(eventId: Long?) {
    driver.execute(null, """DELETE FROM InstancesSearch WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
      bindLong(0, eventId)
    }
    notifyQueries(356_215_743) { emit ->
      emit("InstancesSearch")
    }
  }
}
