/*
 * Reads and writes rows of the ServiceItem table through a SqlDriver, using two reads that return
 * observable Query objects and two writes that change rows and then notify listeners. Each read
 * has a generic form and a default form. The generic form passes the twenty columns of a cursor
 * row, by position, to a mapper the caller supplies. The default form builds a ServiceItem from
 * those columns. Reads register listeners under the table name "ServiceItem", and writes emit that
 * same name through notifyQueries, so any Query being listened to is re-run after an insert or a
 * delete.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Keeps no state of its own beyond the driver handed to TransacterImpl, and every method runs its
 * statement directly through that driver.
 */
public class ServiceItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor positions 0 to 19 follow the order of the SELECT list. A column read with !! is one the
   * mapper types as non-null, so a NULL there throws while the row is being mapped, not when the
   * Query is built. Rows come back with the highest favouriteRefId first, and the query sets no
   * order among rows that share a favouriteRefId.
   */
  public fun <T : Any> selectAll(mapper: (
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
    serviceId: String,
  ) -> T): Query<T> = Query(1463727239, arrayOf("ServiceItem"), driver, "ServiceItem.sq",
      "selectAll",
      """
      |SELECT ServiceItem.id, ServiceItem.favouriteRefId, ServiceItem.status, ServiceItem.serviceType, ServiceItem.transportMode, ServiceItem.serviceTime, ServiceItem.estimatedTime, ServiceItem.destination1, ServiceItem.crs1, ServiceItem.via1, ServiceItem.destination2, ServiceItem.crs2, ServiceItem.via2, ServiceItem.platform, ServiceItem.serviceDuration, ServiceItem.arrivalTime, ServiceItem.serviceOperator, ServiceItem.carriages, ServiceItem.averageLoading, ServiceItem.serviceId FROM ServiceItem ORDER BY favouriteRefId DESC
      """.trimMargin()) { cursor ->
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
   * The ServiceItem arguments are passed in the same order as the mapper parameters, so the
   * positional mapping above has to stay in step with the ServiceItem constructor.
   */
  public fun selectAll(): Query<ServiceItem> = selectAll { id, favouriteRefId, status,
      serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2,
      crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading,
      serviceId ->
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
   * The column mapping is the same as in selectAll. Only the row filter and the sort order differ,
   * and both live in SelectByFavouriteRefIdQuery, which binds the argument each time the query
   * runs.
   */
  public fun <T : Any> selectByFavouriteRefId(favouriteRefId: Long, mapper: (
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
    serviceId: String,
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
   * The second lambda parameter is named favouriteRefId_ because favouriteRefId is already the
   * method argument. The value passed on comes from the row, and under the WHERE filter it equals
   * the argument.
   */
  public fun selectByFavouriteRefId(favouriteRefId: Long): Query<ServiceItem> =
      selectByFavouriteRefId(favouriteRefId) { id, favouriteRefId_, status, serviceType,
      transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2,
      platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId
      ->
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
   * Because the statement is INSERT OR REPLACE, a row that clashes with an existing one on a
   * unique or primary key replaces it instead of raising an error.
   */
  public fun insert(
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
    serviceId: String,
  ): QueryResult<Long> {
    // The 20 passed after the SQL is the parameter count, and the bind indices 0 to 19 below
    // follow the INSERT column list in order.
    val result = driver.execute(-947246985, """
        |INSERT OR REPLACE INTO ServiceItem(id, favouriteRefId, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId)
        |VALUES (?,?, ?, ?, ?,?,?, ?, ? ,?, ?,?,?,?, ?,?, ?, ?, ?, ?)
        """.trimMargin(), 20) {
          // The bind calls accept nullable values, so a null argument such as id or via1 is bound
          // as SQL NULL.
          bindLong(0, id)
          bindLong(1, favouriteRefId)
          bindString(2, status)
          bindString(3, serviceType)
          bindString(4, transportMode)
          bindLong(5, serviceTime)
          bindLong(6, estimatedTime)
          bindString(7, destination1)
          bindString(8, crs1)
          bindString(9, via1)
          bindString(10, destination2)
          bindString(11, crs2)
          bindString(12, via2)
          bindString(13, platform)
          bindLong(14, serviceDuration)
          bindLong(15, arrivalTime)
          bindString(16, serviceOperator)
          bindLong(17, carriages)
          bindLong(18, averageLoading)
          bindString(19, serviceId)
        }
    // The notification runs only after execute has returned, so listeners re-query data that
    // already holds the new row. The emitted name must match the one the reads register under, or
    // they will not refresh.
    notifyQueries(-947246985) { emit ->
      emit("ServiceItem")
    }
    return result
  }

  /**
   * Deletes every row for one favouriteRefId. Listeners are notified even when no row matched.
   */
  public fun deleteByFavouriteRefId(favouriteRefId: Long): QueryResult<Long> {
    val result = driver.execute(-1285452891, """DELETE FROM ServiceItem WHERE favouriteRefId = ?""",
        1) {
          bindLong(0, favouriteRefId)
        }
    notifyQueries(-1285452891) { emit ->
      emit("ServiceItem")
    }
    return result
  }

  /**
   * Needs its own Query subclass because favouriteRefId has to be bound on every execution. Its
   * listeners are registered on the whole ServiceItem table, so it re-runs after any write to that
   * table, not only after writes touching its favouriteRefId.
   */
  private inner class SelectByFavouriteRefIdQuery<out T : Any>(
    public val favouriteRefId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ServiceItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ServiceItem", listener = listener)
    }

    /**
     * Rows are sorted by serviceTime ascending. Since serviceTime is nullable and SQLite puts
     * NULLs before other values in ascending order, services with no time come first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1098610934, """
        |SELECT ServiceItem.id, ServiceItem.favouriteRefId, ServiceItem.status, ServiceItem.serviceType, ServiceItem.transportMode, ServiceItem.serviceTime, ServiceItem.estimatedTime, ServiceItem.destination1, ServiceItem.crs1, ServiceItem.via1, ServiceItem.destination2, ServiceItem.crs2, ServiceItem.via2, ServiceItem.platform, ServiceItem.serviceDuration, ServiceItem.arrivalTime, ServiceItem.serviceOperator, ServiceItem.carriages, ServiceItem.averageLoading, ServiceItem.serviceId FROM ServiceItem WHERE favouriteRefId = ? ORDER BY serviceTime ASC
        """.trimMargin(), mapper, 1) {
      bindLong(0, favouriteRefId)
    }

    override fun toString(): String = "ServiceItem.sq:selectByFavouriteRefId"
  }
}
