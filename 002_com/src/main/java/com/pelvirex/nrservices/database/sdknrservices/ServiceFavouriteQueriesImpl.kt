/*
 * Reads and writes rows of the ServiceFavourite table through a SqlDriver and turns each result
 * row into a caller-chosen type or into ServiceFavourite. Every select method exists in two forms:
 * one takes a mapper that receives the eleven columns read by position, and one passes the
 * ServiceFavourite constructor to it. Each select returns a Query object bound to one of the four
 * listener lists below, so the Query registers there when it is observed. Every write runs its
 * statement and then calls notifyQueries on all four lists, so observers of any select re-run
 * against the changed table. Where an argument may be null, the SQL text switches between "IS" and
 * "=", and such statements are run without a cache identifier.
 */
package com.pelvirex.nrservices.database.sdknrservices

import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.database.ServiceFavouriteQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Extends TransacterImpl so notifyQueries and transactions use the same driver. The database
 * reference is how the write methods reach the listener lists through
 * database.serviceFavouriteQueries.
 */
internal class ServiceFavouriteQueriesImpl(
  private val database: NRServicesDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ServiceFavouriteQueries {
  /**
   * Holds the Query objects that currently have listeners for this select. It is a copy-on-write
   * list, so notification can walk it while queries add or remove themselves.
   */
  internal val selectAllFavourites: MutableList<Query<*>> = copyOnWriteList()

  internal val selectFavouriteByDescriptor: MutableList<Query<*>> = copyOnWriteList()

  internal val selectFavouriteById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectFavouriteByType: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper receives columns by index in the table's column order. The indexes read with !!
   * throw a NullPointerException if that column holds NULL in a row. Results come back highest id
   * first because of ORDER BY id DESC.
   */
  override fun <T : Any> selectAllFavourites(mapper: (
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
    userServiceType: String
  ) -> T): Query<T> = Query(634367637, selectAllFavourites, driver, "ServiceFavourite.sq",
      "selectAllFavourites", "SELECT * FROM ServiceFavourite ORDER BY id DESC") { cursor ->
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
   * Maps each row straight into ServiceFavourite with the columns in the same order.
   */
  override fun selectAllFavourites(): Query<ServiceFavourite> = selectAllFavourites { id,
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
   * Returns the private query class rather than a plain Query, because its SQL text changes with
   * whether secondaryCrs is null.
   */
  override fun <T : Any> selectFavouriteByDescriptor(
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
      userServiceType: String
    ) -> T
  ): Query<T> = SelectFavouriteByDescriptorQuery(primaryCrs, secondaryCrs, userServiceType) { cursor
      ->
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
   * The lambda parameters carry a trailing underscore so they do not shadow this method's own
   * primaryCrs, secondaryCrs and userServiceType arguments.
   */
  override fun selectFavouriteByDescriptor(
    primaryCrs: String,
    secondaryCrs: String?,
    userServiceType: String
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

  override fun <T : Any> selectFavouriteById(id: Long, mapper: (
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
    userServiceType: String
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

  /**
   * Here only id_ needs the underscore, since id is the only outer parameter it would shadow.
   */
  override fun selectFavouriteById(id: Long): Query<ServiceFavourite> = selectFavouriteById(id) {
      id_, favouriteType, primaryCrs, primaryName, primaryLatitude, primaryLongitude,
      secondaryCrs, secondaryName, secondaryLatitude, secondaryLongitude, userServiceType ->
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
   * A null favouriteType is a valid filter and selects the rows whose favouriteType column is
   * NULL.
   */
  override fun <T : Any> selectFavouriteByType(favouriteType: Long?, mapper: (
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
    userServiceType: String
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

  override fun selectFavouriteByType(favouriteType: Long?): Query<ServiceFavourite> =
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
   * Because of INSERT OR REPLACE, a row that conflicts with an existing one on a key replaces it
   * instead of making the statement fail.
   */
  override fun insertFavourite(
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
    userServiceType: String
  ) {
    driver.execute(46601654,
        """INSERT OR REPLACE INTO ServiceFavourite(id, favouriteType, primaryCrs, primaryName, primaryLatitude, primaryLongitude, secondaryCrs, secondaryName, secondaryLatitude, secondaryLongitude, userServiceType)
        |VALUES (?,?, ?, ?, ?,? ,? ,?, ?, ? ,?)
        """.trimMargin(), 11) {
          // Bind indexes start at 1 and follow the column list of the INSERT, so reordering either
          // side shifts every value into the wrong column.
          bindLong(1, id)
          bindLong(2, favouriteType)
          bindString(3, primaryCrs)
          bindString(4, primaryName)
          bindDouble(5, primaryLatitude)
          bindDouble(6, primaryLongitude)
          bindString(7, secondaryCrs)
          bindString(8, secondaryName)
          bindDouble(9, secondaryLatitude)
          bindDouble(10, secondaryLongitude)
          bindString(11, userServiceType)
        }
    // All four selects may read the changed row, so every listener list is notified, not just the
    // one for selectAllFavourites.
    notifyQueries(46601654) { database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor }
  }

  override fun deleteAllFavourites() {
    // Removes every row, and the statement takes zero bound arguments.
    driver.execute(-731434426, """DELETE FROM ServiceFavourite""", 0)
    notifyQueries(-731434426) { database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor }
  }

  /**
   * Because the WHERE text depends on two nullable arguments, up to four different statements can
   * run, so the identifier is null and no statement is cached. For example, secondaryCrs = null
   * and favouriteType = 2 gives "secondaryCrs IS ? AND ... favouriteType = ?".
   */
  override fun deleteFavorite(
    primaryCrs: String,
    secondaryCrs: String?,
    userServiceType: String,
    favouriteType: Long?
  ) {
    // "IS" is used for null arguments since "= NULL" never matches in SQL
    driver.execute(null,
        """DELETE FROM ServiceFavourite WHERE primaryCrs = ? AND secondaryCrs ${if (secondaryCrs
        == null) "IS" else "="} ? AND userServiceType = ? AND favouriteType ${if (favouriteType ==
        null) "IS" else "="} ?""", 4) {
          bindString(1, primaryCrs)
          // When secondaryCrs is null, a NULL is bound here, and with the "IS ?" text chosen above
          // it matches rows whose secondaryCrs is NULL.
          bindString(2, secondaryCrs)
          bindString(3, userServiceType)
          bindLong(4, favouriteType)
        }
    notifyQueries(-49565727) { database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor }
  }

  /**
   * Unlike insertFavourite, favouriteType comes tenth and id comes last, because id is bound to
   * the WHERE clause after the ten SET columns.
   */
  override fun updateFavourite(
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
    id: Long
  ) {
    // This SQL text never changes, so a fixed identifier lets the driver reuse the prepared
    // statement.
    driver.execute(-1110216282,
        """
        |UPDATE ServiceFavourite
        |SET primaryCrs = ?, primaryName = ?, primaryLatitude = ?, primaryLongitude = ?, secondaryCrs = ?, secondaryName = ?, secondaryLatitude = ?, secondaryLongitude = ?, userServiceType = ?, favouriteType = ?
        |WHERE id = ?
        """.trimMargin(), 11) {
          // The indexes follow the SET clause order, then the WHERE placeholder at 11.
          bindString(1, primaryCrs)
          bindString(2, primaryName)
          bindDouble(3, primaryLatitude)
          bindDouble(4, primaryLongitude)
          bindString(5, secondaryCrs)
          bindString(6, secondaryName)
          bindDouble(7, secondaryLatitude)
          bindDouble(8, secondaryLongitude)
          bindString(9, userServiceType)
          bindLong(10, favouriteType)
          bindLong(11, id)
        }
    // The update may change which rows match any of the four selects, so all of them are told to
    // re-query.
    notifyQueries(-1110216282) { database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor }
  }

  /**
   * Keeps its arguments as fields so that every re-execution after a notification runs with the
   * same filter values. It passes the selectFavouriteByDescriptor list to Query so that it
   * registers there.
   */
  private inner class SelectFavouriteByDescriptorQuery<out T : Any>(
    val primaryCrs: String,
    val secondaryCrs: String?,
    val userServiceType: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectFavouriteByDescriptor, mapper) {
    /**
     * The identifier is null because the text differs with secondaryCrs. userServiceType and
     * primaryCrs always use "=", since they cannot be null.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null,
        """SELECT * FROM ServiceFavourite WHERE primaryCrs = ? AND secondaryCrs ${if (secondaryCrs
        == null) "IS" else "="} ? AND userServiceType = ?""", 3) {
          bindString(1, primaryCrs)
          bindString(2, secondaryCrs)
          bindString(3, userServiceType)
        }

    /**
     * Names the query in logs and debugger output, using the .sq file and the query label.
     */
    override fun toString(): String = "ServiceFavourite.sq:selectFavouriteByDescriptor"
  }

  /**
   * With a non-null id, the SQL text is constant, unlike the other two query classes.
   */
  private inner class SelectFavouriteByIdQuery<out T : Any>(
    val id: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectFavouriteById, mapper) {
    /**
     * The fixed identifier lets the driver cache this single unchanging statement.
     */
    override fun execute(): SqlCursor = driver.executeQuery(543141189,
        """SELECT * FROM ServiceFavourite WHERE id = ?""", 1) {
          bindLong(1, id)
        }

    override fun toString(): String = "ServiceFavourite.sq:selectFavouriteById"
  }

  /**
   * Registers in the selectFavouriteByType list and keeps the possibly null type for each re-run.
   */
  private inner class SelectFavouriteByTypeQuery<out T : Any>(
    val favouriteType: Long?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectFavouriteByType, mapper) {
    /**
     * For example, favouriteType = null gives "WHERE favouriteType IS ?" with NULL bound, which
     * matches rows with no type, while favouriteType = 3 gives "= ?" with 3 bound.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null,
        """SELECT * FROM ServiceFavourite WHERE favouriteType ${if (favouriteType == null) "IS" else
        "="} ?""", 1) {
          bindLong(1, favouriteType)
        }

    /**
     * Used in logs and debugging to say which select this Query runs.
     */
    override fun toString(): String = "ServiceFavourite.sq:selectFavouriteByType"
  }
}
