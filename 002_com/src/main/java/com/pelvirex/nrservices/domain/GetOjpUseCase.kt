/*
 * Exposes the journey planner operations by forwarding each call to the injected OjpRepository and
 * returning its Flow of ResultState unchanged. None of these methods switches dispatcher, retries
 * or catches errors, so a collector sees exactly what the repository emits, failures included. The
 * calls fall into four groups: live journey and calling-point lookups, cached search requests,
 * saved journey items, and placeholders stored and read back by id.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.RequestRetryPolicy
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

/**
 * Use case for journey planner requests, delegating to [OjpRepository].
 */
class GetOjpUseCase(
    private val ojpRepository: OjpRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val requestRetryPolicy: RequestRetryPolicy
) {

    /**
     * Emits the planner result for a fresh request; whether the same route is a favourite is asked
     * separately through isRouteFavourite.
     */
    suspend fun getJourneyPlannerDetails(ojpRequestor: OjpRequestor): Flow<ResultState<UsableOjpItem>> {
        return ojpRepository.getJourneyDetails(ojpRequestor)
    }

    suspend fun isRouteFavourite(ojpRequestor: OjpRequestor): Flow<ResultState<Boolean>> {
        return ojpRepository.isFavourite(ojpRequestor)
    }

    /**
     * Reads journey details for an already stored route id instead of building them from a
     * requestor.
     */
    suspend fun getJourneyDetailsByRouteId(routeId: Long): Flow<ResultState<UsableOjpItem>> {
        return ojpRepository.getJourneyDetailsByRouteId(routeId)
    }

    suspend fun getAllCachedRequestItems(): Flow<ResultState<List<OjpRequestor>>>{
        return ojpRepository.getAllCachedOjpRequests()
    }

    /**
     * Saving yields the stored OjpSearchItem, while the matching removal, removeOjpRequest, takes
     * a Long id.
     */
    suspend fun saveOjpRequest(ojpRequestor: OjpRequestor): Flow<ResultState<OjpSearchItem>>{
        return ojpRepository.saveOjpRequest(ojpRequestor)
    }

    suspend fun removeOjpRequest(id: Long): Flow<ResultState<Boolean>>{
        return ojpRepository.removeOjpRequest(id)
    }

    suspend fun getJourneyCallingPoints(ojpCallingPointsRequestor: OjpCallingPointsRequestor): Flow<ResultState<UsableOjpCallingPointsItem>>{
        return ojpRepository.getCallingPoints(ojpCallingPointsRequestor)
    }

    suspend fun getAllCachedJourneyItems():  Flow<ResultState<List<UsableJourneyItem>>>{
        return ojpRepository.getAllCachedJourneyItems()
    }

    suspend fun saveOjpJourneyItem(usableJourneyItem: UsableJourneyItem): Flow<ResultState<UsableJourneyItem>>{
        return ojpRepository.saveOjpJourneyItem(usableJourneyItem)
    }

    /**
     * OjpRepository.removeJourneyItem is not a suspend function, but it is still called from this
     * suspend wrapper like the rest.
     */
    suspend fun removeJourneyItem(id: Long): Flow<ResultState<Boolean>>{
        return ojpRepository.removeJourneyItem(id)
    }

    suspend fun saveOjpPlaceholder(ojpRequestPlaceholder: OjpRequestPlaceholder): Flow<ResultState<Boolean>>{
        return ojpRepository.saveOjpPlaceholder(ojpRequestPlaceholder)
    }

    /**
     * The id is passed positionally to the repository parameter named placeholderId.
     */
    suspend fun getOjpPlaceholderById(id: Long): Flow<ResultState<OjpRequestPlaceholder>>{
        return ojpRepository.getOjpPlaceholderById(id)
    }

    /**
     * Pairs with getSearchPlaceholderById, which reads a saved LiveSearchPlaceholder back by its
     * id.
     */
    suspend fun saveSearchPlaceholder(stationSearchPlaceholder: LiveSearchPlaceholder): Flow<ResultState<Boolean>>{
        return ojpRepository.saveSearchPlaceholder(stationSearchPlaceholder)
    }

    suspend fun getSearchPlaceholderById(id: Long): Flow<ResultState<LiveSearchPlaceholder>>{
        return ojpRepository.getSearchPlaceholderById(id)
    }
}
