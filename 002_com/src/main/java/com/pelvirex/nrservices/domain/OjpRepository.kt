/*
 * Declares the contract GetOjpUseCase forwards to: every operation reports through a Flow of
 * ResultState, covering journey lookups, cached search requests, saved journey items and
 * placeholders stored by id. All but removeJourneyItem are suspend functions.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem

import kotlinx.coroutines.flow.Flow

interface OjpRepository {

    /**
     * Looks a journey up from a request, while getJourneyDetailsByRouteId does so from a stored
     * route id.
     */
    suspend fun getJourneyDetails(ojpRequestor: OjpRequestor): Flow<ResultState<UsableOjpItem>>
    suspend fun isFavourite(ojpRequestor: OjpRequestor): Flow<ResultState<Boolean>>
    suspend fun getJourneyDetailsByRouteId(routeId: Long): Flow<ResultState<UsableOjpItem>>
    suspend fun getAllCachedOjpRequests(): Flow<ResultState<List<OjpRequestor>>>
    /**
     * Its result type, OjpSearchItem, comes from the database package, unlike the other results
     * declared here.
     */
    suspend fun saveOjpRequest(ojpRequestor: OjpRequestor): Flow<ResultState<OjpSearchItem>>
    suspend fun removeOjpRequest(id: Long): Flow<ResultState<Boolean>>
    suspend fun getCallingPoints(ojpCallingPointsRequestor: OjpCallingPointsRequestor): Flow<ResultState<UsableOjpCallingPointsItem>>

    suspend fun getAllCachedJourneyItems(): Flow<ResultState<List<UsableJourneyItem>>>
    suspend fun saveOjpJourneyItem(usableJourneyItem: UsableJourneyItem): Flow<ResultState<UsableJourneyItem>>
    /**
     * Not suspend, so it can be called from non-suspending code; any suspending work has to happen
     * once the returned flow is collected.
     */
    fun removeJourneyItem(id: Long): Flow<ResultState<Boolean>>

    suspend fun saveOjpPlaceholder(ojpRequestPlaceholder: OjpRequestPlaceholder): Flow<ResultState<Boolean>>
    /**
     * Reads back what saveOjpPlaceholder stored, by placeholder id.
     */
    suspend fun getOjpPlaceholderById(placeholderId: Long): Flow<ResultState<OjpRequestPlaceholder>>
    suspend fun saveSearchPlaceholder(stationSearchPlaceholder: LiveSearchPlaceholder): Flow<ResultState<Boolean>>
    suspend fun getSearchPlaceholderById(placeholderId: Long): Flow<ResultState<LiveSearchPlaceholder>>


}
