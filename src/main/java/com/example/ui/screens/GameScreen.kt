/*
 * Draws one round of play from the view model's game state and settings, and sends every tap back
 * to the view model as a call. A Scaffold holds the header stats, the target and the wheel. The
 * level-complete panel, the game-over panel and the two dialogs are later children of the outer
 * Box, so they draw over the Scaffold when their state flags are set. The wheel's measured size is
 * kept in local state so that the next-level button can start the new level at that radius. The
 * same accuracy value feeds both the level-complete panel and the share dialog, so the two always
 * show the same figure.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.AppLanguage
import com.example.data.model.BoardThemesRepository
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.SinglePlayerMode
import com.example.ui.components.RotatingWheel
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkBackground
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkMuted
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils

/**
 * The round being played: the target, hearts, clock, combo and score above the wheel; the level
 * complete and game over panels over it, and the hint and share dialogs.
 */
@Composable
fun GameScreen(viewModel: GameViewModel) {
    // Both flows are collected as Compose state, so any change to the game state or the settings
    // recomposes the whole screen.
    val uiState by viewModel.uiState.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val isFa = settings.language == AppLanguage.FA
    val pd = settings.usePersianDigits
    val bgColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.background
    val isSurvival = uiState.gameMode == SinglePlayerMode.ENDLESS_SURVIVAL
    // The pixel radius the outer cells are drawn at (RotatingWheel leaves 2px around them). A new
    // level is generated at this radius, so its cells are drawn at scale 1.
    var wheelRadiusPx by remember { mutableFloatStateOf(360f) }
    // As GameViewModel computes it when the level completes
    val totalTaps = uiState.correctTaps + uiState.wrongTaps
    // With no taps yet, accuracy counts as 100 rather than dividing by zero. For example, 8
    // correct and 2 wrong taps give 8 × 100 / 10 = 80f.
    val accuracy = if (totalTaps > 0) uiState.correctTaps * 100f / totalTaps else 100f

    Box(modifier = Modifier.fillMaxSize()) {
        // The Scaffold is the first child of the Box, so the panels and dialogs declared after it
        // stack on top of it.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = if (isSurvival) {
                                // Survival rounds are titled by the mode name, since they have no
                                // level. Every other mode shows "Level" followed by the current
                                // level, formatted with the chosen digits.
                                if (isFa) uiState.gameMode.titleFa else uiState.gameMode.titleEn
                            } else {
                                (if (isFa) "مرحله " else "Level ") + FormatUtils.formatNumber(uiState.currentLevel, pd)
                            },
                            fontWeight = FontWeight.Bold
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }) {
                            // Back goes straight to Home without pausing or ending the round
                            // first.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {
                        if (uiState.isPlaying && !uiState.isWaitingToStart) {
                            // This toggle only appears while a round is running and past its start
                            // prompt. It shows Resume while paused and Pause otherwise, so exactly
                            // one of the two calls is ever offered.
                            if (uiState.isPaused) {
                                IconButton(onClick = { viewModel.resumeGame() }) {
                                    Icon(Icons.Default.PlayArrow, contentDescription = if (isFa) "ادامه" else "Resume")
                                }
                            } else {
                                IconButton(onClick = { viewModel.pauseGame() }) {
                                    Icon(Icons.Default.Pause, contentDescription = if (isFa) "توقف" else "Pause")
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.surface
                    )
                )
            },
            containerColor = bgColor
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The amber banner appears only when a challenge is attached to this round. It
                // shows the challenge title and its limit in seconds.
                uiState.activeChallengeToPlay?.let { ch ->
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = AccentAmber.copy(alpha = 0.15f)
                    ) {
                        Text(
                            text = (if (isFa) "🏆 ${ch.titleFa} - حداکثر " else "🏆 ${ch.titleEn} - max ") +
                                FormatUtils.formatNumber(ch.maxTimeSeconds, pd) + (if (isFa) " ثانیه" else "s"),
                            modifier = Modifier.padding(10.dp),
                            color = AccentAmber,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // Hearts, clock, combo and score
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Hearts left in this round, shown next to a heart icon.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Favorite, contentDescription = null, tint = AccentCoral, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = FormatUtils.formatNumber(uiState.heartsRemaining, pd),
                            modifier = Modifier.testTag("game_hearts"),
                            color = AccentCoral,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The elapsed clock reads uiState.elapsedTimeMillis on every recomposition, so
                    // it moves only as fast as the view model updates that value.
                    Text(
                        text = FormatUtils.formatTime(uiState.elapsedTimeMillis, pd),
                        modifier = Modifier.testTag("game_time"),
                        color = AccentCyan,
                        fontWeight = FontWeight.Bold
                    )
                    // The combo counter is shown as "×N" using the same digit setting as the other
                    // stats.
                    Text(
                        text = (if (isFa) "کمبو ×" else "Combo ×") + FormatUtils.formatNumber(uiState.combo, pd),
                        color = AccentEmerald,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = (if (isFa) "امتیاز " else "Score ") + FormatUtils.formatNumber(uiState.score, pd),
                        modifier = Modifier.testTag("game_score"),
                        color = AccentAmber,
                        fontWeight = FontWeight.Bold
                    )
                }

                // This second row appears only in survival mode. It shows the wave number on the
                // left and the remaining time on the right, with a draining bar under them.
                if (isSurvival) {
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = (if (isFa) "موج " else "Wave ") + FormatUtils.formatNumber(uiState.survivalWave, pd),
                            color = TextOnDarkSecondary,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = FormatUtils.formatTime(uiState.survivalTimeRemainingMs, pd),
                            color = AccentCoral,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The maximum is raised to at least 1 ms so the division can't be by zero. For
                    // example, 15000 ms left of a 60000 ms maximum draws the bar a quarter full.
                    LinearProgressIndicator(
                        progress = { uiState.survivalTimeRemainingMs.toFloat() / uiState.survivalMaxTimeMs.coerceAtLeast(1L) },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        color = AccentCoral
                    )
                }

                Spacer(Modifier.height(12.dp))

                // The number to find
                Text(
                    text = if (isFa) "پیدا کن:" else "Find:",
                    color = TextOnDarkMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The tag game_target, like game_hearts, game_time and game_score above, lets
                // tests read these values.
                Text(
                    text = FormatUtils.formatNumber(uiState.targetNumber, pd),
                    modifier = Modifier.testTag("game_target"),
                    color = AccentCoral,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black
                )

                // The start button needs both flags. Once the view model ends the round or clears
                // the wait, the button disappears.
                if (uiState.isWaitingToStart && uiState.isPlaying) {
                    Button(
                        onClick = { viewModel.startPlayingRound() },
                        colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
                    ) {
                        Text(if (isFa) "برای شروع ضربه بزن" else "Tap to start", fontWeight = FontWeight.Bold)
                    }
                }
                // This button only opens the dialog. Spending a heart or watching an ad happens
                // through the callbacks passed to HintDialog further down.
                if (uiState.hintAvailable) {
                    OutlinedButton(onClick = { viewModel.openHintDialog() }) {
                        Icon(Icons.Default.Lightbulb, contentDescription = null, tint = AccentAmber, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(if (isFa) "راهنمایی" else "Hint", color = AccentAmber, fontWeight = FontWeight.Bold)
                    }
                }

                Spacer(Modifier.height(8.dp))

                // weight(1f) gives this Box whatever height the column has left after the stats,
                // so the wheel's size, and with it wheelRadiusPx, depends on how many rows appear
                // above it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(bottom = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The radius is half the shorter side minus 2 px. For example, a 740 × 900 box
                    // gives 370 − 2 = 368f. Taps are accepted only while playing and not paused,
                    // and pausing also veils the wheel. Hint highlighting follows isHintActive and
                    // hintedNumber.
                    RotatingWheel(
                        cells = uiState.cells,
                        selectedNumber = uiState.targetNumber,
                        angle = uiState.rotationAngle,
                        interactive = uiState.isPlaying && !uiState.isPaused,
                        persianDigits = pd,
                        feedback = uiState.lastFeedback,
                        foundCellStyle = settings.foundCellStyle,
                        themeInfo = BoardThemesRepository.getThemeById(settings.boardThemeId),
                        isWheelVeiled = uiState.isPaused,
                        isHintHighlightEnabled = uiState.isHintActive,
                        hintedNumber = uiState.hintedNumber,
                        onCellClick = { viewModel.onCellClicked(it) },
                        modifier = Modifier
                            .fillMaxSize()
                            .onSizeChanged { wheelRadiusPx = minOf(it.width, it.height) / 2f - 2f }
                    )
                    // While paused, a Resume button is drawn centred over the veiled wheel, as a
                    // second way to resume besides the top bar.
                    if (uiState.isPaused) {
                        Button(
                            onClick = { viewModel.resumeGame() },
                            colors = ButtonDefaults.buttonColors(containerColor = AccentCyan)
                        ) {
                            Text(if (isFa) "⏸ متوقف شد - ادامه" else "⏸ Paused - Resume", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // The panel sits over the whole Scaffold, top bar included.
        if (uiState.isLevelComplete) {
            GamePanel {
                Text(
                    text = if (isFa) "مرحله تمام شد! 🎉" else "Level Complete! 🎉",
                    color = AccentEmerald,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(Modifier.height(12.dp))
                // Time and score show the values at the moment the level completed, taken from the
                // same state the header used.
                PanelStat(if (isFa) "زمان" else "Time", FormatUtils.formatTime(uiState.elapsedTimeMillis, pd))
                PanelStat(if (isFa) "دقت" else "Accuracy", FormatUtils.formatAccuracy(accuracy, pd))
                PanelStat(if (isFa) "امتیاز" else "Score", FormatUtils.formatNumber(uiState.score, pd))
                // Only the coins earned in this game are shown, prefixed with "+", not the
                // player's total.
                PanelStat(if (isFa) "سکه" else "Coins", "+" + FormatUtils.formatNumber(uiState.earnedCoinsThisGame, pd))
                // A null best time is shown as "-".
                PanelStat(
                    if (isFa) "بهترین زمان" else "Best time",
                    uiState.bestTimeMillis?.let { FormatUtils.formatTime(it, pd) } ?: "-"
                )
                Spacer(Modifier.height(16.dp))
                // The next level is the current level plus 5 (level 10 leads to 15), started at
                // the radius measured above so its cells fit the wheel as it is drawn now.
                Button(
                    onClick = { viewModel.startNewGame(uiState.currentLevel + 5, radius = wheelRadiusPx) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
                ) {
                    Text(if (isFa) "مرحله بعد" else "Next level", fontWeight = FontWeight.Bold)
                }
                // Restart is left to the view model, which works from its own state. This screen
                // passes it nothing.
                OutlinedButton(onClick = { viewModel.restartGame() }, modifier = Modifier.fillMaxWidth()) {
                    Text(if (isFa) "شروع دوباره" else "Restart")
                }
                // Share only raises the flag. The dialog itself is drawn further down in this Box
                // when showShareCardModal is true.
                OutlinedButton(onClick = { viewModel.setShowShareCard(true) }, modifier = Modifier.fillMaxWidth()) {
                    Text(if (isFa) "اشتراک رکورد" else "Share")
                }
            }
        }

        // If both isLevelComplete and isGameOver were set, this panel would draw over the
        // level-complete panel, because it comes later in the Box.
        if (uiState.isGameOver) {
            GamePanel {
                Text(
                    text = if (isFa) "باختی! 💔" else "Game Over 💔",
                    color = AccentCoral,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(Modifier.height(16.dp))
                // Retry calls the same restartGame as Restart on the level-complete panel.
                Button(
                    onClick = { viewModel.restartGame() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentCoral)
                ) {
                    Text(if (isFa) "دوباره" else "Retry", fontWeight = FontWeight.Bold)
                }
                // A survival round that ran out of time can't be revived by hearts
                if (!(uiState.gameMode == SinglePlayerMode.ENDLESS_SURVIVAL && uiState.survivalTimeRemainingMs == 0L)) {
                    // In every other game over, including a survival round that ended with time
                    // still left, the revive offer is shown.
                    OutlinedButton(onClick = { viewModel.startRewardedAdReviveFlow() }, modifier = Modifier.fillMaxWidth()) {
                        Text(if (isFa) "تماشای تبلیغ و ادامه" else "Watch ad to revive")
                    }
                }
                // Home only navigates. Clearing the game-over state is not done here.
                OutlinedButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }, modifier = Modifier.fillMaxWidth()) {
                    Text(if (isFa) "خانه" else "Home")
                }
            }
        }

        // The dialog gets the heart count so it can show what using a heart costs. Each choice
        // goes back to the view model, which decides when showHintDialog turns off.
        if (uiState.showHintDialog) {
            HintDialog(
                hearts = uiState.heartsRemaining,
                targetNumber = uiState.targetNumber,
                settings = settings,
                onWatchAd = { viewModel.useHintWithAd() },
                onUseHeart = { viewModel.useHintWithHeart() },
                onDismiss = { viewModel.dismissHintDialog() }
            )
        }

        // The share card reuses the accuracy computed at the top of this function, so it matches
        // the Accuracy row on the level-complete panel.
        if (uiState.showShareCardModal) {
            ShareCardDialog(
                username = settings.username,
                level = uiState.currentLevel,
                time = uiState.elapsedTimeMillis,
                accuracy = accuracy,
                score = uiState.score,
                persianDigits = pd,
                onDismiss = { viewModel.setShowShareCard(false) },
                isFa = isFa
            )
        }
    }
}

/** A card over the dimmed board, for the end of a round. */
@Composable
private fun GamePanel(content: @Composable () -> Unit) {
    // A black scrim at 70% opacity fills the whole Box behind the card and dims the board beneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 90% of the width, and the tag game_panel marks it for tests whichever
        // panel is showing.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .testTag("game_panel"),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = SpaceDarkSurface)
        ) {
            // spacedBy(6.dp) adds 6 dp between every child, on top of any Spacer a caller puts
            // between them.
            Column(
                modifier = Modifier.padding(24.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                content()
            }
        }
    }
}

/**
 * One stat row of a panel: the label in the muted colour on the left and the bold white value
 * pushed to the far right by SpaceBetween.
 */
@Composable
private fun PanelStat(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = TextOnDarkSecondary)
        Text(value, color = Color.White, fontWeight = FontWeight.Bold)
    }
}
