/*
 * Reads and writes the OrganizationDepartment table. selectAll comes in two forms: the generic one
 * hands each row's eight columns to a caller's mapper, and the plain one uses it to build
 * OrganizationDepartment objects. Every write notifies the "OrganizationDepartment" key that
 * selectAll listens on, so observers re-run after inserts, expanded changes and deletes.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class OrganizationDepartmentQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads columns by position in the SELECT's order; rows with equal position come back in no set
   * order, since position is the only sort key.
   */
  public fun <T : Any> selectAll(mapper: (
    _id: Long,
    serverId: String,
    parentServerId: String?,
    name: String,
    description: String,
    position: Long,
    expanded: Long,
    members: String,
  ) -> T): Query<T> = Query(-1_207_316_771, arrayOf("OrganizationDepartment"), driver, "OrganizationDepartment.sq", "selectAll",
      "SELECT OrganizationDepartment._id, OrganizationDepartment.serverId, OrganizationDepartment.parentServerId, OrganizationDepartment.name, OrganizationDepartment.description, OrganizationDepartment.position, OrganizationDepartment.expanded, OrganizationDepartment.members FROM OrganizationDepartment ORDER BY position") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  public fun selectAll(): Query<OrganizationDepartment> = selectAll { _id, serverId, parentServerId, name, description, position, expanded, members ->
    OrganizationDepartment(
      _id,
      serverId,
      parentServerId,
      name,
      description,
      position,
      expanded,
      members
    )
  }

  /**
   * Adds a row without looking for an existing serverId; whether a duplicate is refused depends on
   * the table's constraints.
   */
  public fun insert(
    serverId: String,
    parentServerId: String?,
    name: String,
    description: String,
    position: Long,
    expanded: Long,
    members: String,
  ) {
    driver.execute(1_640_207_503, """INSERT INTO OrganizationDepartment (serverId, parentServerId, name, description, position, expanded, members) VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindString(0, serverId)
      bindString(1, parentServerId)
      bindString(2, name)
      bindString(3, description)
      bindLong(4, position)
      bindLong(5, expanded)
      bindString(6, members)
    }
    notifyQueries(1_640_207_503) { emit ->
      emit("OrganizationDepartment")
    }
  }

  /**
   * Changes every row with that serverId; an unknown serverId changes nothing but still notifies.
   */
  public fun updateExpanded(expanded: Long, serverId: String) {
    driver.execute(-894_115_372, """UPDATE OrganizationDepartment SET expanded = ? WHERE serverId = ?""", 2) {
      bindLong(0, expanded)
      bindString(1, serverId)
    }
    notifyQueries(-894_115_372) { emit ->
      emit("OrganizationDepartment")
    }
  }

  /**
   * Sets the same expanded value on every row with one statement and a single notification.
   */
  public fun updateAllExpanded(expanded: Long) {
    driver.execute(552_904_361, """UPDATE OrganizationDepartment SET expanded = ?""", 1) {
      bindLong(0, expanded)
    }
    notifyQueries(552_904_361) { emit ->
      emit("OrganizationDepartment")
    }
  }

  /**
   * Empties the table, after which selectAll yields an empty list.
   */
  public fun deleteAll() {
    driver.execute(-1_730_467_815, """DELETE FROM OrganizationDepartment""", 0)
    notifyQueries(-1_730_467_815) { emit ->
      emit("OrganizationDepartment")
    }
  }
}
