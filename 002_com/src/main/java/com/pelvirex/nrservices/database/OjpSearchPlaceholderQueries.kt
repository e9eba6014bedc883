/*
 * Stores and reads OjpSearchPlaceholder rows, a table whose columns other than id are all read and
 * written as nullable, so a row can hold a partly filled search. insert writes with INSERT OR
 * REPLACE and then notifies listeners on the OjpSearchPlaceholder table. selectById returns a
 * Query that registers on that same table, so an observer of a by-id query is told to re-read
 * after an insert. Reads map cursor columns by position into either a caller's mapper or an
 * OjpSearchPlaceholder.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class OjpSearchPlaceholderQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only column 0 is asserted non-null with !!. Every other column, the Long ones included, is
   * read as nullable and passed through, so a NULL there reaches the mapper as null.
   */
  public fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    originCrs: String?,
    originName: String?,
    destinationCrs: String?,
    destinationName: String?,
    viaCrs: String?,
    viaName: String?,
    avoidCrs: String?,
    avoidName: String?,
    requestTime: Long?,
    timeOption: Long?,
    timeType: Long?,
    enquiryType: Long?,
    directTrains: Long?,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getLong(13)
    )
  }

  /**
   * Uses the OjpSearchPlaceholder constructor as the mapper, with arguments in the same order as
   * the columns.
   */
  public fun selectById(id: Long): Query<OjpSearchPlaceholder> = selectById(id) { id, originCrs,
      originName, destinationCrs, destinationName, viaCrs, viaName, avoidCrs, avoidName,
      requestTime, timeOption, timeType, enquiryType, directTrains ->
    OjpSearchPlaceholder(
      id,
      originCrs,
      originName,
      destinationCrs,
      destinationName,
      viaCrs,
      viaName,
      avoidCrs,
      avoidName,
      requestTime,
      timeOption,
      timeType,
      enquiryType,
      directTrains
    )
  }

  /**
   * Every field accepts null and binds SQL NULL when null. A row conflicting on a key is replaced
   * whole, so fields passed as null overwrite earlier values rather than keeping them.
   */
  public fun insert(
    id: Long?,
    originCrs: String?,
    originName: String?,
    destinationCrs: String?,
    destinationName: String?,
    viaCrs: String?,
    viaName: String?,
    avoidCrs: String?,
    avoidName: String?,
    requestTime: Long?,
    timeOption: Long?,
    timeType: Long?,
    enquiryType: Long?,
    directTrains: Long?,
  ): QueryResult<Long> {
    // The fourteen placeholders are bound by zero-based index in column-list order; the SQL, the
    // count 14 and the binds must change together.
    val result = driver.execute(1_661_423_989,
        """
        |INSERT OR REPLACE INTO OjpSearchPlaceholder(id, originCrs, originName, destinationCrs, destinationName, viaCrs, viaName, avoidCrs, avoidName, requestTime, timeOption, timeType, enquiryType, directTrains)
        |VALUES (?,?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)
        """.trimMargin(), 14) {
          bindLong(0, id)
          bindString(1, originCrs)
          bindString(2, originName)
          bindString(3, destinationCrs)
          bindString(4, destinationName)
          bindString(5, viaCrs)
          bindString(6, viaName)
          bindString(7, avoidCrs)
          bindString(8, avoidName)
          bindLong(9, requestTime)
          bindLong(10, timeOption)
          bindLong(11, timeType)
          bindLong(12, enquiryType)
          bindLong(13, directTrains)
        }
    // Fires after the write so any selectById query observing this table re-runs and sees the new
    // values.
    notifyQueries(1_661_423_989) { emit ->
      emit("OjpSearchPlaceholder")
    }
    return result
  }

  /**
   * Keeps the id to bind and listens on the OjpSearchPlaceholder table, the same key that insert
   * notifies.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OjpSearchPlaceholder", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OjpSearchPlaceholder", listener = listener)
    }

    /**
     * This read has no ORDER BY, unlike the item table's by-id read. The stored id is bound as the
     * only parameter each time the query runs.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
          1_732_048_810,
          """
          |SELECT OjpSearchPlaceholder.id, OjpSearchPlaceholder.originCrs, OjpSearchPlaceholder.originName, OjpSearchPlaceholder.destinationCrs, OjpSearchPlaceholder.destinationName, OjpSearchPlaceholder.viaCrs, OjpSearchPlaceholder.viaName, OjpSearchPlaceholder.avoidCrs, OjpSearchPlaceholder.avoidName, OjpSearchPlaceholder.requestTime, OjpSearchPlaceholder.timeOption, OjpSearchPlaceholder.timeType, OjpSearchPlaceholder.enquiryType, OjpSearchPlaceholder.directTrains FROM OjpSearchPlaceholder WHERE id = ?
          """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    /**
     * Label shown when the query is printed.
     */
    override fun toString(): String = "OjpSearchPlaceholder.sq:selectById"
  }
}
