/*
 * Formats epoch seconds and ISO-8601 timestamps as display strings. Epoch inputs are converted
 * with toUKLocalTime, but ISO input uses the device's default time zone, so the same instant may
 * show a different date depending on which method is called.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.data.ext.toUKLocalTime
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class DateTimeKtx {

    /**
     * Turns a null time into an empty string; otherwise gives hours and minutes zero-padded, e.g.
     * hour 9, minute 5 gives "09:05".
     */
    fun getPresentableTime(epochTime: Long?): String {
        if (epochTime == null) {
            return ""
        }
        return with(Instant.fromEpochSeconds(epochTime).toUKLocalTime()) {
            "${hour.zeroPrefixed(2)}:${minute.zeroPrefixed(2)}"
        }
    }

    /**
     * Gives "dd.MM.yyyy"; for example, 3 March 2024 becomes "03.03.2024". Null gives an empty
     * string.
     */
    fun getPresentableDate(epochTime: Long?): String {
        if (epochTime == null) {
            return ""
        }
        return with(Instant.fromEpochSeconds(epochTime).toUKLocalTime()) {
            "${date.dayOfMonth.zeroPrefixed(2)}.${date.monthNumber.zeroPrefixed(2)}.${date.year}"
        }
    }

    fun getFormattedDate(iso8601Timestamp: String): String {
        return with(iso8601TimestampToLocalDateTime(iso8601Timestamp)) {
            "${date.dayOfMonth.zeroPrefixed(2)}.${date.monthNumber.zeroPrefixed(2)}.${date.year}"
        }
    }

    /**
     * Instant.parse throws on malformed input, and getFormattedDate passes that exception on to
     * its caller.
     */
    private fun iso8601TimestampToLocalDateTime(timestamp: String): LocalDateTime {
        val instant = Instant.parse(timestamp)
        return instant.toLocalDateTime(TimeZone.currentSystemDefault())
    }
}
