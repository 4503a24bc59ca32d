/*
 * Drives the game view model through a `TestApp` harness. The harness provides the view model, a
 * fake server, `tap` by number, an `advance` that moves the clock, and `waitUntil` for background
 * work. Each test covers one rule: scoring and heart loss, payouts on a finished level, game
 * modes, hints, rewarded ads, challenges, wheel direction, the lucky wheel, and account sync.
 * Checks read `app.state` for the UI state, `app.settings` for saved settings and
 * `app.server.profiles` for what reached the server. Each test gets its own harness, which is
 * closed afterwards.
 */
package com.example.ui

import com.example.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.ui"])
class GameViewModelTest {
    private val app = TestApp()
    /**
     * Every call in a test goes to this harness's view model, so its state carries over from one
     * step to the next.
     */
    private val vm = app.vm

    @After
    fun close() = app.close()

    /**
     * The wheel is laid out at radius 300.
     */
    private fun play(level: Int, mode: SinglePlayerMode = SinglePlayerMode.SEQUENTIAL) =
        vm.startNewGame(level, mode, 300f)

    /** Taps 1..n in order, with the clock moved on by ms before the last tap. */
    private fun clearLevel(n: Int, ms: Long = 1300) {
        // Taps 1 to n−1 in order, then advances the clock before the final tap, so the finish time
        // includes at least ms; with ms = 0 the level is cleared too fast to pay.
        for (i in 1 until n) app.tap(i)
        app.advance(ms)
        app.tap(n)
    }

    @Test
    fun tapsMoveTheTargetScoreTheComboAndCostHearts() {
        play(10)
        app.tap(1)
        app.tap(2)
        with(app.state) {
            assertEquals(3, targetNumber)
            assertEquals(2, combo)
            // The combo goes 1 then 2, and each correct tap scores 100 × combo: 100 + 200.
            assertEquals(100 + 200, score)
            assertTrue(lastFeedback!!.isCorrect)
        }
        val elapsed = app.state.elapsedTimeMillis
        app.tap(7)
        with(app.state) {
            // The wrong tap costs one heart (5 to 4) and adds a 1,000 ms penalty. It also resets
            // the combo and leaves the target at 3.
            assertEquals(4, heartsRemaining)
            assertEquals(elapsed + 1000, elapsedTimeMillis)
            assertEquals(0, combo)
            assertEquals(3, targetNumber)
            assertFalse(lastFeedback!!.isCorrect)
        }
        // The lost heart is also taken from the saved global hearts.
        assertEquals(4, app.settings.globalHearts)
        app.advance(300) // the clock's ticks keep the penalty second
        assertTrue(app.state.elapsedTimeMillis > elapsed + 1000)
        // Four more wrong taps take the hearts from 4 to 0, which ends the game.
        repeat(4) { app.tap(7) }
        with(app.state) {
            assertTrue(isGameOver)
            assertFalse(isPlaying)
            assertEquals(0, heartsRemaining)
        }
    }

    @Test
    fun aCompletedLevelPaysSavesSendsAndUnlocksUnlessTooFastOrInaccurate() {
        // An account is set so the finished run is sent to the leaderboard under this name.
        vm.setUserAccount("Sara", "1234")
        play(10)
        clearLevel(10)
        val time = app.state.elapsedTimeMillis
        assertTrue(app.state.isLevelComplete)
        // tier 1 for level 10, +1 for 100% accuracy, +1 for five hearts
        assertEquals(3L, app.state.earnedCoinsThisGame)
        // Starting balance 25 plus the 3 coins just earned.
        assertEquals(25L + 3, app.settings.coins)
        // Unlocking the next level and saving the best time finish in the background, so the test
        // waits for both.
        app.waitUntil { app.settings.unlockedLevel == 15 && app.state.bestTimeMillis == time }
        vm.loadLeaderboard(10, SinglePlayerMode.SEQUENTIAL)
        app.waitUntil { !app.state.leaderboardLoading }
        assertTrue(app.state.isLeaderboardLive)
        assertTrue(app.state.leaderboardScores.any { it.username == "Sara" && it.timeMillis == time })

        vm.restartGame()
        // With no delay before the last tap, the clear counts as too fast and pays nothing.
        clearLevel(10, ms = 0)
        assertTrue(app.state.isLevelComplete)
        assertEquals(0L, app.state.earnedCoinsThisGame)

        // Infinite hearts for 10 minutes stop the eleven wrong taps below from ending the round.
        vm.claimLuckyWheelReward(coins = 0, hearts = 0, infiniteMinutes = 10)
        vm.restartGame()
        repeat(11) { app.tap(10) } // 10 right of 21 taps: under 50%
        clearLevel(10)
        assertTrue(app.state.isLevelComplete)
        assertEquals(0L, app.state.earnedCoinsThisGame)
        // Still 28, because neither of the last two clears paid anything.
        assertEquals(28L, app.settings.coins)
    }

