/*
 * Stores train service data for each user favourite in a database through ServicesDBWrapper and
 * decides whether that stored data can be used. insertNRService flattens a UsableServiceItem into
 * one NRService row, its service rows and their coach rows, writes them in one call, then records
 * the time. getNRService reverses this: it reads a favourite's service rows, attaches each one's
 * coach rows and the NRService row, and rebuilds a UsableServiceItem. getCacheState reports
 * NeedsRefresh when any favourite has no stored services, or when the single shared timestamp is
 * more than two minutes old.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.common.toServiceItem
import com.pelvirex.nrservices.common.toUsableServiceItem
import com.pelvirex.nrservices.data.mappers.toCoachItem
import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.NRService
import com.pelvirex.nrservices.database.ServiceItem
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.toNRService

import io.github.aakira.napier.Napier

import kotlinx.datetime.Clock

internal class ServicesCacheImpl(
    private val servicesDBWrapper: ServicesDBWrapper,
    private val clock: Clock
) : ServicesCache {

    /**
     * One timestamp is shared by all favourites, so inserting any favourite resets the expiry for
     * every one. Because it starts at 0, the cache counts as expired until the first insert in
     * this instance.
     */
    private var lastDownloadTimeMS: Long = 0

    companion object {
        const val TAG = "ServicesCacheImpl"
        /**
         * 2 * 60,000 gives 120,000 ms.
         */
        private const val EXPIRATION_TIME_MS = 2 * (60 * 1000) //2 minutes
    }

    override fun insertNRService(
        userServiceFavourite: UserServiceFavourite,
        onRailsService: UsableServiceItem
    ) {

        val favouriteId = userServiceFavourite.favouriteId

        // Step 1: Group up the items and insert them
        val nrService: NRService = onRailsService.toNRService(
            favouriteId = favouriteId,
            serviceType = userServiceFavourite.userServiceType.name
        )

        // Each service is tagged with the favourite id so that getAllServiceItemsByFavouriteId can
        // find it again.
        val serviceItems: List<ServiceItem> =
            onRailsService.allServices.map { serviceItem ->
                serviceItem.toServiceItem(userServiceFavourite.favouriteId)
            }

        // Coach rows are gathered across all services, and a service without formation or coach
        // data adds none. Each row carries both the favourite id and its serviceId, which
        // getNRService uses to match coaches back to their service.
        val coachItems: MutableList<CoachItem> = mutableListOf()
        onRailsService.allServices.map { serviceItem ->
            serviceItem.basicServiceItem.formationData?.coachData?.map {
                coachItems.add(
                    it.toCoachItem(
                        userServiceFavourite.favouriteId,
                        serviceItem.serviceId
                    )
                )
            }
        }

        Napier.d(tag = TAG) { "servicesDBWrapper insert favId" + " ${userServiceFavourite.favouriteId}" }
        // The timestamp below is set only if this call returns. If it throws, the expiry time
        // stays as it was.
        servicesDBWrapper.insert(
            nrService = nrService,
            serviceItems = serviceItems,
            coachItems = coachItems
        )

        //2. Update cache expiry time
        setLastUpdateTime()
    }


    override fun getNRService(userServiceFavourite: UserServiceFavourite): UsableServiceItem {

        // Step 1: Group up the items and retrieve them

        // first locate all ServiceItems using the Favourite id
        val allService = servicesDBWrapper.getAllServiceItemsByFavouriteId(userServiceFavourite.favouriteId)


        // second locate CoachItems using the serviceId from allService to populate the map
        val coachItems = mutableMapOf< ServiceItem , List<CoachItem>>()
        allService.forEach{

            // A service shared by two favourites has coach rows under each, so only this
            // favourite's are kept. The map is keyed by the whole ServiceItem.
            coachItems[it] = servicesDBWrapper.getAllCoachItemsByServiceId(it.serviceId)
                .filter { coachItem -> coachItem.favouriteRefId == userServiceFavourite.favouriteId }

        }

        Napier.d("get cached service for favouriteId ${userServiceFavourite.favouriteId}")

        // executeAsOne in the wrapper fails unless exactly one NRService row has this favourite
        // id.
        val nrService =  servicesDBWrapper.getNRServiceByFavouriteId(
            userServiceFavourite.favouriteId )


            return nrService.toUsableServiceItem(
                allService,
                coachItems,
                userServiceFavourite.userServiceType
            )

    }

    /**
     * The emptiness check runs first, so a missing favourite forces a refresh whatever the age.
     * Example: with the last insert at 1,000,000 ms, a call at 1,120,000 ms is Usable because the
     * difference is not above 120,000, while a call at 1,120,001 is NeedsRefresh.
     */
    override fun getCacheState(userServiceFavourites: List<UserServiceFavourite>): CacheState {
        if (doesCacheHaveFavouriteServices(userServiceFavourites).not()) {
            return CacheState.NeedsRefresh
        }
        return when {
            doTimedUpdate() -> {
                CacheState.NeedsRefresh
            }
            else -> {
                CacheState.Usable
            }
        }
    }

    override suspend fun logCachedDetails() {
        Napier.d("logCachedDetails enter")
        // NRService ids are favourite ids, so each row's id is used to look up its service rows.
        // The coach count is not filtered by favourite, so it includes rows of every favourite
        // that shares a serviceId.
        servicesDBWrapper.getAllNRServices().forEachIndexed { index, nrService ->
            Napier.d("$index: $nrService")
            val serviceItems = servicesDBWrapper.getAllServiceItemsByFavouriteId(nrService.id)
            Napier.d("found serviceItems: ${serviceItems.size}")
            val coachItems = serviceItems.flatMap { servicesDBWrapper.getAllCoachItemsByServiceId(it.serviceId) }
            Napier.d("found coachItems: ${coachItems.size}")
        }
    }

    private fun doesCacheHaveFavouriteServices(userServiceFavourites: List<UserServiceFavourite>): Boolean {

        // An empty list returns true, which leaves getCacheState to decide by age alone.
        userServiceFavourites.forEach {

            val serviceItems = servicesDBWrapper.getAllServiceItemsByFavouriteId(it.favouriteId)
            if (serviceItems.isEmpty()) {
                return false
            }
        }

        return true
    }

    private fun doTimedUpdate(): Boolean {
        val currentTimeMS: Long = clock.now().toEpochMilliseconds()
        // The comparison is strictly greater than, so a gap of exactly 120,000 ms still counts as
        // fresh.
        return currentTimeMS - lastDownloadTimeMS > EXPIRATION_TIME_MS
    }

    private fun setLastUpdateTime() {
        lastDownloadTimeMS = clock.now().toEpochMilliseconds()
    }
}
