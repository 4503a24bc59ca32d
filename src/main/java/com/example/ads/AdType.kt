/*
 * Defines a fixed set of three ad format constants that other code can switch on.
 */
package com.example.ads

enum class AdType {
    REWARDED_VIDEO,
    INTERSTITIAL_BANNER,
    CUSTOM_PROMOTION
}
