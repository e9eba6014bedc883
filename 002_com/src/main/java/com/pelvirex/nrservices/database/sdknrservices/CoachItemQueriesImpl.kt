/*
 * Implements reads and writes on the CoachItem table through a SqlDriver. There are three reads:
 * every row ordered by favouriteRefId descending, rows for one favouriteRefId, and rows for one
 * serviceIdRef. Each read returns a Query that keeps its listeners in one of three copy-on-write
 * lists. Each write runs its SQL and then calls notifyQueries with all three lists joined, so
 * listeners of any live CoachItem query learn that the table changed.
 */
package com.pelvirex.nrservices.database.sdknrservices

import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.CoachItemQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class CoachItemQueriesImpl(
  private val database: NRServicesDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), CoachItemQueries {
  /**
   * Listener registry for selectAll queries; insert and deleteAll read it, and it is copy-on-write
   * so notification can iterate while listeners are added or removed.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val selectByFavouriteRefId: MutableList<Query<*>> = copyOnWriteList()

  internal val selectByServiceId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position, so this depends on SELECT * returning the eight columns in table
   * order; columns 0 to 2 are forced non-null with !!, so a NULL there throws when the row is
   * mapped.
   */
  public override fun <T : Any> selectAll(mapper: (
    id: Long,
    favourite_ref_id: Long,
    service_id_ref: String,
    coach_class: String?,
    toilet_status: String?,
    toilet_type: String?,
    coach_loading: Long?,
    coach_id: String?
  ) -> T): Query<T> = Query(804795202, selectAll, driver, "CoachItem.sq", "selectAll",
      "SELECT * FROM CoachItem ORDER BY favouriteRefId DESC") { cursor ->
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
   * Convenience overload that passes the generic mapper a constructor, giving one CoachItem per
   * row in the same order.
   */
  public override fun selectAll(): Query<CoachItem> = selectAll { id, favourite_ref_id,
      service_id_ref, coach_class, toilet_status, toilet_type, coach_loading, coach_id ->
    CoachItem(
      id,
      favourite_ref_id,
      service_id_ref,
      coach_class,
      toilet_status,
      toilet_type,
      coach_loading,
      coach_id
    )
  }

  /**
   * A fresh Query subclass is built per call so it can hold the parameter; its execute binds
   * favouriteRefId again each time it runs.
   */
  public override fun <T : Any> selectByFavouriteRefId(favouriteRefId: Long, mapper: (
    id: Long,
    favourite_ref_id: Long,
    service_id_ref: String,
    coach_class: String?,
    toilet_status: String?,
    toilet_type: String?,
    coach_loading: Long?,
    coach_id: String?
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
   * Same as the generic overload, with each row mapped straight into a CoachItem.
   */
  public override fun selectByFavouriteRefId(favouriteRefId: Long): Query<CoachItem> =
      selectByFavouriteRefId(favouriteRefId) { id, favourite_ref_id, service_id_ref, coach_class,
      toilet_status, toilet_type, coach_loading, coach_id ->
    CoachItem(
      id,
      favourite_ref_id,
      service_id_ref,
      coach_class,
      toilet_status,
      toilet_type,
      coach_loading,
      coach_id
    )
  }

  public override fun <T : Any> selectByServiceId(serviceIdRef: String, mapper: (
    id: Long,
    favourite_ref_id: Long,
    service_id_ref: String,
    coach_class: String?,
    toilet_status: String?,
    toilet_type: String?,
    coach_loading: Long?,
    coach_id: String?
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

  /**
   * Same as the generic overload, with each row mapped straight into a CoachItem.
   */
  public override fun selectByServiceId(serviceIdRef: String): Query<CoachItem> =
      selectByServiceId(serviceIdRef) { id, favourite_ref_id, service_id_ref, coach_class,
      toilet_status, toilet_type, coach_loading, coach_id ->
    CoachItem(
      id,
      favourite_ref_id,
      service_id_ref,
      coach_class,
      toilet_status,
      toilet_type,
      coach_loading,
      coach_id
    )
  }

  /**
   * Uses INSERT OR REPLACE, so a row that clashes on a unique constraint is replaced rather than
   * making the insert fail.
   */
  public override fun insert(
    id: Long?,
    favouriteRefId: Long,
    serviceIdRef: String,
    coachClass: String?,
    toiletStatus: String?,
    toiletType: String?,
    coachLoading: Long?,
    coachId: String?
  ) {
    // The parameter count 8 must match the placeholders, and the same identifier is passed to
    // notifyQueries below.
    driver.execute(1315478428, """
        |INSERT OR REPLACE INTO CoachItem(id, favouriteRefId, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId)
        |VALUES (?,?, ?, ?, ?,?,?, ?)
        """.trimMargin(), 8) {
          // Bind indexes are 1-based and follow the column list, e.g. index 3 is serviceIdRef;
          // nullable values are bound as given, including null.
          bindLong(1, id)
          bindLong(2, favouriteRefId)
          bindString(3, serviceIdRef)
          bindString(4, coachClass)
          bindString(5, toiletStatus)
          bindString(6, toiletType)
          bindLong(7, coachLoading)
          bindString(8, coachId)
        }
    // All three lists are notified even when only some queries could see the new row.
    notifyQueries(1315478428) { database.coachItemQueries.selectAll +
        database.coachItemQueries.selectByFavouriteRefId + database.coachItemQueries.selectByServiceId
        }
  }

  /**
   * Removes every row with this favouriteRefId, and it notifies listeners even when no row
   * matched.
   */
  public override fun deleteAll(favouriteRefId: Long) {
    driver.execute(-2132905933, "DELETE FROM CoachItem WHERE favouriteRefId = ?", 1) {
          bindLong(1, favouriteRefId)
        }
    notifyQueries(-2132905933) { database.coachItemQueries.selectAll +
        database.coachItemQueries.selectByFavouriteRefId + database.coachItemQueries.selectByServiceId
        }
  }

  /**
   * Inner class so it can reach driver and register with the selectByFavouriteRefId listener list.
   */
  private inner class SelectByFavouriteRefIdQuery<out T : Any>(
    public val favouriteRefId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByFavouriteRefId, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(1134625307,
        "SELECT * FROM CoachItem WHERE favouriteRefId = ?", 1) {
          bindLong(1, favouriteRefId)
        }

    /**
     * Label made from the source file name and the query name.
     */
    public override fun toString(): String = "CoachItem.sq:selectByFavouriteRefId"
  }

  /**
   * Inner class so it can reach driver and register with the selectByServiceId listener list.
   */
  private inner class SelectByServiceIdQuery<out T : Any>(
    public val serviceIdRef: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByServiceId, mapper) {
    /**
     * The serviceIdRef stored in this query is bound each time it runs, so results track the
     * table's current contents.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(1868137658,
        "SELECT * FROM CoachItem WHERE serviceIdRef = ?", 1) {
          bindString(1, serviceIdRef)
        }

    public override fun toString(): String = "CoachItem.sq:selectByServiceId"
  }
}
