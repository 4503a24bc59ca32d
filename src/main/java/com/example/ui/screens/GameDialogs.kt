/*
 * Draws the game's modal dialogs from GameViewModel state: the lucky wheel, the referral dialog,
 * server broadcasts, version alerts and the rewarded-ad modal. GameDialogs collects uiState and
 * settings as Compose state, and each dialog is composed only while its flag or nullable field in
 * uiState is set, so opening and closing are driven entirely by the view model. Button handlers
 * call view model methods, and the wheel and referral dialogs keep their own short-lived UI state
 * in remember. Every label picks Persian or English text from one isFa flag, and numbers go
 * through FormatUtils.formatNumber so that the digit style follows settings.usePersianDigits.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.ui.GameUiState
import com.example.ui.GameViewModel
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils

/** The lucky wheel's slices; a spin lands on one of them at random. */
internal val luckyWheelSlices = listOf(
    WheelSlice(1, "۱۰ سکه", "10 Coins", "🪙", AccentAmber, coins = 10),
    WheelSlice(2, "۲۵ سکه", "25 Coins", "🪙", AccentCyan, coins = 25),
    WheelSlice(3, "۵۰ سکه", "50 Coins", "💰", AccentEmerald, coins = 50),
    WheelSlice(4, "۱۰۰ سکه", "100 Coins", "💰", AccentCoral, coins = 100),
    WheelSlice(5, "۱ جون", "1 Heart", "❤️", AccentCoral, hearts = 1),
    WheelSlice(6, "۲ جون", "2 Hearts", "❤️", AccentAmber, hearts = 2),
    WheelSlice(7, "۱۵ دقیقه جون بی‌نهایت", "15 min Infinite Hearts", "♾️", AccentCyan, infiniteHeartsMinutes = 15, shortLabelFa = "۱۵ دقیقه ♾️", shortLabelEn = "15 min ♾️"),
    WheelSlice(8, "۳۰ دقیقه جون بی‌نهایت", "30 min Infinite Hearts", "♾️", AccentEmerald, infiniteHeartsMinutes = 30, shortLabelFa = "۳۰ دقیقه ♾️", shortLabelEn = "30 min ♾️")
)

/**
 * The dialogs shown over any screen: the rewarded-ad overlay, the lucky wheel, the referral
 * dialog, and the broadcast and version alerts from the server.
 */
