package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.di.ServicesSdkKoinHolder
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

public interface ServicesSdkDiComponent : KoinComponent {
    /**
     * Overrides the default global Koin context, so SDK dependencies resolve from
     * ServicesSdkKoinHolder's own application.
     */
    override fun getKoin(): Koin {
        return ServicesSdkKoinHolder.koinApplication.koin
    }
}
