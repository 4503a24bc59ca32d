/*
 * Tests the dialogs around a game through the UI: the rewarded ad overlay, the lucky wheel and the
 * referral dialog. The player starts with zero hearts. `watchAd` checks that the claim stays
 * disabled during the 5-second countdown, running the main looper's clock forward. `spin` reads
 * the wheel's result message, finds the matching entry in `luckyWheelSlices` and checks that
 * exactly that slice's reward was credited. The referral test plays a second player on the same
 * server through a context that gives that player separately named preference files.
 */
package com.example.ui.screens

import android.app.Application
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.AppTestBase
import com.example.TestApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class GameDialogsTest : AppTestBase() {

    override fun presetSettings(prefs: SharedPreferences.Editor) {
        super.presetSettings(prefs)
        // With zero hearts, starting a level leads straight to the revive ad.
        prefs.putInt("global_hearts", 0)
    }

    private fun text(s: String) = compose.onNodeWithText(s)

    /** The wheel's content scrolls on a small screen. */
    private fun click(s: String) = text(s).performScrollTo().performClick()

    /** Waits for the ad overlay, checks the countdown holds the claim back, and lets it run out. */
    private fun watchAd() {
        waitFor { viewModel.uiState.value.showRewardedAdModal }
        text("Reward in 5 s").assertExists()
        text("Claim Reward").assertIsNotEnabled()
        // Moving the main looper's clock on 5 s runs out the countdown.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        text("Claim Reward").assertIsEnabled()
    }

    /** Taps a spin button and checks that the slice it names is what was paid, less the cost. */
    private fun spin(button: String, cost: Long = 0) {
        val before = viewModel.settings.value
        click(button)
        val message = compose.onNodeWithTag("wheel_message").fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        // The slice is found by exact message text; `first` throws if no slice matches.
        val slice = luckyWheelSlices.first { message == "You won: ${it.titleEn} ${it.icon}" }
        val after = viewModel.settings.value
        // Coins change by the slice's coins minus the spin's cost.
        assertEquals(before.coins - cost + slice.coins, after.coins)
        // Hearts are capped at five, e.g. 4 + 2 gives 5.
        assertEquals(minOf(5, before.globalHearts + slice.hearts), after.globalHearts)
        // The infinite-hearts deadline moves only for slices that grant minutes.
        assertEquals(slice.infiniteHeartsMinutes > 0, after.infiniteHeartsUntilMs > before.infiniteHeartsUntilMs)
    }

    @Test
    fun outOfHeartsTheServersAdRestoresHeartsAfterItsCountdownAndItsLinkOpens() {
        viewModel.startNewGame(10)
        watchAd()
        text("Sponsor: حامی نمونه").assertExists()
        text("یک آگهی نمونه از سرور").assertExists()
        text("مشاهده وب‌سایت").performClick()
        // The sponsor link is opened as an activity, which Robolectric's shadow records.
        assertEquals("https://sponsor.example/", shadowOf(context as Application).nextStartedActivity.dataString)
        text("Claim Reward").performClick()
        // Claiming after the countdown adds one heart, saved and in the round.
        assertEquals(1, viewModel.settings.value.globalHearts)
        assertEquals(1, viewModel.uiState.value.heartsRemaining)
        assertFalse(viewModel.uiState.value.showRewardedAdModal)
    }

    @Test
    fun wheelFreeSpinThenCooldownCoinSpinAdSpinAndDailyLimit() {
        viewModel.openLuckyWheel()
        spin("Free Spin")
        text("Free Spin").assertDoesNotExist()
        compose.onNodeWithText("Next free spin in", substring = true).assertExists()
        assertTrue(viewModel.uiState.value.luckyWheelCooldownSec > 0)
        // The free spin used one of the day's three spins.
        text("Spins left today: 2").assertExists()

        // Spends the whole balance so the coin spin cannot be paid.
        viewModel.prefsManager.spendCoins(viewModel.settings.value.coins)
        click("Spin for 20 Coins")
        text("Not enough coins!").assertExists()
        // The refused spin does not count toward the daily limit.
        text("Spins left today: 2").assertExists()
        // Exactly the 20 coins the spin costs.
        viewModel.rewardCoins(20)
        spin("Spin for 20 Coins", cost = 20)
        text("Spins left today: 1").assertExists()

        click("Watch Ad to Spin")
        watchAd()
        text("Claim Reward").performClick()
        // The ad grants a spin that is taken through the Free Spin button.
        spin("Free Spin")
        text("Spins left today: 0").assertExists()
        text("Spin for 20 Coins").assertIsNotEnabled()
        // With no spins left today, both paid spin buttons are disabled.
        text("Watch Ad to Spin").assertIsNotEnabled()
    }

    @Test
    fun anAdSpinStaysUntilSpunAndLeavesTheFreeSpinAlone() {
        viewModel.openLuckyWheel()
        click("Watch Ad to Spin")
        watchAd()
        text("Claim Reward").performClick()
        // Runs the main looper on 1.5 s before spinning.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        spin("Free Spin")
        text("Spins left today: 2").assertExists()
        assertEquals(0L, viewModel.uiState.value.luckyWheelCooldownSec)
        text("Free Spin").assertExists()
        // The ad spin is used up, while the real free spin stays open with no cooldown.
        assertTrue(viewModel.uiState.value.canSpinWheelFree && !viewModel.uiState.value.adWheelSpinGranted)
    }

    @Test
    fun aFriendWhoRegistersTheCodeCountsAndPaysOnTheNextSync() {
        viewModel.syncProfileWithServer()
        val code = viewModel.settings.value.referralCode
        // Syncing first puts this player's referral code on the server, under the key "tester".
        waitFor { server.profiles["tester"]?.get("referral_code") == code }
        // Player B on another device: the app's own classes on settings of their own, on the same server
        val other = object : ContextWrapper(context) {
            // Prefixes every preference file name with "b_", so player B's settings never touch
            // this player's.
            override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("b_$name", mode)
        }
        server.useIn(other)
        // Builds the app's view model on player B's context.
        val friend = TestApp.viewModelOn(other)
        friend.applyReferralCode(code) { _, _ -> }
        // Registering the code counts the friend on the owner's server profile right away.
        waitFor { server.profiles["tester"]?.get("referred_friends_count") == 1 }

        viewModel.syncProfileWithServer()
        waitFor { viewModel.settings.value.referredFriendsCount == 1 }
        viewModel.openReferralDialog()
        text("Friends invited: 1").assertExists()
        // The next sync brings the count and the 100-coin referral reward here: 25 + 100.
        text("Coins earned: 100").assertExists()
        assertEquals(25L + 100, viewModel.settings.value.coins)
    }

    @Test
    fun ownReferralCodeIsRefused() {
        viewModel.openReferralDialog()
        val code = viewModel.settings.value.referralCode
        text("Your referral code: $code").assertExists()
        text("Friends invited: 0").assertExists()
        // Entered in lower case, the player's own code is still refused with a message, and no
        // referral is recorded.
        compose.onNodeWithTag("referral_code_input").performTextInput(code.lowercase())
        text("Apply").performClick()
        text("نمی‌توانید از کد معرف اختصاصی خودتان استفاده کنید!").assertExists()
        assertFalse(viewModel.settings.value.hasUsedReferral)
    }
}
