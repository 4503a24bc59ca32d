/*
 * Holds the app's top-level Compose color constants. Only some of them feed the Material schemes
 * in Theme.kt. The stone, groove, deep-void, emerald and muted-text colors are in neither scheme,
 * so changing them never changes MaterialTheme.colorScheme.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Game-specific colors
val SpaceDarkBackground = Color(0xFF0A0F1D)

val SpaceDarkSurface = Color(0xFF141B2D)

val SpaceDarkSurfaceVariant = Color(0xFF1E293B)

// Game-specific semantic colors
val SpaceDeepVoid = Color(0xFF060913)

val StoneCellLight = Color(0xFFF6F0EA)

val StoneCellLightMuted = Color(0xFFE2D9CF)


// Stone Cell Palette

val StoneCellDark = Color(0xFF1E2638)


val StoneCellFound = Color(0xFF0F172A)

val StoneGrooveColor = Color(0xFF0A0E17)


// Accent Colors

val AccentCoral = Color(0xFFF43F5E)

/**
 * Only the dark scheme uses this, as onPrimaryContainer. The light scheme uses AccentCoral itself
 * there.
 */
val AccentCoralGlow = Color(0xFFFF6482)

val AccentEmerald = Color(0xFF10B981)

val AccentAmber = Color(0xFFF59E0B)

val AccentCyan = Color(0xFF06B6D4)


// Text Colors on Surface Themes

val TextOnStone = Color(0xFF111827)

val TextOnDarkPrimary = Color(0xFFF8FAFC)

val TextOnDarkSecondary = Color(0xFF94A3B8)

val TextOnDarkMuted = Color(0xFF64748B)

// Light mode colors

val LightBackground = Color(0xFFF1F5F9)

val LightSurface = Color(0xFFFFFFFF)

val LightSurfaceVariant = Color(0xFFE2E8F0)
