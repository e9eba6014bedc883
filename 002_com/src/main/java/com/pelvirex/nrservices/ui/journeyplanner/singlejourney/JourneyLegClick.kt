/*
 * Zero-argument click handler that passes its stored journey leg to the callback.
 */
package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

import com.pelvirex.nrservices.sdk.common.UsableJourneyLeg

class JourneyLegClick(
    private val journeyLeg: UsableJourneyLeg?,
    private val onClick: (UsableJourneyLeg) -> Unit
) : () -> Unit {
    override fun invoke() {
        // With a null leg the click does nothing.
        journeyLeg?.let {
            onClick(it)
        }
    }
}