    @Test
    fun randomHuntTargetsOpenCells() {
        play(10, SinglePlayerMode.RANDOM_HUNT)
        repeat(10) {
            val target = app.state.targetNumber
            // In random hunt, each target is a cell that has not been found yet, so ten correct
            // taps clear ten cells.
            assertTrue(app.state.cells.any { it.number == target && !it.isFound })
            app.tap(target)
        }
        assertTrue(app.state.isLevelComplete)
    }

    @Test
    fun endlessSurvivalAdvancesWavesAddsTimeAndTimesOut() {
        play(25, SinglePlayerMode.ENDLESS_SURVIVAL)
        assertEquals(10, app.state.cells.size)
        // Survival at level 25 still starts with 10 cells and a single heart.
        assertEquals(1, app.state.heartsRemaining)
        // The survival timer only runs once the round has started.
        vm.startPlayingRound()
        app.advance(4000)
        val left = app.state.survivalTimeRemainingMs
        // After 4,000 ms at most 6,100 ms are left.
        assertTrue(left <= 6100)
        app.tap(app.state.targetNumber)
        // Each correct tap adds 2,500 ms to the survival timer.
        assertEquals(left + 2500, app.state.survivalTimeRemainingMs)
        // The first correct tap plus nine more clears the wave of 10. Wave 2 then has 16 cells and
        // a full 9,500 ms timer.
        repeat(9) { app.tap(app.state.targetNumber) }
        with(app.state) {
            assertEquals(2, survivalWave)
            assertEquals(16, cells.size)
            assertEquals(9500L, survivalMaxTimeMs)
            assertEquals(9500L, survivalTimeRemainingMs)
        }
        // 9,600 ms is more than the 9,500 ms timer, so the round times out.
        app.advance(9600)
        assertTrue(app.state.isGameOver)
        assertFalse(app.state.isPlaying)
    }

    @Test
    fun hintsCostAHeartAboveOneOrComeAfterTheAd() {
        play(10)
        vm.startPlayingRound()
        app.advance(10_100)
        // A hint is offered after just over 10 s without a correct tap.
        assertTrue(app.state.hintAvailable)
        vm.openHintDialog()
        // Paying with a heart takes it from 5 to 4, closes the dialog and marks the current
        // target, 1.
        vm.useHintWithHeart()
        with(app.state) {
            assertEquals(4, heartsRemaining)
            assertTrue(isHintActive)
            assertEquals(1, hintedNumber)
            assertFalse(showHintDialog)
        }
        assertEquals(4, app.settings.globalHearts)
        app.advance(5100)
        // The hint mark is gone 5.1 s later.
        assertNull(app.state.hintedNumber)

        repeat(3) { app.tap(9) }
        // Three wrong taps left one heart; a heart hint is refused then, so no heart is spent and
        // no hint is shown.
        vm.useHintWithHeart()
        assertEquals(1, app.state.heartsRemaining)
        assertFalse(app.state.isHintActive)

        vm.useHintWithAd()
        app.waitUntil { app.state.showRewardedAdModal }
        assertEquals(AdRewardType.REVEAL_HINT, app.state.adRewardType)
        // The claim stays closed until the ad's own duration has passed.
        assertFalse(app.state.canClaimAdReward)
        app.advance(app.state.currentAd!!.durationSeconds * 1000L + 100)
        assertTrue(app.state.canClaimAdReward)
        vm.claimAdReward()
        assertFalse(app.state.showRewardedAdModal)
        // Claiming the ad marks the same target, 1, because no correct tap has been made since.
        assertEquals(1, app.state.hintedNumber)
    }

    @Test
    fun adRewardsByTypeWithinTheDailyLimit() {
        play(10)
        // Five wrong taps use up all five hearts.
        repeat(5) { app.tap(9) }
        assertTrue(app.state.isGameOver)
        repeat(3) { i ->
            vm.startRewardedAdReviveFlow()
            app.waitUntil { app.state.showRewardedAdModal }
            app.advance(5100)
            vm.claimAdReward()
            with(app.state) {
                assertTrue(isPlaying && !isGameOver && !showRewardedAdModal)
                // Each revive ad adds one heart and resumes play, so after revive i + 1 the count
                // is i + 1.
                assertEquals(i + 1, heartsRemaining)
            }
        }
        vm.startRewardedAdReviveFlow()
        // Lets pending work finish, so a modal that was going to open would already show.
        app.idle()
        // A fourth revive ad is not shown, but the wheel-spin ad below still is, and all four
        // watched ads are counted.
        assertFalse(app.state.showRewardedAdModal)

        vm.startRewardedAdForWheelSpin()
        app.waitUntil { app.state.showRewardedAdModal }
        app.advance(5100)
        vm.claimAdReward()
        assertTrue(app.state.showLuckyWheelDialog && app.state.adWheelSpinGranted)
        assertEquals(4L, vm.analytics.value.totalAdsWatched)
    }

