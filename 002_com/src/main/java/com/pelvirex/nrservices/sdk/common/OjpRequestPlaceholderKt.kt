/*
 * Defines the fallback id that OjpRequestPlaceholder takes when no id is passed.
 */
@file:JvmName("OjpRequestPlaceholderKt")

package com.pelvirex.nrservices.sdk.common

val DEFAULT_OJP_ID = 999L
