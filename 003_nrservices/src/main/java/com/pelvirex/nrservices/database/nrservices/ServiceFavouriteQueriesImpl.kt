/*
 * Provides data access for the ServiceFavourite table through SQLDelight: typed select queries,
 * plus insert, update and delete statements run on a SqlDriver. Each select comes in two forms:
 * one takes a mapper over the eleven columns, and the other passes that mapper straight into the
 * ServiceFavourite constructor. Each returned Query registers its listeners in one of four
 * per-select lists. Every write runs its statement first and then calls notifyQueries over all
 * four lists, so any observed select re-runs after any change.
 */
package com.pelvirex.nrservices.database.nrservices

import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.database.ServiceFavouriteQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

/**
 * Inherits notifyQueries and transaction support from TransacterImpl, built on the same driver
 * that runs every statement here.
 */
internal class ServiceFavouriteQueriesImpl(
  private val database: NRServicesDbImpl,
  private val driver: SqlDriver
) : ServiceFavouriteQueries, TransacterImpl(driver) {
  /**
   * Listener registry for selectAllFavourites queries; copyOnWriteList allows listeners to be
   * added or removed while a notification is iterating the list.
   */
  internal val selectAllFavourites: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener registry that SelectFavouriteByDescriptorQuery instances register in.
   */
  internal val selectFavouriteByDescriptor: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener registry that SelectFavouriteByIdQuery instances register in.
   */
  internal val selectFavouriteById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener registry that SelectFavouriteByTypeQuery instances register in.
   */
  internal val selectFavouriteByType: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads each row by column position 0 to 10, in the same column order the INSERT lists. The
   * non-null assertions on id, the primary columns and userServiceType throw if the cursor yields
   * null there, while nullable columns pass null through. The fixed identifier 634367637 lets the
   * driver reuse the prepared statement because this SQL never changes, and ORDER BY id DESC
   * returns the highest id first.
   */
  public override fun <T : Any> selectAllFavourites(mapper: (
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
   * Default form that maps each row directly into a ServiceFavourite in column order.
   */
  public override fun selectAllFavourites(): Query<ServiceFavourite> = selectAllFavourites { id,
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
   * Builds a new SelectFavouriteByDescriptorQuery per call holding the three arguments, so its SQL
   * is chosen from secondaryCrs each time it executes; rows use the same positional reads as
   * selectAllFavourites.
   */
  public override fun <T : Any> selectFavouriteByDescriptor(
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
   * Lambda parameters with trailing underscores are the row's values, kept apart from the method's
   * own arguments of the same names.
   */
  public override fun selectFavouriteByDescriptor(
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

  /**
   * Wraps the id in a SelectFavouriteByIdQuery; an id with no matching row gives an empty result,
   * not an error.
   */
  public override fun <T : Any> selectFavouriteById(id: Long, mapper: (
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
   * id_ is the row's id as read from the cursor, distinct from the id argument used for lookup.
   */
  public override fun selectFavouriteById(id: Long): Query<ServiceFavourite> =
      selectFavouriteById(id) { id_, favouriteType, primaryCrs, primaryName, primaryLatitude,
      primaryLongitude, secondaryCrs, secondaryName, secondaryLatitude, secondaryLongitude,
      userServiceType ->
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
   * A null favouriteType is passed through unchanged, and the query then selects rows whose type
   * is null.
   */
  public override fun <T : Any> selectFavouriteByType(favouriteType: Long?, mapper: (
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

  public override fun selectFavouriteByType(favouriteType: Long?): Query<ServiceFavourite> =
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
   * INSERT OR REPLACE means a row that clashes with an existing key is replaced instead of raising
   * an error.
   */
  public override fun insertFavourite(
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
  ): Unit {
    driver.execute(46601654, """
        |INSERT OR REPLACE INTO ServiceFavourite(id, favouriteType, primaryCrs, primaryName, primaryLatitude, primaryLongitude, secondaryCrs, secondaryName, secondaryLatitude, secondaryLongitude, userServiceType)
        |VALUES (?,?, ?, ?, ?,? ,? ,?, ?, ? ,?)
        """.trimMargin(), 11) {
      // Positions 1 to 11 follow the column list in the INSERT; a null id or other nullable value
      // binds SQL NULL.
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
    // All four select lists are notified, not only those whose rows changed, so every live
    // favourites query re-runs after an insert.
    notifyQueries(46601654, {database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor})
  }

  /**
   * Removes every row with no WHERE clause; there are no placeholders, hence the bind count of 0.
   */
  public override fun deleteAllFavourites(): Unit {
    driver.execute(-731434426, """DELETE FROM ServiceFavourite""", 0)
    notifyQueries(-731434426, {database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor})
  }

  /**
   * Matches on all four columns. For example, secondaryCrs null and favouriteType 2 produce
   * "secondaryCrs IS ?" and "favouriteType = ?" and bind NULL and 2, so only rows with no
   * secondaryCrs and type 2 are deleted. No matching rows is not an error.
   */
  public override fun deleteFavorite(
    primaryCrs: String,
    secondaryCrs: String?,
    userServiceType: String,
    favouriteType: Long?
  ): Unit {
    // SQL null matching needs IS instead of =, so the statement text varies and is not cached
    driver.execute(null, """DELETE FROM ServiceFavourite WHERE primaryCrs = ? AND secondaryCrs ${ if (secondaryCrs == null) "IS" else "=" } ? AND userServiceType = ? AND favouriteType ${ if (favouriteType == null) "IS" else "=" } ?""", 4) {
      bindString(1, primaryCrs)
      bindString(2, secondaryCrs)
      bindString(3, userServiceType)
      bindLong(4, favouriteType)
    }
    // Notifies the same four lists as the other writes.
    notifyQueries(-49565727, {database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor})
  }

  /**
   * The parameter order differs from insertFavourite: id comes last, matching the placeholder
   * order of the SET list followed by WHERE. Every column except id is overwritten, and an id with
   * no row changes nothing.
   */
  public override fun updateFavourite(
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
  ): Unit {
    driver.execute(-1110216282, """
    |UPDATE ServiceFavourite
    |SET primaryCrs = ?, primaryName = ?, primaryLatitude = ?, primaryLongitude = ?, secondaryCrs = ?, secondaryName = ?, secondaryLatitude = ?, secondaryLongitude = ?, userServiceType = ?, favouriteType = ?
    |WHERE id = ?
    """.trimMargin(), 11) {
      // id binds at position 11 because the WHERE placeholder follows the ten SET placeholders.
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
    notifyQueries(-1110216282, {database.serviceFavouriteQueries.selectFavouriteByType +
        database.serviceFavouriteQueries.selectFavouriteById +
        database.serviceFavouriteQueries.selectAllFavourites +
        database.serviceFavouriteQueries.selectFavouriteByDescriptor})
  }

  /**
   * Keeps its arguments so execute can re-run the lookup whenever listeners ask for fresh results
   * after a write.
   */
  private inner class SelectFavouriteByDescriptorQuery<out T : Any>(
    public val primaryCrs: String,
    public val secondaryCrs: String?,
    public val userServiceType: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectFavouriteByDescriptor, mapper) {
    /**
     * Passes a null identifier because the text differs between IS and =. Unlike deleteFavorite,
     * it does not filter on favouriteType, so rows that differ only in type all match.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM ServiceFavourite WHERE primaryCrs = ? AND secondaryCrs ${ if (secondaryCrs == null) "IS" else "=" } ? AND userServiceType = ?""", 3) {
      bindString(1, primaryCrs)
      bindString(2, secondaryCrs)
      bindString(3, userServiceType)
    }

    /**
     * Labels the query with its source file and query name.
     */
    public override fun toString(): String = "ServiceFavourite.sq:selectFavouriteByDescriptor"
  }

  /**
   * Registers in selectFavouriteById so writes reach its listeners.
   */
  private inner class SelectFavouriteByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectFavouriteById, mapper) {
    /**
     * The text never varies, so the fixed identifier 543141189 allows the driver to cache the
     * statement.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(543141189,
        """SELECT * FROM ServiceFavourite WHERE id = ?""", 1) {
      bindLong(1, id)
    }

    public override fun toString(): String = "ServiceFavourite.sq:selectFavouriteById"
  }

  /**
   * Registers in selectFavouriteByType and re-evaluates its SQL on each execute.
   */
  private inner class SelectFavouriteByTypeQuery<out T : Any>(
    public val favouriteType: Long?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectFavouriteByType, mapper) {
    /**
     * For a null favouriteType the text becomes "favouriteType IS ?" with NULL bound, matching
     * untyped rows. For 3 it becomes "= ?" and matches only type 3, since "= NULL" would match
     * nothing.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM ServiceFavourite WHERE favouriteType ${ if (favouriteType == null) "IS" else "=" } ?""", 1) {
      bindLong(1, favouriteType)
    }

    /**
     * Labels the query with its source file and query name.
     */
    public override fun toString(): String = "ServiceFavourite.sq:selectFavouriteByType"
  }
}
