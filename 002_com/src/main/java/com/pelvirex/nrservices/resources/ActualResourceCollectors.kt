/*
 * Builds name-keyed lookup maps of this module's resources, each created once on first read
 * through a lazy delegate. Only the drawable map gets entries, from the collector function; the
 * string, string-array, plural and font maps start empty and nothing here fills them.
 */
package com.pelvirex.nrservices.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  // Keys are bare names such as "block_24px", without the "drawable:" prefix that the resource ids
  // carry.
  mutableMapOf<String, DrawableResource>().also { map ->
    _collectCommonMainDrawable0Resources(map)
  }
}

internal val Res.allStringResources: Map<String, StringResource> by lazy {
  mutableMapOf<String, StringResource>()
}

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  mutableMapOf<String, StringArrayResource>()
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  mutableMapOf<String, PluralStringResource>()
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
  mutableMapOf<String, FontResource>()
}
