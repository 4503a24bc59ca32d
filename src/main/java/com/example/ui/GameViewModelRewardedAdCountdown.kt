/*
 * Shows a rewarded ad's countdown in UI state, one step per second, then zeroes it and allows
 * claiming the reward. A duration of zero or less allows the claim at once.
 */
package com.example.ui

import com.example.ads.AdCampaign
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun GameViewModel.runRewardedAdCountdown(ad: AdCampaign) {
    for (sec in ad.durationSeconds downTo 1) {
        _uiState.update { it.copy(adCountdown = sec) }
        delay(1000L)
    }
    _uiState.update { 
        it.copy(
            adCountdown = 0,
            canClaimAdReward = true
        ) 
    }
}
