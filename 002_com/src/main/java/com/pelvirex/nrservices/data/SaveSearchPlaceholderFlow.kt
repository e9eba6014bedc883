package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.StationSearchPlaceholder
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import kotlinx.coroutines.flow.FlowCollector

internal class SaveSearchPlaceholderFlow(
    private val stationSearchPlaceholder: LiveSearchPlaceholder,
    private val repository: OjpRepositoryImpl
) {
    suspend operator fun invoke(
        flow: FlowCollector<ResultState<Boolean>>
    ) {
        // Either station may be absent; a missing one leaves its CRS and name null.
        val searchItem = StationSearchPlaceholder(
            searchId = stationSearchPlaceholder.id,
            originCrs = stationSearchPlaceholder.originStation?.crsCode,
            originName = stationSearchPlaceholder.originStation?.stationName,
            destinationCrs = stationSearchPlaceholder.destinationStation?.crsCode,
            destinationName = stationSearchPlaceholder.destinationStation?.stationName
        )
        repository.ojpCache.insertStationSearchPlaceholder(searchItem)
        // Emitted only once the insert returns without throwing.
        flow.emit(ResultState.Success(true))
    }
}
