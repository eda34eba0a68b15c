/*
 * Supplies the search field's fixed placeholder text and search icon as lambdas that read no
 * outside values, so each is built once and reused.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.theme.SpColors

/**
 * Holds the non-capturing composable lambdas from `VehiclesScreen`.
 */
internal object VehiclesScreenLambdas {
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text("Search year, make, model, plate, VIN")
    }

    /**
     * A null content description leaves the placeholder text to describe the field.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = SpColors.slate,
        )
    }
}
