/*
 * Converts a PresentableService into a WidgetService by copying its matching fields and adding the
 * caller's favourite id.
 */
@file:JvmName("WidgetServiceKt")

package com.pelvirex.nrservices.viewmodels.presentation

fun PresentableService.toWidgetService(
    favouriteId: Long,
): WidgetService = WidgetService(
    allServices = this.allServices,
    departureLocation = this.departureLocation,
    destinationLocation = this.destinationLocation,
    stationBoardMessages = this.stationBoardMessages,
    userServiceType = this.userServiceType,
    favouriteId = favouriteId,
    updateTime = this.updateTime,
)
