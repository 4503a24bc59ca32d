/*
 * Holds, in one immutable value, everything the game UI renders: the round in progress (wheel
 * cells, target number, hearts, timer, taps, combo, score), the current screen and open dialogs,
 * ad, hint, leaderboard and challenge data, survival-mode and lucky-wheel counters, and any
 * pending broadcast or version alert. As a data class it is changed by copying with copy() and new
 * field values, and two states are equal only when every field matches. AppScreen, TapFeedback,
 * AdRewardType and SinglePlayerMode are not imported, so they come from this same package.
 */
package com.example.ui

import com.example.ads.AdCampaign
import com.example.data.remote.ChallengeItemDto
import com.example.data.remote.LeaderboardEntryDto
import com.example.game.WheelCell
import com.example.notification.BroadcastNotif
import com.example.notification.VersionInfo

/**
 * Defaults describe a fresh state before any round: waiting to start at level 10 with target 1 and
 * 5 hearts, survival time remaining equal to its 10000 ms maximum, a free wheel spin with 3 daily
 * spins left, and an ad countdown of 5 with the reward not yet claimable. Nullable fields such as
 * bestTimeMillis, hintedNumber, currentAd and both alerts start as null.
 */
data class GameUiState(
    val currentLevel: Int = 10,
    val targetNumber: Int = 1,          // Target next number to find
    val cells: List<WheelCell> = emptyList(),
    val isPlaying: Boolean = false,
    val isPaused: Boolean = false,
    val isWaitingToStart: Boolean = true,
    val isLevelComplete: Boolean = false,
    val isGameOver: Boolean = false,
    val heartsRemaining: Int = 5,       // Default 5 lives
    val elapsedTimeMillis: Long = 0L,   // Game timer
    val correctTaps: Int = 0,
    val wrongTaps: Int = 0,
    val combo: Int = 0,
    val score: Int = 0,
    val earnedCoinsThisGame: Long = 0,
    val bestTimeMillis: Long? = null,
    val lastFeedback: TapFeedback? = null,

    // Navigation Screen
    val currentScreen: AppScreen = AppScreen.HOME,

    // Dialogs
    val showUsernameDialog: Boolean = false,
    val showShareCardModal: Boolean = false,

    // Rewarded Ads modal dialogs
    val showRewardedAdModal: Boolean = false,
    val adRewardType: AdRewardType = AdRewardType.REVIVE_HEARTS,

    // Hint System
    val showHintDialog: Boolean = false,
    val isHintActive: Boolean = false,
    val hintAvailable: Boolean = false,
    val hintedNumber: Int? = null,

    // Ads
    val currentAd: AdCampaign? = null,
    val adCountdown: Int = 5,
    val canClaimAdReward: Boolean = false,

    // Leaderboard
    val leaderboardLoading: Boolean = false,
    val leaderboardScores: List<LeaderboardEntryDto> = emptyList(),
    val isLeaderboardLive: Boolean = false,
    val leaderboardMessage: String? = null,

    // Rotation State
    val rotationAngle: Float = 0f,

    // Sub-screen data
    val challenges: List<ChallengeItemDto> = emptyList(),
    val challengesLoading: Boolean = false,
    val activeChallengeToPlay: ChallengeItemDto? = null,

    // Heart regeneration countdown
    val secondsUntilNextHeart: Long = 0L,

    // ─── Single-player modes ───
    val gameMode: SinglePlayerMode = SinglePlayerMode.SEQUENTIAL,
    val survivalWave: Int = 1,
    val survivalTimeRemainingMs: Long = 10000L,
    val survivalMaxTimeMs: Long = 10000L,
    val survivalStreak: Int = 0,
    val showLuckyWheelDialog: Boolean = false,
    val showReferralDialog: Boolean = false,

    // ─── Lucky Wheel ───
    val luckyWheelCooldownSec: Long = 0L,
    val canSpinWheelFree: Boolean = true,
    val adWheelSpinGranted: Boolean = false,
    val remainingDailyWheelSpins: Int = 3,

    // ─── Broadcasts & Version Alerts ───
    val activeBroadcastNotif: BroadcastNotif? = null,
    val activeVersionAlert: VersionInfo? = null
)
