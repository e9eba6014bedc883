// Stand-in for the sibling stations library com.pelvirex.nrstations (not in this repository):
// its start, which returns a Koin application holding an NrStationsSDK.
package com.pelvirex.nrstations.shared

import android.content.Context
import com.pelvirex.nrstations.common.APIConfig
import com.pelvirex.nrstations.sdk.NrStationsSDK
import kotlinx.coroutines.flow.Flow
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** A Flow that native callers can watch; here it only hands the Flow on. */
class CFlow<T>(private val origin: Flow<T>) : Flow<T> by origin

fun <T> Flow<T>.wrap(): CFlow<T> = CFlow(this)

fun initStationsSDK(context: Context, apiConfig: APIConfig, enableLogging: Boolean): KoinApplication =
    koinApplication {
        if (enableLogging) printLogger()
        modules(module {
            single { NrStationsSDK() }
        })
    }
