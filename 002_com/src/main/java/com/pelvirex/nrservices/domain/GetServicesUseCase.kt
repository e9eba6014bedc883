package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrstations.common.StationLocation

/**
 * One ALL_DEPARTURES requestor per station, in order; duplicates stay, and an empty list gives an
 * empty list.
 */
fun List<StationLocation>.toServiceRequestors(): List<ServiceRequestor> =
    this.map {
        ServiceRequestor(it.crsCode, serviceType = UserServiceType.ALL_DEPARTURES)
    }
