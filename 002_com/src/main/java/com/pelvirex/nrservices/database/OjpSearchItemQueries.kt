/*
 * Reads, writes and deletes OjpSearchItem rows through a SqlDriver, turning each result row into
 * either a caller-supplied value or an OjpSearchItem. Reads are returned as Query objects that run
 * their SQL when executed and map cursor columns by position, so the column order in each SELECT
 * must match the mapper's parameter order. Each write runs its statement and then calls
 * notifyQueries for the OjpSearchItem table. That call is how listeners registered by the
 * selectById and selectAll queries learn that their results may be stale. The class holds no state
 * of its own beyond the driver it passes to TransacterImpl.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class OjpSearchItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Builds a by-id query whose row mapper reads the fourteen columns by index. The nine non-null
   * columns use !!, so a NULL in one of them throws when the row is mapped, while the via and
   * avoid columns pass through as nullable strings.
   */
  public fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    viaCrs: String?,
    viaName: String?,
    avoidCrs: String?,
    avoidName: String?,
    requestTime: Long,
    timeOption: Long,
    timeType: Long,
    enquiryType: Long,
    directTrains: Long,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!
    )
  }

  /**
   * Plugs the OjpSearchItem constructor in as the mapper, so its argument order must stay in step
   * with the column order read above.
   */
  public fun selectById(id: Long): Query<OjpSearchItem> = selectById(id) { id, originCrs,
      originName, destinationCrs, destinationName, viaCrs, viaName, avoidCrs, avoidName,
      requestTime, timeOption, timeType, enquiryType, directTrains ->
    OjpSearchItem(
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
   * Lists every row with the highest id first. The table name given to Query is the key it listens
   * on, so the notifications sent by insert and deleteById cause observers of this query to re-run
   * it.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Long,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    viaCrs: String?,
    viaName: String?,
    avoidCrs: String?,
    avoidName: String?,
    requestTime: Long,
    timeOption: Long,
    timeType: Long,
    enquiryType: Long,
    directTrains: Long,
  ) -> T): Query<T> = Query(1_967_745_599, arrayOf("OjpSearchItem"), driver, "OjpSearchItem.sq",
      "selectAll", """
  |SELECT OjpSearchItem.id, OjpSearchItem.originCrs, OjpSearchItem.originName, OjpSearchItem.destinationCrs, OjpSearchItem.destinationName, OjpSearchItem.viaCrs, OjpSearchItem.viaName, OjpSearchItem.avoidCrs, OjpSearchItem.avoidName, OjpSearchItem.requestTime, OjpSearchItem.timeOption, OjpSearchItem.timeType, OjpSearchItem.enquiryType, OjpSearchItem.directTrains FROM OjpSearchItem ORDER BY id DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!
    )
  }

  /**
   * Same listing mapped to OjpSearchItem; an empty table simply yields no rows.
   */
  public fun selectAll(): Query<OjpSearchItem> = selectAll { id, originCrs, originName,
      destinationCrs, destinationName, viaCrs, viaName, avoidCrs, avoidName, requestTime,
      timeOption, timeType, enquiryType, directTrains ->
    OjpSearchItem(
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
   * Writes one row with INSERT OR REPLACE, so a row that conflicts on a key or unique constraint
   * is replaced instead of failing the insert. The id may be passed as null, which binds SQL NULL
   * for that column.
   */
  public fun insert(
    id: Long?,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    viaCrs: String?,
    viaName: String?,
    avoidCrs: String?,
    avoidName: String?,
    requestTime: Long,
    timeOption: Long,
    timeType: Long,
    enquiryType: Long,
    directTrains: Long,
  ): QueryResult<Long> {
    // There are fourteen placeholders, bound below by zero-based index in the same order as the
    // column list. Adding a column means changing the SQL, the count 14 and the bind block
    // together.
    val result = driver.execute(1_264_192_959,
        """
        |INSERT OR REPLACE INTO OjpSearchItem(id, originCrs, originName, destinationCrs, destinationName, viaCrs, viaName, avoidCrs, avoidName, requestTime, timeOption, timeType, enquiryType, directTrains)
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
    // Notification happens after the statement has run, so listeners on OjpSearchItem re-query and
    // see the written row.
    notifyQueries(1_264_192_959) { emit ->
      emit("OjpSearchItem")
    }
    return result
  }

  /**
   * Deletes the row with the given id. An id that matches nothing removes no rows, but the
   * notification below still fires.
   */
  public fun deleteById(id: Long): QueryResult<Long> {
    val result = driver.execute(-3_809_245, """DELETE FROM OjpSearchItem WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-3_809_245) { emit ->
      emit("OjpSearchItem")
    }
    return result
  }

  /**
   * Holds the bound id and attaches and detaches listeners on the OjpSearchItem table through the
   * driver, so it is refreshed by the notifications that insert and deleteById send.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OjpSearchItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OjpSearchItem", listener = listener)
    }

    /**
     * Runs on each execution, binding the stored id as the only parameter and handing the cursor
     * to the mapper it is given.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
          870_612_724,
          """
          |SELECT OjpSearchItem.id, OjpSearchItem.originCrs, OjpSearchItem.originName, OjpSearchItem.destinationCrs, OjpSearchItem.destinationName, OjpSearchItem.viaCrs, OjpSearchItem.viaName, OjpSearchItem.avoidCrs, OjpSearchItem.avoidName, OjpSearchItem.requestTime, OjpSearchItem.timeOption, OjpSearchItem.timeType, OjpSearchItem.enquiryType, OjpSearchItem.directTrains FROM OjpSearchItem WHERE id = ? ORDER BY id ASC
          """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    /**
     * Label shown when the query is printed, naming the source file and query.
     */
    override fun toString(): String = "OjpSearchItem.sq:selectById"
  }
}
