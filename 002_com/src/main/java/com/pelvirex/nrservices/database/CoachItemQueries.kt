/*
 * Reads and writes CoachItem rows through an SqlDriver. The three reads build Query objects that
 * turn each cursor row into either a caller-supplied value or a CoachItem, while the two writes
 * run their statements directly. Each write then calls notifyQueries for the CoachItem table, and
 * every query here is registered against that same table name, so any insert or delete tells all
 * live CoachItem queries to re-run. The class keeps no cache; the driver inherited from
 * TransacterImpl is the only shared state.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class CoachItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come back with the highest favouriteRefId first. Cursor columns 0 to 7 follow the SELECT
   * list order, so reordering that list means renumbering the getters. Columns 0 to 2 are
   * unwrapped with !!, so a NULL in any of them throws NullPointerException; the other five pass
   * null through to the mapper.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Long,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?,
  ) -> T): Query<T> = Query(804_795_202, arrayOf("CoachItem"), driver, "CoachItem.sq", "selectAll", "SELECT CoachItem.id, CoachItem.favouriteRefId, CoachItem.serviceIdRef, CoachItem.coachClass, CoachItem.toiletStatus, CoachItem.toiletType, CoachItem.coachLoading, CoachItem.coachId FROM CoachItem ORDER BY favouriteRefId DESC") { cursor ->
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

  public fun selectAll(): Query<CoachItem> = selectAll { id, favouriteRefId, serviceIdRef, coachClass, toiletStatus,
      toiletType, coachLoading, coachId ->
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
   * Maps rows the same way as selectAll, but filters through SelectByFavouriteRefIdQuery and has
   * no ORDER BY, so rows come in whatever order the database returns them.
   */
  public fun <T : Any> selectByFavouriteRefId(favouriteRefId: Long, mapper: (
    id: Long,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?,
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

  public fun selectByFavouriteRefId(favouriteRefId: Long): Query<CoachItem> = selectByFavouriteRefId(favouriteRefId) {
      // The trailing underscore keeps this lambda parameter from shadowing the method's
      // favouriteRefId argument.
      id, favouriteRefId_, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId ->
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
   * For example, selectByServiceId("A") binds "A" to the single placeholder and yields only rows
   * whose serviceIdRef equals "A".
   */
  public fun <T : Any> selectByServiceId(serviceIdRef: String, mapper: (
    id: Long,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?,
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

  public fun selectByServiceId(serviceIdRef: String): Query<CoachItem> = selectByServiceId(serviceIdRef) { id, favouriteRefId, serviceIdRef_, coachClass,
      toiletStatus, toiletType, coachLoading, coachId ->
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

  /**
   * INSERT OR REPLACE makes a row that conflicts with an existing key replace it instead of
   * failing. The eight placeholders are bound by zero-based index in column-list order.
   */
  public fun insert(
    id: Long?,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?,
  ): QueryResult<Long> {
    val result = driver.execute(1_315_478_428,
        """
        |INSERT OR REPLACE INTO CoachItem(id, favouriteRefId, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId)
        |VALUES (?,?, ?, ?, ?,?,?, ?)
        """.trimMargin(), 8) {
          bindLong(0, id)
          bindLong(1, favouriteRefId)
          bindString(2, serviceIdRef)
          bindString(3, coachClass)
          bindString(4, toiletStatus)
          bindString(5, toiletType)
          bindLong(6, coachLoading)
          bindString(7, coachId)
        }
    // Runs after the write so that listeners re-running their queries see the new row; without it,
    // observed CoachItem queries would stay stale.
    notifyQueries(1_315_478_428) { emit ->
      emit("CoachItem")
    }
    return result
  }

  /**
   * Removes only the rows whose favouriteRefId matches the argument. For example, with rows at
   * favouriteRefId 3 and 5, deleteAll(3) leaves the rows at 5 in place.
   */
  public fun deleteAll(favouriteRefId: Long): QueryResult<Long> {
    val result = driver.execute(-2_132_905_933,
        """
        |DELETE FROM CoachItem WHERE favouriteRefId = ?
        """.trimMargin(), 1) {
          bindLong(0, favouriteRefId)
        }
    notifyQueries(-2_132_905_933) { emit ->
      emit("CoachItem")
    }
    return result
  }

  /**
   * Declared inner so it can reach the enclosing driver. The favouriteRefId is kept in a field and
   * rebound on every execute, so re-runs triggered by listeners repeat the same filter.
   */
  private inner class SelectByFavouriteRefIdQuery<out T : Any>(
    public val favouriteRefId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the whole CoachItem table, so a write to any row re-notifies this query, not just
     * writes to rows matching favouriteRefId.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CoachItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CoachItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1_134_625_307,
        """SELECT CoachItem.id, CoachItem.favouriteRefId, CoachItem.serviceIdRef, CoachItem.coachClass, CoachItem.toiletStatus, CoachItem.toiletType, CoachItem.coachLoading, CoachItem.coachId FROM CoachItem WHERE favouriteRefId = ?""",
        mapper, 1) {
      bindLong(0, favouriteRefId)
    }

    override fun toString(): String = "CoachItem.sq:selectByFavouriteRefId"
  }

  /**
   * Mirrors SelectByFavouriteRefIdQuery but filters on the string serviceIdRef column, bound with
   * bindString.
   */
  private inner class SelectByServiceIdQuery<out T : Any>(
    public val serviceIdRef: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CoachItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CoachItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1_868_137_658,
        """SELECT CoachItem.id, CoachItem.favouriteRefId, CoachItem.serviceIdRef, CoachItem.coachClass, CoachItem.toiletStatus, CoachItem.toiletType, CoachItem.coachLoading, CoachItem.coachId FROM CoachItem WHERE serviceIdRef = ?""",
        mapper, 1) {
      bindString(0, serviceIdRef)
    }

    override fun toString(): String = "CoachItem.sq:selectByServiceId"
  }
}
