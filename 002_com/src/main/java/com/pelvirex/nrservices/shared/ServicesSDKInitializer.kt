/*
 * Entry point that stores the context, may enable debug logging, and then sets up services DI. It
 * builds on either a newly started stations SDK or a Koin application supplied by the caller, and
 * returns the resulting KoinApplication.
 */
package com.pelvirex.nrservices.shared

import android.content.Context
import com.pelvirex.nrservices.di.ServicesSdkDiInitialiser
import com.pelvirex.nrstations.common.APIConfig
import com.pelvirex.nrstations.shared.initStationsSDK
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import org.koin.core.KoinApplication

fun initServicesSDK(
    context: Context,
    enableLogging: Boolean = false,
    sdkDiContext: KoinApplication? = null,
    apiConfig: APIConfig = APIConfig()
): KoinApplication {
    // This is assigned before any DI setup, so bindings that read appContext find it set.
    appContext = context
    if (enableLogging) {
        Napier.base(DebugAntilog())
    }
    return if (sdkDiContext == null) {
        // Create one
        val stationsContext = initStationsSDK(context, apiConfig, false)

        ServicesSdkDiInitialiser.setupDi(stationsContext, serverUrl = apiConfig.serverUrl, token = apiConfig.serverToken, settingsGroupName = "group.com.pelvirex.onrailsapp")

    } else {
        // The caller's Koin application is reused, with the same server settings and settings
        // group.
        ServicesSdkDiInitialiser.setupDi(sdkDiContext, serverUrl = apiConfig.serverUrl, token = apiConfig.serverToken, settingsGroupName = "group.com.pelvirex.onrailsapp")
    }
}
