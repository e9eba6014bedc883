/*
 * Reads, writes and deletes rows of the OjpJourneyLeg table through a SqlDelight driver, keyed by
 * journeyRefId. Each write runs its statement and then notifies listeners registered under the
 * table name "OjpJourneyLeg", so a live select built here re-runs after an insert or delete. The
 * select wraps its SQL in a Query whose execute binds the journey id and passes each cursor row to
 * a caller mapper. Column order in the SELECT list, the cursor reads and the insert bindings must
 * stay the same.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

@Suppress(
  "EXPECT_ACTUAL_CLASSIFIERS_ARE_IN_BETA_WARNING",
  "NON_FINAL_MEMBER_IN_OBJECT",
  "NON_FINAL_MEMBER_IN_FINAL_CLASS",
)
public class OjpJourneyLegQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 16 follow the SELECT column order. Reads with !! throw a
   * NullPointerException if that column holds null, while the platform, classification, operator,
   * real-time and tflInformation columns pass null through to the mapper.
   */
  public fun <T : Any> selectByJourneyRefId(journeyRefId: Long, mapper: (
    id: Long,
    journeyRefId: Long,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    originPlatform: String?,
    destinationPlatform: String?,
    realTimeClassification: String?,
    trainOperatorName: String?,
    travelMode: String,
    departureTime: Long,
    arrivalTime: Long,
    realTimeDepartureTime: Long?,
    realTimeArrivalTime: Long?,
    tripDuration: Long,
    tflInformation: String?,
  ) -> T): Query<T> = SelectByJourneyRefIdQuery(journeyRefId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)
    )
  }

  /**
   * Maps each row straight into an OjpJourneyLeg. The lambda names its second parameter
   * journeyRefId_ so that it does not shadow the function parameter.
   */
  public fun selectByJourneyRefId(journeyRefId: Long): Query<OjpJourneyLeg> =
      selectByJourneyRefId(journeyRefId) { id, journeyRefId_, originCrs, originName,
      destinationCrs, destinationName, originPlatform, destinationPlatform,
      realTimeClassification, trainOperatorName, travelMode, departureTime, arrivalTime,
      realTimeDepartureTime, realTimeArrivalTime, tripDuration, tflInformation ->
    OjpJourneyLeg(
      id,
      journeyRefId_,
      originCrs,
      originName,
      destinationCrs,
      destinationName,
      originPlatform,
      destinationPlatform,
      realTimeClassification,
      trainOperatorName,
      travelMode,
      departureTime,
      arrivalTime,
      realTimeDepartureTime,
      realTimeArrivalTime,
      tripDuration,
      tflInformation
    )
  }

  public fun insert(
    id: Long?,
    journeyRefId: Long,
    originCrs: String,
    originName: String,
    destinationCrs: String,
    destinationName: String,
    originPlatform: String?,
    destinationPlatform: String?,
    realTimeClassification: String?,
    trainOperatorName: String?,
    travelMode: String,
    departureTime: Long,
    arrivalTime: Long,
    realTimeDepartureTime: Long?,
    realTimeArrivalTime: Long?,
    tripDuration: Long,
    tflInformation: String?,
  ): QueryResult<Long> {
    // With INSERT OR REPLACE, a row that conflicts on a unique key is replaced rather than
    // rejected. The 17 placeholders match the parameter count passed here and bind indexes 0 to
    // 16.
    val result = driver.execute(-970333358, """
        |INSERT OR REPLACE INTO OjpJourneyLeg(id, journeyRefId, originCrs, originName, destinationCrs, destinationName, originPlatform, destinationPlatform, realTimeClassification, trainOperatorName, travelMode, departureTime, arrivalTime, realTimeDepartureTime, realTimeArrivalTime, tripDuration, tflInformation)
        |VALUES (?,?, ?, ?, ?,?,?, ?,?,?,?, ? ,? ,? ,? ,?, ?)
        """.trimMargin(), 17) {
          bindLong(0, id)
          bindLong(1, journeyRefId)
          bindString(2, originCrs)
          bindString(3, originName)
          bindString(4, destinationCrs)
          bindString(5, destinationName)
          bindString(6, originPlatform)
          bindString(7, destinationPlatform)
          bindString(8, realTimeClassification)
          bindString(9, trainOperatorName)
          bindString(10, travelMode)
          bindLong(11, departureTime)
          bindLong(12, arrivalTime)
          bindLong(13, realTimeDepartureTime)
          bindLong(14, realTimeArrivalTime)
          bindLong(15, tripDuration)
          bindString(16, tflInformation)
        }
    // Runs only after the statement has executed, so re-queried listeners see the stored row. It
    // reuses the statement's identifier.
    notifyQueries(-970333358) { emit ->
      emit("OjpJourneyLeg")
    }
    return result
  }

  /**
   * Matches on journeyRefId rather than id, so it removes every leg of that journey. If no row
   * matches, nothing is deleted, but listeners are still notified.
   */
  public fun deleteById(journeyRefId: Long): QueryResult<Long> {
    val result = driver.execute(1018868790, """DELETE FROM OjpJourneyLeg WHERE journeyRefId = ?""", 1) {
          bindLong(0, journeyRefId)
        }
    notifyQueries(1018868790) { emit ->
      emit("OjpJourneyLeg")
    }
    return result
  }

  /**
   * An inner class, so it reaches the enclosing driver. The id is kept and bound again on each
   * execute, so a re-run after a notification uses the same journey.
   */
  private inner class SelectByJourneyRefIdQuery<out T : Any>(
    public val journeyRefId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The table name here must equal the string emitted by insert and deleteById, or this query
     * will not refresh after writes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("OjpJourneyLeg", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("OjpJourneyLeg", listener = listener)
    }

    /**
     * The result type comes from the mapper the Query runtime supplies, for example a list or a
     * single row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1675497446, """SELECT OjpJourneyLeg.id, OjpJourneyLeg.journeyRefId, OjpJourneyLeg.originCrs, OjpJourneyLeg.originName, OjpJourneyLeg.destinationCrs, OjpJourneyLeg.destinationName, OjpJourneyLeg.originPlatform, OjpJourneyLeg.destinationPlatform, OjpJourneyLeg.realTimeClassification, OjpJourneyLeg.trainOperatorName, OjpJourneyLeg.travelMode, OjpJourneyLeg.departureTime, OjpJourneyLeg.arrivalTime, OjpJourneyLeg.realTimeDepartureTime, OjpJourneyLeg.realTimeArrivalTime, OjpJourneyLeg.tripDuration, OjpJourneyLeg.tflInformation FROM OjpJourneyLeg WHERE journeyRefId = ?""", mapper, 1) {
      bindLong(0, journeyRefId)
    }

    override fun toString(): String = "OjpJourneyLeg.sq:selectByJourneyRefId"
  }
}
