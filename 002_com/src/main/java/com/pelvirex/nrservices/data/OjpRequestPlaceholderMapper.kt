/*
 * Rebuilds a planner request placeholder from its stored row. Each nullable code and name column
 * pair becomes a station location, and stored ordinals and flags are turned back into enums and a
 * boolean.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.database.OjpSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import com.pelvirex.nrstations.common.StationLocation

/**
 * Maps a cached planner placeholder row back to the placeholder the planner uses.
 */
internal fun OjpSearchPlaceholder.toOjpRequestPlaceholder(): OjpRequestPlaceholder {
        val dbPlaceholder = this
        val id = dbPlaceholder.id

        // A station exists only when its code is stored. A missing name becomes an empty string,
        // and the coordinates are set to zero.
        val origin = dbPlaceholder.originCrs?.let {
            StationLocation(dbPlaceholder.originName ?: "", it, 0.0, 0.0)
        }

        val destination = dbPlaceholder.destinationCrs?.let {
            StationLocation(dbPlaceholder.destinationName ?: "", it, 0.0, 0.0)
        }

        val via = dbPlaceholder.viaCrs?.let {
            StationLocation(dbPlaceholder.viaName ?: "", it, 0.0, 0.0)
        }
        val avoid = dbPlaceholder.avoidCrs?.let {
            StationLocation(dbPlaceholder.avoidName ?: "", it, 0.0, 0.0)
        }
        val requestTime = dbPlaceholder.requestTime
        val option = dbPlaceholder.timeOption?.let {
            // The stored number is an index into the enum's entries, so an out-of-range value
            // throws, and reordering the enum changes what old rows decode to. A null column falls
            // back to DEPART_AFTER.
            OjpTimeOption.entries[it.toInt()]
        } ?: OjpTimeOption.DEPART_AFTER

        val request = dbPlaceholder.timeType?.let {
            // Same index decoding; a null column gives NONE.
            ContextTimeRequest.entries[it.toInt()]
        } ?: ContextTimeRequest.NONE

        // Planner type (enum)
        val type = PlannerEnquiryType.STANDARD

        // Only a stored 1 means true; 0, null or any other number gives false.
        val directTrains = dbPlaceholder.directTrains == 1L

        return OjpRequestPlaceholder(
                    id,
                    origin,
                    destination,
                    via,
                    avoid,
                    requestTime,
                    option,
                    request,
                    type,
                    directTrains,
                )
}
