/*
 * Shows a modal dialog that offers the player two ways to reveal where the current target number
 * sits, or a way to back out. The caller supplies the heart count, the target and the settings,
 * and gets the player's choice back through three callbacks. The dialog keeps no state of its own
 * and changes nothing itself, so showing an ad, deducting a heart or closing the dialog is all
 * left to the caller. The language and digit settings pick every label and number format. The
 * heart option is disabled when one heart or fewer remains, and its label changes to say so.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkPrimary
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils

/**
 * Stateless composable that draws from its parameters on each recomposition. The caller decides
 * when it appears and must remove it once onWatchAd, onUseHeart or onDismiss fires, because no
 * callback here hides it.
 */
@Composable
fun HintDialog(
    hearts: Int,
    targetNumber: Int,
    settings: GameSettings,
    onWatchAd: () -> Unit,
    onUseHeart: () -> Unit,
    onDismiss: () -> Unit
) {
    // Every text choice below depends on this flag, and any language other than FA falls back to
    // the English strings.
    val isPersian = settings.language == AppLanguage.FA
    // Digit style is read separately from language, so the numbers in the English text can still
    // use Persian digits when this setting is on. Both numbers go through FormatUtils.formatNumber
    // with this flag.
    val usePersianDigits = settings.usePersianDigits

    // Sacrificing a heart is only allowed while more than one remains
    val canSacrifice = hearts > 1

    // Back press, a tap outside the card, the close icon and the cancel button all call the same
    // onDismiss, so the caller sees one close path however the player leaves.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // The card background follows settings.isDarkMode. The title and descriptions use the
        // fixed TextOnDark colours in either mode.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .testTag("hint_dialog_card"),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color.White
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
        ) {
            // Children are centred horizontally, while the full-width buttons below stretch edge
            // to edge inside the 20dp padding.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header with Icon
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Amber at 20% alpha fills the circle behind an icon tinted full amber, so the
                    // badge and the icon share one hue.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(AccentAmber.copy(alpha = 0.20f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.Lightbulb,
                            contentDescription = "Hint",
                            modifier = Modifier.size(26.dp),
                            tint = AccentAmber
                        )
                    }

                    // Because the Row uses SpaceBetween, the badge sits at the start and this
                    // close button at the end.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Close",
                            tint = TextOnDarkSecondary
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = if (isPersian) "نیاز به راهنمایی داری؟ 💡" else "Need a Hint?",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                    color = TextOnDarkPrimary,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(6.dp))

                // Target description
                val targetString = FormatUtils.formatNumber(targetNumber, usePersianDigits)
                // The target number is formatted once and placed inside the sentence in both
                // languages, so it always matches the digit setting.
                val descText = if (isPersian) {
                    "برای نمایش موقعیت عدد بعدی ($targetString) یکی از گزینه‌های زیر رو انتخاب کن:"
                } else {
                    "To reveal the location of target ($targetString), choose an option:"
                }

                // The secondary text colour sets this description apart from the bolder title
                // above it.
                Text(
                    text = descText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TextOnDarkSecondary,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Option 1: Watch Ad
                Button(
                    onClick = onWatchAd,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .testTag("hint_watch_ad_btn"),
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AccentEmerald,
                        contentColor = Color.White
                    )
                ) {
                    // The icon and the label sit side by side inside the button, separated by a
                    // 10dp spacer.
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.VideoLibrary,
                            contentDescription = "Video Ad",
                            modifier = Modifier.size(24.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        
                        // The ad option has no enabled flag, so it stays clickable whatever the
                        // heart count and hands the click straight to onWatchAd.
                        Text(
                            text = if (isPersian) {
                                "تماشای تبلیغ (رایگان)"
                            } else {
                                "Watch Ad to Reveal (Free)"
                            },
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Option 2: Sacrifice heart
                Button(
                    onClick = onUseHeart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .testTag("hint_use_heart_btn"),
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AccentCoral,
                        contentColor = Color.White,
                        disabledContainerColor = Color(0xFF475569).copy(alpha = 0.5f),
                        disabledContentColor = Color.White.copy(alpha = 0.5f)
                    ),
                    enabled = canSacrifice
                ) {
                    // Same icon, spacer and label layout as the ad button, so the two options line
                    // up visually.
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Favorite,
                            contentDescription = "Heart",
                            modifier = Modifier.size(24.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))

                        // The heart count is formatted with the same digit rule as the target, so
                        // it matches the description text.
                        val heartsCountStr = FormatUtils.formatNumber(hearts, usePersianDigits)
                        // canSacrifice picks both the label and the enabled state, so they always
                        // agree. For example, hearts = 3 enables the button and shows a count of
                        // 3, while hearts = 1 disables it and shows the not-enough text.
                        val heartsLabel = if (canSacrifice) {
                            // Only the enabled label includes the formatted heart count.
                            if (isPersian) "کسر ۱ جون و نمایش فوری ($heartsCountStr جون داری)" else "Sacrifice 1 Heart (Have $heartsCountStr)"
                        } else {
                            // This label has fixed wording and does not use heartsCountStr.
                            if (isPersian) "جون کافی نداری (فقط ۱ جون داری!)" else "Not enough hearts (Only 1 left!)"
                        }

                        // The text keeps the button's content colour, so when the button is
                        // disabled it turns to the dimmed white set above.
                        Text(
                            text = heartsLabel,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                }

                // The gap here matches the one between the two main options, keeping all three
                // buttons evenly spaced.
                Spacer(modifier = Modifier.height(12.dp))

                // Option 3: Cancel
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    // Cancel only calls onDismiss and asks for no hint, leaving the player to
                    // search for the target themselves.
                    Text(
                        text = if (isPersian) "انصراف و خودم پیدا می‌کنم" else "Cancel, I'll find it",
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
