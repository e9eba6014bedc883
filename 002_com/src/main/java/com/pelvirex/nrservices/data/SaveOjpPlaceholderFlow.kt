package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.OjpSearchPlaceholder
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import kotlinx.coroutines.flow.FlowCollector

internal class SaveOjpPlaceholderFlow(
    private val ojpRequestPlaceholder: OjpRequestPlaceholder,
    private val repository: OjpRepositoryImpl
) {
    suspend operator fun invoke(
        flow: FlowCollector<ResultState<Boolean>>
    ) {
        // Missing stations leave both their CRS and name columns null. Enums are stored by
        // ordinal, so reordering their constants changes what saved rows mean.
        val ojpRequestItem = OjpSearchPlaceholder(
            searchId = ojpRequestPlaceholder.id,
            originCrs = ojpRequestPlaceholder.originStation?.crsCode,
            originName = ojpRequestPlaceholder.originStation?.stationName,
            destinationCrs = ojpRequestPlaceholder.destinationStation?.crsCode,
            destinationName = ojpRequestPlaceholder.destinationStation?.stationName,
            viaCrs = ojpRequestPlaceholder.viaStation?.crsCode,
            viaName = ojpRequestPlaceholder.viaStation?.stationName,
            avoidCrs = ojpRequestPlaceholder.avoidStation?.crsCode,
            avoidName = ojpRequestPlaceholder.avoidStation?.stationName,
            requestTime = ojpRequestPlaceholder.requestTime,
            timeOption = ojpRequestPlaceholder.timeOption.ordinal.toLong(),
            timeRequestType = ojpRequestPlaceholder.timeRequestType.ordinal.toLong(),
            enquiryType = ojpRequestPlaceholder.enquiryType.ordinal.toLong(),
            directTrains = if (ojpRequestPlaceholder.directTrains) {
                1L
            } else {
                0L
            }
        )
        repository.ojpCache.insertOjpPlaceholder(ojpRequestItem)
        // Runs only after the insert returns; if the insert throws, no success is emitted.
        flow.emit(ResultState.Success(true))
    }
}
