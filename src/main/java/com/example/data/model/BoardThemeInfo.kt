/*
 * Holds one board theme's id, Persian and English names and descriptions, price, and the five
 * Compose colors used to paint it.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color

data class BoardThemeInfo(
    val id: String,
    val nameFa: String,
    val nameEn: String,
    val price: Long,
    val cellLight: Color,
    val cellDark: Color,
    val textPrimary: Color,
    val grooveColor: Color,
    val accentColor: Color,
    val descriptionFa: String,
    val descriptionEn: String
)
