/*
 * Holds a service's cancellation and delay details, taken from a service item that has calling
 * points.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints

data class CancelAndDelayData(
    val isCancelled: Boolean,
    val cancelReason: String?,
    val delayReason: String?,
    val filterLocationCancelled: Boolean?
) {

    companion object {
        /**
         * A null isCancelled becomes false through the == true check. The other three fields are
         * copied as they are, so filterLocationCancelled can still be null.
         */
        internal fun from(serviceItemWithCallingPoints: NRServiceItemWithCallingPoints): CancelAndDelayData =
            CancelAndDelayData(
                serviceItemWithCallingPoints.isCancelled == true,
                serviceItemWithCallingPoints.cancelReason,
                serviceItemWithCallingPoints.delayReason,
                serviceItemWithCallingPoints.filterLocationCancelled
            )

    }
}
