/*
 * Robolectric Compose tests that launch the app through AppTestBase and tap through the home
 * screen and the screens it opens. They check both the semantics tree and viewModel.uiState and
 * viewModel.settings. Each class seeds SharedPreferences in presetSettings and the fake server in
 * beforeLaunch before the activity starts, so the first composition already shows those values.
 * Dialogs and navigation with no on-screen way back are undone through the view model on the UI
 * thread before the next lookup. FirstStartTest skips the base presets, so the username dialog
 * opens at launch.
 */
package com.example.ui.screens

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.AppTestBase
import com.example.MainActivity
import com.example.data.local.UserPreferencesManager
import com.example.data.model.BoardThemesRepository
import com.example.ui.AdRewardType
import com.example.ui.AppScreen
import com.example.ui.SinglePlayerMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Home and the screens it opens, as a named player with 500 coins and 3 hearts at level 15. */
class HomeScreenTest : AppTestBase() {
    /**
     * Calling super first keeps the base presets, and these puts on the same editor override any
     * key both set.
     */
    override fun presetSettings(prefs: SharedPreferences.Editor) {
        super.presetSettings(prefs)
        // A test later reads back each value here. 500 shows as home_coins and 3 hearts as "3/5".
        // Level 15 is the highest one Select Level can start. The two challenge ids make those
        // cards disabled.
        prefs.putLong("user_coins", 500).putInt("global_hearts", 3).putInt("unlocked_level", 15)
            .putStringSet("completed_challenges", setOf("c_done")).putStringSet("failed_challenges", setOf("c_failed"))
    }

    override fun beforeLaunch() {
        // Cleared first, so the list holds exactly these three challenges. All three target levels
        // lie above the unlocked 15.
        server.operator.challenges.clear()
        for ((id, level) in listOf("c_new" to 20, "c_done" to 25, "c_failed" to 30)) {
            server.operator.challenges += mutableMapOf<String, Any?>(
                "id" to id, "titleFa" to id, "titleEn" to "Title $id", "descriptionFa" to id, "descriptionEn" to id,
                "targetLevel" to level, "maxTimeSeconds" to 60, "rewardCoins" to 30, "active" to true
            )
        }
    }

    /**
     * These are getters, so each read gives the value after the last click rather than a snapshot.
     */
    private val state get() = viewModel.uiState.value
    private val settings get() = viewModel.settings.value

    /**
     * onNodeWithText needs exactly one exact-text match, so the label must be unique.
     * performScrollTo brings it into view before the tap.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Scrolls the lazy list or grid on screen to the node tagged tag, and taps it. */
    private fun pick(tag: String, click: Boolean = true) = compose.onNode(hasScrollToNodeAction())
        .performScrollToNode(hasTestTag(tag)).let { compose.onNodeWithTag(tag).performScrollTo() }
        .also { if (click) it.performClick() }

    /**
     * waitForIdle lets home recompose before the next lookup finds its nodes.
     */
    private fun home() {
        compose.runOnUiThread { viewModel.navigateTo(AppScreen.HOME) }
        compose.waitForIdle()
    }

