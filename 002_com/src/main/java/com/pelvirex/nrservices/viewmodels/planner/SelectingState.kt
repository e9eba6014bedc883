package com.pelvirex.nrservices.viewmodels.planner

/**
 * The [SelectingState] tells which station field (origin, destination, via or avoid)
 * is being selected, or none.
 */
enum class SelectingState {
    /**
     * NONE is an explicit value, so a selecting state never needs to be null.
     */
    ORIGIN, DESTINATION, VIA, AVOID, NONE
}
