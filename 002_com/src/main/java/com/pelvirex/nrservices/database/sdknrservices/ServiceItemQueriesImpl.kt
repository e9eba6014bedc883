/*
 * Reads and writes rows of the ServiceItem table through a SqlDriver. There are two reads: every
 * row ordered by favouriteRefId descending, and the rows for one favouriteRefId ordered by
 * serviceTime ascending. Each read maps a cursor row by column position, either into a caller's
 * mapper or into a ServiceItem. Every Query built here is tied to one of two listener lists on
 * this class. insert and deleteByFavouriteRefId run their statement, then call notifyQueries with
 * both lists (reached through database.serviceItemQueries) so that live queries re-run.
 */
package com.pelvirex.nrservices.database.sdknrservices

import com.pelvirex.nrservices.database.ServiceItem
import com.pelvirex.nrservices.database.ServiceItemQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

private class ServiceItemQueriesImpl(
      private val database: NRServicesDbImpl,
      private val driver: SqlDriver
) : TransacterImpl(driver), ServiceItemQueries {
  /**
   * Listener list passed to every selectAll Query. notifyQueries walks it after writes, and the
   * copy-on-write list lets that walk run while queries are added or removed.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list shared by every SelectByFavouriteRefIdQuery, whatever favouriteRefId it holds,
   * so any write re-runs all of them.
   */
  internal val selectByFavouriteRefId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor indices 0 to 19 follow the table's column order as returned by SELECT *, so reordering
   * columns shifts every mapping. Non-null columns use !!, so a NULL stored in one of them throws
   * NullPointerException while mapping. The leading number identifies this statement to the
   * driver.
   */
  override fun <T : Any> selectAll(mapper: (
    id: Long,
    favouriteRefId: Long,
    status: String,
    serviceType: String,
    transportMode: String,
    serviceTime: Long?,
    estimatedTime: Long?,
    destination1: String,
    crs1: String,
    via1: String?,
    destination2: String?,
    crs2: String?,
    via2: String?,
    platform: String?,
    serviceDuration: Long?,
    arrivalTime: Long?,
    serviceOperator: String?,
    carriages: Long?,
    averageLoading: Long?,
    serviceId: String
  ) -> T): Query<T> = Query(1_463_727_239, selectAll, driver, "ServiceItem.sq", "selectAll", """SELECT * FROM ServiceItem ORDER BY favouriteRefId DESC""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getString(19)!!
    )
  }

  /**
   * Supplies a mapper that builds ServiceItem positionally, so the lambda's argument order must
   * match the constructor's parameter order.
   */
  override fun selectAll(): Query<ServiceItem> = selectAll { id, favouriteRefId, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId ->
    ServiceItem(
      id,
      favouriteRefId,
      status,
      serviceType,
      transportMode,
      serviceTime,
      estimatedTime,
      destination1,
      crs1,
      via1,
      destination2,
      crs2,
      via2,
      platform,
      serviceDuration,
      arrivalTime,
      serviceOperator,
      carriages,
      averageLoading,
      serviceId
    )
  }

  /**
   * Uses the same positional mapping as selectAll, but builds the inner query class so the
   * favouriteRefId is bound again on each execution.
   */
  override fun <T : Any> selectByFavouriteRefId(favouriteRefId: Long, mapper: (
    id: Long,
    favouriteRefId: Long,
    status: String,
    serviceType: String,
    transportMode: String,
    serviceTime: Long?,
    estimatedTime: Long?,
    destination1: String,
    crs1: String,
    via1: String?,
    destination2: String?,
    crs2: String?,
    via2: String?,
    platform: String?,
    serviceDuration: Long?,
    arrivalTime: Long?,
    serviceOperator: String?,
    carriages: Long?,
    averageLoading: Long?,
    serviceId: String
  ) -> T): Query<T> = SelectByFavouriteRefIdQuery(favouriteRefId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getString(19)!!
    )
  }

  /**
   * favouriteRefId_ avoids shadowing the method parameter. It comes from the row, and the WHERE
   * clause makes it equal to the argument.
   */
  override fun selectByFavouriteRefId(favouriteRefId: Long): Query<ServiceItem> = selectByFavouriteRefId(favouriteRefId) { id, favouriteRefId_, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId ->
    ServiceItem(
      id,
      favouriteRefId_,
      status,
      serviceType,
      transportMode,
      serviceTime,
      estimatedTime,
      destination1,
      crs1,
      via1,
      destination2,
      crs2,
      via2,
      platform,
      serviceDuration,
      arrivalTime,
      serviceOperator,
      carriages,
      averageLoading,
      serviceId
    )
  }

  /**
   * INSERT OR REPLACE means a row that collides with an existing unique key replaces that row
   * instead of failing. A null id is bound as SQL NULL.
   */
  override fun insert(
    id: Long?,
    favouriteRefId: Long,
    status: String,
    serviceType: String,
    transportMode: String,
    serviceTime: Long?,
    estimatedTime: Long?,
    destination1: String,
    crs1: String,
    via1: String?,
    destination2: String?,
    crs2: String?,
    via2: String?,
    platform: String?,
    serviceDuration: Long?,
    arrivalTime: Long?,
    serviceOperator: String?,
    carriages: Long?,
    averageLoading: Long?,
    serviceId: String
  ) {
    // trimMargin removes the leading "|" of the second line, leaving one statement. The 20 is the
    // parameter count and must match both the placeholders and the binds below.
    driver.execute(-947_246_985, """INSERT OR REPLACE INTO ServiceItem(id, favouriteRefId, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId)
      |VALUES (?,?, ?, ?, ?,?,?, ?, ? ,?, ?,?,?,?, ?,?, ?, ?, ?, ?)""".trimMargin(), 20) {
          // Bind indices are 1-based and follow the order of the column list, not the parameter
          // names.
          bindLong(1, id)
          bindLong(2, favouriteRefId)
          bindString(3, status)
          bindString(4, serviceType)
          bindString(5, transportMode)
          bindLong(6, serviceTime)
          bindLong(7, estimatedTime)
          bindString(8, destination1)
          bindString(9, crs1)
          bindString(10, via1)
          bindString(11, destination2)
          bindString(12, crs2)
          bindString(13, via2)
          bindString(14, platform)
          bindLong(15, serviceDuration)
          bindLong(16, arrivalTime)
          bindString(17, serviceOperator)
          bindLong(18, carriages)
          bindLong(19, averageLoading)
          bindString(20, serviceId)
        }
    // Uses the same identifier as the statement. Both lists are notified because a new or replaced
    // row can change either result.
    notifyQueries(-947_246_985) { database.serviceItemQueries.selectByFavouriteRefId + database.serviceItemQueries.selectAll }
  }

  override fun deleteByFavouriteRefId(favouriteRefId: Long) {
    // When no row matches, nothing is deleted, but notification below still runs.
    driver.execute(-1_285_452_891, """DELETE FROM ServiceItem WHERE favouriteRefId = ?""", 1) {
          bindLong(1, favouriteRefId)
        }
    notifyQueries(-1_285_452_891) { database.serviceItemQueries.selectByFavouriteRefId + database.serviceItemQueries.selectAll }
  }

  /**
   * Inner so it can reach driver and the shared listener list that it hands to Query.
   */
  private inner class SelectByFavouriteRefIdQuery<out T : Any>(
    val favouriteRefId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByFavouriteRefId, mapper) {
    /**
     * Runs every time results are fetched. In SQLite, rows with NULL serviceTime sort first in
     * ascending order.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_098_610_934, """SELECT * FROM ServiceItem WHERE favouriteRefId = ? ORDER BY serviceTime ASC""", 1) {
          bindLong(1, favouriteRefId)
        }

    /**
     * Names the query as source file plus label when the Query is printed.
     */
    override fun toString(): String = "ServiceItem.sq:selectByFavouriteRefId"
  }
}
