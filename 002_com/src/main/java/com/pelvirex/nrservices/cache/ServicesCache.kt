/*
 * Contract for caching UsableServiceItem values keyed by UserServiceFavourite, reporting cache
 * state for a list of favourites, and logging cached details.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

interface ServicesCache {
    fun insertNRService(userServiceFavourite: UserServiceFavourite, onRailsService: UsableServiceItem)
    fun getNRService(userServiceFavourite: UserServiceFavourite): UsableServiceItem
    fun getCacheState(userServiceFavourites: List<UserServiceFavourite>): CacheState
    suspend fun logCachedDetails()
}
