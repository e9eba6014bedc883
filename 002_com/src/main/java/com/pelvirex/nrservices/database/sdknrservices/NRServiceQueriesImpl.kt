/*
 * Runs the SQL for the NRService table through one shared SqlDriver. The two reads return live
 * Query objects, and the two writes change rows. Each read registers in one of two listener lists.
 * Each write runs its statement and then notifies both lists, so every open query runs again
 * against the changed table.
 */
package com.pelvirex.nrservices.database.sdknrservices

import com.pelvirex.nrservices.database.NRService
import com.pelvirex.nrservices.database.NRServiceQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class NRServiceQueriesImpl(
  private val database: NRServicesDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), NRServiceQueries {
  /**
   * Holds the listeners of selectAll queries. The copy-on-write list lets a write iterate it while
   * queries are added or removed on other threads.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads columns by position, which relies on SELECT * returning them in table order: id,
   * serviceType, origin, destination, messages. The !! holds because all five columns are NOT
   * NULL. DESC puts a row with id 7 before one with id 3.
   */
  override fun <T : Any> selectAll(mapper: (
    id: Long,
    serviceType: String,
    origin: String,
    destination: String,
    messages: String
  ) -> T): Query<T> = Query(-494689250, selectAll, driver, "NRService.sq", "selectAll",
      "SELECT * FROM NRService ORDER BY id DESC") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  override fun selectAll(): Query<NRService> = selectAll { id, serviceType, origin, destination,
      messages ->
    NRService(
      id,
      serviceType,
      origin,
      destination,
      messages
    )
  }

  /**
   * Unlike selectAll, this statement has a parameter, so it goes through SelectByIdQuery, which
   * binds the id again on every execution.
   */
  override fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    serviceType: String,
    origin: String,
    destination: String,
    messages: String
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * The row id is named id_ so it does not shadow the id argument of this function.
   */
  override fun selectById(id: Long): Query<NRService> = selectById(id) { id_, serviceType, origin,
      destination, messages ->
    NRService(
      id_,
      serviceType,
      origin,
      destination,
      messages
    )
  }

  override fun insert(
    id: Long?,
    serviceType: String,
    origin: String,
    destination: String,
    messages: String
  ) {
    // With a null id, SQLite assigns the next rowid, so a table whose largest id is 5 gets 6. With
    // an existing id, the old row is replaced, so repeating an insert updates instead of failing.
    driver.execute(2054305856, """
        |INSERT OR REPLACE INTO NRService(id,  serviceType, origin, destination, messages)
        |VALUES (?, ?,?, ?, ?)
        """.trimMargin(), 5) {
      bindLong(1, id)
      bindString(2, serviceType)
      bindString(3, origin)
      bindString(4, destination)
      bindString(5, messages)
    }
    // Notifies both lists because an insert or replacement can change any result. The lambda reads
    // the lists when notification happens, not when the call is made.
    notifyQueries(2054305856, {database.nRServiceQueries.selectAll + database.nRServiceQueries.selectById})
  }

  override fun deleteById(id: Long) {
    // Deleting an id that is not present changes no rows but still notifies the listeners below.
    driver.execute(970121764, """DELETE FROM NRService WHERE id = ?""", 1) {
      bindLong(1, id)
    }
    notifyQueries(970121764, {database.nRServiceQueries.selectAll + database.nRServiceQueries.selectById})
  }

  /**
   * Is an inner class so it can reach driver and the selectById list. Passing that list to Query
   * is what lets insert and deleteById notifications reach each instance.
   */
  private inner class SelectByIdQuery<out T : Any>(
    val id: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1844543733,
        "SELECT * FROM NRService WHERE id = ?", 1) {
      bindLong(1, id)
    }

    override fun toString(): String = "NRService.sq:selectById"
  }
}