@Composable
fun GameDialogs(viewModel: GameViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // Any language other than FA falls back to English text, and the same flag is passed down so
    // every dialog uses one language.
    val isFa = settings.language == AppLanguage.FA

    // The dialog leaves composition when the flag turns false, so its remembered landed slice and
    // message start empty again each time it is reopened.
    if (uiState.showLuckyWheelDialog) {
        LuckyWheelDialog(viewModel, uiState, settings, isFa)
    }
    if (uiState.showReferralDialog) {
        ReferralDialog(viewModel, settings, isFa)
    }
    // The alert stays on screen for as long as activeBroadcastNotif is non-null, so both the
    // outside tap and OK depend on dismissBroadcastNotif to close it.
    uiState.activeBroadcastNotif?.let { notif ->
        AlertDialog(
            onDismissRequest = viewModel::dismissBroadcastNotif,
            title = { Text(notif.title, fontWeight = FontWeight.Bold) },
            text = { Text(notif.message) },
            confirmButton = {
                TextButton(onClick = viewModel::dismissBroadcastNotif) { Text(if (isFa) "باشه" else "OK") }
            },
            shape = RoundedCornerShape(24.dp)
        )
    }
    // LocalUriHandler.current is read inside the let block because it needs a composable context,
    // and it is only needed while an alert is shown.
    uiState.activeVersionAlert?.let { alert ->
        val uriHandler = LocalUriHandler.current
        // A forced update can't be dismissed: no back press, no outside tap, no "later".
        AlertDialog(
            onDismissRequest = { if (!alert.isForceUpdate) viewModel.dismissVersionAlert() },
            title = { Text(alert.updateTitle, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(alert.updateMessage)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = (if (isFa) "نسخه " else "Version ") + alert.latestVersionName,
                        color = TextOnDarkSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            },
            confirmButton = {
                Button(onClick = { uriHandler.openUri(alert.updateUrl) }) {
                    // Opening the update URL does not dismiss the alert, so the alert is still
                    // shown when the user returns to the app.
                    Text(if (isFa) "به‌روزرسانی" else "Update")
                }
            },
            dismissButton = if (alert.isForceUpdate) null else {
                { TextButton(onClick = viewModel::dismissVersionAlert) { Text(if (isFa) "بعداً" else "Later") } }
            },
            shape = RoundedCornerShape(24.dp)
        )
    }
    // Last, so the ad sits over the lucky wheel that may have asked for it.
    val ad = uiState.currentAd
    // Copying currentAd into the local val lets the compiler smart-cast it to non-null inside the
    // dialog's lambdas, and the modal is skipped if the flag is set but no ad is loaded.
    if (uiState.showRewardedAdModal && ad != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissAdModal,
            title = {
                Column {
                    Text(
                        text = (if (isFa) "اسپانسر: " else "Sponsor: ") + ad.sponsorName,
                        color = TextOnDarkSecondary,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(ad.title, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(ad.description, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(12.dp))
                    // Opening the sponsor's click URL leaves the modal open, so the user can still
                    // come back and claim the reward.
                    OutlinedButton(
                        onClick = { viewModel.adManager.openAdClickUrl(ad) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(ad.ctaText)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // The countdown text is replaced by the ready message once canClaimAdReward is
                    // true, and the same flag enables the claim button below.
                    Text(
                        text = if (uiState.canClaimAdReward) {
                            if (isFa) "جایزه آماده است!" else "Reward ready!"
                        } else {
                            // For example, an adCountdown of 5 shows "Reward in 5 s", or the
                            // Persian sentence with Persian digits when usePersianDigits is set.
                            val sec = FormatUtils.formatNumber(uiState.adCountdown, settings.usePersianDigits)
                            if (isFa) "جایزه تا $sec ثانیه دیگر" else "Reward in $sec s"
                        },
                        color = AccentAmber,
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = viewModel::claimAdReward,
                    enabled = uiState.canClaimAdReward,
                    colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald, contentColor = Color.White)
                ) {
                    Text(if (isFa) "دریافت جایزه" else "Claim Reward")
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissAdModal) { Text(if (isFa) "بستن" else "Close") }
            },
            shape = RoundedCornerShape(24.dp)
        )
    }
}

/**
 * Shows the eight slices as a grid, highlights the last slice landed on, and offers a free spin, a
 * coin-paid spin and an ad-paid spin, while the reward itself is handed to the view model.
 */
@Composable
private fun LuckyWheelDialog(viewModel: GameViewModel, uiState: GameUiState, settings: GameSettings, isFa: Boolean) {
    val usePersian = settings.usePersianDigits
    // landed holds an element of luckyWheelSlices itself, so the border check further down marks
    // exactly that cell.
    var landed by remember { mutableStateOf<WheelSlice?>(null) }
    // Holds either the prize text from the last spin or the not-enough-coins notice, and it is
    // shown under the grid.
    var message by remember { mutableStateOf<String?>(null) }
    // The daily limit gates only the coin and ad buttons, and the free-spin button ignores it.
    val canSpinPaid = uiState.remainingDailyWheelSpins > 0

    // Shows the result before it reports the reward, and passes the slice's coins, hearts and
    // infinite-heart minutes, plus whether the spin was free, to claimLuckyWheelReward.
    fun spin(wasFree: Boolean) {
        // List.random() picks with equal odds, so each of the eight slices comes up one time in
        // eight.
        val slice = luckyWheelSlices.random()
        landed = slice
        // For example, landing on slice 2 in English gives "You won: 25 Coins 🪙".
        message = (if (isFa) "جایزه شما: " + slice.titleFa else "You won: " + slice.titleEn) + " " + slice.icon
        viewModel.claimLuckyWheelReward(slice.coins, slice.hearts, slice.infiniteHeartsMinutes, wasFree)
    }

    AlertDialog(
        onDismissRequest = viewModel::dismissLuckyWheel,
        title = { Text(if (isFa) "گردونه شانس 🎡" else "Lucky Wheel 🎡", fontWeight = FontWeight.Bold) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // chunked(4) turns the eight slices into two rows of four, and because each cell
                // has weight 1f, a shorter last row would spread its cells across the full width.
                luckyWheelSlices.chunked(4).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        row.forEach { slice ->
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(vertical = 2.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(slice.color.copy(alpha = 0.2f))
                                    .then(
                                        if (landed == slice) Modifier.border(2.dp, slice.color, RoundedCornerShape(10.dp)) else Modifier
                                    )
                                    .padding(4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(slice.icon)
                                Text(
                                    text = if (isFa) slice.shortLabelFa else slice.shortLabelEn,
                                    fontSize = 10.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
                message?.let {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The test tag lets UI tests find the result or error message.
                    Text(it, color = AccentAmber, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("wheel_message"))
                }
                Spacer(modifier = Modifier.height(12.dp))
                // A free spin is offered if the daily free spin is available or an ad has granted
                // a spin.
                if (uiState.canSpinWheelFree || uiState.adWheelSpinGranted) {
                    // spendAdWheelSpin() is called before the spin, and when it returns true the
                    // spin is reported with wasFree = false, so it is recorded as an ad spin and
                    // not as the free spin.
                    Button(
                        onClick = { spin(wasFree = !viewModel.spendAdWheelSpin()) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald, contentColor = Color.White)
                    ) {
                        Text(if (isFa) "چرخش رایگان" else "Free Spin")
                    }
                } else {
                    // The cooldown is split with integer seconds, for example 5430 gives 5430 /
                    // 3600 = 1 hour and 5430 % 3600 / 60 = 30 minutes, and leftover seconds are
                    // dropped, so anything under a minute shows as 0 and 0.
                    val h = FormatUtils.formatNumber(uiState.luckyWheelCooldownSec / 3600, usePersian)
                    val m = FormatUtils.formatNumber(uiState.luckyWheelCooldownSec % 3600 / 60, usePersian)
                    Text(
                        text = if (isFa) "چرخش رایگان بعدی: $h ساعت و $m دقیقه دیگر" else "Next free spin in ${h}h ${m}m",
                        color = TextOnDarkSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The coins are charged inside spendCoinsForWheelSpin, and only its true result
                // leads to a spin, while false shows the not-enough-coins message without
                // spinning.
                Button(
                    onClick = {
                        if (viewModel.spendCoinsForWheelSpin()) {
                            spin(wasFree = false)
                        } else {
                            message = if (isFa) "سکه کافی نداری!" else "Not enough coins!"
                        }
                    },
                    enabled = canSpinPaid,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentAmber, contentColor = Color.White)
                ) {
                    // The 20 here is only display text, because the real charge is made in
                    // spendCoinsForWheelSpin, so a price change needs both places updated.
                    Text(if (isFa) "چرخش با ${FormatUtils.formatNumber(20, usePersian)} سکه" else "Spin for ${FormatUtils.formatNumber(20, usePersian)} Coins")
                }
                Spacer(modifier = Modifier.height(8.dp))
                // No spin happens here; the ad runs in the rewarded-ad modal, and the free-spin
                // button above shows up once adWheelSpinGranted is true.
                Button(
                    onClick = viewModel::startRewardedAdForWheelSpin,
                    enabled = canSpinPaid,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentCyan, contentColor = Color.White)
                ) {
                    Text(if (isFa) "چرخش با تماشای تبلیغ" else "Watch Ad to Spin")
                }
                Spacer(modifier = Modifier.height(8.dp))
                // This count is the same value that enables or disables the coin and ad buttons
                // above.
                val left = FormatUtils.formatNumber(uiState.remainingDailyWheelSpins, usePersian)
                Text(
                    text = if (isFa) "چرخش‌های باقی‌مانده امروز: $left" else "Spins left today: $left",
                    color = TextOnDarkSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            TextButton(onClick = viewModel::dismissLuckyWheel) { Text(if (isFa) "بستن" else "Close") }
        },
        shape = RoundedCornerShape(24.dp)
    )
}

/**
 * Shows the player's own referral code and earnings from settings and lets them enter a friend's
 * code, which is sent to the view model, with the outcome shown under the field.
 */
@Composable
private fun ReferralDialog(viewModel: GameViewModel, settings: GameSettings, isFa: Boolean) {
    val usePersian = settings.usePersianDigits
    // code and result live only while the dialog is composed, so reopening it starts with an empty
    // field and no message.
    var code by remember { mutableStateOf("") }
    // The pair holds a success flag and a message, filled in by the callback from
    // applyReferralCode.
    var result by remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    AlertDialog(
        onDismissRequest = viewModel::dismissReferralDialog,
        title = { Text(if (isFa) "دعوت از دوستان 🎁" else "Invite Friends 🎁", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(
                    text = (if (isFa) "کد معرف شما: " else "Your referral code: ") + settings.referralCode,
                    color = AccentAmber,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The invited-friend count and the coins earned both come from settings, so they
                // update when the view model changes the settings flow.
                Text(
                    text = if (isFa) {
                        "دوستان دعوت‌شده: ${FormatUtils.formatNumber(settings.referredFriendsCount, usePersian)}"
                    } else {
                        "Friends invited: ${FormatUtils.formatNumber(settings.referredFriendsCount, usePersian)}"
                    }
                )
                Text(
                    text = if (isFa) {
                        "سکه‌های دریافتی: ${FormatUtils.formatNumber(settings.referralEarnings, usePersian)}"
                    } else {
                        "Coins earned: ${FormatUtils.formatNumber(settings.referralEarnings, usePersian)}"
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Every edit clears result, so an old success or error message never stays next to
                // a different code.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it; result = null },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("referral_code_input"),
                    label = { Text(if (isFa) "کد معرف دوستت" else "Friend's code") },
                    singleLine = true
                )
                // The message is shown only after an apply attempt and before the next edit.
                result?.let { (success, msg) ->
                    Spacer(modifier = Modifier.height(8.dp))
                    // Green marks success and coral marks failure, both decided by the view
                    // model's callback.
                    Text(msg, color = if (success) AccentEmerald else AccentCoral, fontSize = 12.sp)
                }
            }
        },
        confirmButton = {
            Button(onClick = { viewModel.applyReferralCode(code) { success, msg -> result = success to msg } }) {
                // The button above passes code exactly as typed, with no trimming or empty check
                // in this dialog, so any checking is up to applyReferralCode.
                Text(if (isFa) "ثبت کد" else "Apply")
            }
        },
        dismissButton = {
            TextButton(onClick = viewModel::dismissReferralDialog) { Text(if (isFa) "بستن" else "Close") }
        },
        shape = RoundedCornerShape(24.dp)
    )
}
