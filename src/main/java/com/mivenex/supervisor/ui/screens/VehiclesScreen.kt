/*
 * Shows a searchable vehicle list and a single-vehicle detail view, both loaded through
 * Repository. Each screen keeps its result in a rememberScreenState holder and runs its load from
 * a LaunchedEffect keyed on that holder's refreshKey, then picks a loading box, an error box with
 * retry, or the content. Tapping a list card whose id is non-blank navigates to a
 * vehicle_detail/{id} route, and VehicleDetailScreen takes such an id and fetches that one
 * vehicle. Whenever the holder has non-null data, the content is shown even if loading or error is
 * also set.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.Vehicle
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.LabeledValue
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape

// The loaded vehicle list is filtered client-side against the search query.
@Composable
fun VehiclesScreen(navController: NavHostController) {
    val state = rememberScreenState<List<Vehicle>>()
    // rememberSaveable keeps the typed query across configuration changes; each change recomposes
    // the screen and refilters the list.
    var query by rememberSaveable { mutableStateOf("") }

    // The effect reruns whenever refreshKey changes value, which is what the retry action relies
    // on to fetch again.
    LaunchedEffect(state.refreshKey) {
        state.load { Repository.getVehicles() }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
            label = { Text("Search vehicles") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            shape = glassShape,
            colors = glassFieldColors(),
            singleLine = true
        )

        when {
            // The spinner and error box appear only while no data is held, so a reload or a failed
            // reload leaves an already loaded list on screen.
            state.loading && state.data == null -> LoadingBox()
            state.error != null && state.data == null -> ErrorBox(
                message = state.error.orEmpty(),
                onRetry = { state.refresh() }
            )
            else -> {
                // Filtering runs on every recomposition against the full loaded list, so clearing
                // the query brings back every vehicle without a new fetch.
                val vehicles = (state.data ?: emptyList()).filter { it.matches(query) }
                if (vehicles.isEmpty()) {
                    // The message separates an empty result with no query from a query that
                    // matched nothing, e.g. a query of "ab" gives No vehicles match "ab".
                    EmptyBox(
                        if (query.isBlank()) "No vehicles found."
                        else "No vehicles match \"$query\"."
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(
                            items = vehicles,
                            key = { it.id.ifBlank { it.hashCode().toString() } }
                        ) { vehicle ->
                            GlassCard(
                                modifier = Modifier.fillMaxWidth(),
                                onClick = {
                                    if (vehicle.id.isNotBlank()) {
                                        // Only non-blank ids reach the route, so a card without an
                                        // id does nothing when tapped.
                                        navController.navigate("vehicle_detail/${vehicle.id}")
                                    }
                                }
                            ) {
                                Text(
                                    text = vehicle.label.ifBlank { "Vehicle" },
                                    color = Color.White,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                // Blank parts are dropped before joining, e.g. plate "X1" with a
                                // blank customer gives "Plate: X1", both present give "Plate: X1 —
                                // " followed by the customer name, and both blank give an empty
                                // string.
                                val subtitle = listOfNotNull(
                                    vehicle.plate.takeIf { it.isNotBlank() }?.let { "Plate: $it" },
                                    vehicle.customerName.takeIf { it.isNotBlank() }
                                ).joinToString(" — ")
                                // Skips the subtitle line entirely when both parts were blank.
                                if (subtitle.isNotBlank()) {
                                    Text(
                                        text = subtitle,
                                        color = SpColors.slate,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loads and shows one vehicle by id, using the same loading, error and retry pattern as the list
 * screen.
 */
@Composable
fun VehicleDetailScreen(vehicleId: String) {
    val state = rememberScreenState<Vehicle>()

    // Keyed on vehicleId too, so a different argument triggers a reload.
    LaunchedEffect(state.refreshKey, vehicleId) {
        state.load { Repository.getVehicle(vehicleId) }
    }

    when {
        state.loading && state.data == null -> LoadingBox()
        state.error != null && state.data == null -> ErrorBox(
            message = state.error.orEmpty(),
            onRetry = { state.refresh() }
        )
        else -> {
            // When nothing is loading, no error is set and no data exists yet, the composable
            // returns early and draws nothing.
            val vehicle = state.data ?: return
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                Text(
                    text = vehicle.label.ifBlank { "Vehicle" },
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall
                )
                // Fields are passed to LabeledValue in this fixed order, as stored, with no blank
                // check here, unlike the title and list subtitle.
                LabeledValue("Year", vehicle.year)
                LabeledValue("Make", vehicle.make)
                LabeledValue("Model", vehicle.model)
                LabeledValue("Color", vehicle.color)
                LabeledValue("License plate", vehicle.plate)
                LabeledValue("VIN", vehicle.vin)
                LabeledValue("Customer", vehicle.customerName)
            }
        }
    }
}
