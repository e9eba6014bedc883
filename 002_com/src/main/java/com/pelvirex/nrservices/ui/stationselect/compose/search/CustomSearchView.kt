/*
 * Shows the station search field and ties its focus to a tab index that the caller supplies. Any
 * index above zero clears focus and empties the query on every recomposition. Index zero asks for
 * focus once, when that branch enters composition. If the field gains focus while another tab is
 * selected, it reports index 0 back through the callback, so the caller is expected to switch tabs
 * and recompose. The field keeps no query state of its own: text changes go straight out through
 * onValueChange.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

import com.pelvirex.nrservices.ui.common.blueApple

import io.github.aakira.napier.Napier

@Composable
fun CustomSearchView(
    search: String,
    selectedIndex: Int,
    onTriggerSelectedIndexChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {

    // Remembered so that one requester lasts across recompositions, since the LaunchedEffect below
    // and the focusRequester modifier must refer to the same instance.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // A non-search tab drops focus and clears the query; the search tab grabs focus
    if (selectedIndex > 0) {
        focusManager.clearFocus()
        // This runs in the composable body, not in an effect, so onValueChange("") is sent on
        // every recomposition while selectedIndex is above zero; a negative index matches neither
        // branch and leaves focus and text unchanged.
        onValueChange("")
    } else if (selectedIndex == 0) {
        // Keyed on Unit, so it does not run again while the index stays 0; it runs again only when
        // this branch leaves and re-enters composition, as when the index goes 2 then 0.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }

    TextField(
        value = search,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .focusRequester(focusRequester)
            .onFocusChanged(remember(selectedIndex, onTriggerSelectedIndexChanged) {
                {
                    // The listener is remembered with selectedIndex and the callback as keys, so
                    // it sees the current index: gaining focus while the index is 3 calls
                    // onTriggerSelectedIndexChanged(0), while gaining focus at index 0 calls
                    // nothing.
                    if (it.isFocused) {
                        Napier.d("isFocused true")
                        if (selectedIndex > 0) {
                            onTriggerSelectedIndexChanged(0)
                        }
                    } else {
                        Napier.d("isFocused false")
                    }
                }
            }),
        textStyle = MaterialTheme.typography.bodyMedium,
        placeholder = {
            Text(
                text = if (selectedIndex == 3) "Select station from history" else "Enter name or CRS code",
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .alpha(0.3f),
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "search icon"
            )
        },
        trailingIcon = {
            if (search.isNotEmpty() && selectedIndex == 0) {
                // Shown only when there is text and the search tab is active; a query "EUS" on tab
                // 0 shows the button, and the same query on tab 3 hides it.
                IconButton(
                    onClick = remember(focusManager, onValueChange) {
                        {
                            // Drops focus as well as emptying the query, which leaves the field in
                            // the same state as switching to another tab, except that the index is
                            // not changed.
                            focusManager.clearFocus()
                            onValueChange("")
                        }
                    }
                ) {
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = "clear icon"
                    )
                }
            }

        },
        shape = RoundedCornerShape(16.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = MaterialTheme.colorScheme.primaryContainer,
            unfocusedContainerColor = MaterialTheme.colorScheme.primaryContainer,
            cursorColor = blueApple,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            focusedLeadingIconColor = Color(0xFF888D91),
            unfocusedLeadingIconColor = Color(0xFF888D91),
            focusedTrailingIconColor = Color(0xFF888D91),
            unfocusedTrailingIconColor = Color(0xFF888D91),
            focusedLabelColor = Color(0xFF888D91),
            unfocusedLabelColor = Color(0xFF888D91)
        )
    )


}
