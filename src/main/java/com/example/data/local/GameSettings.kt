/*
 * Holds a player's preferences, progress, currency and unlocks as one immutable value whose
 * defaults describe a fresh profile, so updates go through the data class copy. The two derived
 * properties compare the stored heart deadline with the system clock on every read.
 */
package com.example.data.local

/**
 * Sets default to empty sets, so a fresh profile starts with no badges and no completed or failed
 * challenges.
 */
data class GameSettings(
    val username: String = "Player",
    val soundEffectsEnabled: Boolean = true,
    val sfxVolume: Float = 0.8f,
    val musicEnabled: Boolean = true,
    val musicVolume: Float = 0.5f,
    val hapticsEnabled: Boolean = true,
    val isDarkMode: Boolean = true,
    val rotationSpeed: RotationSpeed = RotationSpeed.SLOW,
    val language: AppLanguage = AppLanguage.FA,
    val usePersianDigits: Boolean = false,
    val unlockedLevel: Int = 10,
    val foundCellStyle: FoundCellStyle = FoundCellStyle.DARKEN_CELL,
    val dynamicDirection: Boolean = true,
    val serverBaseUrl: String = "https://game-server.example/",
    val globalHearts: Int = 5,
    val userPin: String = "",
    val dailyAdsWatched: Int = 0,
    val avatarId: String = "bunny_boy_1",
    val coins: Long = 25L,
    val boardThemeId: String = "default_stone",
    val unlockedAvatarIds: Set<String> = setOf("bunny_boy_1", "bunny_girl_1"),
    val unlockedThemeIds: Set<String> = setOf("default_stone"),
    val unlockedBadgeIds: Set<String> = setOf(),
    val completedChallengeIds: Set<String> = setOf(),
    val failedChallengeIds: Set<String> = setOf(),
    val referralCode: String = "",
    val hasUsedReferral: Boolean = false,
    val referredFriendsCount: Int = 0,
    val referralEarnings: Long = 0L,
    val lastLuckyWheelSpinTime: Long = 0L,
    val wheelSpinsCount: Int = 0,
    val infiniteHeartsUntilMs: Long = 0L,
    val email: String = "",
    val phone: String = "",
    val profileCompletedBonusClaimed: Boolean = false
) {
    // Recomputed on each access, so the same instance can flip to false once the epoch-millisecond
    // deadline passes; the default 0 always reads false.
    val hasInfiniteHearts: Boolean
        get() = infiniteHeartsUntilMs > System.currentTimeMillis()

    // Integer division truncates, so a deadline 90,500 ms ahead yields 90; any past deadline is
    // clamped to 0 instead of going negative.
    val infiniteHeartsRemainingSeconds: Long
        get() = ((infiniteHeartsUntilMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0L)
}
