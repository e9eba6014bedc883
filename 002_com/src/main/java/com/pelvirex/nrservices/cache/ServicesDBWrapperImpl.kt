/*
 * Wraps the NRServicesDb queries that the services cache uses. insert replaces everything stored
 * for one favourite inside a single transaction, and the private helpers pass each row object's
 * fields to its query as positional parameters. Reads go by favourite id or by service id. Only
 * getAllNRServices switches to requestDispatcher; the other methods run on the caller's thread.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.NRService
import com.pelvirex.nrservices.database.NRServicesDb
import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.database.ServiceItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class ServicesDBWrapperImpl(
    private val nrServicesDb: NRServicesDb,
    private val requestDispatcher: CoroutineDispatcher
) : ServicesDBWrapper {

    companion object {
        const val TAG = "ServicesDBWrapperImpl"
    }

    override fun insert(nrService: NRService,
                        serviceItems: List<ServiceItem>,
                        coachItems: List<CoachItem>) {

        Napier.d(tag = TAG) { "insert enter" }

        // All five steps commit together. If any step throws, the transaction rolls back, nothing
        // from this call remains, and the afterRollback hook logs this.
        nrServicesDb.transaction {

            afterCommit { Napier.d(tag = TAG) { "Transaction complete: ${serviceItems.size} service Items inserted" } }
            afterRollback { Napier.d(tag = TAG) { "Rollback: No services were inserted" } }

            //1. insert NRService
            nrServicesDb.nRServiceQueries.insert(
                nrService.id, nrService.serviceType, nrService.origin, nrService.destination,
                nrService.messages
            )

            //2. delete previous recs (by favouriteId) for ServiceItems
            nrServicesDb.serviceItemQueries.deleteByFavouriteRefId(nrService.id)

            //3. insert ServiceItems
            serviceItems.forEach { insertServiceItem(it) }

            //4. delete previous recs for CoachItems
            nrServicesDb.coachItemQueries.deleteAll(nrService.id)

            //5. insert CoachItems
            coachItems.forEach { insertCoachItem(it) }
        }

        Napier.d(tag = TAG) { "insert exit" }
    }

    // Service Item Queries
    private fun insertServiceItem(serviceItem: ServiceItem){

        // The arguments must follow the insert statement's column order. Because they are
        // positional, swapping two values of the same type would still compile but store wrong
        // data.
        nrServicesDb.serviceItemQueries.insert(
            serviceItem.id,
            serviceItem.favouriteRefId,
            serviceItem.status,
            serviceItem.serviceType,
            serviceItem.transportMode,
            serviceItem.serviceTime,
            serviceItem.estimatedTime,
            serviceItem.destination1,
            serviceItem.crs1,
            serviceItem.via1,
            serviceItem.destination2,
            serviceItem.crs2,
            serviceItem.via2,
            serviceItem.platform,
            serviceItem.serviceDuration,
            serviceItem.arrivalTime,
            serviceItem.serviceOperator,
            serviceItem.carriages,
            serviceItem.averageLoading,
            serviceItem.serviceId
        )
    }

    // Coach Item Queries
    private fun insertCoachItem(coachItem: CoachItem){

        //id, favouriteRefId, serviceIdRef, coachClass, toiletStatus, toiletType, coachLoading, coachId
        nrServicesDb.coachItemQueries.insert(
            coachItem.id,
            coachItem.favouriteRefId,
            coachItem.serviceIdRef,
            coachItem.coachClass,
            coachItem.toiletStatus,
            coachItem.toiletType,
            coachItem.coachLoading,
            coachItem.coachId
        )
    }

    override fun getAllServiceItemsByFavouriteId(favouriteId: Long): List<ServiceItem> {
        // Returns an empty list when the favourite has no rows, which
        // doesCacheHaveFavouriteServices treats as a cache miss.
        return  nrServicesDb.serviceItemQueries.selectByFavouriteRefId(favouriteId).executeAsList()
    }


    override fun getAllCoachItemsByServiceId(serviceId: String): List<CoachItem> {
        // Matches by service id alone, so it returns rows for every favourite holding that
        // service. Callers such as getNRService filter by favouriteRefId when they need one
        // favourite's rows.
        return  nrServicesDb.coachItemQueries.selectByServiceId(serviceId).executeAsList()
    }

    // NRService queries
    override suspend fun getAllNRServices(): List<NRService> {
        return withContext(requestDispatcher) {
            nrServicesDb.nRServiceQueries.selectAll().executeAsList()
        }
    }

    override fun getNRServiceByFavouriteId(favouriteId: Long): NRService {
        Napier.d("getNRServiceByFavouriteId $favouriteId")
        // The first read only checks for duplicates and logs them. The second read's executeAsOne
        // fails unless exactly one row matches.
        val list = nrServicesDb.nRServiceQueries.selectById(favouriteId).executeAsList()
        if (list.size > 1) Napier.d("*** list = $list")
        return nrServicesDb.nRServiceQueries.selectById(favouriteId).executeAsOne()
    }

    override fun getFavouriteByFavouriteId(favouriteId: Long): ServiceFavourite? {
        Napier.d("selectFavouriteById $favouriteId")
        // Returns null, rather than failing, when no favourite has this id.
        return nrServicesDb.serviceFavouriteQueries.selectFavouriteById(favouriteId).executeAsOneOrNull()
    }
}
