/*
 * Turns ServicesRepository lookups into Flows of ResultState. The favourite, all-services and
 * cached variants call a repository method that returns a plain map, then rebuild a map keyed by
 * the caller's objects inside a flow builder, emitting one Success or, through catch, one Failure.
 * getFavouriteServices also applies requestRetryPolicy before catch and moves upstream work to the
 * injected dispatcher; getCachedServices uses flowOn too, while getAllServices runs in the
 * collector's context. The single-service and detail methods return the repository result as is.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.RequestRetryPolicy
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.common.retryWithPolicy
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceDetailsItem
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetServicesUseCase constructor(
    private val servicesRepository: ServicesRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val requestRetryPolicy: RequestRetryPolicy
) {

    /**
     * The repository answers with a map keyed by favouriteId; this method re-keys it by the
     * favourite objects themselves.
     */
    suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions
    ): Flow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>> {
        Napier.d("getFavouriteServices serviceRequestOptions: $serviceRequestOptions")
        return flow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>> {
                val favouriteServices = servicesRepository.getFavouriteServices(
                    favourites = favourites,
                    serviceRequestOptions = serviceRequestOptions
                )
                // Example: favourites A (id 1) and B (id 2) with repository result {1: x, 2: y}
                // give {A: x, B: y}. A missing or null entry makes the cast throw, and favourites
                // that compare equal collapse into one key, the last pair winning in toMap.
                val resultsMap = favourites.map {
                    Napier.d("getFavouriteServices id: ${it.favouriteId}")
                    it to (favouriteServices[it.favouriteId] as UsableServiceItem)
                }.toMap()

                // Because retryWithPolicy sits before catch, an exception from this block reaches
                // the retry operator first, and catch only sees what that operator lets through.
                emit(ResultState.Success(resultsMap))
            }.retryWithPolicy(
            requestRetryPolicy
        ).catch { throwable ->
            Napier.e("*** getFavouriteServices failure ***")
            // Message and cause are logged, but the Failure carries the original throwable.
            Napier.e("error message: ${throwable.message}")
            Napier.e("error cause: ${throwable.cause}")
            emit(ResultState.Failure(throwable))
        }.flowOn(coroutineDispatcher)
    }


    /**
     * Returns the repository flow directly; getServicesCompat is the variant that suspends and
     * returns a single ResultState.
     */
    suspend fun getServices(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions
    ): Flow<ResultState<UsableServiceItem>> {
        return servicesRepository.getServices(
            requestor = requestor,
            serviceRequestOptions = serviceRequestOptions
        )
    }

    suspend fun getServicesCompat(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions
    ): ResultState<UsableServiceItem> {
        return servicesRepository.getServicesCompat(
            requestor = requestor,
            serviceRequestOptions = serviceRequestOptions
        )
    }

    /**
     * The result is keyed by requestor via associateWith, so equal requestors yield one entry; a
     * requestor with no or a null repository value makes the cast throw, which catch turns into
     * Failure.
     */
    suspend fun getAllServices(
        requestors: List<ServiceRequestor>,
        serviceRequestOptions: ServiceRequestOptions
    ): Flow<ResultState<Map<ServiceRequestor, UsableServiceItem>>> {
        return flow<ResultState<Map<ServiceRequestor, UsableServiceItem>>> {
            Napier.d("getServicesByLocations")
            val allServices = servicesRepository.getAllServices(
                requestors = requestors,
                serviceRequestOptions = serviceRequestOptions
            )
            emit(
                ResultState.Success(
                    requestors.associateWith { allServices[it] as UsableServiceItem }
                )
            )
        }.catch { throwable ->
            emit(ResultState.Failure(throwable))
        }
    }

    /**
     * Unlike the other batch methods, this walks the keys of the returned map rather than the
     * input list, so favourites without a cached entry are simply absent from the result and no
     * cast can fail.
     */
    suspend fun getCachedServices(
        userServiceFavourites: List<UserServiceFavourite>,
    ): Flow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>> {
        return flow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>> {
            val favouriteServices = servicesRepository.getCachedServices(
                favourites = userServiceFavourites,
            )
            // The ?.let only skips a key whose lookup gives null; every other pair is copied into
            // this new HashMap.
            val resultsMap: MutableMap<UserServiceFavourite, UsableServiceItem> = HashMap()
            for (userServiceFavourite in favouriteServices.keys) {
                favouriteServices[userServiceFavourite]?.let { service ->
                    resultsMap[userServiceFavourite] = service
                }
            }
            emit(ResultState.Success(resultsMap))
        }.catch { throwable ->
            emit(ResultState.Failure(throwable))
        }.flowOn(coroutineDispatcher)
    }


    /**
     * Returns the repository flow unchanged for the given service type and id.
     */
    suspend fun getServiceDetails(
        userServiceType: UserServiceType,
        serviceId: String,
    ): Flow<ResultState<ServiceDetailsItem>> {
        return servicesRepository.getServiceDetails(
            userServiceType = userServiceType,
            serviceId = serviceId
        )
    }
}

/**
 * Builds one all-departures request per station from its CRS code, keeping list order and size; an
 * empty list gives an empty list.
 */
fun List<StationLocation>.toServiceRequestors(): List<ServiceRequestor> =
    this.map {
        ServiceRequestor(it.crsCode, userServiceType = UserServiceType.ALL_DEPARTURES)
    }
