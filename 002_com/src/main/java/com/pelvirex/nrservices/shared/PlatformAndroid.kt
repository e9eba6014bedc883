/*
 * Keeps the Android application context in a package-level variable and defines a Koin module that
 * binds the platform services to Android implementations: Firebase-backed analytics, a crash
 * reporter, a SQLite driver for the services database, a SharedPreferences settings factory and an
 * OkHttp-based Ktor client. Every binding that uses appContext needs it assigned before the
 * binding is resolved. Because the module is created with createdAtStart, its singles are built
 * eagerly when Koin starts rather than on first use.
 */
package com.pelvirex.nrservices.shared

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelvirex.nrservices.analytics.AndroidCrashReporter
import com.pelvirex.nrservices.analytics.AndroidOnRailsAnalytics
import com.pelvirex.nrservices.analytics.KmpAnalytics
import com.pelvirex.nrservices.analytics.KmpCrashReporter
import com.pelvirex.nrservices.analytics.platformAnalytics
import com.pelvirex.nrservices.database.NRServicesDb
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

/**
 * Assigned by initServicesSDK; reading it before then throws UninitializedPropertyAccessException.
 */
internal lateinit var appContext: Context

/**
 * Java callers see this function as getSdkAppContext.
 */
@JvmName("getSdkAppContext")
fun getAppContext(): Context = appContext

internal val nrServicesPlatformModule: Module = module(createdAtStart = true) {
    single { Platform() }
    // Bound under the platformAnalytics qualifier, so callers must ask for that qualifier to get
    // this instance.
    single<KmpAnalytics>(platformAnalytics) { AndroidOnRailsAnalytics(FirebaseAnalytics.getInstance(appContext)) }
    single<KmpCrashReporter> { AndroidCrashReporter() }
    // Opens or creates the "NRServicesDb" file and builds its tables from the generated schema.
    single<SqlDriver>(named("ServicesSqlDriver")) {
        AndroidSqliteDriver(
            NRServicesDb.Schema,
            appContext,
            "NRServicesDb"
        )
    }
    // As a factory, this gives a new Settings.Factory on each lookup.
    factory<Settings.Factory> { SharedPreferencesSettings.Factory(appContext) }

    single<HttpClient>(named("PlatformHttpClient")) {
        HttpClient(OkHttp) {
            // Non-2xx responses throw exceptions instead of being returned to the caller.
            expectSuccess = true
            install(ContentNegotiation) {
                json(nonStrictJson)
            }
            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        Napier.d(message)
                    }
                }
                // INFO logs request and response summaries, without headers or bodies.
                level = LogLevel.INFO
            }
            engine {
                config {
                    // The call timeout limits the whole request to 30 seconds, on top of the
                    // per-phase limits below.
                    callTimeout(30, TimeUnit.SECONDS)
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                }
            }
        }
    }
}
