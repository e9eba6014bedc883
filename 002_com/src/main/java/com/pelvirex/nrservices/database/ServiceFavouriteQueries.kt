/*
 * Reads and writes rows of the ServiceFavourite table through an SQLDelight driver, mapping each
 * cursor row to a caller-supplied type or to ServiceFavourite. Read methods return Query objects
 * that run no SQL until executed, and each one listens for changes on the "ServiceFavourite" table
 * name. Every write runs its statement with driver.execute, then calls notifyQueries and emits
 * that same table name, so live queries re-run after inserts, updates and deletes. Where a filter
 * argument may be null, the SQL text is built at run time with IS or =, and null is passed as the
 * statement identifier because the text is not fixed.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * All query objects and writes share the single driver passed here; the inherited notifyQueries
 * routes change events to listeners on that driver.
 */
public class ServiceFavouriteQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come back in descending id order, so the highest id is first. Non-null columns are read
   * with !!, so a NULL stored in one of those columns throws when the row is mapped.
   */
  public fun <T : Any> selectAllFavourites(mapper: (
    id: Long,
    favouriteType: Long?,
    primaryCrs: String,
    primaryName: String,
    primaryLatitude: Double,
    primaryLongitude: Double,
    secondaryCrs: String?,
    secondaryName: String?,
    secondaryLatitude: Double?,
    secondaryLongitude: Double?,
    userServiceType: String,
  ) -> T): Query<T> = Query(634367637, arrayOf("ServiceFavourite"), driver, "ServiceFavourite.sq",
      "selectAllFavourites",
      "SELECT ServiceFavourite.id, ServiceFavourite.favouriteType, ServiceFavourite.primaryCrs, ServiceFavourite.primaryName, ServiceFavourite.primaryLatitude, ServiceFavourite.primaryLongitude, ServiceFavourite.secondaryCrs, ServiceFavourite.secondaryName, ServiceFavourite.secondaryLatitude, ServiceFavourite.secondaryLongitude, ServiceFavourite.userServiceType FROM ServiceFavourite ORDER BY id DESC") {
      // Cursor indices 0 to 10 follow the column order of the SELECT above; reordering the
      // selected columns means changing these indices too. Columns 1 and 6 to 9 may hold NULL and
      // are passed on without !!.
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getDouble(8),
      cursor.getDouble(9),
      cursor.getString(10)!!
    )
  }

  /**
   * Same query as the generic overload, with the mapper fixed to build a ServiceFavourite from all
   * eleven columns in order.
   */
  public fun selectAllFavourites(): Query<ServiceFavourite> = selectAllFavourites { id,
      favouriteType, primaryCrs, primaryName, primaryLatitude, primaryLongitude, secondaryCrs,
      secondaryName, secondaryLatitude, secondaryLongitude, userServiceType ->
    ServiceFavourite(
      id,
      favouriteType,
      primaryCrs,
      primaryName,
      primaryLatitude,
      primaryLongitude,
      secondaryCrs,
      secondaryName,
      secondaryLatitude,
      secondaryLongitude,
      userServiceType
    )
  }

  /**
   * Matches on primaryCrs, secondaryCrs and userServiceType only; favouriteType plays no part in
   * the filter. For example, primaryCrs "ABC", secondaryCrs null and userServiceType "t" produce
   * "secondaryCrs IS ?" bound to NULL, which matches rows whose secondaryCrs is NULL.
   */
  public fun <T : Any> selectFavouriteByDescriptor(
    primaryCrs: String,
    secondaryCrs: String?,
    userServiceType: String,
    mapper: (
      id: Long,
      favouriteType: Long?,
      primaryCrs: String,
      primaryName: String,
      primaryLatitude: Double,
      primaryLongitude: Double,
      secondaryCrs: String?,
      secondaryName: String?,
      secondaryLatitude: Double?,
      secondaryLongitude: Double?,
      userServiceType: String,
    ) -> T,
  ): Query<T> = SelectFavouriteByDescriptorQuery(primaryCrs, secondaryCrs, userServiceType) {
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getDouble(8),
      cursor.getDouble(9),
      cursor.getString(10)!!
    )
  }

  /**
   * Lambda parameters that clash with the method's own arguments carry a trailing underscore, so
   * the ServiceFavourite is filled from the row's values, not from the search arguments.
   */
  public fun selectFavouriteByDescriptor(
    primaryCrs: String,
    secondaryCrs: String?,
    userServiceType: String,
  ): Query<ServiceFavourite> = selectFavouriteByDescriptor(primaryCrs, secondaryCrs,
      userServiceType) { id, favouriteType, primaryCrs_, primaryName, primaryLatitude,
      primaryLongitude, secondaryCrs_, secondaryName, secondaryLatitude, secondaryLongitude,
      userServiceType_ ->
    ServiceFavourite(
      id,
      favouriteType,
      primaryCrs_,
      primaryName,
      primaryLatitude,
      primaryLongitude,
      secondaryCrs_,
      secondaryName,
      secondaryLatitude,
      secondaryLongitude,
      userServiceType_
    )
  }

  /**
   * Filters on the id column, and the result re-runs whenever any write to the table notifies
   * listeners, not only writes to this id.
   */
  public fun <T : Any> selectFavouriteById(id: Long, mapper: (
    id: Long,
    favouriteType: Long?,
    primaryCrs: String,
    primaryName: String,
    primaryLatitude: Double,
    primaryLongitude: Double,
    secondaryCrs: String?,
    secondaryName: String?,
    secondaryLatitude: Double?,
    secondaryLongitude: Double?,
    userServiceType: String,
  ) -> T): Query<T> = SelectFavouriteByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getDouble(8),
      cursor.getDouble(9),
      cursor.getString(10)!!
    )
  }

  public fun selectFavouriteById(id: Long): Query<ServiceFavourite> = selectFavouriteById(id) { id_,
      favouriteType, primaryCrs, primaryName, primaryLatitude, primaryLongitude, secondaryCrs,
      secondaryName, secondaryLatitude, secondaryLongitude, userServiceType ->
    ServiceFavourite(
      id_,
      favouriteType,
      primaryCrs,
      primaryName,
      primaryLatitude,
      primaryLongitude,
      secondaryCrs,
      secondaryName,
      secondaryLatitude,
      secondaryLongitude,
      userServiceType
    )
  }

  /**
   * A null favouriteType becomes "favouriteType IS ?", so it selects rows whose favouriteType is
   * NULL rather than returning nothing.
   */
  public fun <T : Any> selectFavouriteByType(favouriteType: Long?, mapper: (
    id: Long,
    favouriteType: Long?,
    primaryCrs: String,
    primaryName: String,
    primaryLatitude: Double,
    primaryLongitude: Double,
    secondaryCrs: String?,
    secondaryName: String?,
    secondaryLatitude: Double?,
    secondaryLongitude: Double?,
    userServiceType: String,
  ) -> T): Query<T> = SelectFavouriteByTypeQuery(favouriteType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getDouble(8),
      cursor.getDouble(9),
      cursor.getString(10)!!
    )
  }

  public fun selectFavouriteByType(favouriteType: Long?): Query<ServiceFavourite> =
      selectFavouriteByType(favouriteType) { id, favouriteType_, primaryCrs, primaryName,
      primaryLatitude, primaryLongitude, secondaryCrs, secondaryName, secondaryLatitude,
      secondaryLongitude, userServiceType ->
    ServiceFavourite(
      id,
      favouriteType_,
      primaryCrs,
      primaryName,
      primaryLatitude,
      primaryLongitude,
      secondaryCrs,
      secondaryName,
      secondaryLatitude,
      secondaryLongitude,
      userServiceType
    )
  }

  /**
   * Uses SQLite INSERT OR REPLACE, so a row that breaks a uniqueness constraint is deleted and the
   * new row takes its place. The 11 passed to execute is the number of bound parameters and must
   * match the placeholders.
   */
  public fun insertFavourite(
    id: Long?,
    favouriteType: Long?,
    primaryCrs: String,
    primaryName: String,
    primaryLatitude: Double,
    primaryLongitude: Double,
    secondaryCrs: String?,
    secondaryName: String?,
    secondaryLatitude: Double?,
    secondaryLongitude: Double?,
    userServiceType: String,
  ): QueryResult<Long> {
    val result = driver.execute(46601654, """
        |INSERT OR REPLACE INTO ServiceFavourite(id, favouriteType, primaryCrs, primaryName, primaryLatitude, primaryLongitude, secondaryCrs, secondaryName, secondaryLatitude, secondaryLongitude, userServiceType)
        |VALUES (?,?, ?, ?, ?,? ,? ,?, ?, ? ,?)
        """.trimMargin(), 11) {
          // Bind indices are zero-based and follow the order of the column list in the INSERT.
          bindLong(0, id)
          bindLong(1, favouriteType)
          bindString(2, primaryCrs)
          bindString(3, primaryName)
          bindDouble(4, primaryLatitude)
          bindDouble(5, primaryLongitude)
          bindString(6, secondaryCrs)
          bindString(7, secondaryName)
          bindDouble(8, secondaryLatitude)
          bindDouble(9, secondaryLongitude)
          bindString(10, userServiceType)
        }
    // Notification comes after the statement has run, so listeners re-query and see the new row;
    // the same identifier as the statement is used.
    notifyQueries(46601654) { emit ->
      emit("ServiceFavourite")
    }
    return result
  }

  public fun deleteAllFavourites(): QueryResult<Long> {
    // Removes every row; listeners are notified even when the table was already empty.
    val result = driver.execute(-731434426, """DELETE FROM ServiceFavourite""", 0)
    notifyQueries(-731434426) { emit ->
      emit("ServiceFavourite")
    }
    return result
  }

  /**
   * Deletes by the same descriptor as selectFavouriteByDescriptor plus favouriteType. The SQL text
   * changes with the two nullable arguments, so no fixed statement identifier is used. For
   * example, secondaryCrs null and favouriteType 2 yield "secondaryCrs IS ? ... favouriteType =
   * ?".
   */
  public fun deleteFavorite(
    primaryCrs: String,
    secondaryCrs: String?,
    userServiceType: String,
    favouriteType: Long?,
  ): QueryResult<Long> {
    // Nullable columns are compared with IS when the argument is null, since "= NULL" never matches.
    val result = driver.execute(null, """
        |DELETE FROM ServiceFavourite WHERE primaryCrs = ? AND secondaryCrs ${ if (secondaryCrs == null) "IS" else "=" } ? AND userServiceType = ? AND favouriteType ${ if (favouriteType == null) "IS" else "=" } ?
        """.trimMargin(), 4) {
          // Positions follow the WHERE clause: primaryCrs, secondaryCrs, userServiceType, then
          // favouriteType.
          bindString(0, primaryCrs)
          bindString(1, secondaryCrs)
          bindString(2, userServiceType)
          bindLong(3, favouriteType)
        }
    // A fixed identifier is used here for notification even though the statement itself ran with a
    // null identifier; only the emitted table name decides which listeners fire.
    notifyQueries(-49565727) { emit ->
      emit("ServiceFavourite")
    }
    return result
  }

  /**
   * Overwrites every column except id for the row with the given id. id comes last because its
   * placeholder is last in the SQL; if no row has that id, nothing changes.
   */
  public fun updateFavourite(
    primaryCrs: String,
    primaryName: String,
    primaryLatitude: Double,
    primaryLongitude: Double,
    secondaryCrs: String?,
    secondaryName: String?,
    secondaryLatitude: Double?,
    secondaryLongitude: Double?,
    userServiceType: String,
    favouriteType: Long?,
    id: Long,
  ): QueryResult<Long> {
    // The SET clause lists its placeholders in the same order as the method's parameters, apart
    // from id, which fills the WHERE placeholder.
    val result = driver.execute(-1110216282, """
        |UPDATE ServiceFavourite
        |SET primaryCrs = ?, primaryName = ?, primaryLatitude = ?, primaryLongitude = ?, secondaryCrs = ?, secondaryName = ?, secondaryLatitude = ?, secondaryLongitude = ?, userServiceType = ?, favouriteType = ?
        |WHERE id = ?
        """.trimMargin(), 11) {
          bindString(0, primaryCrs)
          bindString(1, primaryName)
          bindDouble(2, primaryLatitude)
          bindDouble(3, primaryLongitude)
          bindString(4, secondaryCrs)
          bindString(5, secondaryName)
          bindDouble(6, secondaryLatitude)
          bindDouble(7, secondaryLongitude)
          bindString(8, userServiceType)
          bindLong(9, favouriteType)
          // Index 10 is the WHERE placeholder; the ten before it fill the SET clause in order.
          bindLong(10, id)
        }
    notifyQueries(-1110216282) { emit ->
      emit("ServiceFavourite")
    }
    return result
  }

  /**
   * Holds the filter arguments so each execution, including re-runs triggered by listeners,
   * rebuilds the SQL from the same values. Being an inner class, it uses the enclosing class's
   * driver.
   */
  private inner class SelectFavouriteByDescriptorQuery<out T : Any>(
    public val primaryCrs: String,
    public val secondaryCrs: String?,
    public val userServiceType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the table name that every write in this class emits, which is how this query
     * learns it must re-run.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ServiceFavourite", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ServiceFavourite", listener = listener)
    }

    /**
     * The IS/= choice is made on each execute from the stored secondaryCrs, so the identifier is
     * null and the statement text can differ between instances.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT ServiceFavourite.id, ServiceFavourite.favouriteType, ServiceFavourite.primaryCrs, ServiceFavourite.primaryName, ServiceFavourite.primaryLatitude, ServiceFavourite.primaryLongitude, ServiceFavourite.secondaryCrs, ServiceFavourite.secondaryName, ServiceFavourite.secondaryLatitude, ServiceFavourite.secondaryLongitude, ServiceFavourite.userServiceType FROM ServiceFavourite WHERE primaryCrs = ? AND secondaryCrs ${ if (secondaryCrs == null) "IS" else "=" } ? AND userServiceType = ?
    """.trimMargin(), mapper, 3) {
      bindString(0, primaryCrs)
      bindString(1, secondaryCrs)
      bindString(2, userServiceType)
    }

    override fun toString(): String = "ServiceFavourite.sq:selectFavouriteByDescriptor"
  }

  /**
   * The SQL text never changes, so a fixed identifier is used here and the statement can be cached
   * by the driver.
   */
  private inner class SelectFavouriteByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ServiceFavourite", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ServiceFavourite", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(543141189, """
    |SELECT ServiceFavourite.id, ServiceFavourite.favouriteType, ServiceFavourite.primaryCrs, ServiceFavourite.primaryName, ServiceFavourite.primaryLatitude, ServiceFavourite.primaryLongitude, ServiceFavourite.secondaryCrs, ServiceFavourite.secondaryName, ServiceFavourite.secondaryLatitude, ServiceFavourite.secondaryLongitude, ServiceFavourite.userServiceType FROM ServiceFavourite WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "ServiceFavourite.sq:selectFavouriteById"
  }

  /**
   * Holds a nullable favouriteType; when it is null the query must use IS so it can match NULL
   * columns.
   */
  private inner class SelectFavouriteByTypeQuery<out T : Any>(
    public val favouriteType: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ServiceFavourite", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ServiceFavourite", listener = listener)
    }

    /**
     * The statement is built again on every execute, since the IS/= choice depends on
     * favouriteType.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT ServiceFavourite.id, ServiceFavourite.favouriteType, ServiceFavourite.primaryCrs, ServiceFavourite.primaryName, ServiceFavourite.primaryLatitude, ServiceFavourite.primaryLongitude, ServiceFavourite.secondaryCrs, ServiceFavourite.secondaryName, ServiceFavourite.secondaryLatitude, ServiceFavourite.secondaryLongitude, ServiceFavourite.userServiceType FROM ServiceFavourite WHERE favouriteType ${ if (favouriteType == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, favouriteType)
    }

    override fun toString(): String = "ServiceFavourite.sq:selectFavouriteByType"
  }
}
