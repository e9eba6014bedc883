/*
 * Declares database access for NR services and their service and coach items, read back by
 * favourite id or service id; only getAllNRServices suspends.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.NRService
import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.database.ServiceItem

interface ServicesDBWrapper {
    /**
     * Takes the service together with its service items and coach items in one call.
     */
    fun insert(
        nrService: NRService,
        serviceItems: List<ServiceItem>,
        coachItems: List<CoachItem>
    )
    fun getAllServiceItemsByFavouriteId(favouriteId: Long): List<ServiceItem>
    fun getAllCoachItemsByServiceId(serviceId: String): List<CoachItem>
    fun getNRServiceByFavouriteId(favouriteId: Long): NRService
    suspend fun getAllNRServices(): List<NRService>
    fun getFavouriteByFavouriteId(favouriteId: Long): ServiceFavourite?
}
