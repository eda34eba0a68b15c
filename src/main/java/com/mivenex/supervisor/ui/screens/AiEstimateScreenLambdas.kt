/*
 * Holds composable lambdas for photo-source option rows, a remove-photo icon and a notes field
 * label. The option contents emit an icon, an 8 dp spacer and a text into the caller's Row. Their
 * icons pass a null contentDescription because the text beside them already names the option.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mivenex.supervisor.ui.theme.SpColors

/**
 * The Row caller sets children side by side; size(8.dp) sets both axes, but in a Row only the
 * width shows as a gap.
 */
internal val galleryOptionContent: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Filled.PhotoLibrary, contentDescription = null, tint = SpColors.blue)
        Spacer(modifier = Modifier.size(8.dp))
        Text("Gallery")
    }

internal val cameraOptionContent: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Filled.PhotoCamera, contentDescription = null, tint = SpColors.blue)
        Spacer(modifier = Modifier.size(8.dp))
        Text("Camera")
    }

/**
 * The contentDescription is set here because this icon has no text beside it; 16 dp shrinks it
 * below the default 24 dp icon size.
 */
internal val removePhotoIconContent: @Composable (() -> Unit) = {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "Remove photo",
                                modifier = Modifier.size(16.dp)
                            )
                        }

internal val notesLabelContent: @Composable (() -> Unit) = {
                    Text("Notes for the AI (optional)")
                }
