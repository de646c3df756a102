/*
 * Wraps composable content in MaterialTheme and passes no colors, typography or shapes of its own.
 */
package org.raldavel.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun RaldavelAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
