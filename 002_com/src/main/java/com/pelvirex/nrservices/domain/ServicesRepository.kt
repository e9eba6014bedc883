/*
 * Declares what GetServicesUseCase relies on: the batch lookups for favourites, many requestors
 * and the cache return plain maps that the use case wraps in flows, while the single-service and
 * detail lookups already return ResultState. The two non-cached batch lookups carry FlowPreview.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceDetailsItem
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow

interface ServicesRepository {

    /**
     * Keyed by each favourite's favouriteId; values are nullable, so a favourite may come back
     * without a service.
     */
    @FlowPreview
    suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions
    ): Map<Long, UsableServiceItem?>

    /**
     * Keyed by the requestor itself, again with nullable values.
     */
    @FlowPreview
    suspend fun getAllServices(
        requestors: List<ServiceRequestor>,
        serviceRequestOptions: ServiceRequestOptions
    ): Map<ServiceRequestor, UsableServiceItem?>
    suspend fun getServices( requestor: ServiceRequestor, serviceRequestOptions: ServiceRequestOptions): Flow<ResultState<UsableServiceItem>>
    /**
     * Suspends and returns one ResultState instead of a flow.
     */
    suspend fun getServicesCompat( requestor: ServiceRequestor, serviceRequestOptions: ServiceRequestOptions): ResultState<UsableServiceItem>
    /**
     * Keyed by favourite with non-null values; favourites with nothing cached can be left out.
     */
    suspend fun getCachedServices(favourites: List<UserServiceFavourite>): Map<UserServiceFavourite, UsableServiceItem>
    suspend fun getServiceDetails( userServiceType: UserServiceType, serviceId: String): Flow<ResultState<ServiceDetailsItem>>

}
