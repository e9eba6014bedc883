// Stand-in for the sibling stations library com.pelvirex.nrstations (not in this repository).
package com.pelvirex.nrstations.cache

enum class CachePolicy { ALWAYS_USE_CACHE, USE_CACHE_WITH_EXPIRY }