    @Test
    fun homeShowsThePlayerAndEachEntryOpensItsScreen() {
        compose.onNodeWithText("Tester").assertExists()
        compose.onNodeWithTag("home_coins").assertTextEquals("500")
        compose.onNodeWithTag("home_hearts").assertTextEquals("3/5")
        // Matched as a substring because more text follows the label.
        compose.onNodeWithText("Next heart: ", substring = true).assertExists()

        // The label doubles as the assertion message, so a failure names the entry. home() then
        // brings back the screen that holds the next label.
        for ((label, screen) in listOf(
            "Select Level" to AppScreen.LEVEL_SELECT, "Leaderboard" to AppScreen.LEADERBOARD,
            "Challenges" to AppScreen.CHALLENGES, "Shop" to AppScreen.SHOP, "1v1 Duel" to AppScreen.DUEL_1V1,
            "Stats" to AppScreen.STATS_DASHBOARD, "Settings" to AppScreen.SETTINGS
        )) {
            click(label)
            assertEquals(label, screen, state.currentScreen)
            home()
        }

        // The dialogs are uiState flags. Each one is dismissed through the view model so it does
        // not cover the next entry.
        click("Lucky Wheel 🎡")
        assertTrue(state.showLuckyWheelDialog)
        compose.runOnUiThread { viewModel.dismissLuckyWheel() }
        click("Invite Friends 🎁")
        assertTrue(state.showReferralDialog)
        compose.runOnUiThread { viewModel.dismissReferralDialog() }
        click("+1 ❤️ by ad")
        // The ad modal is waited for rather than asserted at once, and its reward type must be
        // REVIVE_HEARTS.
        waitFor { state.showRewardedAdModal }
        assertEquals(AdRewardType.REVIVE_HEARTS, state.adRewardType)
        compose.runOnUiThread { viewModel.dismissAdModal() }

        // The name opens the username dialog
        click("Tester")
        assertTrue(state.showUsernameDialog)
        compose.onNodeWithText("ZOPO Player Account").assertExists()
        compose.runOnUiThread { viewModel.showUsernamePrompt(false) }

        // The avatar dialog buys a locked avatar, then picks a free one
        compose.onNodeWithTag("home_avatar").performScrollTo().performClick()
        // This avatar costs 100 coins (500 to 400). Buying it also selects it without the confirm
        // button, and the home counter follows.
        pick("card_bunny_boy_2")
        compose.onNodeWithTag("buy_avatar_btn").performClick()
        assertEquals(400L, settings.coins)
        assertEquals("bunny_boy_2", settings.avatarId)
        compose.onNodeWithTag("home_coins").assertTextEquals("400")
        compose.onNodeWithTag("home_avatar").performClick()
        pick("card_bunny_girl_1")
        compose.onNodeWithTag("confirm_avatar_btn").performClick()
        assertEquals("bunny_girl_1", settings.avatarId)

        // The chosen mode is the one Play starts
        click(SinglePlayerMode.RANDOM_HUNT.titleEn)
        click("Play")
        assertEquals(AppScreen.GAME, state.currentScreen)
        assertEquals(SinglePlayerMode.RANDOM_HUNT, state.gameMode)
    }

    @Test
    fun levelSelectStartsAnUnlockedLevelAndNotALockedOne() {
        click("Select Level")
        // 20 is above the unlocked 15, so the tap leaves the screen on LEVEL_SELECT.
        compose.onNodeWithText("20").performClick()
        assertEquals(AppScreen.LEVEL_SELECT, state.currentScreen)
        // 15 is the highest unlocked level, and it opens the game at that level.
        compose.onNodeWithText("15").performClick()
        assertEquals(AppScreen.GAME, state.currentScreen)
        assertEquals(15, state.currentLevel)
    }

