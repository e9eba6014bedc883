package com.pelvirex.nrservices.di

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
        // loaded into the caller's app, which then becomes the stored one.
        if (koinApplication == null) {
            ServicesSdkKoinHolder.koinApplication = koinApplication {
                if (enableLogging) {
                    printLogger()
                }

                serverUrl?.let { koin.setProperty("serverkey", it) }

                token?.let {
                    koin.setProperty("token",token)
                }

                settingsGroupName?.let {
                    koin.setProperty("GroupName",it)
                }

                modules((nrServicesDIModule + nrServicesPlatformModule + clientModules))
            }
        } else {

            // A null argument leaves that property as the caller's app already had it.
            settingsGroupName?.let {
                koinApplication.koin.setProperty("GroupName",it)
            }

            koinApplication.koin.loadModules(nrServicesDIModule + nrServicesPlatformModule + clientModules)

            serverUrl?.let { koinApplication.koin.setProperty("serverkey", it) }

            token?.let {
                koinApplication.koin.setProperty("token",token)
            }

            ServicesSdkKoinHolder.koinApplication = koinApplication
        }
        // Both branches return the stored app.
        return ServicesSdkKoinHolder.koinApplication
    }
}
