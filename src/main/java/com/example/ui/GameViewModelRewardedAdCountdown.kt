package com.example.ui

import com.example.ads.AdCampaign
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun GameViewModel.runRewardedAdCountdown(ad: AdCampaign) {
    for (sec in ad.durationSeconds downTo 1) {
        _uiState.update { it.copy(rewardAdSecondsLeft = sec) }
        delay(1000L)
    }
    _uiState.update { 
        it.copy(
            rewardAdSecondsLeft = 0,
            isRewardAdWatchable = true
        ) 
    }
}
