/*
 * Implements reads and writes of CoachItem rows over an SqlDriver using SQLDelight. Each select
 * has a mapper form that turns a cursor row into any type, and a plain form that builds CoachItem
 * through it. Select queries register themselves in the three listener lists held here. insert and
 * deleteAll run their statement first and then notify the select lists reached through
 * database.coachItemQueries, so observers of any select re-run after a write.
 */
package com.pelvirex.nrservices.database.nrservices

import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.CoachItemQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement
import com.squareup.sqldelight.internal.copyOnWriteList

internal class CoachItemQueriesImpl(
  private val database: NRServicesDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), CoachItemQueries {
  /**
   * Listener list for selectAll queries; copy-on-write, so registering or removing a listener
   * makes a new copy instead of changing a list being walked.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for SelectByFavouriteRefIdQuery instances.
   */
  internal val selectByFavouriteRefId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for SelectByServiceIdQuery instances.
   */
  internal val selectByServiceId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor positions 0 to 7 follow the table's column order from SELECT *, so reordering table
   * columns would shift these indexes. id, favouriteRefId and serviceIdRef are asserted non-null
   * with !!, while the rest pass nulls through. DESC puts a favouriteRefId of 7 before 3.
   */
  override fun <T : Any> selectAll(mapper: (
    id: Long,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?
  ) -> T): Query<T> = Query(804795202, selectAll, driver, "CoachItem.sq", "selectAll", """SELECT * FROM CoachItem ORDER BY favouriteRefId DESC""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getString(7)
    )
  }

  /**
   * Delegates to the mapper form with the CoachItem constructor, so the column mapping exists only
   * once.
   */
  override fun selectAll(): Query<CoachItem> = selectAll { id, favouriteRefId, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId ->
    CoachItem(
      id,
      favouriteRefId,
      serviceIdRef,
      coachClass,
      toiletStatus,
      toiletType,
      coachLoading,
      coachId
    )
  }

  /**
   * Returns a SelectByFavouriteRefIdQuery that binds the argument on each execution; the row
   * mapping matches selectAll.
   */
  override fun <T : Any> selectByFavouriteRefId(favouriteRefId: Long, mapper: (
    id: Long,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?
  ) -> T): Query<T> = SelectByFavouriteRefIdQuery(favouriteRefId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getString(7)
    )
  }

  /**
   * favouriteRefId_ keeps the lambda parameter from shadowing the method's favouriteRefId
   * argument.
   */
  override fun selectByFavouriteRefId(favouriteRefId: Long): Query<CoachItem> = selectByFavouriteRefId(favouriteRefId) { id, favouriteRefId_, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId ->
    CoachItem(
      id,
      favouriteRefId_,
      serviceIdRef,
      coachClass,
      toiletStatus,
      toiletType,
      coachLoading,
      coachId
    )
  }

  /**
   * Same as selectAll's mapping, but filtered by serviceIdRef through SelectByServiceIdQuery.
   */
  override fun <T : Any> selectByServiceId(serviceIdRef: String, mapper: (
    id: Long,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?
  ) -> T): Query<T> = SelectByServiceIdQuery(serviceIdRef) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getString(7)
    )
  }

  override fun selectByServiceId(serviceIdRef: String): Query<CoachItem> = selectByServiceId(serviceIdRef) { id, favouriteRefId, serviceIdRef_, coachClass, toiletStatus, toiletType, coachLoading, coachId ->
    CoachItem(
      id,
      favouriteRefId,
      serviceIdRef_,
      coachClass,
      toiletStatus,
      toiletType,
      coachLoading,
      coachId
    )
  }

  override fun insert(
    id: Long?,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?
  ) {
    // INSERT OR REPLACE replaces a row that hits a uniqueness conflict instead of failing.
    // trimMargin strips the indent and bar before VALUES. The 8 is the parameter count and must
    // match the placeholders.
    driver.execute(1315478428, """INSERT OR REPLACE INTO CoachItem(id, favouriteRefId, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId)
        |VALUES (?,?, ?, ?, ?,?,?, ?)""".trimMargin(), 8) {
      // Bind indexes are 1-based, unlike the 0-based cursor reads; a null id or nullable field
      // binds SQL NULL.
      bindLong(1, id)
      bindLong(2, favouriteRefId)
      bindString(3, serviceIdRef)
      bindString(4, coachClass)
      bindString(5, toiletStatus)
      bindString(6, toiletType)
      bindLong(7, coachLoading)
      bindString(8, coachId)
    }
    // Runs only after the write, so every registered select re-queries and sees the new row; it
    // passes the same identifier as execute.
    notifyQueries(1315478428, {database.coachItemQueries.selectAll + database.coachItemQueries.selectByFavouriteRefId + database.coachItemQueries.selectByServiceId})
  }

  /**
   * Removes only rows whose favouriteRefId matches; deleting with 4 leaves rows under 5 untouched.
   */
  override fun deleteAll(favouriteRefId: Long) {
    driver.execute(-2132905933, """DELETE FROM CoachItem WHERE favouriteRefId = ?""", 1) {
      bindLong(1, favouriteRefId)
    }
    // Notifies the same three lists as insert, since any select may have returned a removed row.
    notifyQueries(-2132905933, {database.coachItemQueries.selectAll + database.coachItemQueries.selectByFavouriteRefId + database.coachItemQueries.selectByServiceId})
  }

  /**
   * Inner, so it can reach driver and the selectByFavouriteRefId list it registers in.
   * favouriteRefId is fixed at construction and bound on every execute, so a re-run after
   * notification queries the same value.
   */
  private inner class SelectByFavouriteRefIdQuery<out T : Any>(
    val favouriteRefId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByFavouriteRefId, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1134625307, """SELECT * FROM CoachItem WHERE favouriteRefId = ?""", 1) {
      bindLong(1, favouriteRefId)
    }

    /**
     * Label made of the source file and query name.
     */
    override fun toString(): String = "CoachItem.sq:selectByFavouriteRefId"
  }

  /**
   * Same pattern as SelectByFavouriteRefIdQuery, but keyed by serviceIdRef and bound as a string.
   */
  private inner class SelectByServiceIdQuery<out T : Any>(
    val serviceIdRef: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByServiceId, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1868137658, """SELECT * FROM CoachItem WHERE serviceIdRef = ?""", 1) {
      bindString(1, serviceIdRef)
    }

    override fun toString(): String = "CoachItem.sq:selectByServiceId"
  }
}
