/*
 * Defines the Vazirmatn font family from two font resources, and a Material 3 Typography that
 * ZopoTheme installs app-wide. Each style listed here uses that family. Weights Normal and Medium
 * load the regular file. Bold, ExtraBold and Black load the bold file.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ir.lorrotia.zopo.R

/**
 * SemiBold has no entry, so titleMedium relies on Compose's weight matching. It picks the nearest
 * heavier listed weight, Bold, from the bold file.
 */
val VazirFontFamily = FontFamily(
Font(R.font.vazirmatn, FontWeight.Normal),
Font(R.font.vazirmatn, FontWeight.Medium),
Font(R.font.vazirmatn_bold, FontWeight.Bold),
Font(R.font.vazirmatn_bold, FontWeight.ExtraBold),
Font(R.font.vazirmatn_bold, FontWeight.Black)
)

/**
 * displayMedium and displaySmall are not passed, so they keep Material's default styles and font
 * family. Each TextStyle passed here fully replaces its default rather than merging with it.
 * Headings, titles and labels therefore carry no lineHeight or letterSpacing.
 */
val Typography = Typography(
    displayLarge = TextStyle(
        fontWeight = FontWeight.Black,
        fontSize = 57.sp,
        fontFamily = VazirFontFamily
    ),
    headlineLarge = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 32.sp,
        fontFamily = VazirFontFamily
    ),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        fontFamily = VazirFontFamily
    ),
    headlineSmall = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 24.sp,
        fontFamily = VazirFontFamily
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        fontFamily = VazirFontFamily
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        fontFamily = VazirFontFamily
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = VazirFontFamily
    ),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        fontFamily = VazirFontFamily,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        fontFamily = VazirFontFamily,
        lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        fontFamily = VazirFontFamily,
        lineHeight = 16.sp
    ),
    labelLarge = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = VazirFontFamily
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        fontFamily = VazirFontFamily
    ),
    labelSmall = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        fontFamily = VazirFontFamily
    )
)
