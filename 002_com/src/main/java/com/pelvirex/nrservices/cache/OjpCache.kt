package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem

/**
 * Journey planner cache: saved searches, saved journeys and the planner and live search
 * placeholders.
 */
interface OjpCache {
    fun getOjpRequestItems(): List<OjpRequestor>
    fun getOjpRequestItemOrNull(id: Long): OjpSearchItem?
    fun insertOjpRequestItem(ojpRequestor: OjpRequestor): OjpSearchItem
    fun removeOjpRequestItem(id: Long): Boolean

    fun getOjpJourneyItems(): List<UsableJourneyItem>
    fun insertOjpJourneyItem(usableJourneyItem: UsableJourneyItem): UsableJourneyItem
    fun removeOjpJourneyItem(id: Long): Boolean

    fun insertOjpPlaceholder(ojpRequestPlaceholder: OjpRequestPlaceholder): OjpRequestPlaceholder
    /**
     * Throws IllegalStateException when no placeholder has this id.
     */
    fun getOjpPlaceholderById(placeholderId: Long): OjpRequestPlaceholder
    fun insertSearchPlaceholder(liveSearchPlaceholder: LiveSearchPlaceholder): LiveSearchPlaceholder
    /**
     * Throws IllegalStateException when no placeholder has this id.
     */
    fun getSearchPlaceholderById(placeholderId: Long): LiveSearchPlaceholder
}
