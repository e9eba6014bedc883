/*
 * Converts a cached database station search placeholder into the SDK's live search placeholder. It
 * keeps the id and builds the origin and destination station locations from the stored CRS codes
 * and names.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.StationSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrstations.common.StationLocation

internal fun StationSearchPlaceholder.toLiveSearchPlaceholder(): LiveSearchPlaceholder {
    // An end becomes null whenever its CRS is null, even if a name is stored; a CRS stored without
    // a name falls back to an empty name.
    return this
        .let {
            // Stations built from a cached placeholder carry no coordinates
            LiveSearchPlaceholder(
                it.id,
                it.originCrs?.let { crs ->
                    StationLocation(
                        it.originName ?: "",
                        crs,
                        0.0,
                        0.0,
                    )
                },
                it.destinationCrs?.let { crs ->
                    StationLocation(
                        it.destinationName ?: "",
                        crs,
                        0.0,
                        0.0,
                    )
                },
            )
        }
}
