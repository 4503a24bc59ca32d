/*
 * Shows the weekly challenges screen: a live countdown to the next Friday 23:59:59 in local time,
 * the challenge list (or a spinner while loading), and a confirmation dialog that must be accepted
 * before a challenge starts. A one-second ticker updates `now`, and each tick recomposes the
 * screen so the deadline and countdown text are worked out again. The pending-challenge state
 * holder is created here and passed to ChallengeItemContent; whenever it is non-null the dialog is
 * shown. Confirming clears the holder and then passes the challenge to onStartChallenge, while
 * cancelling or dismissing only clears it.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.data.remote.ChallengeItemDto
import com.example.ui.GameUiState
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.SpaceDarkBackground
import com.example.ui.theme.SpaceDarkSurface
import com.example.util.FormatUtils

import java.util.Calendar

import kotlinx.coroutines.delay

@Composable
fun ChallengesScreen(
    uiState: GameUiState,
    settings: GameSettings,
    onStartChallenge: (ChallengeItemDto) -> Unit,
    onRefresh: () -> Unit,
    onOpenLeaderboard: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Language, digit style and theme are read from settings on every recomposition, so a change
    // in settings restyles the whole screen on the next frame.
    val isFa = settings.language == AppLanguage.FA
    val usePersian = settings.usePersianDigits
    val isDark = settings.isDarkMode
    
    // The MutableState object is kept as its own value so it can be handed to the list items,
    // while the delegated var below gives this function plain reads and writes; a write from
    // either side shows or hides the dialog.
    val pendingChallengeState = remember { mutableStateOf<ChallengeItemDto?>(null) }
    var selectedChallengeForLaunch by pendingChallengeState

    // Ticks every second to keep the countdown live
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled when
    // it leaves, so the ticker never restarts on recomposition.
    LaunchedEffect(Unit) {
        while(true) {
            delay(1000)
            now = System.currentTimeMillis()
        }
    }

    // Compute the next Friday 23:59:59 local deadline
    val cal = Calendar.getInstance().apply { timeInMillis = now }
    // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, so FRIDAY is 6.
    val currentDay = cal.get(Calendar.DAY_OF_WEEK) // 1=Sunday, 6=Friday
    // Adding 7 before the modulo keeps the result in 0..6: Saturday (7) gives (6 - 7 + 7) % 7 = 6,
    // Sunday (1) gives 12 % 7 = 5, and Friday gives 0.
    val daysUntilFriday = (Calendar.FRIDAY - currentDay + 7) % 7
    
    val endOfWeekCal = Calendar.getInstance().apply { timeInMillis = now }
    val isFridayNow = currentDay == Calendar.FRIDAY
    // Both conditions must hold, so this is true only from 23:59:00 onward on a Friday; at 23:58
    // the minute test fails and the deadline stays on the same day.
    val isPastFridayTonight = isFridayNow && (cal.get(Calendar.HOUR_OF_DAY) >= 23 && cal.get(Calendar.MINUTE) >= 59)

    // During that final minute on Friday the target moves to the following Friday, so the
    // countdown resets to about seven days.
    val baseDays = if (daysUntilFriday == 0 && isPastFridayTonight) 7 else daysUntilFriday
    // Days are added first and only then is the time of day set, so the deadline is 23:59:59 on
    // the target date. Milliseconds are not reset and keep the fraction carried over from `now`.
    endOfWeekCal.add(Calendar.DAY_OF_YEAR, baseDays)
    endOfWeekCal.set(Calendar.HOUR_OF_DAY, 23)
    endOfWeekCal.set(Calendar.MINUTE, 59)
    endOfWeekCal.set(Calendar.SECOND, 59)
    
    // The clamp below means no negative number ever reaches the days, hours, minutes and seconds
    // parts.
    val diffMs = endOfWeekCal.timeInMillis - now
    val safeDiffMs = if (diffMs < 0) 0L else diffMs
    
    // Each unit is a whole division, and all but days are wrapped by their modulus. For example,
    // 90,061,000 ms gives 90,061,000 / 86,400,000 = 1 day, 25 % 24 = 1 hour, 1,501 % 60 = 1 minute
    // and 90,061 % 60 = 1 second.
    val dDays = (safeDiffMs / (1000 * 60 * 60 * 24)).toInt()
    val dHours = ((safeDiffMs / (1000 * 60 * 60)) % 24).toInt()
    val dMins = ((safeDiffMs / (1000 * 60)) % 60).toInt()
    val dSecs = ((safeDiffMs / 1000) % 60).toInt()

    // With at least one full day left, only days and hours are shown; under a day it switches to a
    // clock form. The English branch zero-pads, so 1 h 1 m 1 s reads "01:01:01", while the Persian
    // branch passes each part through FormatUtils.formatNumber with the user's digit preference.
    val weeklyCountdownStr = if (isFa) {
        if (dDays > 0) "${FormatUtils.formatNumber(dDays, usePersian)} روز و ${FormatUtils.formatNumber(dHours, usePersian)} ساعت"
        else "${FormatUtils.formatNumber(dHours, usePersian)}:${FormatUtils.formatNumber(dMins, usePersian)}:${FormatUtils.formatNumber(dSecs, usePersian)}"
    } else {
        // With the example values above, the English branch shows "1d 1h left".
        if (dDays > 0) "${dDays}d ${dHours}h left" else "%02d:%02d:%02d".format(dHours, dMins, dSecs)
    }

    // The gradient stops are picked from the dark-mode flag alone, with three stops in each
    // palette.
    val bgGradient = if (isDark) {
        Brush.verticalGradient(listOf(SpaceDarkBackground, Color(0xFF090E1A), Color(0xFF04060C)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8FAFC), Color(0xFFF1F5F9), Color(0xFFE2E8F0)))
    }

    // The Box is the root so the confirmation dialog can be declared as a sibling of the main
    // Column, outside the list.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(bgGradient)
            .testTag("challenges_screen_root"),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // App Bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.testTag("challenges_back_btn")
                    ) {
                        // Without a theme colour, the tint is chosen by hand from the dark-mode
                        // flag.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = if (isDark) Color.White else Color.Black
                        )
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = if (isFa) "چالش‌های هفتگی زوپو 🏆" else "ZOPO Weekly Challenges 🏆",
                        color = AccentCoral,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Leader Board
                    IconButton(
                        onClick = onOpenLeaderboard
                    ) {
                        // Both action buttons draw their icons through ChallengesScreenIcons and
                        // pass their taps straight to the caller's callbacks.
                        ChallengesScreenIcons.leaderboardIcon()
                    }
                    // Refresh Button
                    IconButton(
                        onClick = onRefresh
                    ) {
                        ChallengesScreenIcons.refreshIcon()
                    }
                }
            }

            // Countdown panel for the ZOPO challenge cycle
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isDark) SpaceDarkSurface else Color.White
                ),
                border = androidx.compose.foundation.BorderStroke(1.dp, AccentAmber.copy(alpha = 0.35f))
            ) {
                // The header row puts the title on the start side and the countdown badge on the
                // end side, because SpaceBetween pushes them apart.
                Column(modifier = Modifier.padding(14.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("⏳", fontSize = 22.sp)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = if (isFa) "مهلت چالش‌های این دوره" else "Weekly Challenges Cycle",
                                color = AccentAmber,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        // The badge shows weeklyCountdownStr, which is rebuilt every second by the
                        // ticker.
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = AccentAmber.copy(alpha = 0.15f),
                            border = androidx.compose.foundation.BorderStroke(1.dp, AccentAmber.copy(alpha = 0.3f))
                        ) {
                            Text(
                                text = weeklyCountdownStr,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                color = AccentAmber,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = if (isFa) {
                            "با پاک‌سازی مراحل در زمان مشخص، سکه‌های طلایی فراوان و نشان‌های افتخار انحصاری زوپو را شکار کنید!"
                        } else {
                            "Beat the clock on each stage to claim massive coins & exclusive ZOPO honor badges!"
                        },
                        color = if (isDark) Color.LightGray else Color.DarkGray,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // While loading, the spinner takes the place of the whole list, so no stale items stay
            // visible.
            if (uiState.challengesLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AccentCoral)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Items are keyed by challenge.id, so ids must be distinct, because LazyColumn
                    // rejects duplicate keys. The item itself is ignored: the full list and the
                    // index are passed on, and the returned content is called with this item scope
                    // and that index. Each item gets the shared pending-state holder, so it can
                    // open the dialog.
                    itemsIndexed(uiState.challenges, key = { _, challenge -> challenge.id }) { index, _ ->
                        ChallengeItemContent(
                            items = uiState.challenges,
                            settings = settings,
                            isFa = isFa,
                            usePersianDigits = usePersian,
                            pendingChallengeToConfirm = pendingChallengeState
                        )(this, index)
                    }
                }
            }
        }

        // Confirmation dialog warning about the single-chance rule
        if (selectedChallengeForLaunch != null) {
            // The delegated var cannot be smart-cast, so the non-null value is copied into a local
            // that the dialog text reads.
            val activeChall = selectedChallengeForLaunch!!
            // Tapping outside or Cancel only clears the pending challenge. The confirm button
            // first reads the pending value, then clears it so the dialog closes, and only then
            // calls onStartChallenge with the value it read.
            AlertDialog(
                onDismissRequest = { selectedChallengeForLaunch = null },
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("⚠️", fontSize = 22.sp)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = if (isFa) "قانون تک‌فرصت چالش" else "Single Chance Rule",
                            color = AccentCoral,
                            fontWeight = FontWeight.Bold
                        )
                    }
                },
                text = {
                    Column {
                        // The challenge title and maxTimeSeconds are put straight into the text,
                        // so the number of seconds is not passed through FormatUtils and is shown
                        // as the raw Int.
                        Text(
                            text = if (isFa) {
                                "شما در چالش «${activeChall.titleFa}» فقط و فقط ۱ بار حق شرکت دارید!\n\n" +
                                "• در صورت باخت (تمام شدن ۵ قلب)\n" +
                                "• در صورت اتمام زمان (${activeChall.maxTimeSeconds} ثانیه)\n" +
                                "• یا در صورت خروج از صفحه بازی\n\n" +
                                "این فرصت برای همیشه می‌سوزد و امکان شرکت دوباره وجود ندارد.\n\n" +
                                "آیا برای ورود آماده‌اید؟"
                            } else {
                                "You only have ONE single chance to participate in '${activeChall.titleEn}'!\n\n" +
                                "• If you lose your 5 hearts\n" +
                                "• If time exceeds (${activeChall.maxTimeSeconds}s)\n" +
                                "• Or if you leave the game\n\n" +
                                "This opportunity is burned permanently.\n\nAre you ready?"
                            },
                            color = if (isDark) Color.LightGray else Color.DarkGray,
                            fontSize = 13.sp,
                            lineHeight = 22.sp
                        )
                    }
                },
                confirmButton = {
                    Button(
                        onClick = {
                            val cached = selectedChallengeForLaunch
                            selectedChallengeForLaunch = null 
                            if (cached != null) onStartChallenge(cached)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = AccentCoral),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        // The confirm label is localized by the same isFa switch used across the
                        // screen.
                        Text(
                            text = if (isFa) "شروع چالش و ورود 🚀" else "Start Challenge 🚀",
                            fontWeight = FontWeight.Bold
                        )
                    }
                },
                dismissButton = {
                    TextButton(onClick = { selectedChallengeForLaunch = null }) {
                        // Cancel uses plain gray in both themes instead of a theme-based colour.
                        Text(text = if (isFa) "انصراف" else "Cancel", color = Color.Gray)
                    }
                },
                shape = RoundedCornerShape(22.dp),
                containerColor = if (isDark) SpaceDarkSurface else Color.White
            )
        }
    }
}
