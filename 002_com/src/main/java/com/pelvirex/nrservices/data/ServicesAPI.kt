/*
 * Declares the suspending calls the data layer uses for services: a list for an origin station,
 * filtered by service type and request options and optionally by destination, and the details of
 * one service by its id.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.data.model.service.NRServiceResponse

interface ServicesAPI {
    /**
     * destinationCrs defaults to null, so callers may omit it.
     */
    suspend fun getServices(
        originCrs: String,
        destinationCrs: String? = null,
        userServiceType: UserServiceType,
        serviceRequestOptions: ServiceRequestOptions
    ): NRServiceResponse
    suspend fun getServiceDetails(
        serviceId: String
    ): NRServiceDetailsItem
}
