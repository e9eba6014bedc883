package com.pelvirex.nrservices.cache

/**
 * Whether the cached services can be shown as they are or must be fetched again.
 */
sealed class CacheState {
    data object NeedsRefresh : CacheState()
    data object Usable : CacheState()
}
