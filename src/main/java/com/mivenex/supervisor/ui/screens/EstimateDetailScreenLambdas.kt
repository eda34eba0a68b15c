/*
 * Button content is kept as top-level lambda values, each created once and shared by every use.
 * Both draw semibold text with a RowScope receiver, which matches a Material3 button's content
 * slot.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// The detail screen's approve and reject button labels.
internal val approveButtonContent: @Composable RowScope.() -> Unit = { Text("Approve", fontWeight = FontWeight.SemiBold) }

internal val rejectButtonContent: @Composable RowScope.() -> Unit = { Text("Reject", fontWeight = FontWeight.SemiBold) }
