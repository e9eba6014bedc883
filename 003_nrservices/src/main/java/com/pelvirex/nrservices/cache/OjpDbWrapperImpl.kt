/*
 * Stores OjpRequestItem rows through the generated queries of NRServicesDb, keyed by id. insert
 * writes the row and reads it back inside one transaction. removeOjpItem looks the row up first so
 * it can report whether a deletion happened.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.NRServicesDb
import com.pelvirex.nrservices.database.OjpRequestItem
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineDispatcher

class OjpDbWrapperImpl(
    private val nrServicesDb: NRServicesDb,
    private val requestDispatcher: CoroutineDispatcher
) : OjpDbWrapper {

    companion object {
        const val TAG = "OjpDbWrapperImpl"
    }

    override fun insert(ojpItem: OjpRequestItem): OjpRequestItem {
        // Reading the row back in the same transaction returns it as stored. executeAsOne throws
        // if no row with that id is found, and that rolls the transaction back.
        return nrServicesDb.transactionWithResult {
            // These log callbacks run only once the transaction's outcome is known, not at the
            // point of insertion.
            afterCommit {
                Napier.d(tag = TAG) { "Transaction complete: $ojpItem ojpItem inserted" }
            }
            afterRollback {
                Napier.d(tag = TAG) { "Rollback: No ojpItems were inserted" }
            }
            Napier.d(tag = TAG) { "insert ojpItem: $ojpItem" }
            nrServicesDb.ojpRequestItemQueries.insert(
                id = ojpItem.id,
                origin = ojpItem.origin,
                destination = ojpItem.destination,
                requestTime = ojpItem.requestTime,
            )
            nrServicesDb.ojpRequestItemQueries
                .selectById(id = ojpItem.id)
                .executeAsOne()
        }
    }

    /**
     * Returns null rather than throwing when no row has this id.
     */
    override fun getOjpItemByIdOrNull(id: Long): OjpRequestItem? =
        nrServicesDb.ojpRequestItemQueries.selectById(id = id).executeAsOneOrNull()

    override fun removeOjpItem(id: Long): Boolean {

        // The lookup is what lets the result tell a missing id (false) apart from a deletion
        // (true), since deleteById's outcome is not checked.
        val item = getOjpItemByIdOrNull(id)
        var result = false
        item?.let {
            nrServicesDb.ojpRequestItemQueries.deleteById(id)
            result = true
        }
        return result
    }
}
