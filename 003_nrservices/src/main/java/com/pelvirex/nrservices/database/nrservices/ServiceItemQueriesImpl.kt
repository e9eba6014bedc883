/*
 * Reads, inserts and deletes rows of the ServiceItem table through a SqlDriver, turning each
 * cursor row into either a caller-chosen value or a ServiceItem. Each read method returns a Query
 * that keeps its SQL until run, and each Query is given one of two listener lists held as fields
 * here. The insert and deleteByFavouriteRefId methods then call notifyQueries with both lists, so
 * every live query of either kind learns that its results may have changed. The lists are reached
 * through the database object's serviceItemQueries rather than through this instance directly.
 */
package com.pelvirex.nrservices.database.nrservices

import com.pelvirex.nrservices.database.ServiceItem
import com.pelvirex.nrservices.database.ServiceItemQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

private class ServiceItemQueriesImpl(
    private val database: NRServicesDbImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), ServiceItemQueries {
    /**
     * Listener list shared by every Query built by the selectAll methods.
     */
    internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

    /**
     * One list serves every selectByFavouriteRefId query, whatever id it filters on, so any write
     * notifies all of them, even when the changed rows have a different favouriteRefId.
     */
    internal val selectByFavouriteRefId: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Reads the twenty columns by position from SELECT *, so indexes 0 to 19 must follow the
     * table's column order. Non-null columns use !!, so a NULL in id, favouriteRefId, status,
     * serviceType, transportMode, destination1, crs1 or serviceId throws when that row is mapped.
     * Rows come highest favouriteRefId first.
     */
    override fun <T : Any> selectAll(mapper: (
        id: Long,
        favouriteRefId: Long,
        status: String,
        serviceType: String,
        transportMode: String,
        serviceTime: Long?,
        estimatedTime: Long?,
        destination1: String,
        crs1: String,
        via1: String?,
        destination2: String?,
        crs2: String?,
        via2: String?,
        platform: String?,
        serviceDuration: Long?,
        arrivalTime: Long?,
        serviceOperator: String?,
        carriages: Long?,
        averageLoading: Long?,
        serviceId: String
    ) -> T): Query<T> = Query(1463727239, selectAll, driver, "ServiceItem.sq", "selectAll", "SELECT * FROM ServiceItem ORDER BY favouriteRefId DESC") { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getString(7)!!,
            cursor.getString(8)!!,
            cursor.getString(9),
            cursor.getString(10),
            cursor.getString(11),
            cursor.getString(12),
            cursor.getString(13),
            cursor.getLong(14),
            cursor.getLong(15),
            cursor.getString(16),
            cursor.getLong(17),
            cursor.getLong(18),
            cursor.getString(19)!!
        )
    }

    /**
     * Passes the ServiceItem constructor as the mapper, field for field in the same order as the
     * columns.
     */
    override fun selectAll(): Query<ServiceItem> = selectAll { id, favouriteRefId, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId ->
        ServiceItem(
            id,
            favouriteRefId,
            status,
            serviceType,
            transportMode,
            serviceTime,
            estimatedTime,
            destination1,
            crs1,
            via1,
            destination2,
            crs2,
            via2,
            platform,
            serviceDuration,
            arrivalTime,
            serviceOperator,
            carriages,
            averageLoading,
            serviceId
        )
    }

    /**
     * Uses the same positional mapping as selectAll, but builds the inner query class so the id is
     * bound each time the query runs.
     */
    override fun <T : Any> selectByFavouriteRefId(favouriteRefId: Long, mapper: (
        id: Long,
        favouriteRefId: Long,
        status: String,
        serviceType: String,
        transportMode: String,
        serviceTime: Long?,
        estimatedTime: Long?,
        destination1: String,
        crs1: String,
        via1: String?,
        destination2: String?,
        crs2: String?,
        via2: String?,
        platform: String?,
        serviceDuration: Long?,
        arrivalTime: Long?,
        serviceOperator: String?,
        carriages: Long?,
        averageLoading: Long?,
        serviceId: String
    ) -> T): Query<T> = SelectByFavouriteRefIdQuery(favouriteRefId) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getString(7)!!,
            cursor.getString(8)!!,
            cursor.getString(9),
            cursor.getString(10),
            cursor.getString(11),
            cursor.getString(12),
            cursor.getString(13),
            cursor.getLong(14),
            cursor.getLong(15),
            cursor.getString(16),
            cursor.getLong(17),
            cursor.getLong(18),
            cursor.getString(19)!!
        )
    }

    /**
     * The lambda parameter is named favouriteRefId_ so it does not shadow the method parameter.
     * Both hold the same value for every returned row, because the SQL filters on it.
     */
    override fun selectByFavouriteRefId(favouriteRefId: Long): Query<ServiceItem> =
            selectByFavouriteRefId(favouriteRefId) { id, favouriteRefId_, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId ->
        ServiceItem(
            id,
            favouriteRefId_,
            status,
            serviceType,
            transportMode,
            serviceTime,
            estimatedTime,
            destination1,
            crs1,
            via1,
            destination2,
            crs2,
            via2,
            platform,
            serviceDuration,
            arrivalTime,
            serviceOperator,
            carriages,
            averageLoading,
            serviceId
        )
    }

    /**
     * Because the statement is INSERT OR REPLACE, a row that collides on a unique or primary key
     * is replaced rather than rejected. Passing an existing id therefore overwrites that row.
     */
    override fun insert(
        id: Long?,
        favouriteRefId: Long,
        status: String,
        serviceType: String,
        transportMode: String,
        serviceTime: Long?,
        estimatedTime: Long?,
        destination1: String,
        crs1: String,
        via1: String?,
        destination2: String?,
        crs2: String?,
        via2: String?,
        platform: String?,
        serviceDuration: Long?,
        arrivalTime: Long?,
        serviceOperator: String?,
        carriages: Long?,
        averageLoading: Long?,
        serviceId: String
    ) {
        // The 20 passed here is the parameter count. It must equal the number of placeholders and
        // the 1-based bind indexes below, or binding fails.
        driver.execute(-947246985, """
            |INSERT OR REPLACE INTO ServiceItem(id, favouriteRefId, status, serviceType, transportMode, serviceTime, estimatedTime, destination1, crs1, via1, destination2, crs2, via2, platform, serviceDuration, arrivalTime, serviceOperator, carriages, averageLoading, serviceId)
            |VALUES (?,?, ?, ?, ?,?,?, ?, ? ,?, ?,?,?,?, ?,?, ?, ?, ?, ?)
            """.trimMargin(), 20) {
            // Null arguments for the nullable columns bind SQL NULL through the same bindLong and
            // bindString calls.
            bindLong(1, id)
            bindLong(2, favouriteRefId)
            bindString(3, status)
            bindString(4, serviceType)
            bindString(5, transportMode)
            bindLong(6, serviceTime)
            bindLong(7, estimatedTime)
            bindString(8, destination1)
            bindString(9, crs1)
            bindString(10, via1)
            bindString(11, destination2)
            bindString(12, crs2)
            bindString(13, via2)
            bindString(14, platform)
            bindLong(15, serviceDuration)
            bindLong(16, arrivalTime)
            bindString(17, serviceOperator)
            bindLong(18, carriages)
            bindLong(19, averageLoading)
            bindString(20, serviceId)
        }
        // Both query kinds are notified, because a new or replaced row can change either result
        // set.
        notifyQueries(-947246985, {database.serviceItemQueries.selectByFavouriteRefId + database.serviceItemQueries.selectAll})
    }

    /**
     * Removes every row with this favouriteRefId. If no row matches, nothing is deleted, but
     * listeners are still notified.
     */
    override fun deleteByFavouriteRefId(favouriteRefId: Long) {
        // The single placeholder matches the parameter count of 1 and the bind index below.
        driver.execute(-1285452891, """DELETE FROM ServiceItem WHERE favouriteRefId = ?""", 1) {
            bindLong(1, favouriteRefId)
        }
        notifyQueries(-1285452891, {database.serviceItemQueries.selectByFavouriteRefId + database.serviceItemQueries.selectAll})
    }

    /**
     * Keeps favouriteRefId as a field so that re-running after a notification repeats the same
     * filter. Its listeners join the shared selectByFavouriteRefId list.
     */
    private inner class SelectByFavouriteRefIdQuery<out T : Any>(
        val favouriteRefId: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(selectByFavouriteRefId, mapper) {
        /**
         * Issues a fresh query each time it runs. For example, favouriteRefId 5 binds 5 to the one
         * placeholder and returns that favourite's rows, earliest serviceTime first.
         */
        override fun execute(): SqlCursor = driver.executeQuery(1098610934, """SELECT * FROM ServiceItem WHERE favouriteRefId = ? ORDER BY serviceTime ASC""", 1) {
            bindLong(1, favouriteRefId)
        }

        /**
         * Names the query by its source file and label instead of by object identity.
         */
        override fun toString(): String = "ServiceItem.sq:selectByFavouriteRefId"
    }
}
