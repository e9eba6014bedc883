/*
 * Wraps the journey-planner API and the local OjpCache behind the OjpRepository interface, so that
 * every operation comes back as a Flow of ResultState. Each method builds a cold flow: it does one
 * API call or cache operation and emits one Success. The catch stage turns any exception thrown
 * upstream into a Failure. The flowOn stage moves that work, and the catch, onto
 * requestDispatcher, so nothing runs until the caller collects. The two live-lookup methods turn
 * stored or requested epoch-second times into UK local times before calling ojpAPI.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.cache.OjpCache
import com.pelvirex.nrservices.common.epochToLocalTime
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.data.mappers.toUsableOjpCallingPointsItem
import com.pelvirex.nrservices.data.mappers.toUsableOjpItem
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.domain.OjpRepository
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem
import com.pelvirex.nrservices.sdk.common.doesExist
import com.pelvirex.nrservices.sdk.common.toOjpRequestor
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Holds no mutable state of its own: ojpAPI serves remote lookups and ojpCache holds saved
 * requests, journeys and placeholders. The cache is internal rather than private, so other code in
 * the same module can reach it directly.
 */
class OjpRepositoryImpl(
    private val ojpAPI: OjpAPI,
    internal val ojpCache: OjpCache,
    private val requestDispatcher: CoroutineDispatcher
) : OjpRepository {

    override suspend fun getJourneyDetails(
        ojpRequestor: OjpRequestor
    ): Flow<ResultState<UsableOjpItem>> = flow<ResultState<UsableOjpItem>> {
        Napier.d(tag = TAG, message = { "getJourneyDetails $ojpRequestor" })
        val ojpResponse = ojpAPI.getJourneyDetails(
            originCrs = ojpRequestor.originStation.crsCode,
            destinationCrs = ojpRequestor.destinationStation.crsCode,
            ojpDateTime = Instant.fromEpochSeconds(ojpRequestor.requestTime).toUKLocalTime(),
            ojpAPIRequestOptions = ojpRequestor.toOjpAPIRequestOptions()
        )
        Napier.d(tag = TAG, message = { "Received response" })
        emit(ResultState.Success(ojpResponse.toUsableOjpItem()))
    }
        .catch {
            emit(ResultState.Failure(it))
        }
        .flowOn(requestDispatcher)

    /**
     * Reads the whole list of cached requests on each call and lets doesExist decide whether this
     * requestor matches one of them.
     */
    override suspend fun isFavourite(ojpRequestor: OjpRequestor): Flow<ResultState<Boolean>> =
        flow<ResultState<Boolean>> {
            emit(ResultState.Success(ojpRequestor.doesExist(ojpCache.getOjpRequestItems())))
        }
            .catch {
                emit(ResultState.Failure(it))
            }
            .flowOn(requestDispatcher)

    override suspend fun getJourneyDetailsByRouteId(
        routeId: Long
    ): Flow<ResultState<UsableOjpItem>> = flow {
        // The clock is read before the cache lookup and is used only if the stored time cannot be
        // converted.
        val currentTime = Clock.System.now()
        // A missing routeId is reported as a Failure value rather than a thrown exception, so
        // collectors see one result shape either way.
        val ojpItem = ojpCache.getOjpRequestItemOrNull(routeId)
        if (ojpItem != null) {
            val ojpResponse = ojpAPI.getJourneyDetails(
                originCrs = ojpItem.originCrs,
                destinationCrs = ojpItem.destinationCrs,
                ojpDateTime = ojpItem.requestTime.epochToLocalTime()
                    ?: currentTime.toUKLocalTime(),
                ojpAPIRequestOptions = ojpItem.toOjpRequestor().toOjpAPIRequestOptions()
            )
            Napier.d(tag = TAG, message = { "Received response" })
            emit(ResultState.Success(ojpResponse.toUsableOjpItem()))
        } else {
            emit(ResultState.Failure(error = IllegalStateException("null ojpItem $routeId")))
        }
    }
        .catch {
            emit(ResultState.Failure(it))
        }
        .flowOn(requestDispatcher)

    /**
     * Emits the cached list as a single Success, so an empty cache gives Success with an empty
     * list rather than a Failure.
     */
    override suspend fun getAllCachedOjpRequests(): Flow<ResultState<List<OjpRequestor>>> = flow<ResultState<List<OjpRequestor>>> {
        emit(
            ResultState.Success(
                ojpCache.getOjpRequestItems()
            )
        )
    }.catch {
        emit(ResultState.Failure(it))
    }.flowOn(requestDispatcher)

    override suspend fun saveOjpRequest(
        ojpRequestor: OjpRequestor
    ): Flow<ResultState<OjpSearchItem>> =
        flow<ResultState<OjpSearchItem>> {
            // Emits whatever search item the cache returns for the inserted requestor.
            emit(ResultState.Success(ojpCache.insertOjpRequestItem(ojpRequestor)))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)


    override suspend fun removeOjpRequest(id: Long): Flow<ResultState<Boolean>> =
        flow {
            val returnValue = ojpCache.removeOjpRequestItem(id)
            Napier.d(tag = TAG, message = { "removeJourneyItem $id $returnValue" })
            // A false result from the cache becomes a Failure. For example, id 5 gives "element: 5
            // not found". By contrast, removeJourneyItem passes false through as a Success.
            if (returnValue) {
                emit(ResultState.Success(returnValue))
            } else {
                emit(ResultState.Failure(IllegalStateException("element: $id not found")))
            }
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun getCallingPoints(ojpCallingPointsRequestor: OjpCallingPointsRequestor): Flow<ResultState<UsableOjpCallingPointsItem>> =
        flow<ResultState<UsableOjpCallingPointsItem>> {
            Napier.d(tag = TAG, message = { "getCallingPoints $ojpCallingPointsRequestor" })
            // Departure and arrival are both epoch seconds and are converted separately, so the
            // API receives the window bounded by those two times.
            val ojpResponse = ojpAPI.getJourneyCallingPoints(
                originCrs = ojpCallingPointsRequestor.originCrs,
                destinationCrs = ojpCallingPointsRequestor.destinationCrs,
                departureDateTime = Instant.fromEpochSeconds(ojpCallingPointsRequestor.departureTime).toUKLocalTime(),
                arrivalDateTime = Instant.fromEpochSeconds(ojpCallingPointsRequestor.arrivalTime).toUKLocalTime()
            )
            // Unlike the journey lookups, this log line prints the whole response object.
            Napier.d(tag = TAG, message = { "Received response $ojpResponse" })
            emit(ResultState.Success(ojpResponse.toUsableOjpCallingPointsItem()))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun getAllCachedJourneyItems(): Flow<ResultState<List<UsableJourneyItem>>> =
        flow<ResultState<List<UsableJourneyItem>>> {
            emit(
                ResultState.Success(
                    ojpCache.getOjpJourneyItems()
                )
            )
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun saveOjpJourneyItem(usableJourneyItem: UsableJourneyItem): Flow<ResultState<UsableJourneyItem>> =
        flow<ResultState<UsableJourneyItem>> {
            // The item emitted is the one the cache hands back from the insert, not the argument
            // passed in.
            val cachedItem = ojpCache.insertOjpJourneyItem(usableJourneyItem)
            emit(
                ResultState.Success(
                    cachedItem
                )
            )
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    /**
     * Not a suspend function, unlike the other overrides, and it emits Success even when the cache
     * reports that nothing was removed.
     */
    override fun removeJourneyItem(id: Long): Flow<ResultState<Boolean>> =
        flow<ResultState<Boolean>> {
            val returnValue = ojpCache.removeOjpJourneyItem(id)
            Napier.d(tag = TAG, message = { "removeJourneyItem $id $returnValue" })
            emit(ResultState.Success(returnValue))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun saveOjpPlaceholder(ojpRequestPlaceholder: OjpRequestPlaceholder): Flow<ResultState<Boolean>> =
        flow<ResultState<Boolean>> {
            ojpCache.insertOjpPlaceholder(ojpRequestPlaceholder)
            // Success(true) is emitted only once the insert returns; an exception from the insert
            // reaches the catch as a Failure instead.
            emit(ResultState.Success(true))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun getOjpPlaceholderById(placeholderId: Long): Flow<ResultState<OjpRequestPlaceholder>> =
        flow<ResultState<OjpRequestPlaceholder>> {
            // The cache result is wrapped as it is, so whether an unknown id gives a Failure
            // depends on ojpCache throwing.
            emit(
                ResultState.Success(
                    ojpCache.getOjpPlaceholderById(placeholderId)
                )
            )
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun saveSearchPlaceholder(
        stationSearchPlaceholder: LiveSearchPlaceholder
    ): Flow<ResultState<Boolean>> =
        flow<ResultState<Boolean>> {
            // Same pattern as saveOjpPlaceholder: the cache call's return value is ignored, and
            // Success(true) only marks that no exception was thrown.
            ojpCache.insertSearchPlaceholder(stationSearchPlaceholder)
            emit(ResultState.Success(true))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    override suspend fun getSearchPlaceholderById(placeholderId: Long): Flow<ResultState<LiveSearchPlaceholder>> =
        flow<ResultState<LiveSearchPlaceholder>> {
            emit(
                ResultState.Success(
                    ojpCache.getSearchPlaceholderById(placeholderId)
                )
            )
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    companion object {
        // Tag shared by every Napier debug line in this repository.
        const val TAG = "OjpRepository"
    }
}
