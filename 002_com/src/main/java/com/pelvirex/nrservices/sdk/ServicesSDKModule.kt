/*
 * Koin module that creates one shared NrServicesSDK eagerly when Koin starts.
 */
package com.pelvirex.nrservices.sdk

import org.koin.core.module.Module
import org.koin.dsl.module

public val nrServicesSDKModule: Module = module(createdAtStart = true) {
    single { NrServicesSDK() }
}
