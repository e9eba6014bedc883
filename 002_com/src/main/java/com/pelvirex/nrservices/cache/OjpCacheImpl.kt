package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.data.toLiveSearchPlaceholder
import com.pelvirex.nrservices.data.toOjpRequestPlaceholder
import com.pelvirex.nrservices.data.toOjpSearchItem
import com.pelvirex.nrservices.data.toOjpSearchPlaceholder
import com.pelvirex.nrservices.data.toStationSearchPlaceholder
import com.pelvirex.nrservices.database.OjpJourneyItem
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.toOjpJourneyItem
import com.pelvirex.nrservices.sdk.common.toOjpJourneyLeg
import com.pelvirex.nrservices.sdk.common.toUsableJourneyItem
import com.pelvirex.nrservices.sdk.common.toUsableJourneyLeg

/**
 * Maps between the planner types and the database rows, searches and placeholders through
 * [OjpSearchDbWrapper], journeys through [OjpJourneyDbWrapper].
 */
class OjpCacheImpl(
    private val ojpSearchDbWrapper: OjpSearchDbWrapper,
    private val ojpJourneyDbWrapper: OjpJourneyDbWrapper
) : OjpCache {

    override fun getOjpRequestItems(): List<OjpRequestor> {
        return ojpSearchDbWrapper.getAllRequestItems()
    }

    override fun getOjpRequestItemOrNull(id: Long): OjpSearchItem? {
        return ojpSearchDbWrapper.getOjpRequestItemByIdOrNull(id)
    }

    override fun insertOjpRequestItem(ojpRequestor: OjpRequestor): OjpSearchItem {
        return ojpSearchDbWrapper.insertOjpRequest(ojpRequestor.toOjpSearchItem())
    }

    override fun removeOjpRequestItem(id: Long): Boolean {
        return ojpSearchDbWrapper.removeOjpRequestItem(id)
    }

    override fun getOjpJourneyItems(): List<UsableJourneyItem> {
        return ojpJourneyDbWrapper.getAllJourneyItems().map { it.toUsableJourneyItemWithLegs() }
    }

    /**
     * Only the schedule is stored, so the item read back is a CACHED one without real-time data.
     */
    override fun insertOjpJourneyItem(usableJourneyItem: UsableJourneyItem): UsableJourneyItem {
        val ojpJourneyItem = ojpJourneyDbWrapper.insertOjpJourneyItem(
            usableJourneyItem.toOjpJourneyItem(usableJourneyItem.plannedTime, usableJourneyItem.ojpTimeOption),
            usableJourneyItem.journeyLegs.map { it.toOjpJourneyLeg() }
        )
        return ojpJourneyItem.toUsableJourneyItemWithLegs()
    }

    override fun removeOjpJourneyItem(id: Long): Boolean {
        return ojpJourneyDbWrapper.removeOjpJourneyItem(id)
    }

    override fun insertOjpPlaceholder(ojpRequestPlaceholder: OjpRequestPlaceholder): OjpRequestPlaceholder {
        return ojpSearchDbWrapper.insertOjpPlaceholder(ojpRequestPlaceholder.toOjpSearchPlaceholder())
            .toOjpRequestPlaceholder()
    }

    override fun getOjpPlaceholderById(placeholderId: Long): OjpRequestPlaceholder {
        val dbPlaceholder = checkNotNull(ojpSearchDbWrapper.getOjpPlaceholderByIdOrNull(placeholderId)) {
            "null ojpItem $placeholderId"
        }
        return dbPlaceholder.toOjpRequestPlaceholder()
    }

    override fun insertSearchPlaceholder(liveSearchPlaceholder: LiveSearchPlaceholder): LiveSearchPlaceholder {
        return ojpSearchDbWrapper.insertStationSearchPlaceholder(liveSearchPlaceholder.toStationSearchPlaceholder())
            .toLiveSearchPlaceholder()
    }

    override fun getSearchPlaceholderById(placeholderId: Long): LiveSearchPlaceholder {
        val dbPlaceholder = checkNotNull(ojpSearchDbWrapper.getStationSearchPlaceholderByIdOrNull(placeholderId)) {
            "null placeholder $placeholderId"
        }
        return dbPlaceholder.toLiveSearchPlaceholder()
    }

    private fun OjpJourneyItem.toUsableJourneyItemWithLegs(): UsableJourneyItem {
        return toUsableJourneyItem(ojpJourneyDbWrapper.getOjpJourneyLegs(id).map { it.toUsableJourneyLeg() })
    }
}
