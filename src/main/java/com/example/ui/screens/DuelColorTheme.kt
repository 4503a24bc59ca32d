/*
 * Defines fixed two-player color pairings. Each has a Persian and English title, a two-color
 * background gradient for each player and one accent color for each player.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Constructor arguments come in this order: titles, player one's gradient, player two's gradient,
 * then the two primary colors in the same player order. Each gradient list here holds exactly two
 * colors.
 */
enum class DuelColorTheme(val titleFa: String, val titleEn: String, val p1Gradient: List<Color>, val p2Gradient: List<Color>, val p1Primary: Color, val p2Primary: Color) {
    RED_VS_BLUE(
        "قرمز علیه آبی", "Red vs Blue",
        listOf(Color(0xFF4C0519), Color(0xFF1E1B4B)), // Red gradient
        listOf(Color(0xFF0F172A), Color(0xFF1E3A8A)), // Blue gradient
        Color(0xFFF43F5E), Color(0xFF38BDF8)
    ),
    EMERALD_VS_PURPLE(
        "زمردی علیه بنفش", "Emerald vs Purple",
        listOf(Color(0xFF064E3B), Color(0xFF111827)), // Emerald gradient
        listOf(Color(0xFF111827), Color(0xFF4C1D95)), // Purple gradient
        Color(0xFF10B981), Color(0xFFA855F7)
    ),
    AMBER_VS_CYAN(
        "کهربایی علیه فیروزه‌ای", "Amber vs Cyan",
        listOf(Color(0xFF451A03), Color(0xFF0F172A)), // Amber gradient
        listOf(Color(0xFF0F172A), Color(0xFF164E63)), // Cyan gradient
        Color(0xFFF59E0B), Color(0xFF06B6D4)
    )
}
