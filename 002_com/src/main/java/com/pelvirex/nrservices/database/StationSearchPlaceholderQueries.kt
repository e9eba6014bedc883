/*
 * Reads and writes StationSearchPlaceholder rows through a SqlDriver. selectById returns an
 * observable Query that binds the id on each run and maps the five columns by position, either
 * through a caller's mapper or into a StationSearchPlaceholder. insert writes a row and then emits
 * the table name, which makes any selectById Query listening on that table re-run.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class StationSearchPlaceholderQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only column 0, the id, is forced non-null with !!, and the four station fields may all be
   * null. An id with no matching row yields a Query with no rows rather than an error.
   */
  public fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    originCrs: String?,
    originName: String?,
    destinationCrs: String?,
    destinationName: String?,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  /**
   * The first lambda parameter is named id_ so it does not shadow the id argument. Its value comes
   * from the row.
   */
  public fun selectById(id: Long): Query<StationSearchPlaceholder> = selectById(id) { id_,
      originCrs, originName, destinationCrs, destinationName ->
    StationSearchPlaceholder(
      id_,
      originCrs,
      originName,
      destinationCrs,
      destinationName
    )
  }

  /**
   * INSERT OR REPLACE makes this an upsert. When the new row clashes on a key, the old row is
   * replaced whole, so a field passed as null does not keep its earlier value.
   */
  public fun insert(
    id: Long?,
    originCrs: String?,
    originName: String?,
    destinationCrs: String?,
    destinationName: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-2138848554, """
        |INSERT OR REPLACE INTO StationSearchPlaceholder(id, originCrs, originName, destinationCrs, destinationName)
        |VALUES (?,?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, id)
          bindString(1, originCrs)
          bindString(2, originName)
          bindString(3, destinationCrs)
          bindString(4, destinationName)
        }
    // The name is emitted after the write, so any selectById Query re-reads the updated row.
    notifyQueries(-2138848554) { emit ->
      emit("StationSearchPlaceholder")
    }
    return result
  }

  /**
   * Listens on the whole table, so a write to any id makes every live selectById Query re-run, not
   * just the one for that id.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("StationSearchPlaceholder", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("StationSearchPlaceholder", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1536175989,
        """SELECT StationSearchPlaceholder.id, StationSearchPlaceholder.originCrs, StationSearchPlaceholder.originName, StationSearchPlaceholder.destinationCrs, StationSearchPlaceholder.destinationName FROM StationSearchPlaceholder WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "StationSearchPlaceholder.sq:selectById"
  }
}
