/*
 * Shared helpers for the Robolectric tests. startSdk builds the SDK through initServicesSDK
 * pointed at a RailDataServer's URL. success and failure block on the first ResultState a Flow
 * emits, assert its kind and unwrap it. stopSdk closes the Koin application held by
 * ServicesSdkKoinHolder, and every test that starts the SDK calls it afterwards.
 */
package com.pelvirex.nrservices

import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.di.ServicesSdkKoinHolder
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrstations.common.APIConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import raildata.RailDataServer

/** Starts the SDK as a host app does, against a rail-data stand-in. */
const val TEST_TOKEN = "test-token"

/**
 * The token defaults to TEST_TOKEN, the one the server is started with; passing null builds an SDK
 * with no token.
 */
fun startSdk(server: RailDataServer, token: String? = TEST_TOKEN): NrServicesSDK =
    initServicesSDK(ApplicationProvider.getApplicationContext(), apiConfig = APIConfig(server.url, token)).koin.get()

/** The data of the first answer of [flow], which must be a success. */
fun <T> success(flow: suspend () -> Flow<ResultState<T>>): T = runBlocking {
    // Only the first emission is read, so any later results from the flow are ignored.
    val result = flow().first()
    assertTrue("expected a success, got $result", result is ResultState.Success)
    (result as ResultState.Success).data
}

/** The error of the first answer of [flow], which must be a failure. */
fun <T> failure(flow: suspend () -> Flow<ResultState<T>>): Throwable? = runBlocking {
    val result = flow().first()
    // The error is typed Throwable?, so callers check its type with is or cast it.
    assertTrue("expected a failure, got $result", result is ResultState.Failure)
    (result as ResultState.Failure).error
}

/** The SDK's modules keep their singles between Koin applications: a test closes the one it started. */
fun stopSdk() = ServicesSdkKoinHolder.koinApplication.close()
