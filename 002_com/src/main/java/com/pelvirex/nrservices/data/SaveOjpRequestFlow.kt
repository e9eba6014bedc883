package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import kotlinx.coroutines.flow.FlowCollector

internal class SaveOjpRequestFlow(
    private val ojpRequestor: OjpRequestor,
    private val repository: OjpRepositoryImpl
) {
    suspend operator fun invoke(
        flow: FlowCollector<ResultState<OjpSearchItem>>
    ) {
        // Origin and destination must be present; only via and avoid may be null. Enum ordinals
        // are stored, so enum order must stay fixed.
        val ojpRequestItem = OjpSearchItem(
            searchId = ojpRequestor.id,
            originCrs = ojpRequestor.originStation.crsCode,
            originName = ojpRequestor.originStation.stationName,
            destinationCrs = ojpRequestor.destinationStation.crsCode,
            destinationName = ojpRequestor.destinationStation.stationName,
            viaCrs = ojpRequestor.viaStation?.crsCode,
            viaName = ojpRequestor.viaStation?.stationName,
            avoidCrs = ojpRequestor.avoidStation?.crsCode,
            avoidName = ojpRequestor.avoidStation?.stationName,
            requestTime = ojpRequestor.requestTime,
            timeOption = ojpRequestor.timeOption.ordinal.toLong(),
            timeRequestType = ojpRequestor.timeRequestType.ordinal.toLong(),
            enquiryType = ojpRequestor.enquiryType.ordinal.toLong(),
            directTrains = if (ojpRequestor.directTrains) {
                1L
            } else {
                0L
            }
        )
        val result = repository.ojpCache.insertOjpRequest(ojpRequestItem)
        // Emits the item that insertOjpRequest returns, not the one built above.
        flow.emit(ResultState.Success(result))
    }
}
