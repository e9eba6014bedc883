package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.OjpJourneyItem
import com.pelvirex.nrservices.database.OjpJourneyLeg

/**
 * Saved journeys: an OjpJourneyItem row with its OjpJourneyLeg rows, linked by journeyRefId.
 */
interface OjpJourneyDbWrapper {
    fun insertOjpJourneyItem(ojpJourneyItem: OjpJourneyItem, ojpJourneyLegs: List<OjpJourneyLeg>): OjpJourneyItem
    fun getOjpJourneyItemByIdOrNull(id: Long): OjpJourneyItem?
    fun getAllJourneyItems(): List<OjpJourneyItem>
    fun getOjpJourneyLegs(journeyRefId: Long): List<OjpJourneyLeg>
    fun removeOjpJourneyItem(id: Long): Boolean
}
