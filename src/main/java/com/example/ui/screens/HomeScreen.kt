/*
 * Builds the main menu from the view model's game state and settings, and turns each tap into a
 * view-model call or a screen change. All persisted values, such as name, PIN, coins, hearts,
 * avatar and theme, are read from settings. The heart countdown and the wheel cells come from the
 * game state. The only state held here is whether the avatar dialog is open, which the avatar tap
 * sets and the dialog's dismiss clears. The whole column scrolls, so the long list of menu buttons
 * stays reachable on short screens.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.AppLanguage
import com.example.data.model.BoardThemesRepository
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.SinglePlayerMode
import com.example.ui.components.BunnyAvatar
import com.example.ui.components.RotatingWheel
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkBackground
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils

/**
 * The main menu: the player's avatar, name, coins and hearts, a preview of the wheel in the chosen
 * board theme, the mode choice with Play, and a way to every other screen and to the lucky wheel,
 * the referral dialog and a heart by ad.
 */
@Composable
fun HomeScreen(viewModel: GameViewModel) {
    // Collecting both flows means a change to coins, hearts or the countdown recomposes the menu
    // right away.
    val uiState by viewModel.uiState.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val isFa = settings.language == AppLanguage.FA
    val pd = settings.usePersianDigits
    // The avatar dialog has no flag in GameUiState, so Home holds it open.
    var showAvatarDialog by remember { mutableStateOf(false) }

    // The background is chosen before verticalScroll and padding are applied, so it fills the
    // whole screen rather than only the padded, scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Player row: avatar (opens the avatar dialog), name (opens the username dialog), coins
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Tapping the avatar only flips the local flag. The dialog is drawn at the end of this
            // function, outside the scrolling column.
            BunnyAvatar(
                avatarId = settings.avatarId,
                modifier = Modifier
                    .testTag("home_avatar")
                    .clickable { showAvatarDialog = true },
                borderColor = AccentAmber
            )
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Tapping the name asks the view model to show the username prompt. This screen
                // draws no dialog for it.
                Text(
                    text = settings.username,
                    modifier = Modifier.clickable { viewModel.showUsernamePrompt(true) },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The PIN that UsernameDialog promises on Home; typed as stored, in Western digits
                Text((if (isFa) "🔑 پین: " else "🔑 PIN: ") + settings.userPin, style = MaterialTheme.typography.labelSmall)
            }
            // The coin total is the stored balance from settings, not the coins earned in a single
            // game.
            Icon(Icons.Default.MonetizationOn, contentDescription = null, tint = AccentAmber, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(4.dp))
            Text(
                text = FormatUtils.formatNumber(settings.coins, pd),
                modifier = Modifier.testTag("home_coins"),
                color = AccentAmber,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(12.dp))
        // The game title and tagline switch with the language setting only.
        Text(
            text = if (isFa) "زوپو" else "ZOPO",
            color = AccentCoral,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.displaySmall
        )
        Text(
            text = if (isFa) "اعداد را روی چرخ گردان پیدا کنید!" else "Find the numbers on the spinning wheel!",
            color = TextOnDarkSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(12.dp))

        // Hearts: the count, then the infinite-heart time or the time to the next heart
        Surface(shape = RoundedCornerShape(16.dp), color = SpaceDarkSurface, modifier = Modifier.fillMaxWidth()) {
            // The heart Surface is fixed to the dark surface colour, whatever the dark-mode
            // setting.
            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Favorite, contentDescription = null, tint = AccentCoral)
                Spacer(Modifier.width(6.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // The count is shown against a fixed cap of 5. The same 5 decides below
                    // whether a countdown and the ad button appear, so all three must change
                    // together.
                    Text(
                        text = if (settings.hasInfiniteHearts) "∞" else "${FormatUtils.formatNumber(settings.globalHearts, pd)}/${FormatUtils.formatNumber(5, pd)}",
                        modifier = Modifier.testTag("home_hearts"),
                        color = AccentCoral,
                        fontWeight = FontWeight.Bold
                    )
                    // Infinite hearts are checked first, so their timer replaces the next-heart
                    // countdown. Otherwise a countdown shows only below 5 hearts, and at 5 the
                    // text says the hearts are full. Seconds are multiplied by 1000 because
                    // formatTime takes milliseconds, and substringBefore('.') keeps only what
                    // comes before the first dot of the result.
                    val heartTime = when {
                        settings.hasInfiniteHearts -> (if (isFa) "قلب نامحدود: " else "Infinite hearts: ") +
                            FormatUtils.formatTime(settings.infiniteHeartsRemainingSeconds * 1000, pd).substringBefore('.')
                        settings.globalHearts < 5 -> (if (isFa) "قلب بعدی: " else "Next heart: ") +
                            FormatUtils.formatTime(uiState.secondsUntilNextHeart * 1000, pd).substringBefore('.')
                        else -> if (isFa) "قلب‌ها پر است" else "Hearts full"
                    }
                    Text(text = heartTime, color = TextOnDarkSecondary, style = MaterialTheme.typography.labelSmall)
                }
                // This depends only on globalHearts, so the ad button also shows while infinite
                // hearts are active if the stored count is below 5. It calls the same
                // startRewardedAdReviveFlow as the revive button on the game-over panel.
                if (settings.globalHearts < 5) {
                    OutlinedButton(onClick = { viewModel.startRewardedAdReviveFlow() }) {
                        Text(if (isFa) "+۱ ❤️ با تبلیغ" else "+1 ❤️ by ad", color = AccentCoral)
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // Preview of the wheel in the chosen board theme; it takes no taps
        RotatingWheel(
            cells = uiState.cells,
            selectedNumber = uiState.targetNumber,
            angle = 0f,
            interactive = false,
            persianDigits = pd,
            feedback = null,
            foundCellStyle = settings.foundCellStyle,
            themeInfo = BoardThemesRepository.getThemeById(settings.boardThemeId),
            onCellClick = {},
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .aspectRatio(1f)
        )

        Spacer(Modifier.height(12.dp))
        // Mode choice
        SinglePlayerMode.entries.forEach { mode ->
            FilterChip(
                selected = uiState.gameMode == mode,
                onClick = { viewModel.setSinglePlayerMode(mode) },
                label = { Text(if (isFa) mode.titleFa else mode.titleEn) },
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(Modifier.height(8.dp))
        // Play calls startNewGame with no arguments, unlike the next-level button on the game
        // screen, which passes a level and the measured wheel radius.
        Button(
            onClick = { viewModel.startNewGame() },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = AccentCoral)
        ) {
            Icon(Icons.Default.PlayArrow, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(if (isFa) "شروع بازی" else "Play", fontWeight = FontWeight.ExtraBold)
        }

        Spacer(Modifier.height(8.dp))
        // The other screens and the dialogs the menu opens
        val entries = listOf(
            (if (isFa) "انتخاب مرحله" else "Select Level") to { viewModel.navigateTo(AppScreen.LEVEL_SELECT) },
            (if (isFa) "رده‌بندی" else "Leaderboard") to { viewModel.navigateTo(AppScreen.LEADERBOARD) },
            (if (isFa) "چالش‌ها" else "Challenges") to { viewModel.navigateTo(AppScreen.CHALLENGES) },
            (if (isFa) "فروشگاه" else "Shop") to { viewModel.navigateTo(AppScreen.SHOP) },
            (if (isFa) "دوئل ۱ به ۱" else "1v1 Duel") to { viewModel.navigateTo(AppScreen.DUEL_1V1) },
            (if (isFa) "آمار" else "Stats") to { viewModel.navigateTo(AppScreen.STATS_DASHBOARD) },
            (if (isFa) "تنظیمات" else "Settings") to { viewModel.navigateTo(AppScreen.SETTINGS) },
            (if (isFa) "گردونه شانس 🎡" else "Lucky Wheel 🎡") to { viewModel.openLuckyWheel() },
            (if (isFa) "دعوت از دوستان 🎁" else "Invite Friends 🎁") to { viewModel.openReferralDialog() }
        )
        // The colour depends on position: indices 0 to 6 are the seven screen links, in cyan, and
        // the last two, the lucky wheel and the invite dialog, are emerald. Reordering or adding
        // entries means changing the 7 to match.
        entries.forEachIndexed { i, (label, onClick) ->
            OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                Text(label, color = if (i < 7) AccentCyan else AccentEmerald, fontWeight = FontWeight.Bold)
            }
        }
    }

    // Choosing or buying an avatar goes to the view model. Only dismiss clears the flag here, so
    // picking an avatar does not by itself close the dialog.
    if (showAvatarDialog) {
        AvatarSelectionDialog(
            settings = settings,
            onAvatarSelected = { viewModel.setAvatar(it) },
            onBuyAvatar = { id, price -> viewModel.purchaseAvatar(id, price) },
            onDismiss = { showAvatarDialog = false }
        )
    }
}
