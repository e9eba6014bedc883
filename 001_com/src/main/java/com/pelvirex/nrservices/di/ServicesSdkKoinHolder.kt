package com.pelvirex.nrservices.di

import org.koin.core.KoinApplication

/**
 * Holds the SDK's own Koin application, which ServicesSdkDiComponent resolves from.
 */
object ServicesSdkKoinHolder {
    lateinit var koinApplication: KoinApplication
}
