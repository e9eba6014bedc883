/*
 * Serves train service data for favourites and arbitrary requestors by calling ServicesAPI and
 * converting each response with the toUsableServiceItem or toServiceDetailsItem mappers, running
 * the work on requestDispatcher. Methods that take a list turn it into a flow, run one inner flow
 * per element concurrently with flatMapMerge, and gather the resulting pairs into a map keyed by
 * favourite id, requestor or favourite. Favourite lookups share servicesCache:
 * getFavouriteServices either refreshes every favourite through the API and writes each result
 * into the cache, or reads them all back from it, while getCachedServices only reads.
 * Single-request methods report their outcome as ResultState, either wrapped in a flow or returned
 * directly.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.cache.CacheState
import com.pelvirex.nrservices.cache.ServicesCache
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.data.mappers.toServiceDetailsItem
import com.pelvirex.nrservices.data.mappers.toUsableServiceItem
import com.pelvirex.nrservices.domain.ServicesRepository
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceDetailsItem
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.toServiceRequestor
import com.pelvirex.nrservices.shared.Platform

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Impl to interact with the NR API
 */
class ServicesRepositoryImpl(
    private val servicesAPI: ServicesAPI,
    private val requestDispatcher: CoroutineDispatcher,
    private val servicesCache: ServicesCache,
    @Suppress("UnusedPrivateMember")
    private val platform: Platform,
) : ServicesRepository {

    /**
     * Decides once, for the whole list, between network and cache: if forceRefresh is set or the
     * cache reports NeedsRefresh, every favourite is fetched and cached, otherwise none are
     * fetched. For example, three favourites with forceRefresh false and a cache state other than
     * NeedsRefresh give three cache reads and no API calls. There is no catch here, so one failing
     * fetch fails the whole call, and results already inserted into the cache stay there.
     */
    override suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions,
    ): Map<Long, UsableServiceItem> {
        Napier.d(tag = TAG) { "getFavouriteServices $serviceRequestOptions" }
        val cacheState = servicesCache.getCacheState(favourites)
        Napier.d(tag = TAG) { "cache state $cacheState" }
        val doRefresh = serviceRequestOptions.forceRefresh || cacheState is CacheState.NeedsRefresh

        return favourites.asFlow()
            .flatMapMerge { userServiceFavourite ->
                flow<Pair<Long, UsableServiceItem>> {
                    when (doRefresh) {
                        true -> {
                            Napier.d(tag = TAG) { "getServiceItems favouriteId ${userServiceFavourite.favouriteId}" }
                            Napier.d(tag = TAG) { "getServiceItems for descriptor ${userServiceFavourite.toServiceRequestor()}" }
                            val onRailsService = getServiceItems(userServiceFavourite.toServiceRequestor(), serviceRequestOptions)
                            // The cache write comes before the emit, so later cached reads for
                            // this favourite return the fresh result.
                            servicesCache.insertNRService(userServiceFavourite, onRailsService)
                            emit(userServiceFavourite.favouriteId to onRailsService)
                        }
                        false -> {
                            Napier.d("get cached services for favouriteId ${userServiceFavourite.favouriteId}")
                            Napier.d("get cached services for descriptor ${userServiceFavourite.toServiceRequestor()}")
                            emit(userServiceFavourite.favouriteId to servicesCache.getNRService(userServiceFavourite))
                        }
                    }
                }
            }
            .flowOn(requestDispatcher)
            .toMap()
    }

    /**
     * Fetches every requestor through the API concurrently, up to flatMapMerge's default
     * concurrency at a time, and keys the results by requestor. Results arrive in completion
     * order, not input order.
     */
    override suspend fun getAllServices(
        requestors: List<ServiceRequestor>,
        serviceRequestOptions: ServiceRequestOptions,
    ): Map<ServiceRequestor, UsableServiceItem> {
        Napier.d(tag = TAG) { "getAllServices enter" }
        return requestors.asFlow()
            .flatMapMerge { requester ->
                flow<Pair<ServiceRequestor, UsableServiceItem>> {
                    // The catch sits on each requestor's own inner flow, so a failed request emits
                    // nothing and that requestor is simply absent from the map while the other
                    // requests still complete.
                    Napier.d("flow $requester")
                    val usableServiceItem = getServiceItems(
                        requester,
                        serviceRequestOptions,
                    )

                    emit(requester to usableServiceItem)
                }.catch { e ->
                    Napier.e(tag = TAG) { "error getAllServices $e" }
                }
            }
            .flowOn(requestDispatcher)
            .toMap()
    }

    /**
     * Wraps the single item emitted by getSingleServiceItems in Success. An exception thrown
     * upstream, from the API call or the mapper, ends the flow with one Failure emission instead
     * of reaching the collector.
     */
    override suspend fun getServices(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions,
    ): Flow<ResultState<UsableServiceItem>> =
        flow<ResultState<UsableServiceItem>> {
            getSingleServiceItems(
                requestor,
                serviceRequestOptions,
            ).collect {
                emit(ResultState.Success(it))
            }
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    /**
     * Makes the same request as getServices, but suspends and returns one ResultState, turning any
     * Exception from the API call or the mapper into Failure.
     */
    override suspend fun getServicesCompat(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions,
    ): ResultState<UsableServiceItem> {
        Napier.d(tag = TAG) { "servicesAPI.getServices $requestor" }
        return try {
            val nrResponse = servicesAPI.getServices(
                requestor.originCrs,
                requestor.destinationCrs,
                requestor.userServiceType,
                serviceRequestOptions,
            )

            ResultState.Success(nrResponse.toUsableServiceItem(requestor.userServiceType))
        } catch (e: Exception) {
            ResultState.Failure(e)
        }
    }

    /**
     * Reads only from servicesCache and never calls the API, with up to 100 favourites read at
     * once. The map is keyed by the whole favourite rather than by its favouriteId.
     */
    override suspend fun getCachedServices(
        favourites: List<UserServiceFavourite>,
    ): Map<UserServiceFavourite, UsableServiceItem> =
        favourites.asFlow()
            .flatMapMerge(concurrency = 100) { userServiceFavourite ->
                flow<Pair<UserServiceFavourite, UsableServiceItem>> {
                    emit(userServiceFavourite to servicesCache.getNRService(userServiceFavourite))
                }
            }
            .flowOn(requestDispatcher)
            .toMap()

    /**
     * Fetches details for one service id. userServiceType is not sent to the API and is only
     * passed to the mapper. A failure becomes a single Failure emission.
     */
    override suspend fun getServiceDetails(
        userServiceType: UserServiceType,
        serviceId: String,
    ): Flow<ResultState<ServiceDetailsItem>> =
        flow<ResultState<ServiceDetailsItem>> {
            val response = servicesAPI.getServiceDetails(serviceId)
            val serviceDetailsItem = response.toServiceDetailsItem(userServiceType)
            emit(ResultState.Success(serviceDetailsItem))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(requestDispatcher)

    /**
     * A cold flow that makes the API request only when it is collected and then emits exactly one
     * mapped item. getServices is built on it.
     */
    private suspend fun getSingleServiceItems(
        serviceRequestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions,
    ): Flow<UsableServiceItem> =
        flow {
            val servicesResponse = servicesAPI.getServices(
                serviceRequestor.originCrs,
                serviceRequestor.destinationCrs,
                serviceRequestor.userServiceType,
                serviceRequestOptions,
            )

            val item = servicesResponse.toUsableServiceItem(serviceRequestor.userServiceType)
            emit(item)
        }.flowOn(requestDispatcher)

    /**
     * Suspending counterpart used by getFavouriteServices and getAllServices: it switches to
     * requestDispatcher itself and returns the mapped item directly, so exceptions propagate into
     * the caller's flow.
     */
    private suspend fun getServiceItems(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions,
    ): UsableServiceItem =
        withContext(requestDispatcher) {
            Napier.d(tag = TAG) { "getServiceItems $requestor" }
            servicesAPI.getServices(
                requestor.originCrs,
                requestor.destinationCrs,
                requestor.userServiceType,
                serviceRequestOptions,
            ).toUsableServiceItem(requestor.userServiceType)
        }

    private fun logResult(departureItem: UsableServiceItem) {
        departureItem.allServices.forEach {
            Napier.d("${it.basicServiceItem.trainOperator}")
            Napier.d("${it.basicServiceItem.platform} ${it.destinations.first().locationName} ${it.basicServiceItem.serviceTime}")
        }
    }

    companion object {
        private const val TAG = "ServicesRepositoryImpl"
    }
}
