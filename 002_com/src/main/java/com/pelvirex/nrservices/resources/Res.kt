/*
 * Root object that resource accessors hang off; it also resolves module-relative paths to bytes or
 * a URI inside this module's composeResources folder.
 */
package com.pelvirex.nrservices.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * These empty objects act as receivers for extension properties, such as
   * Res.drawable.block_24px.
   */
  public object drawable
  public object string
  public object array
  public object plurals
  public object font

  /**
   * Paths are relative to the module folder: "drawable/block_24px.xml" reads
   * "composeResources/com.pelvirex.nrservices.resources/drawable/block_24px.xml".
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.pelvirex.nrservices.resources/" + path)

  /**
   * Uses the same prefix as readBytes but does not suspend, for example
   * getUri("drawable/block_24px.xml").
   */
  public fun getUri(path: String): String =
      getResourceUri("composeResources/com.pelvirex.nrservices.resources/" + path)
}
