/*
 * Turns the fused location provider's callback-based last known location into a suspend call. The
 * coroutine resumes with a LocationData on success, or with an exception when the provider fails
 * or has no location.
 */
package com.pelvirex.nrservices.shared

import android.annotation.SuppressLint
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class LocationService {
    /**
     * Created on first access, using the app context from getAppContext.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(getAppContext())
    }

    /**
     * Callers must already hold location permission, because the lint check for it is suppressed
     * here.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): LocationData = suspendCoroutine { continuation ->
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    continuation.resume(
                        LocationData(
                            latitude = location.latitude,
                            longitude = location.longitude
                        )
                    )
                } else {
                    // A null last location counts as failure, not as an empty result.
                    continuation.resumeWithException(Exception("Unable to get current location"))
                }
            }
            .addOnFailureListener { e ->
                continuation.resumeWithException(e)
            }
    }
}
