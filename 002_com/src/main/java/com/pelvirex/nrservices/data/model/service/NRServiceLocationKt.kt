/*
 * Maps an NRServiceLocation to a ServiceLocation by passing locationName, crs and via in order,
 * dropping futureChangeTo and assocIsCancelled.
 */
@file:JvmName("NRServiceLocationKt")

package com.pelvirex.nrservices.data.model.service

import com.pelvirex.nrservices.common.ServiceLocation

fun NRServiceLocation.toServiceLocation() = ServiceLocation(
    locationName,
    crs,
    via
)
