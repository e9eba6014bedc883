/*
 * Holds a location's name, CRS code and optional via text, parcelable between Android components.
 */
package com.pelvirex.nrservices.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel read/write code from these constructor properties.
 */
@Parcelize
data class OnRailsServiceLocation(
    val locationName: String, // Soham
    val crsCode: String,
    val viaLocation: String? // via Bedford
) : Parcelable
