/*
 * Saves and reads back three kinds of journey-search records through the generated query objects
 * on NRServicesDb: OJP search items, OJP search placeholders and station search placeholders. Each
 * insert runs inside transactionWithResult. It registers commit and rollback log callbacks, writes
 * the row, then selects it by the same id within that transaction and returns it. Callers
 * therefore get the stored row back. Lookups by id return null when nothing matches. Removal
 * checks that the row exists first and reports whether it did. All logging goes through Napier
 * under TAG.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.NRServicesDb
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.database.OjpSearchPlaceholder
import com.pelvirex.nrservices.database.StationSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.toOjpRequestor
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The constructor is internal, so only code in this module can create an instance.
 */
class OjpSearchDbWrapperImpl internal constructor(
    private val nrServicesDb: NRServicesDb,
    private val requestDispatcher: CoroutineDispatcher) : OjpSearchDbWrapper {

    /**
     * Insert a ojp search item into the database
     *
     * @param ojpItem ojpItemRequest to insert
     */
    override fun insertOjpRequest(ojpItem: OjpSearchItem): OjpSearchItem {
        return nrServicesDb.transactionWithResult {
            // These callbacks fire only once the transaction ends. A rollback message appears if
            // either the insert or the read-back throws.
            this.afterCommit { Napier.d(tag = TAG) { "Transaction complete: $ojpItem ojpItem inserted"} }
            this.afterRollback { Napier.d(tag = TAG) { "Rollback: No ojpItems were inserted" } }
            Napier.d(tag = TAG) { "insert ojpItem: $ojpItem"}
            // Arguments are positional, so their order must match the insert statement's
            // parameters. A new OjpSearchItem column needs adding in both places.
            nrServicesDb.ojpSearchItemQueries.insert(
                ojpItem.id,
                ojpItem.originCrs,
                ojpItem.originName,
                ojpItem.destinationCrs,
                ojpItem.destinationName,
                ojpItem.viaCrs,
                ojpItem.viaName,
                ojpItem.avoidCrs,
                ojpItem.avoidName,
                ojpItem.requestTime,
                ojpItem.timeOption,
                ojpItem.timeType,
                ojpItem.enquiryType,
                ojpItem.directTrains)
                 // The read-back sees the still-uncommitted row. executeAsOne throws when no row
                 // comes back, which rolls the insert back.
                 nrServicesDb.ojpSearchItemQueries.selectById(ojpItem.id).executeAsOne()

        }
    }

    /**
     * Get saved Ojp request item by ID
     *
     * @param id unique identifier for the ojp request item saved
     * @return OjpSearchItem if found or null
     */
    override fun getOjpRequestItemByIdOrNull(id: Long): OjpSearchItem? {
        // Returns null when no row has this id.
        return nrServicesDb.ojpSearchItemQueries.selectById(id).executeAsOneOrNull()
    }

    /**
     * Remove OjpRequestItem from database
     * @param id unique identifier to delete from database
     * @return Boolean true if removal was successful or not
     */
    override fun removeOjpRequestItem(id: Long): Boolean {
        // The row is read first so the result can say whether it existed. For example, an absent
        // id 7 returns false and issues no delete.
        val ojpRequestItem = getOjpRequestItemByIdOrNull(id)

        return if (ojpRequestItem != null) {
            nrServicesDb.ojpSearchItemQueries.deleteById(id)
            true
        } else false
    }

    /**
     * @return List of all saved OJP Search items
     */
    override fun getAllRequestItems(): List<OjpRequestor> {
        // Each row is converted with toOjpRequestor, so callers get OjpRequestor values rather
        // than rows. An empty table gives an empty list.
        return nrServicesDb.ojpSearchItemQueries.selectAll().executeAsList().map { it.toOjpRequestor() }
    }

    override fun insertOjpPlaceholder(ojpSearchPlaceholder: OjpSearchPlaceholder): OjpSearchPlaceholder {
        // Uses the same insert-then-read-back sequence as insertOjpRequest, but against the
        // placeholder table.
        return nrServicesDb.transactionWithResult {
            this.afterCommit { Napier.d(tag = TAG) { "Transaction complete: $ojpSearchPlaceholder ojpSearchPlaceholder inserted"} }
            this.afterRollback { Napier.d(tag = TAG) { "Rollback: No ojpItems were inserted" } }
            Napier.d(tag = TAG) { "insert ojpItem: $ojpSearchPlaceholder"}
            nrServicesDb.ojpSearchPlaceholderQueries.insert(
                ojpSearchPlaceholder.id,
                ojpSearchPlaceholder.originCrs,
                ojpSearchPlaceholder.originName,
                ojpSearchPlaceholder.destinationCrs,
                ojpSearchPlaceholder.destinationName,
                ojpSearchPlaceholder.viaCrs,
                ojpSearchPlaceholder.viaName,
                ojpSearchPlaceholder.avoidCrs,
                ojpSearchPlaceholder.avoidName,
                ojpSearchPlaceholder.requestTime,
                ojpSearchPlaceholder.timeOption,
                ojpSearchPlaceholder.timeType,
                ojpSearchPlaceholder.enquiryType,
                ojpSearchPlaceholder.directTrains)
            // Returns the row as stored, read within the transaction; executeAsOne throws if it is
            // missing.
            nrServicesDb.ojpSearchPlaceholderQueries.selectById(ojpSearchPlaceholder.id).executeAsOne()

        }
    }

    override fun getOjpPlaceholderByIdOrNull(id: Long): OjpSearchPlaceholder? {
        // Returns null when no placeholder has this id.
        return nrServicesDb.ojpSearchPlaceholderQueries.selectById(id).executeAsOneOrNull()
    }

    override fun insertStationSearchPlaceholder(stationSearchPlaceholder: StationSearchPlaceholder): StationSearchPlaceholder {
        return nrServicesDb.transactionWithResult {
            this.afterCommit { Napier.d(tag = TAG) { "Transaction complete: $stationSearchPlaceholder stationSearchPlaceholder inserted"} }
            this.afterRollback { Napier.d(tag = TAG) { "Rollback: No ojpItems were inserted" } }
            Napier.d(tag = TAG) { "insert stationSearchPlaceholder: $stationSearchPlaceholder"}
            // Station placeholders keep only the id plus origin and destination code and name.
            // They have no via, avoid or time fields.
            nrServicesDb.stationSearchPlaceholderQueries.insert(
                stationSearchPlaceholder.id,
                stationSearchPlaceholder.originCrs,
                stationSearchPlaceholder.originName,
                stationSearchPlaceholder.destinationCrs,
                stationSearchPlaceholder.destinationName)
            // The read-back inside the transaction returns the stored station placeholder.
            nrServicesDb.stationSearchPlaceholderQueries.selectById(stationSearchPlaceholder.id).executeAsOne()
        }
    }

    override fun getStationSearchPlaceholderByIdOrNull(id: Long): StationSearchPlaceholder? {
        // Returns null when no station placeholder has this id.
        return nrServicesDb.stationSearchPlaceholderQueries.selectById(id).executeAsOneOrNull()
    }

    companion object {
        /**
         * Tag shared by every Napier log call in this class.
         */
        const val TAG = "OjpDbWrapperImpl"
    }
}
