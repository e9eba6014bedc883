package com.pelvirex.nrservices.ui.datewheelpicker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.common.toPresentableTime
import com.pelvirex.nrservices.data.ext.toHumanReadableDate
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.toPresentable
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.titleStyle
import kotlinx.datetime.LocalDateTime

/**
 * Shows the planner time; a tap opens wheels for day, hour and minute (five-minute steps), and
 * "Set" reports the picked UK local time and closes them.
 */
@Composable
fun DateWheelPicker(
    showPicker: MutableState<Boolean>,
    dateTime: LocalDateTime,
    timeOptionIndex: Int,
    timeRequestType: ContextTimeRequest,
    onDateTimeSelected: (LocalDateTime) -> Unit,
) {
    val timeOption = OjpTimeOption.entries.getOrElse(timeOptionIndex) { OjpTimeOption.DEPART_AFTER }
    val whenText = if (timeRequestType == ContextTimeRequest.NOW) "Now" else dateTime.toHumanReadableDate()
    Row(
        modifier = Modifier.fillMaxWidth().clickable { showPicker.value = !showPicker.value }.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.DateRange, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimary)
        Text("${timeOption.toPresentable()}  $whenText  ${dateTime.toPresentableTime()}", style = titleStyle())
    }
    if (!showPicker.value) return

    var picked by remember(dateTime) { mutableStateOf(dateTime) }
    // Each wheel moves the picked time by its step in UK time.
    fun shift(seconds: Long) {
        picked = kotlinx.datetime.Instant.fromEpochSeconds(picked.toUKInstant().epochSeconds + seconds).toUKLocalTime()
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Wheel("day", picked.toHumanReadableDate(), { shift(-86_400) }, { shift(86_400) })
        Wheel("hour", picked.hour.toString().padStart(2, '0'), { shift(-3_600) }, { shift(3_600) })
        Wheel("minutes", picked.minute.toString().padStart(2, '0'), { shift(-300) }, { shift(300) })
        TextButton(onClick = {
            showPicker.value = false
            onDateTimeSelected(picked)
        }) { Text("Set", style = titleStyle()) }
    }
}

@Composable
private fun Wheel(name: String, value: String, onPrevious: () -> Unit, onNext: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = onNext) {
            Icon(
                Icons.Default.KeyboardArrowUp,
                contentDescription = "Next $name",
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
        Text(value, style = titleStyle())
        Text(name, style = h5Style())
        IconButton(onClick = onPrevious) {
            Icon(
                Icons.Default.KeyboardArrowDown,
                contentDescription = "Previous $name",
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}