    @Test
    fun challengesPayOnceWhenWonEndWithTheirRoundAndFailWhenLost() {
        vm.loadChallenges()
        // Challenges come from the fake server, so the test waits for loading to end.
        app.waitUntil { app.state.challenges.isNotEmpty() && !app.state.challengesLoading }
        val sprint = app.state.challenges.first { it.id == "server_daily_10" }
        vm.startChallenge(sprint)
        clearLevel(10)
        // 25 starting coins, plus 3 for the level, plus 30 for the challenge.
        assertEquals(25L + 3 + 30, app.settings.coins)
        // Winning also unlocks the challenge's badge and marks the challenge completed.
        assertTrue("badge_daily_30" in app.settings.unlockedBadgeIds)
        assertTrue(sprint.id in app.settings.completedChallengeIds)
        vm.restartGame()
        clearLevel(10)
        // A replay pays only the 3 level coins; the challenge reward is not paid twice.
        assertEquals(58L + 3, app.settings.coins)
        // the next level is no challenge: leaving it fails nothing
        vm.startNewGame(15)
        vm.navigateTo(AppScreen.HOME)
        assertTrue(sprint.id in app.settings.completedChallengeIds)
        assertFalse(sprint.id in app.settings.failedChallengeIds)

        val weekly = app.state.challenges.first { it.id == "server_weekly_25" }
        vm.startChallenge(weekly)
        // The weekly challenge opens level 25.
        assertEquals(25, app.state.currentLevel)
        repeat(5) { app.tap(25) }
        assertTrue(app.state.isGameOver)
        // Losing all hearts marks the challenge failed and not completed.
        assertTrue(weekly.id in app.settings.failedChallengeIds)
        assertFalse(weekly.id in app.settings.completedChallengeIds)
    }

    @Test
    fun dynamicDirectionTurnsTheWheelBackOnEachFoundTarget() {
        fun turnsForward(): Boolean {
            // Reports whether the rotation angle grew over 300 ms of clock time.
            val before = app.state.rotationAngle
            app.advance(300)
            return app.state.rotationAngle > before
        }
        play(10)
        vm.startPlayingRound()
        assertTrue(turnsForward())
        app.tap(1)
        // Each found target reverses the spin: forward, then back after 1, then forward after 2.
        assertFalse(turnsForward())
        app.tap(2)
        assertTrue(turnsForward())

        // With dynamic direction off, a found target leaves the direction unchanged.
        vm.toggleDynamicDirection(false)
        play(10)
        vm.startPlayingRound()
        assertTrue(turnsForward())
        app.tap(1)
        assertTrue(turnsForward())
    }

    @Test
    fun luckyWheelCreditsAndCoolsDownAndShortCoinsAreRefused() {
        vm.openLuckyWheel()
        with(app.state) {
            assertTrue(showLuckyWheelDialog && canSpinWheelFree)
            assertEquals(0L, luckyWheelCooldownSec)
            // A fresh player has the free spin, no cooldown and three spins for the day.
            assertEquals(3, remainingDailyWheelSpins)
        }
        vm.claimLuckyWheelReward(coins = 50, hearts = 0, infiniteMinutes = 15, wasFree = true)
        // 25 + 50 = 75 coins, and the 15 minutes of infinite hearts are now active.
        assertEquals(75L, app.settings.coins)
        assertTrue(app.settings.hasInfiniteHearts)
        with(app.state) {
            assertFalse(canSpinWheelFree)
            assertTrue(luckyWheelCooldownSec > 0)
            // The free spin starts a cooldown and uses one of the day's three spins.
            assertEquals(2, remainingDailyWheelSpins)
        }
        // The coin spin costs 20: 75 down to 55.
        assertTrue(vm.spendCoinsForWheelSpin())
        assertFalse(vm.purchaseAvatar("bunny_boy_2", 100))
        assertFalse(vm.purchaseTheme("neon_cyberpunk", 450))
        // Both purchases cost more than the 55 held, so both are refused and nothing changes.
        assertEquals(55L, app.settings.coins)
        assertFalse("bunny_boy_2" in app.settings.unlockedAvatarIds)
        assertEquals("default_stone", app.settings.boardThemeId)
    }

