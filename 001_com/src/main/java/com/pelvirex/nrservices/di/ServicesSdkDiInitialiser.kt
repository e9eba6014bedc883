package com.pelvirex.nrservices.di

import com.pelvirex.nrservices.shared.nrServicesDIModule
import com.pelvirex.nrservices.shared.nrServicesPlatformModule
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.koinApplication

public object ServicesSdkDiInitialiser{

    internal fun setupDi(
        koinApplication: KoinApplication? = null,
        enableLogging: Boolean = false,
        serverUrl: String? = null,
        token: String? = null,
        settingsGroupName: String? = null,
        clientModules: List<Module> = listOf()
    ): KoinApplication {

        // With no app passed in, a new Koin app is built and stored. Otherwise the SDK modules are
        // loaded into the caller's app, which then becomes the stored one. The app is stored before
        // the eager singles are built, because they resolve through the holder.
        if (koinApplication == null) {
            ServicesSdkKoinHolder.koinApplication = koinApplication(createEagerInstances = false) {
                if (enableLogging) {
                    printLogger()
                }

                serverUrl?.let { koin.setProperty("SERVER_URL", it) }

                token?.let {
                    koin.setProperty("token",token)
                }

                settingsGroupName?.let {
                    koin.setProperty("GroupName",it)
                }

                modules(nrServicesDIModule + nrServicesPlatformModule + clientModules)
            }
            ServicesSdkKoinHolder.koinApplication.createEagerInstances()
        } else {

            // A null argument leaves that property as the caller's app already had it.
            settingsGroupName?.let {
                koinApplication.koin.setProperty("GroupName",it)
            }

            serverUrl?.let { koinApplication.koin.setProperty("SERVER_URL", it) }

            token?.let {
                koinApplication.koin.setProperty("token",token)
            }

            ServicesSdkKoinHolder.koinApplication = koinApplication

            koinApplication.koin.loadModules(nrServicesDIModule + nrServicesPlatformModule + clientModules, createEagerInstances = true)
        }
        // Both branches return the stored app.
        return ServicesSdkKoinHolder.koinApplication
    }
}
