/*
 * Lists the three kinds of reward that an ad can grant.
 */
package com.example.ui

enum class AdRewardType {
    REVIVE_HEARTS,
    REVEAL_HINT,
    LUCKY_WHEEL_SPIN
}
