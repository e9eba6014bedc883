/*
 * Shows the station picker: a search field, four tabs and the list for the chosen tab.
 * SearchableStationSelectViewModel loads all stations once and is given them back once they have
 * loaded. Nearby, favourite and recent stations each come from their own Koin view model, obtained
 * only while their tab shows. Every tab gets onStationUpdated, the search-clearing callback and
 * onStationPicked, and selectingState sets both the title and which side a pick fills.
 */
package com.pelvirex.nrservices.ui.stationselect.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrservices.ui.stationselect.compose.allstations.AllStationsSelectView
import com.pelvirex.nrservices.ui.stationselect.compose.favourites.FavouriteSelectItemContent
import com.pelvirex.nrservices.ui.stationselect.compose.favourites.FavouriteSelectItemContentType
import com.pelvirex.nrservices.ui.stationselect.compose.favourites.FavouriteSelectItemKey
import com.pelvirex.nrservices.ui.stationselect.compose.history.RecentItemContent
import com.pelvirex.nrservices.ui.stationselect.compose.history.RecentItemContentType
import com.pelvirex.nrservices.ui.stationselect.compose.history.RecentItemKeyDefault
import com.pelvirex.nrservices.ui.stationselect.compose.nearby.StationNearbySelectView
import com.pelvirex.nrservices.ui.stationselect.compose.search.CustomSearchView
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.FavouriteSelectUiState
import com.pelvirex.nrservices.viewmodels.select.FavouriteSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.NearbySelectUiState
import com.pelvirex.nrservices.viewmodels.select.NearbySelectViewModel
import com.pelvirex.nrservices.viewmodels.select.RecentSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.RecentUiState
import com.pelvirex.nrservices.viewmodels.select.SelectUiState
import com.pelvirex.nrstations.cache.CachePolicy
import com.pelvirex.nrstations.common.StationLocation
import org.koin.compose.viewmodel.koinViewModel

/**
 * Tab labels in order. Their indexes match the branches of the when below, where every index from
 * 3 up falls to the Recent tab, so adding a label needs a matching branch.
 */
private val stationSelectTabs = listOf("Search", "Nearby", "Favourites", "Recent")

/**
 * Picks one station for selectingState: tab 0 searches all stations by name or CRS code, then the
 * nearby, favourite and recent stations. A picked station goes to onStationUpdated, then
 * onStationPicked.
 */
