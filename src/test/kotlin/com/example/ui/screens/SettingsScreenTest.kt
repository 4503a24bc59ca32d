/*
 * Settings tests open the screen in a @Before step and change its controls. They read the results
 * from the live view model and from a fresh UserPreferencesManager, which loads what a next start
 * would.
 */
package com.example.ui.screens

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.AppTestBase
import com.example.data.local.AppLanguage
import com.example.data.local.RotationSpeed
import com.example.data.local.UserPreferencesManager
import com.example.ui.AppScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SettingsScreenTest : AppTestBase() {

    @Before
    fun openSettings() {
        compose.runOnIdle { viewModel.navigateTo(AppScreen.SETTINGS) }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun aSwitchAndAChoiceMadeHereAreWhatTheNextStartShowsAndTheLanguageSwitchesTheTexts() {
        // One tap turns haptics off. The switch is still off after the username dialog has been
        // opened and closed.
        compose.onNodeWithTag("switch_haptics").performScrollTo().performClick()
        click(RotationSpeed.FAST.labelEn)
        click("Change name")
        assertTrue(viewModel.uiState.value.showUsernameDialog)
        // Closed through the view model so the dialog does not cover the rest of the screen.
        compose.runOnIdle { viewModel.showUsernamePrompt(false) }
        compose.onNodeWithTag("switch_haptics").assertIsOff()

        // Choosing FA re-renders the texts at once: the title and the FAST label now appear in
        // Persian.
        click(AppLanguage.FA.displayName)
        compose.onNodeWithText("تنظیمات").assertExists()
        compose.onNodeWithText(RotationSpeed.FAST.labelFa).assertExists()

        val next = UserPreferencesManager(context).settings.value
        assertFalse(next.hapticsEnabled)
        assertEquals(RotationSpeed.FAST, next.rotationSpeed)
        assertEquals(AppLanguage.FA, next.language)
    }

    @Test
    fun theFirstContactDetailsPayTheBonusOnceAndAnUnknownRestoreFails() {
        // The first contact detail saved pays a 100-coin bonus on top of the 25 coins the test
        // starts with.
        compose.onNodeWithTag("field_email").performScrollTo().performTextInput("sara@mail.test")
        click("Save contact details")
        compose.onNodeWithText("۱۰۰ سکه", substring = true).assertExists()
        assertEquals(25L + 100, viewModel.settings.value.coins)

        // A second save stores the phone but pays nothing more, so coins stay at 25 + 100 = 125.
        compose.onNodeWithTag("field_phone").performScrollTo().performTextInput("0912")
        click("Save contact details")
        compose.onNodeWithText("اطلاعات تماس با موفقیت به‌روزرسانی شد ✅").assertExists()
        assertEquals(25L + 100, viewModel.settings.value.coins)
        assertEquals("0912", UserPreferencesManager(context).settings.value.phone)

        // The restore uses details that match no account and fails. The answer arrives
        // asynchronously, hence the wait.
        compose.onNodeWithTag("field_restore").performScrollTo().performTextInput("nobody@mail.test")
        click("Restore")
        waitFor { compose.onAllNodesWithText("No account found for these details").fetchSemanticsNodes().isNotEmpty() }

        click("Refresh notifications")
        waitFor { compose.onAllNodesWithText("Notifications refreshed ✅").fetchSemanticsNodes().isNotEmpty() }
    }
}
