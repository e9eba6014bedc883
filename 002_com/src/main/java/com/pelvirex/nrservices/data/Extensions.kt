/*
 * Small helpers: collecting a pair flow into a map, reading service time strings as local
 * date-times, and padding or rounding numbers for display.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.data.ext.serviceTimetoInstantTime
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.LocalDateTime

/**
 * Suspends until the flow completes; a repeated key keeps the last value emitted.
 */
suspend fun <K, V> Flow<Pair<K, V>>.toMap(): Map<K, V> {
    val result = mutableMapOf<K, V>()
    this.collect { (key, value) ->
        result[key] = value
    }
    return result
}

fun String.getServiceGeneratedLocalTime(): LocalDateTime {
    return serviceTimetoInstantTime().toUKLocalTime()
}

/**
 * Any exception from parsing or conversion gives null instead of propagating.
 */
fun String.getServiceGeneratedLocalTimeOrNull(): LocalDateTime? {
    return try {
        val instant = serviceTimetoInstantTime()
        instant.toUKLocalTime()
    } catch (e: Exception) {
        null
    }
}
/**
 * Left-pads with zeros up to maxLength: 7.zeroPrefixed(2) is "07", and 123.zeroPrefixed(2) stays
 * "123". A negative number or a maxLength below 1 gives "".
 */
fun Int.zeroPrefixed(maxLength: Int): String {
    return if (this < 0 || maxLength < 1) {
        ""
    } else {
        val currentString = toString()
        val currentStringLength = currentString.length
        if (maxLength <= currentStringLength) {
            currentString
        } else {
            val diff = maxLength - currentStringLength
            var prefixedZeros = ""
            for (it in 0 until diff) {
                prefixedZeros += "0"
            }
            "$prefixedZeros$currentString"
        }
    }
}

fun Double.formatOneDecimalRounded(): String {
    val one = (kotlin.math.round(this * 10.0) / 10.0) // 1 d.p. rounding
    val intPart = one.toInt()
    // The fraction is rounded again to absorb floating-point error: 3.14 becomes 3.1, and 3.1 - 3
    // is 0.10000000000000009, which rounds to 1, giving "3.1".
    val fracDigit = kotlin.math.round((one - intPart) * 10.0).toInt().coerceAtLeast(0)
    return "$intPart.${fracDigit.toString().padEnd(1, '0')}"
}
