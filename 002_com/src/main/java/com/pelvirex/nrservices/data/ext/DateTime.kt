package com.pelvirex.nrservices.data.ext

import io.github.aakira.napier.Napier
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.DayOfWeekNames
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.char
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlin.math.abs

private const val NANO_SECS: Long = 1_000_000_000
/**
 * Europe/London covers both GMT and BST, so these conversions follow UK clock changes.
 */
private val UK_TZ = TimeZone.of("Europe/London")

fun String.serviceTimetoInstantTime(): Instant = Instant.parse(this)

fun String.serviceTimetoLocalDateTime(): LocalDateTime = LocalDateTime.parse(this)

fun Instant.toUKLocalTime() = toLocalDateTime(UK_TZ)

fun LocalDateTime.toUKInstant(): Instant = toInstant(UK_TZ).toDeprecatedInstant()

/**
 * The period is time-based, so the shift is exact elapsed time: 86400 seconds is always 24 hours,
 * even across a clock change. intervalSeconds must stay below about 9.2 billion, or the product
 * overflows Long.
 */
fun Instant.plusUKTime(intervalSeconds: Long): Instant =
    this.plus(DateTimePeriod(nanoseconds = intervalSeconds * NANO_SECS), UK_TZ)

fun Instant.minusUKTime(intervalSeconds: Long): Instant =
    this.minus(DateTimePeriod(nanoseconds = intervalSeconds * NANO_SECS), UK_TZ)

/**
 * Convert an "HH:mm" service time string to an instant.
 * Handles times that fall after or before midnight relative to the
 * serviceLocalTimeReference, shifting the result by a day where needed.
 * Returns null when the string is not in "HH:mm" form.
 */
fun String.nrTimeToInstant(serviceLocalTimeReference: LocalDateTime): Instant? {
    // Strings with no colon, such as "Delayed" or "Cancelled", give one part and return null.
    val timeHoursMins: List<String> = split(":")
    if (timeHoursMins.size != 2) {
        return null
    }
    val serviceTimeLocal = LocalDateTime(
        year = serviceLocalTimeReference.year,
        month = serviceLocalTimeReference.month,
        dayOfMonth = serviceLocalTimeReference.dayOfMonth,
        hour = timeHoursMins[0].toInt(),
        minute = timeHoursMins[1].toInt(),
        second = 0,
        nanosecond = 0
    )
    // The nearest day wins. With reference 23:30 and "00:15" the difference is -23, so the result
    // moves to the next day. With reference 00:30 and "23:50" it is +23, so it moves to the
    // previous day. A difference of exactly 12 is not shifted.
    val hourDiff = serviceTimeLocal.hour - serviceLocalTimeReference.hour
    if (abs(hourDiff) > 12) {
        if (hourDiff < 0) {
            // time set after midnight
            return serviceTimeLocal.toUKInstant().plusUKTime(86400)
        } else if (hourDiff > 0) {
            // time set before midnight
            return serviceTimeLocal.toUKInstant().minusUKTime(86400)
        }
    }
    // Times are the same or within 12 hours of each other
    return serviceTimeLocal.toUKInstant()
}

/**
 * Formats as e.g. "Mon Jan 05 15:05".
 */
fun LocalDateTime.toHumanReadableDateTime(): String {
    val formatWithDate = LocalDateTime.Format {
        dayOfWeek(DayOfWeekNames.ENGLISH_ABBREVIATED)
        char(' ')
        monthName(MonthNames.ENGLISH_ABBREVIATED)
        char(' ')
        dayOfMonth()
        char(' ')
        hour()
        char(':')
        minute()
    }
    return formatWithDate.format(this)

}

/**
 * This is toHumanReadableDateTime without the time, e.g. "Mon Jan 05".
 */
fun LocalDateTime.toHumanReadableDate(): String {
    val formatWithDate = LocalDateTime.Format {
        dayOfWeek(DayOfWeekNames.ENGLISH_ABBREVIATED)
        char(' ')
        monthName(MonthNames.ENGLISH_ABBREVIATED)
        char(' ')
        dayOfMonth()
    }
    return formatWithDate.format(this)
}

fun LocalDateTime.toFormattedString(): String {
    // The enum name JANUARY becomes "January".
    val monthName = this.month.name.lowercase().replaceFirstChar { it.uppercase() }
    val day = this.dayOfMonth
    val year = this.year
    // Midnight and noon show as 12: hour 0 gives "12 AM", 12 gives "12 PM" and 13 gives "1 PM".
    val hour12 = if (hour % 12 == 0) 12 else hour % 12
    val minute = minute.toString().padStart(2, '0')
    val amPm = if (hour >= 12) "PM" else "AM"
    val datePart = "$monthName $day, $year"
    Napier.d("datePart: $datePart")
    return "$datePart, $hour12:$minute $amPm"
}
