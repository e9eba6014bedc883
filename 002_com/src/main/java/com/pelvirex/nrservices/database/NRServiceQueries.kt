/*
 * Reads and writes NRService rows through an SqlDriver. selectAll and selectById return Query
 * objects registered on the NRService table. insert and deleteById run their statements and then
 * call notifyQueries for that table, so any live NRService query re-runs after a change.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class NRServiceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows are ordered by id, descending. All five columns are unwrapped with !!, so a NULL in any
   * of them throws NullPointerException instead of reaching the mapper.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Long,
    serviceType: String,
    origin: String,
    destination: String,
    messages: String,
  ) -> T): Query<T> = Query(-494_689_250, arrayOf("NRService"), driver, "NRService.sq", "selectAll",
      "SELECT NRService.id, NRService.serviceType, NRService.origin, NRService.destination, NRService.messages FROM NRService ORDER BY id DESC") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun selectAll(): Query<NRService> = selectAll { id, serviceType, origin, destination,
      messages ->
    NRService(
      id,
      serviceType,
      origin,
      destination,
      messages
    )
  }

  public fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    serviceType: String,
    origin: String,
    destination: String,
    messages: String,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * id_ keeps this lambda parameter from shadowing the id argument that selects the row.
   */
  public fun selectById(id: Long): Query<NRService> = selectById(id) { id_, serviceType, origin, destination, messages ->
    NRService(
      id_,
      serviceType,
      origin,
      destination,
      messages
    )
  }

  /**
   * INSERT OR REPLACE means a conflicting row is replaced rather than rejected. The nullable id is
   * bound as-is at index 0, followed by the four strings in column order.
   */
  public fun insert(
    id: Long?,
    serviceType: String,
    origin: String,
    destination: String,
    messages: String,
  ): QueryResult<Long> {
    val result = driver.execute(2_054_305_856,
        """
        |INSERT OR REPLACE INTO NRService(id,  serviceType, origin, destination, messages)
        |VALUES (?, ?,?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, id)
          bindString(1, serviceType)
          bindString(2, origin)
          bindString(3, destination)
          bindString(4, messages)
        }
    // Notifies after the write so that observers of NRService queries re-read current data.
    notifyQueries(2_054_305_856) { emit ->
      emit("NRService")
    }
    return result
  }

  /**
   * Removes rows whose id equals the argument and returns the driver's result unchanged, after
   * notifying NRService listeners.
   */
  public fun deleteById(id: Long): QueryResult<Long> {
    val result = driver.execute(970_121_764,
        """
        |DELETE FROM NRService WHERE id = ?
        """.trimMargin(), 1) {
          bindLong(0, id)
        }
    notifyQueries(970_121_764) { emit ->
      emit("NRService")
    }
    return result
  }

  /**
   * Keeps the requested id and rebinds it on each execute. Its listeners are attached to the whole
   * NRService table, so any NRService write re-notifies it, even one that touches a different id.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("NRService", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("NRService", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1_844_543_733, """SELECT NRService.id, NRService.serviceType, NRService.origin, NRService.destination, NRService.messages FROM NRService WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "NRService.sq:selectById"
  }
}
