/*
 * Turns a stored OjpRequestor into a UserRouteSelection and passes it to the click callback, so
 * the class can be used wherever a no-argument action is expected. Nothing is read from the
 * requestor until invoke runs.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.toLocalDate

private class CachedRouteSelect(
    private val requestor: OjpRequestor,
    private val onCachedItemClick: (UserRouteSelection) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Every field is taken directly from the requestor except selectedDate, which toLocalDate
        // derives from requestTime using timeRequestType.
        onCachedItemClick(
            UserRouteSelection(
                id = requestor.id,
                origin = requestor.originStation,
                destination = requestor.destinationStation,
                viaStation = requestor.viaStation,
                avoidStation = requestor.avoidStation,
                selectedDate = requestor.timeRequestType.toLocalDate(requestor.requestTime),
                contextTimeRequest = requestor.timeRequestType,
                timeOption = requestor.timeOption,
                enquiryType = requestor.enquiryType,
                directTrains = requestor.directTrains
            )
        )
    }
}
