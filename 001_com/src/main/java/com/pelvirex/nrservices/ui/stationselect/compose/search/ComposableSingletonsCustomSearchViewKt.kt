/*
 * Holds two composable lambdas, each created once and reused, that draw the default search icon
 * tagged with ContentIconLayoutId so an enclosing layout can locate it by id.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.search

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layoutId

internal object `ComposableSingletons$CustomSearchViewKt` {
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$-1861299074`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1861299074, false, @Composable {
    // The null description marks the icon as decorative for accessibility, and the
    // Color.Unspecified tint applies no color filter, so the vector keeps its own colors.
    Icon(
      modifier = Modifier.layoutId(ContentIconLayoutId),
      imageVector = Icons.Default.Search,
      contentDescription = null,
      tint = Color.Unspecified,
    )
  }) as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$1142643063`: Function2<Composer, Int, Unit> = composableLambdaInstance(1142643063, false, @Composable {
    // Same icon, but with no tint argument Icon falls back to the current LocalContentColor.
    Icon(
      modifier = Modifier.layoutId(ContentIconLayoutId),
      imageVector = Icons.Default.Search,
      contentDescription = null,
    )
  }) as Function2<Composer, Int, Unit>
}
