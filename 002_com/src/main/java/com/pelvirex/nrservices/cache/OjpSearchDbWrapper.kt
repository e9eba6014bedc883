package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.database.OjpSearchPlaceholder
import com.pelvirex.nrservices.database.StationSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor

/**
 * Saved journey planner searches and the planner and live search placeholders.
 */
interface OjpSearchDbWrapper {
    fun insertOjpRequest(ojpItem: OjpSearchItem): OjpSearchItem
    fun getOjpRequestItemByIdOrNull(id: Long): OjpSearchItem?
    fun removeOjpRequestItem(id: Long): Boolean
    fun getAllRequestItems(): List<OjpRequestor>
    fun insertOjpPlaceholder(ojpSearchPlaceholder: OjpSearchPlaceholder): OjpSearchPlaceholder
    fun getOjpPlaceholderByIdOrNull(id: Long): OjpSearchPlaceholder?
    fun insertStationSearchPlaceholder(stationSearchPlaceholder: StationSearchPlaceholder): StationSearchPlaceholder
    fun getStationSearchPlaceholderByIdOrNull(id: Long): StationSearchPlaceholder?
}
