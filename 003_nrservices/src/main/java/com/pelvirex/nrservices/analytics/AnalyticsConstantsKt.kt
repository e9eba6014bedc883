/*
 * Caps strings at 100 characters by default: a 150-character string keeps its first 100.
 */
@file:JvmName("AnalyticsConstantsKt")

package com.pelvirex.nrservices.analytics

const val MAX = 100

fun String.clip(max: Int = MAX): String = if (this.length <= max) this else this.take(max)
