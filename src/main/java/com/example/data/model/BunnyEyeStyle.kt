package com.example.data.model

/**
 * Each avatar's eyeStyle field picks one of these; BIG_SPARKLE is most common.
 */
enum class BunnyEyeStyle {
    BIG_SPARKLE,    // Big sparkly eyes
    WINK_LEFT,      // Winking left eye
    WINK_RIGHT,     // Winking right eye
    HAPPY_CURVE,    // Happy curved eyes
    COOL_SQUINT     // Cool squinted eyes
}
