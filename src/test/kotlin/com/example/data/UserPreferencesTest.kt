/*
 * Checks that the preferences manager keeps hearts, coins, referral, contact, lucky-wheel and
 * server-profile state right, both in memory and on disk. Each test calls the manager's public
 * methods and reads back `settings.value`. Many tests then build a second manager on the same
 * context, so a passing check shows the value was saved and not only held in memory. Heart
 * regeneration is tested without waiting: `minutesPass` back-dates the stored regen timestamp in
 * the preferences file directly. Every test starts from a store where the balance is 25 coins.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.UserPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built per test instance, because JUnit creates a new instance for each test; reload checks
     * build their own manager instead of reusing this one.
     */
    private val prefs = UserPreferencesManager(context)

    /** Moves the heart timer back, as if that many minutes had passed since it started. */
    private fun minutesPass(minutes: Long) = context.getSharedPreferences("zopo_prefs", Context.MODE_PRIVATE).edit()
        .putLong("last_heart_regen_time", System.currentTimeMillis() - minutes * 60_000).commit()

    @Test
    fun heartsRegenerateUpToFiveAndAreSpentAndAdded() {
        prefs.setGlobalHearts(2)
        minutesPass(50)
        // Two hearts plus 50 minutes gives 4, so each heart takes 20 minutes: 50 = 2 × 20 + 10,
        // which credits two hearts and leaves 10 minutes toward the next.
        assertEquals(4, prefs.syncHeartRegeneration())
        assertEquals(4, prefs.settings.value.globalHearts)
        // The remaining 10 minutes are 600 s; the range allows the one second the clock may tick
        // between steps.
        assertTrue(prefs.getSecondsUntilNextHeart() in 599L..600L)
        minutesPass(300)
        // The 300 back-dated minutes would be worth 15 hearts, but the count stops at five, and at
        // five the countdown reads zero.
        assertEquals(5, prefs.syncHeartRegeneration())
        assertEquals(0L, prefs.getSecondsUntilNextHeart())

        prefs.setGlobalHearts(prefs.settings.value.globalHearts - 1)
        assertEquals(4, prefs.settings.value.globalHearts)
        // Syncing straight after a spend credits nothing, because no time has passed.
        assertEquals(4, prefs.syncHeartRegeneration())
        // Adding 3 to 4 returns the capped total of 5, not 7.
        assertEquals(5, prefs.addGlobalHeart(3))
        // A new manager reads five, so the capped value was written to storage.
        assertEquals(5, UserPreferencesManager(context).settings.value.globalHearts)
        // a heart lost after half an hour at five waits a fresh 20 minutes
        minutesPass(30)
        prefs.setGlobalHearts(4)
        assertEquals(4, prefs.syncHeartRegeneration())
    }

    @Test
    fun legacyPreferencesMoveOverWithTheirUnlocks() {
        // Clears the current store so the manager finds only the legacy file when it is built.
        context.getSharedPreferences("zopo_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences("charkh_prefs", Context.MODE_PRIVATE).edit().putLong("user_coins", 400)
            .putStringSet("unlocked_themes", setOf("default_stone", "neon_grid")).commit()
        // Only constructing the manager is needed for the legacy coins and theme unlocks to appear
        // in its settings.
        val moved = UserPreferencesManager(context).settings.value
        assertEquals(400L, moved.coins)
        assertEquals(setOf("default_stone", "neon_grid"), moved.unlockedThemeIds)
    }

    @Test
    fun spendingMoreCoinsThanHeldIsRefusedAndChangesNothing() {
        // The return value is the new balance: 25 + 100 = 125.
        assertEquals(125L, prefs.addCoins(100))
        // 126 exceeds the 125 held, so the spend is refused and the balance stays unchanged.
        assertFalse(prefs.spendCoins(126))
        assertEquals(125L, prefs.settings.value.coins)
        // Spending exactly the balance is allowed and leaves zero, which the reload below reads
        // back from storage.
        assertTrue(prefs.spendCoins(125))
        assertEquals(0L, UserPreferencesManager(context).settings.value.coins)
    }

    @Test
    fun referralRefusesBlankOwnCodeAndSecondUseAndPaysOnce() {
        // Hearts are set below five so the one-heart referral bonus can be seen.
        prefs.setGlobalHearts(3)
        val own = prefs.settings.value.referralCode
        // The player's own code is generated on first use and has the form ZOPO- followed by five
        // characters from A to Z and 2 to 9.
        assertTrue(own.matches(Regex("ZOPO-[A-Z2-9]{5}")))
        assertFalse(prefs.applyReferralCode("  ").first)
        // The player's own code is refused even in lower case, and the balance is still the
        // starting 25.
        assertFalse(prefs.applyReferralCode(own.lowercase()).first)
        assertEquals(25L, prefs.settings.value.coins)

        // A valid foreign code pays 50 coins (25 to 75) and one heart (3 to 4).
        assertTrue(prefs.applyReferralCode("ZOPO-FRND2").first)
        assertEquals(75L, prefs.settings.value.coins)
        assertEquals(4, prefs.settings.value.globalHearts)
        // A second code is refused after one has been used, and nothing more is paid.
        assertFalse(prefs.applyReferralCode("ZOPO-OTHER").first)
        val reloaded = UserPreferencesManager(context).settings.value
        assertEquals(75L, reloaded.coins)
        assertTrue(reloaded.hasUsedReferral)
    }

    @Test
    fun contactProfileBonusIsPaidOnce() {
        // Blank email and phone are refused, and no bonus is paid.
        assertFalse(prefs.updateContactProfile(" ", "").first)
        assertEquals(25L, prefs.settings.value.coins)
        // The email is saved trimmed, and the first complete profile pays 100 coins (25 to 125).
        assertTrue(prefs.updateContactProfile(" a@b.example ", "").first)
        assertEquals("a@b.example", prefs.settings.value.email)
        assertEquals(125L, prefs.settings.value.coins)
        // A later update returns false because the bonus is not paid again, but the reload shows
        // the new phone was still saved.
        assertFalse(prefs.updateContactProfile("a@b.example", "09120000000").first)
        val reloaded = UserPreferencesManager(context).settings.value
        assertEquals(125L, reloaded.coins)
        assertEquals("09120000000", reloaded.phone)
    }

    @Test
    fun luckyWheelFreeSpinCooldownAndDailyLimit() {
        // On a fresh store the free spin is open and no cooldown is running.
        assertTrue(prefs.canSpinLuckyWheelFree())
        assertEquals(0L, prefs.getLuckyWheelCooldownSeconds())
        // A paid spin does not use up the free spin.
        prefs.recordLuckyWheelSpin(wasFree = false)
        assertTrue(prefs.canSpinLuckyWheelFree())

        prefs.recordLuckyWheelSpin(wasFree = true)
        assertFalse(prefs.canSpinLuckyWheelFree())
        // The free spin starts a cooldown of at most one day, 86,400 s.
        assertTrue(prefs.getLuckyWheelCooldownSeconds() in 1L..86_400L)
        assertTrue(prefs.canSpinToday())
        // The daily limit is three spins and counts paid and free spins together: after two spins,
        // one is left.
        assertEquals(1, prefs.getRemainingDailySpins())

        prefs.recordLuckyWheelSpin(wasFree = false)
        assertFalse(prefs.canSpinToday())
        assertEquals(0, prefs.getRemainingDailySpins())
        // All three recorded spins were saved.
        assertEquals(3, UserPreferencesManager(context).settings.value.wheelSpinsCount)
    }

    @Test
    fun remoteProfileAppliesNewerServerData() {
        // A local badge is added so the merge with the server's badges can be seen.
        prefs.unlockBadge("badge_local")
        prefs.applyRemoteProfile(
            remoteCoins = 10, remoteAvatarId = "bunny_girl_2", remoteThemeId = "neon",
            remoteUnlockedAvatars = listOf("bunny_girl_2"), remoteUnlockedThemes = listOf("neon"),
            remoteUnlockedBadges = listOf("badge_remote"), remoteHighestLevel = 5,
            remoteCompletedChallenges = listOf("daily_speed_30")
        )
        var s = UserPreferencesManager(context).settings.value
        // The server's 10 coins are fewer than the local 25, so the local balance is kept.
        assertEquals(25L, s.coins) // lower server coins do not win
        assertEquals("bunny_girl_2", s.avatarId)
        assertEquals("neon", s.boardThemeId)
        // Unlocked avatars are the union of the local defaults and the server's list.
        assertEquals(setOf("bunny_boy_1", "bunny_girl_1", "bunny_girl_2"), s.unlockedAvatarIds)
        assertEquals(setOf("badge_local", "badge_remote"), s.unlockedBadgeIds)
        // The unlocked level stays at 10 when the server's highest level is 5.
        assertEquals(10, s.unlockedLevel)
        assertEquals(setOf("daily_speed_30"), s.completedChallengeIds)

        // Null arguments leave those fields as they are; 900 coins beat the local 25, and level 40
        // raises the unlocked level.
        prefs.applyRemoteProfile(900, null, null, null, null, null, 40)
        s = UserPreferencesManager(context).settings.value
        assertEquals(900L, s.coins)
        assertEquals(40, s.unlockedLevel)
    }
}
