package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.BasicServiceItem
import com.pelvirex.nrservices.common.CancelAndDelayData
import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.SingleCallingPointItem

// Item used to display details for a service.
data class ServiceDetailsItem(
    val basicServiceItem: BasicServiceItem,
    val previousCallingPoints: List<List<SingleCallingPointItem>>?,
    val subsequentCallingPoints: List<List<SingleCallingPointItem>>?,
    val cancelAndDelayData: CancelAndDelayData? = null,
    val adhocAlerts: List<String>?,
    val location: ServiceLocation
)