@Composable
fun StationSelectScreen(
    onBack: () -> Unit,
    searchableStationSelectViewModel: SearchableStationSelectViewModel,
    selectingState: SelectingState,
    onStationPicked: (StationLocation) -> Unit,
    onLocationPermissions: () -> Unit,
    locationPermissionGranted: Boolean,
    onStationUpdated: (SelectingState, StationLocation) -> Unit,
) {
    val viewModel = searchableStationSelectViewModel
    val uiState by viewModel.uiState.collectAsState()
    val searchText by viewModel.searchText.collectAsState()
    val stations by viewModel.stationsList.collectAsState()
    // The chosen tab index is held with remember, so it starts at Search again whenever the screen
    // enters composition anew.
    var selectedIndex by remember { mutableIntStateOf(0) }

    // Runs once when the screen enters composition and loads all stations with ALWAYS_USE_CACHE.
    // The refresh action uses USE_CACHE_WITH_EXPIRY instead.
    LaunchedEffect(Unit) { viewModel.getAllStations(CachePolicy.ALWAYS_USE_CACHE) }
    // Each new Loaded state hands its stations to setAllStations, and Loading or Error states pass
    // nothing. Tab 0 draws the list read from stationsList.
    LaunchedEffect(uiState) {
        (uiState as? SelectUiState.Loaded)?.let { viewModel.setAllStations(it.stations) }
    }

    // After a pick the search text is cleared, so the full list shows next time.
    val onToggleSearch: (Boolean) -> Unit = { viewModel.onSearchTextChange("") }
    // The selection is stored for selectingState first, then the search text is cleared, and
    // onStationPicked runs last. onToggleSearch ignores the Boolean it is given.
    val onSelected: (StationLocation) -> Unit = { station ->
        onStationUpdated(selectingState, station)
        onToggleSearch(true)
        onStationPicked(station)
    }

    Scaffold(
        topBar = {
            StationSelectTopAppBar(
                title = when (selectingState) {
                    // Any state other than ORIGIN and DESTINATION gets the generic title.
                    SelectingState.ORIGIN -> "Select origin"
                    SelectingState.DESTINATION -> "Select destination"
                    else -> "Select station"
                },
                navigateBack = onBack,
                onRefresh = { viewModel.getAllStations(CachePolicy.USE_CACHE_WITH_EXPIRY) },
            )
        },
        containerColor = MaterialTheme.colorScheme.primary,
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // The search field gets the tab index and can change it through
            // onTriggerSelectedIndexChanged, and every keystroke goes to onSearchTextChange.
            CustomSearchView(
                search = searchText,
                selectedIndex = selectedIndex,
                onTriggerSelectedIndexChanged = { selectedIndex = it },
                onValueChange = viewModel::onSearchTextChange,
            )
            TabRow(
                selectedTabIndex = selectedIndex,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ) {
                // softWrap false with Visible overflow keeps each label on one line and unclipped,
                // even when it is wider than its tab.
                stationSelectTabs.forEachIndexed { index, tab ->
                    Tab(
                        selected = index == selectedIndex,
                        onClick = { selectedIndex = index },
                        text = {
                            Text(
                                tab,
                                style = MaterialTheme.typography.labelMedium,
                                softWrap = false,
                                overflow = TextOverflow.Visible,
                            )
                        },
                    )
                }
            }
            when (selectedIndex) {
                // Tab 0 follows the all-stations load state, and an Error with no message gets a
                // fixed text.
                0 -> when (val state = uiState) {
                    is SelectUiState.Loading -> MessageText("Loading stations…")
                    is SelectUiState.Error -> MessageText(state.error ?: "Stations could not be loaded")
                    is SelectUiState.Loaded -> {
                        // The last-update text shows only when the loaded state has one.
                        state.lastUpdateText?.let {
                            Text(it, style = h5Style(), modifier = Modifier.padding(horizontal = 16.dp))
                        }
                        // This list gets the update, search-clearing and pick callbacks separately
                        // rather than the combined onSelected.
                        AllStationsSelectView(
                            stationSelectingState = selectingState,
                            stationsList = stations,
                            updateStation = onStationUpdated,
                            onToggleSearch = onToggleSearch,
                            onSelected = onStationPicked,
                        )
                    }
                }

                // Without location permission the tab shows only a prompt whose button calls
                // onLocationPermissions. The list appears only after the caller passes
                // locationPermissionGranted as true.
                1 -> if (!locationPermissionGranted) {
                    MessageText("Location access is needed to find nearby stations")
                    Button(
                        onClick = onLocationPermissions,
                        colors = ctaButtonColors(),
                        modifier = Modifier.padding(horizontal = 16.dp),
                    ) {
                        Text("Allow location access")
                    }
                } else {
                    // Obtained only inside this branch, so the nearby view model is not requested
                    // until permission is granted and the tab is open.
                    val nearbySelectViewModel = koinViewModel<NearbySelectViewModel>()
                    val nearbyUiState by nearbySelectViewModel.nearbyUiState.collectAsState()
                    (nearbyUiState as? NearbySelectUiState.Error)?.let {
                        MessageText(it.error ?: "Nearby stations could not be found")
                    }
                    // Fetching is left to the list through getNearbyStations, and nothing here
                    // starts it.
                    StationNearbySelectView(
                        nearbyUiState = nearbyUiState,
                        getNearbyStations = nearbySelectViewModel::getNearbyStations,
                        stationSelectingState = selectingState,
                        updateStation = onStationUpdated,
                        onToggleSearch = onToggleSearch,
                        onSelected = onStationPicked,
                    )
                }

                2 -> {
                    val favouriteSelectViewModel = koinViewModel<FavouriteSelectViewModel>()
                    val favouriteUiState by favouriteSelectViewModel.favouriteSelectUiState.collectAsState()
                    // Keyed on Unit inside this branch, so the fetch runs each time the Favourites
                    // tab enters composition, not once per screen.
                    LaunchedEffect(Unit) { favouriteSelectViewModel.getFavouriteStations() }
                    // Loading, Error, empty and loaded states each get their own view, and an
                    // error without a message gets a fixed text.
                    when (val state = favouriteUiState) {
                        is FavouriteSelectUiState.Loading -> MessageText("Loading favourites…")
                        is FavouriteSelectUiState.Error -> MessageText(state.error ?: "Favourites could not be loaded")
                        is FavouriteSelectUiState.Loaded -> if (state.stations.isEmpty()) {
                            MessageText("No favourite stations yet")
                        } else {
                            LazyColumn(
                                modifier = Modifier
                                    .padding(16.dp)
                                    .background(MaterialTheme.colorScheme.primaryContainer),
                            ) {
                                // The key lambda casts each item to StationLocation and reads its
                                // CRS code, and the content-type lambda gives null for every item.
                                // Picks go through onSelected, so the update, search clear and
                                // pick callback run in that order.
                                items(
                                    count = state.stations.size,
                                    key = FavouriteSelectItemKey({ (it as StationLocation).crsCode }, state.stations),
                                    contentType = FavouriteSelectItemContentType({ null }, state.stations),
                                    itemContent = { index ->
                                        FavouriteSelectItemContent(state.stations, onSelected)(this, index)
                                    },
                                )
                            }
                        }
                    }
                }

                else -> {
                    // Follows the favourites pattern: the view model is obtained in this branch,
                    // and recent stations reload each time the tab enters composition.
                    val recentSelectViewModel = koinViewModel<RecentSelectViewModel>()
                    val recentUiState by recentSelectViewModel.recentUiState.collectAsState()
                    LaunchedEffect(Unit) { recentSelectViewModel.getRecentlySearchedStations() }
                    when (val state = recentUiState) {
                        is RecentUiState.Loading -> MessageText("Loading recent stations…")
                        is RecentUiState.Error -> MessageText(state.error ?: "Recent stations could not be loaded")
                        is RecentUiState.Loaded -> if (state.stations.isEmpty()) {
                            MessageText("No recent stations yet")
                        } else {
                            LazyColumn(
                                modifier = Modifier
                                    .padding(16.dp)
                                    .background(MaterialTheme.colorScheme.primaryContainer),
                            ) {
                                // No key is given, so recent rows are keyed by position, and picks
                                // are handed on as separate callbacks as on tab 0.
                                items(
                                    count = state.stations.size,
                                    contentType = RecentItemContentType(RecentItemKeyDefault, state.stations),
                                    itemContent = { index ->
                                        RecentItemContent(
                                            items = state.stations,
                                            updateStation = onStationUpdated,
                                            stationSelectingState = selectingState,
                                            onToggleSearch = onToggleSearch,
                                            onSelected = onStationPicked,
                                        )(this, index)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A padded title-style line shared by the loading, error, empty and permission messages of the
 * station screens.
 */
@Composable
internal fun MessageText(text: String) {
    Text(text = text, style = titleStyle(), modifier = Modifier.padding(16.dp))
}
