/*
 * Builds a dark and a light Material 3 color scheme from the shared palette. ZopoTheme picks one
 * of them with its flag and installs it, together with the shared Typography, around the given
 * content. Both schemes use the same coral, cyan and amber accents. They differ in background,
 * surface and on-colors.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dark Color Scheme
private val DarkColorScheme = darkColorScheme(
    primary = AccentCoral,
    onPrimary = Color.White,
    primaryContainer = AccentCoral.copy(alpha = 0.2f),
    onPrimaryContainer = AccentCoralGlow,
    secondary = AccentCyan,
    onSecondary = Color.Black,
    tertiary = AccentAmber,
    background = SpaceDarkBackground,
    onBackground = TextOnDarkPrimary,
    surface = SpaceDarkSurface,
    onSurface = TextOnDarkPrimary,
    surfaceVariant = SpaceDarkSurfaceVariant,
    onSurfaceVariant = TextOnDarkSecondary
)

// Light Color Scheme
private val LightColorScheme = lightColorScheme(
    primary = AccentCoral,
    onPrimary = Color.White,
    primaryContainer = AccentCoral.copy(alpha = 0.15f),
    onPrimaryContainer = AccentCoral,
    secondary = AccentCyan,
    onSecondary = Color.White,
    tertiary = AccentAmber,
    background = LightBackground,
    onBackground = Color(0xFF0F172A),
    surface = LightSurface,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = Color(0xFF475569)
)

@Composable
fun ZopoTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to true, so the dark scheme applies unless false is passed. Scheme slots
    // left unset, such as the error colors, keep the defaults of darkColorScheme or
    // lightColorScheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
