package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrstations.common.StationLocation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Each end is null when its CRS is null; a null name alone still builds a station.
 */
internal suspend fun FlowCollector<ResultState<LiveSearchPlaceholder>>.emitSearchPlaceholderById(
    repository: OjpRepositoryImpl,
    placeholderId: Long,
) {
    // A cache miss emits a Failure naming the id. Emit returns Unit, so the elvis never fires
    // after a Success.
    repository.ojpCache.getStationSearchPlaceholderByIdOrNull(placeholderId)
        ?.let {
            // Stations built from a cached placeholder carry no coordinates
            val placeholder = LiveSearchPlaceholder(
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
            emit(ResultState.Success(placeholder))
        }
        ?: emit(ResultState.Failure(IllegalStateException("null placeholder $placeholderId")))
}
