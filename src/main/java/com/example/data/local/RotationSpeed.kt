/*
 * Rotation speed choices in degrees per second with English and Persian labels, where OFF means
 * zero.
 */
package com.example.data.local

enum class RotationSpeed(val labelEn: String, val labelFa: String, val speedDegPerSec: Float) {
    OFF("Off", "بدون چرخش", 0f),
    SLOW("Slow", "آرام", 6f),
    NORMAL("Normal", "متوسط", 12f),
    FAST("Fast", "سریع", 20f),
    INSANE("Insane", "پرشتاب", 28f)
}
