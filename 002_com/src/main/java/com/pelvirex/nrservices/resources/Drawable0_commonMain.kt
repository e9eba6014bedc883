/*
 * Declares one lazily created DrawableResource per drawable file in this module's composeResources
 * folder. Each has a "drawable:"-prefixed id and a single unqualified ResourceItem pointing at its
 * file. The collector function at the end registers each one under its bare name into a
 * caller-supplied map, which ActualResourceCollectors uses to build allDrawableResources. Because
 * every property is lazy, nothing is constructed until a property or the collector is first used,
 * and the collector builds all of them at once.
 */
@file:OptIn(InternalResourceApi::class)

package com.pelvirex.nrservices.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Module-relative root for every item path below, so block_24px resolves to
 * "composeResources/com.pelvirex.nrservices.resources/drawable/block_24px.xml". Res.readBytes and
 * Res.getUri prepend the same prefix, so both places must change together if the folder moves.
 */
private const val MD: String = "composeResources/com.pelvirex.nrservices.resources/"

/**
 * Each property builds its resource on first read and returns that same instance afterwards. A
 * single item with an empty qualifier set leaves no other variant to choose between.
 */
internal val Res.drawable.arrow_circle_right_24px: DrawableResource by lazy {
  DrawableResource("drawable:arrow_circle_right_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/arrow_circle_right_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.block_24px: DrawableResource by lazy {
  DrawableResource("drawable:block_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/block_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.calendar_clock_24px: DrawableResource by lazy {
  DrawableResource("drawable:calendar_clock_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/calendar_clock_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.cancel_24px: DrawableResource by lazy {
  DrawableResource("drawable:cancel_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/cancel_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.check_circle_24px: DrawableResource by lazy {
  DrawableResource("drawable:check_circle_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/check_circle_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.directions_walk_24px: DrawableResource by lazy {
  DrawableResource("drawable:directions_walk_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/directions_walk_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.ic_baseline_bus_24px: DrawableResource by lazy {
  DrawableResource("drawable:ic_baseline_bus_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_baseline_bus_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.ic_baseline_info_24: DrawableResource by lazy {
  DrawableResource("drawable:ic_baseline_info_24", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_baseline_info_24.xml", -1, -1),
  ))
}

internal val Res.drawable.ic_baseline_train_24px: DrawableResource by lazy {
  DrawableResource("drawable:ic_baseline_train_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_baseline_train_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.ic_broken_image: DrawableResource by lazy {
  DrawableResource("drawable:ic_broken_image", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_broken_image.xml", -1, -1),
  ))
}

internal val Res.drawable.ic_connection_error: DrawableResource by lazy {
  DrawableResource("drawable:ic_connection_error", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_connection_error.xml", -1, -1),
  ))
}

/**
 * Unlike most entries, the three keyboard-arrow drawables point at PNG files rather than XML, so
 * the extension in the path must match the file that is actually shipped.
 */
internal val Res.drawable.ic_keyboard_arrow_down: DrawableResource by lazy {
  DrawableResource("drawable:ic_keyboard_arrow_down", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_keyboard_arrow_down.png", -1, -1),
  ))
}

/**
 * The key, the id and the file name all carry the white_24dp suffix, unlike the other two
 * keyboard-arrow entries.
 */
internal val Res.drawable.ic_keyboard_arrow_right_white_24dp: DrawableResource by lazy {
  DrawableResource("drawable:ic_keyboard_arrow_right_white_24dp", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_keyboard_arrow_right_white_24dp.png", -1, -1),
  ))
}

internal val Res.drawable.ic_keyboard_arrow_up: DrawableResource by lazy {
  DrawableResource("drawable:ic_keyboard_arrow_up", setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_keyboard_arrow_up.png", -1, -1),
  ))
}

internal val Res.drawable.loading_img: DrawableResource by lazy {
  DrawableResource("drawable:loading_img", setOf(
    ResourceItem(setOf(), "${MD}drawable/loading_img.xml", -1, -1),
  ))
}

internal val Res.drawable.stationfull: DrawableResource by lazy {
  DrawableResource("drawable:stationfull", setOf(
    ResourceItem(setOf(), "${MD}drawable/stationfull.xml", -1, -1),
  ))
}

internal val Res.drawable.stationorigin: DrawableResource by lazy {
  DrawableResource("drawable:stationorigin", setOf(
    ResourceItem(setOf(), "${MD}drawable/stationorigin.xml", -1, -1),
  ))
}

internal val Res.drawable.stationroutes: DrawableResource by lazy {
  DrawableResource("drawable:stationroutes", setOf(
    ResourceItem(setOf(), "${MD}drawable/stationroutes.xml", -1, -1),
  ))
}

internal val Res.drawable.subway_24px: DrawableResource by lazy {
  DrawableResource("drawable:subway_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/subway_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.swap_vertical_circle_24px: DrawableResource by lazy {
  DrawableResource("drawable:swap_vertical_circle_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/swap_vertical_circle_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.update_24px: DrawableResource by lazy {
  DrawableResource("drawable:update_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/update_24px.xml", -1, -1),
  ))
}

internal val Res.drawable.upload_file_24px: DrawableResource by lazy {
  DrawableResource("drawable:upload_file_24px", setOf(
    ResourceItem(setOf(), "${MD}drawable/upload_file_24px.xml", -1, -1),
  ))
}

/**
 * Fills the given map with the twenty-two drawables declared above, keyed by bare file name.
 * Because put overwrites on a repeated key, names must stay unique. A newly added property is
 * reachable through Res.allDrawableResources only after a matching line is added here. Calling
 * this reads every lazy property above, which creates all of the resources.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key drops the prefix found in the id, for example "arrow_circle_right_24px" versus
  // "drawable:arrow_circle_right_24px".
  map.put("arrow_circle_right_24px", Res.drawable.arrow_circle_right_24px)
  map.put("block_24px", Res.drawable.block_24px)
  map.put("calendar_clock_24px", Res.drawable.calendar_clock_24px)
  map.put("cancel_24px", Res.drawable.cancel_24px)
  map.put("check_circle_24px", Res.drawable.check_circle_24px)
  map.put("directions_walk_24px", Res.drawable.directions_walk_24px)
  map.put("ic_baseline_bus_24px", Res.drawable.ic_baseline_bus_24px)
  map.put("ic_baseline_info_24", Res.drawable.ic_baseline_info_24)
  map.put("ic_baseline_train_24px", Res.drawable.ic_baseline_train_24px)
  map.put("ic_broken_image", Res.drawable.ic_broken_image)
  map.put("ic_connection_error", Res.drawable.ic_connection_error)
  map.put("ic_keyboard_arrow_down", Res.drawable.ic_keyboard_arrow_down)
  map.put("ic_keyboard_arrow_right_white_24dp", Res.drawable.ic_keyboard_arrow_right_white_24dp)
  map.put("ic_keyboard_arrow_up", Res.drawable.ic_keyboard_arrow_up)
  map.put("loading_img", Res.drawable.loading_img)
  map.put("stationfull", Res.drawable.stationfull)
  map.put("stationorigin", Res.drawable.stationorigin)
  map.put("stationroutes", Res.drawable.stationroutes)
  map.put("subway_24px", Res.drawable.subway_24px)
  map.put("swap_vertical_circle_24px", Res.drawable.swap_vertical_circle_24px)
  map.put("update_24px", Res.drawable.update_24px)
  // Last entry; a map that started empty now holds 22 entries, one per property declared above.
  map.put("upload_file_24px", Res.drawable.upload_file_24px)
}
