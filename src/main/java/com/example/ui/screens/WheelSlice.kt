/*
 * One wheel slice's bilingual titles, icon, color and rewards; rewards default to zero, short
 * labels to the titles.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

data class WheelSlice(
    val id: Int,
    val titleFa: String,
    val titleEn: String,
    val icon: String,
    val color: Color,
    val coins: Long = 0,
    val hearts: Int = 0,
    val infiniteHeartsMinutes: Int = 0,
    val shortLabelFa: String = titleFa,
    val shortLabelEn: String = titleEn
)