    @Test
    fun accountLoginRestoreAndNotificationsThroughTheServer() {
        var result: Pair<Boolean, String>? = null
        vm.loginAndRestoreAccount("alice", "12") { ok, msg -> result = ok to msg }
        app.waitUntil { result != null }
        // No server profile exists yet, so this login fails.
        assertFalse(result!!.first)

        // The server stores profiles under the lower-case name.
        app.server.profiles["alice"] = mutableMapOf("username" to "alice", "pin" to "4321",
            "email" to "alice@mail.example", "coins" to 300L, "unlockedBadges" to listOf("badge_x"))
        result = null
        // Login with "Alice" finds the "alice" profile, and the restored fields come from the
        // server.
        vm.loginAndRestoreAccount("Alice", "4321") { ok, msg -> result = ok to msg }
        app.waitUntil { result != null }
        assertTrue(result!!.first)
        with(app.settings) {
            assertEquals("alice" to "4321", username to userPin)
            assertEquals(300L, coins)
            assertEquals("alice@mail.example", email)
            assertTrue("badge_x" in unlockedBadgeIds)
        }
        assertFalse(app.state.showUsernameDialog)

        app.server.profiles["alice"]!!["coins"] = 120L
        result = null
        vm.restoreAccountFromCloud("alice@mail.example") { ok, msg -> result = ok to msg }
        app.waitUntil { result != null }
        assertTrue(result!!.first)
        // Restoring by email takes the server's 120 coins even though that is fewer than the local
        // 300.
        assertEquals(120L, app.settings.coins)

        app.server.operator.addBroadcast("News", "A new season")
        app.server.operator.setLatestVersion(105, "1.0.5")
        // The broadcast and version alert set on the server are fetched in the background and
        // shown.
        vm.checkNotifications(app.context)
        app.waitUntil { app.state.activeBroadcastNotif != null && app.state.activeVersionAlert != null }
        assertEquals("A new season", app.state.activeBroadcastNotif!!.message)
        assertEquals(105, app.state.activeVersionAlert!!.latestVersionCode)
        var synced: Boolean? = null
        vm.syncNotifications(app.context) { synced = it }
        app.waitUntil { synced != null }
        assertTrue(synced!!)
    }

    @Test
    fun aRestoredAccountKeepsItsReferralStateSoTheNextSyncPaysNoBonusAgain() {
        app.server.profiles["navid"] = mutableMapOf("username" to "Navid", "pin" to "4321", "coins" to 777L,
            "referral_code" to "ZOPO-NAVD7", "referred_friends_count" to 2, "referral_earnings" to 200L)
        var ok: Boolean? = null
        vm.loginAndRestoreAccount("Navid", "4321") { done, _ -> ok = done }
        app.waitUntil { ok != null }
        // A badge from another device tells when the sync's answer has been applied
        synchronized(app.server.operator) { app.server.profiles["navid"]!!["unlockedBadges"] = listOf("badge_cloud") }
        // The sync keeps the restored 777 coins and referral state, and pays no referral bonus.
        vm.syncProfileWithServer()
        app.waitUntil { "badge_cloud" in app.settings.unlockedBadgeIds }
        with(app.settings) {
            assertEquals(777L, coins)
            assertEquals(Triple("ZOPO-NAVD7", 2, 200L), Triple(referralCode, referredFriendsCount, referralEarnings))
        }
        // The server's code is not replaced by a locally generated one.
        assertEquals("ZOPO-NAVD7", app.server.profiles["navid"]!!["referral_code"])
    }

    @Test
    fun eachProfileChangeIsSyncedAndTheServersNewerDataApplied() {
        app.vm.rewardCoins(200)
        // A purchase is synced by itself; the server gets the new avatar and the lowered balance.
        assertTrue(vm.purchaseAvatar("bunny_boy_2", 100))
        // Server profiles are keyed by the lower-case username.
        val key = app.settings.username.lowercase()
        app.waitUntil { app.server.profiles[key]?.get("avatarId") == "bunny_boy_2" }
        assertEquals(app.settings.coins, app.server.profiles[key]!!["coins"])

        // Another device reached level 50 and won a badge: the next sync brings both here
        synchronized(app.server.operator) {
            app.server.profiles[key]!!["highestLevel"] = 50L
            app.server.profiles[key]!!["unlockedBadges"] = listOf("badge_cloud")
        }
        // A contact update syncs too, and the server's answer raises the local level and adds the
        // badge.
        vm.updateContactProfile("me@mail.example", "") { _, _ -> }
        app.waitUntil { app.settings.unlockedLevel == 50 && "badge_cloud" in app.settings.unlockedBadgeIds }
    }
}
