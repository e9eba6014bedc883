// Stand-in for Google Play services' fused location (a device service that can't be had here):
// it reports the last known location that the Android LocationManager holds.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val context: Context) {

    /** The newest last known location of the LocationManager's providers, or null when none has one. */
    val lastLocation: Task<Location?>
        get() = Task.of {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Computed on the calling thread each time the property is read; Play services answers
            // asynchronously.
            manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }
}

object LocationServices {
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}
