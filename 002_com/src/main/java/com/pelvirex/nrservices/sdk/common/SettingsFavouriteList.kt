/*
 * Wraps settings favourites in one serializable object for kotlinx.serialization.
 */
package com.pelvirex.nrservices.sdk.common

import kotlinx.serialization.Serializable

@Serializable
class SettingsFavouriteList(val favourites: List<SettingsFavourite>)
