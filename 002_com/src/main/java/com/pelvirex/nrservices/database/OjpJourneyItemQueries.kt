/*
 * Runs SQL statements against the OjpJourneyItem table: reading all rows with the highest id
 * first, reading rows by id, inserting or replacing a row, and deleting by id. The read methods
 * return lazy Query objects whose mapper turns each cursor row into the caller's type, or into
 * OjpJourneyItem in the plain overloads. The write methods execute through the driver and then
 * notify listeners registered under the "OjpJourneyItem" key, so live queries on that table re-run
 * after each write.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class OjpJourneyItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indices 0 to 9 follow the SELECT column order, and every getter is forced with !!, so a
   * NULL in any column throws when that row is mapped. The numeric first argument identifies this
   * statement to the driver.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Long,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    departureTime: Long,
    arrivalTime: Long,
    totalDuration: Long,
    plannedTime: Long,
    timeOption: Long,
  ) -> T): Query<T> = Query(-1_332_623_039, arrayOf("OjpJourneyItem"), driver, "OjpJourneyItem.sq",
      "selectAll",
      "SELECT OjpJourneyItem.id, OjpJourneyItem.originCrs, OjpJourneyItem.originName, OjpJourneyItem.destinationCrs, OjpJourneyItem.destinationName, OjpJourneyItem.departureTime, OjpJourneyItem.arrivalTime, OjpJourneyItem.totalDuration, OjpJourneyItem.plannedTime, OjpJourneyItem.timeOption FROM OjpJourneyItem ORDER BY id DESC") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Passes the OjpJourneyItem constructor as the mapper, with its arguments in column order.
   */
  public fun selectAll(): Query<OjpJourneyItem> = selectAll { id, originCrs, originName,
      destinationCrs, destinationName, departureTime, arrivalTime, totalDuration, plannedTime,
      timeOption ->
    OjpJourneyItem(
      id,
      originCrs,
      originName,
      destinationCrs,
      destinationName,
      departureTime,
      arrivalTime,
      totalDuration,
      plannedTime,
      timeOption
    )
  }

  /**
   * Builds a SelectByIdQuery, so the id is bound again on every execution rather than fixed into
   * the SQL text.
   */
  public fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    departureTime: Long,
    arrivalTime: Long,
    totalDuration: Long,
    plannedTime: Long,
    timeOption: Long,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * The lambda calls the row's id id_ so it stays distinct from this function's id argument.
   */
  public fun selectById(id: Long): Query<OjpJourneyItem> = selectById(id) { id_, originCrs,
      originName, destinationCrs, destinationName, departureTime, arrivalTime, totalDuration,
      plannedTime, timeOption ->
    OjpJourneyItem(
      id_,
      originCrs,
      originName,
      destinationCrs,
      destinationName,
      departureTime,
      arrivalTime,
      totalDuration,
      plannedTime,
      timeOption
    )
  }

  public fun insert(
    id: Long?,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    departureTime: Long,
    arrivalTime: Long,
    totalDuration: Long,
    plannedTime: Long,
    timeOption: Long,
  ): QueryResult<Long> {
    // INSERT OR REPLACE overwrites a conflicting row instead of failing, and a null id is bound as
    // SQL NULL. The returned QueryResult carries the row count that the driver reports.
    val result = driver.execute(-887_366_147, """
        |INSERT OR REPLACE INTO OjpJourneyItem(id, originCrs, originName, destinationCrs, destinationName, departureTime, arrivalTime, totalDuration, plannedTime, timeOption)
        |VALUES (?,?, ?, ?, ?,?,?, ?,?,?)
        """.trimMargin(), 10) {
          // Bind indices are zero-based and must match the order of the placeholders in the column
          // list.
          bindLong(0, id)
          bindString(1, originCrs)
          bindString(2, originName)
          bindString(3, destinationCrs)
          bindString(4, destinationName)
          bindLong(5, departureTime)
          bindLong(6, arrivalTime)
          bindLong(7, totalDuration)
          bindLong(8, plannedTime)
          bindLong(9, timeOption)
        }
    // Notification comes after the write, so listeners that re-query see the new row. It reuses
    // the statement's identifier.
    notifyQueries(-887_366_147) { emit ->
      emit("OjpJourneyItem")
    }
    return result
  }

  public fun deleteById(id: Long): QueryResult<Long> {
    // Deleting an id that has no row affects zero rows, but listeners are still notified below.
    val result = driver.execute(763_978_081, """DELETE FROM OjpJourneyItem WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(763_978_081) { emit ->
      emit("OjpJourneyItem")
    }
    return result
  }

  /**
   * Inner class so it can use the enclosing driver. It keeps the id so that every execute call can
   * bind it.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners attach under the same table key that insert and deleteById emit, which is how this
     * query learns of writes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("OjpJourneyItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("OjpJourneyItem", listener = listener)
    }

    /**
     * Runs on each evaluation of the query, and the caller's mapper reads the cursor that results.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1_638_400_050,
        "SELECT OjpJourneyItem.id, OjpJourneyItem.originCrs, OjpJourneyItem.originName, OjpJourneyItem.destinationCrs, OjpJourneyItem.destinationName, OjpJourneyItem.departureTime, OjpJourneyItem.arrivalTime, OjpJourneyItem.totalDuration, OjpJourneyItem.plannedTime, OjpJourneyItem.timeOption FROM OjpJourneyItem WHERE id = ?",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "OjpJourneyItem.sq:selectById"
  }
}
