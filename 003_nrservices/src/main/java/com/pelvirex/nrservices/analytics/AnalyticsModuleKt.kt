@file:JvmName("AnalyticsModuleKt")

package com.pelvirex.nrservices.analytics

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** Qualifier for the platform [KmpAnalytics] implementation. */
val platformAnalytics: StringQualifier = named("platformAnalytics")

/**
 * Provides [KmpAnalytics] as the platform implementation wrapped by [ReportingAnalytics]
 * together with the [KmpCrashReporter].
 */
val nrAnalyticsModule: Module = module(createdAtStart = true) {
    // The platform instance must be bound under platformAnalytics. An unqualified get() would
    // resolve this same binding. createdAtStart builds it eagerly.
    single<KmpAnalytics> { ReportingAnalytics(get(platformAnalytics), get()) }
}