    /** How many pixels of the home wheel have exactly this colour. */
    private fun wheelPixels(color: Color): Int {
        val box = compose.onNodeWithTag("rotating_wheel_container").performScrollTo().fetchSemanticsNode().boundsInWindow
        val root = compose.activity.window.decorView
        // The whole window is drawn into a bitmap, so the count reflects real painting. This needs
        // the NATIVE graphics mode set on the calling test.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val w = box.width.toInt()
        val px = IntArray(w * box.height.toInt())
        // Only the wheel's rectangle is copied. The stride is the box width, so rows lie back to
        // back in px.
        bmp.getPixels(px, 0, w, box.left.toInt(), box.top.toInt(), w, box.height.toInt())
        // Only exact ARGB matches count, so blended or shaded pixels are left out.
        return px.count { it == color.toArgb() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shopBuysWhatTheCoinsCoverAndTheWheelDrawsTheBoughtTheme() {
        // Each theme's light cell colour is the marker. More than 1000 matching pixels means that
        // theme is drawn.
        val stone = BoardThemesRepository.getThemeById("default_stone").cellLight
        val neon = BoardThemesRepository.getThemeById("neon_cyberpunk").cellLight
        assertTrue(wheelPixels(stone) > 1000)

        click("Shop")
        // 700 coins for golden_royale: refused, nothing spent
        pick("theme_action_btn_golden_royale", click = false).assertIsNotEnabled().performClick()
        // The forced click on the disabled button changes nothing: coins stay 500 and the theme
        // stays locked.
        assertEquals(500L, settings.coins)
        assertFalse("golden_royale" in settings.unlockedThemeIds)
        // 450 coins for neon_cyberpunk: bought and selected
        pick("theme_action_btn_neon_cyberpunk")
        // 500 − 450 leaves 50, and the purchase also becomes the board theme.
        assertEquals(50L, settings.coins)
        assertTrue("neon_cyberpunk" in settings.unlockedThemeIds)
        assertEquals("neon_cyberpunk", settings.boardThemeId)

        compose.onNodeWithTag("shop_back_btn").performClick()
        compose.onNodeWithTag("home_coins").assertTextEquals("50")
        assertTrue(wheelPixels(neon) > 1000)
        // The wheel is redrawn in the bought theme, with no stone pixel left.
        assertEquals(0, wheelPixels(stone))
    }

    @Test
    fun aServerChallengeStartsItsLevelOnceAndFinishedOnesCannotStart() {
        click("Challenges")
        // A local function, so each call looks up the scrollable list again after recomposition.
        fun list() = compose.onNode(hasScrollToNodeAction())
        // Challenges load asynchronously, so cards are searched only once loading ends and c_new
        // is in state.
        waitFor { !state.challengesLoading && state.challenges.any { it.id == "c_new" } }
        list().performScrollToNode(hasTestTag("challenge_card_c_done"))
        compose.onNodeWithText("Challenge Won (Prize Claimed) 🏆").assertIsNotEnabled()
        list().performScrollToNode(hasTestTag("challenge_card_c_failed"))
        compose.onNodeWithText("One-shot Attempt Lost ❌").assertIsNotEnabled()

        list().performScrollToNode(hasTestTag("challenge_card_c_new"))
        compose.onNodeWithText("Enter Challenge (1 Chance Only) 🚀").performScrollTo().performClick()
        compose.onNodeWithText("Start Challenge 🚀").performClick()
        assertEquals(AppScreen.GAME, state.currentScreen)
        // 20 is c_new's targetLevel. It starts even though it is above the unlocked 15.
        assertEquals(20, state.currentLevel)
        assertEquals("c_new", state.activeChallengeToPlay?.id)

        // Leaving the level loses the one attempt: the card can no longer start it
        home()
        click("Challenges")
        waitFor { !state.challengesLoading && state.challenges.any { it.id == "c_new" } }
        list().performScrollToNode(hasTestTag("challenge_card_c_new"))
        // Scoped to c_new's card because c_failed's card shows the same text, and an unscoped
        // match would find two nodes.
        compose.onNode(hasText("One-shot Attempt Lost ❌") and hasAnyAncestor(hasTestTag("challenge_card_c_new"))).assertIsNotEnabled()
        assertTrue("c_new" in settings.failedChallengeIds)
    }
}

/** A first start: the player is still "Player", so the username dialog asks for a name (with 30 minutes of infinite hearts). */
class FirstStartTest : AppTestBase() {
    override fun presetSettings(prefs: SharedPreferences.Editor) {
        // Only the language and an infinite-hearts deadline 1_800_000 ms (30 minutes) ahead are
        // set. Hearts therefore show "∞", and no name is stored.
        prefs.putString("language", "EN").putLong("infinite_hearts_until_ms", System.currentTimeMillis() + 1_800_000)
    }

    @Test
    fun firstStartAsksForAValidNameAndKeepsIt() {
        val input = compose.onNodeWithTag("username_dialog_input")
        // "ab" is one character short of three, and the second name holds a blocked word. The
        // messages are matched in Persian although the language is EN.
        for ((name, message) in listOf(
            "ab" to "نام کاربری باید حداقل ۳ کاراکتر باشد.",
            "bad_fuck" to "استفاده از کلمات توهین\u200cآمیز یا نامناسب مجاز نیست."
        )) {
            input.performTextReplacement(name)
            compose.onNodeWithTag("username_dialog_save").performClick()
            compose.onNodeWithText(message).assertExists()
        }
        input.performTextReplacement("NewHero")
        compose.onNodeWithTag("username_dialog_save").performClick()
        compose.onNodeWithTag("username_dialog_input").assertDoesNotExist()
        compose.onNodeWithText("NewHero").assertExists()
        compose.onNodeWithTag("home_hearts").assertTextEquals("∞")
        compose.onNodeWithText("Infinite hearts: ", substring = true).assertExists()

        // Kept in the settings, and a second launch asks no more
        assertEquals("NewHero", UserPreferencesManager(context).settings.value.username)
        // The fresh UserPreferencesManager above and this second launch both read the stored name,
        // so it outlived the first view model. use closes the scenario afterwards.
        ActivityScenario.launch(MainActivity::class.java).use { second ->
            second.onActivity {
                assertEquals("NewHero", it.viewModel.settings.value.username)
                assertFalse(it.viewModel.uiState.value.showUsernameDialog)
            }
        }
    }
}
