package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.UserServiceType
import kotlinx.datetime.Clock

data class PresentableService(
    val allServices: List<PresentableServiceItem> = emptyList(),
    val departureLocation: String = "",
    val destinationLocation: String = "",
    val stationBoardMessages: String = "",
    val userServiceType: UserServiceType,
    val updateTime: Long = Clock.System.now().epochSeconds
)
