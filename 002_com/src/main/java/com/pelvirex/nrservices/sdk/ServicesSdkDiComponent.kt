package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.data.NetworkStatusObserver
import com.pelvirex.nrservices.di.ServicesSdkKoinHolder
import com.pelvirex.nrservices.shared.Platform
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

public interface ServicesSdkDiComponent : KoinComponent {
    /**
     * Overrides the default global Koin context, so SDK dependencies resolve from
     * ServicesSdkKoinHolder's own application.
     */
    override fun getKoin(): Koin {
        return ServicesSdkKoinHolder.koinApplication.koin
    }
}

/**
 * Use statement for Koin injection, this relies on the DI component being an interface and usage of KoinComponent
 */
inline fun <reified T : Any> ServicesSdkDiComponent.injectServices(): T {
    // A scoped component resolves from its own scope, so scoped definitions are found; any other
    // component falls back to the root scope.
    return if (this is KoinScopeComponent) {
        scope.get()
    } else {
        getKoin().scopeRegistry.rootScope.get()
    }
}

/**
 * Use statement for Koin injection, this relies on the DI component being an interface and usage of KoinComponent
 */
inline fun <reified T : Any> ServicesSdkDiComponent.injectStations(): T {
    // Same resolution as injectServices, kept separate so stations types get their own entry
    // point.
    return if (this is KoinScopeComponent) {
        scope.get()
    } else {
        getKoin().scopeRegistry.rootScope.get()
    }
}

/**
 * Resolves [ServicesSettings] from the root scope.
 */
fun Koin.servicesSettings(): ServicesSettings {
    // Root scope only; a settings instance bound in a narrower scope is not seen here.
    return this.scopeRegistry.rootScope.get()
}

/**
 * Get instance of public object for inspecting settings for App.
 */
val servicesSettings: ServicesSettings
    get() = ServicesSdkKoinHolder.koinApplication.koin.servicesSettings()

/**
 * Resolves [NetworkStatusObserver] from the root scope.
 */
internal fun Koin.connectionObserver(): NetworkStatusObserver {
    return this.scopeRegistry.rootScope.get()
}

/**
 * Resolves [Platform] from the root scope.
 */
fun Koin.platform(): Platform {
    return this.scopeRegistry.rootScope.get()
}
