/*
 * Marks an item as previous, current or upcoming, for toPresentableServiceItem.
 */
package com.pelvirex.nrservices.viewmodels.presentation

enum class ItemHistory {
    PREVIOUS,
    CURRENT,
    UPCOMING
}
