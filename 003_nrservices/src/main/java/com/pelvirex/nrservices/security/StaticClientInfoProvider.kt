/*
 * Returns the same ClientInfo instance, fixed at construction, on every get call.
 */
package com.pelvirex.nrservices.security

import com.pelvirex.nrstations.common.ClientInfo
import com.pelvirex.nrstations.common.ClientInfoProvider

/**
 * Simple static ClientInfo provider.
 */
class StaticClientInfoProvider(
    private val info: ClientInfo
) : ClientInfoProvider {
    override fun get(): ClientInfo = info
}
