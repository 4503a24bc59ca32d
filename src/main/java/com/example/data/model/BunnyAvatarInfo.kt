/*
 * Describes one bunny avatar: id, bilingual names, gender flag, price defaulting to zero, drawing
 * colors, eye style and accessory.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color

data class BunnyAvatarInfo(
    val id: String,
    val nameFa: String,
    val nameEn: String,
    val isBoy: Boolean, // True for Boy, False for Girl
    val price: Long = 0L,
    val bgColor: Color,
    val furColor: Color,
    val earInnerColor: Color,
    val eyeStyle: BunnyEyeStyle,
    val accessory: BunnyAccessory
)
