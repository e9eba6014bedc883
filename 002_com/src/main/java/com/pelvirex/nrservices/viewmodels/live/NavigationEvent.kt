/*
 * One-off navigation requests; opening the planner is the only event defined.
 */
package com.pelvirex.nrservices.viewmodels.live

sealed class NavigationEvent {
    object NavigateToPlanner : NavigationEvent()
}
