/*
 * Renders a full-screen overlay that shows a player's result (level, time, accuracy and score) on
 * a decorated card, with four actions: open the game's site, two share actions through
 * StoryCardGenerator.shareStory, and copy a challenge message to the clipboard. ShareCardDialog
 * holds no state of its own. It draws whatever the caller passes on each recomposition and reports
 * closing only through onDismiss. Each action is a lambda held with remember and keyed on the
 * values it captures, so it is rebuilt when those inputs change and runs only on a click.
 * Displayed numbers go through FormatUtils with persianDigits, while labels switch on isFa.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkMuted
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils
import com.example.util.StoryCardGenerator

/**
 * Full-screen share dialog. isFa picks the language of every label, while persianDigits is
 * passed only to the FormatUtils calls and the share generator, which take it for number and time
 * formatting. The two flags are independent, so Persian labels can appear with Western digits or
 * the reverse.
 */
@Composable
fun ShareCardDialog(
    username: String,
    level: Int,
    time: Long,
    accuracy: Float,
    score: Int,
    persianDigits: Boolean,
    onDismiss: () -> Unit,
    isFa: Boolean = true
) {
    // The context from LocalContext drives the website intent, both share calls, the clipboard and
    // the toast. It is also a remember key in every action lambda, so a new context rebuilds them
    // rather than leaving them on an old one.
    val context = LocalContext.current
    // The root Box fills the screen with an 85% black scrim, and its clickable calls onDismiss.
    // Nothing here hides the dialog by itself, so the caller must stop composing ShareCardDialog
    // when onDismiss fires, or the overlay stays up.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // In this modifier chain, fillMaxWidth comes before padding, and the Card draws its
        // container inside its own modifier. On a 400dp-wide screen the card takes 360dp, and the
        // visible surface is 360 - 2*16 = 328dp wide. The disabled clickable and the testTag sit
        // on the same chain.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .padding(16.dp)
                .clickable(enabled = false, onClick = {})
                .testTag("share_card_modal"),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = SpaceDarkSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 20.dp)
        ) {
            // The 24dp padding insets every child of the card. The preview, buttons and top bar
            // therefore share the same inner width, 328 - 48 = 280dp in the example above.
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top Bar of Modal
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The heading follows isFa, not persianDigits, like every other label in
                    // this dialog.
                    Text(
                        text = if (isFa) "کارت کل‌کل رکورد" else "Viral Challenge Card",
                        color = TextOnDarkSecondary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The close icon calls the same onDismiss as a tap on the scrim, so the two
                    // exits behave the same for the caller.
                    IconButton(onClick = onDismiss) {
                        // The contentDescription "Close" is fixed English and does not switch on
                        // isFa like the visible labels.
                        Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                    }
                }

                // Vertical gaps between sections are fixed Spacers, not Arrangement spacing.
                // Adding or removing a section means adjusting them by hand.
                Spacer(Modifier.height(12.dp))

                // The shareable design card
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            width = 2.dp,
                            brush = Brush.sweepGradient(
                                listOf(AccentCoral, AccentAmber, AccentCyan, AccentEmerald, AccentCoral)
                            ),
                            shape = RoundedCornerShape(26.dp)
                        )
                        .padding(18.dp),
                    shape = RoundedCornerShape(26.dp),
                    color = Color(0xFF090D18)
                ) {
                    // The Column inside the preview Surface centers every row. The name pill,
                    // stats row, statement and site link therefore all line up on the same axis.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Header avatar/icon in card
                        Box(contentAlignment = Alignment.Center) {
                            // The avatar is a 68dp circle with a 3dp linear-gradient ring. The
                            // ring's border is drawn over the circle's edge, so the usable inner
                            // diameter is 68 - 2*3 = 62dp for the text.
                            Surface(
                                modifier = Modifier.size(68.dp),
                                shape = CircleShape,
                                color = Color(0xFF0F172A),
                                border = BorderStroke(3.dp, Brush.linearGradient(listOf(AccentCoral, AccentAmber)))
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    // The avatar text is a fixed string, the same whatever the
                                    // user, isFa or persianDigits.
                                    Text("ZOPO", color = Color.White, fontWeight = FontWeight.Black, fontSize = 14.sp, textAlign = TextAlign.Center)
                                }
                            }
                        }

                        Spacer(Modifier.height(10.dp))

                        // This title always shows both scripts together and never switches on
                        // isFa, unlike the tagline under it.
                        Text("⚡ ZOPO | زوپـو ⚡", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                        // The tagline switches on isFa, like the other labels inside the preview.
                        Text(if (isFa) "چالش سرعت عمل، دقت و تمرکز چرخشی" else "Rotary Reflex & Focus Challenge", color = AccentCyan, style = MaterialTheme.typography.labelSmall)

                        Spacer(Modifier.height(14.dp))

                        // User's Name Section with Royal styling
                        Surface(
                            shape = RoundedCornerShape(20.dp),
                            color = Color(0xFF0F2027),
                            border = BorderStroke(1.5.dp, Brush.horizontalGradient(listOf(Color(0xFF00F2FE), Color(0xFF4FACFE))))
                        ) {
                            // The Row pads the name 18dp horizontally and 6dp vertically inside
                            // the pill. The pill is not set to fill the width, so it wraps the
                            // name's length.
                            Row(
                                modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The "👑 " prefix is concatenated with the whole if expression, so
                                // it comes before either branch. A username of "" or "   " counts
                                // as blank and shows the placeholder in the isFa language. Any
                                // other value is shown exactly as given, spaces included.
                                Text(
                                    text = "👑 " + if (username.isBlank()) {
                                        if (isFa) "بازیکن برتر" else "Champion"
                                    } else {
                                        username
                                    },
                                    color = AccentAmber,
                                    fontWeight = FontWeight.Black,
                                    style = MaterialTheme.typography.titleMedium
                                )
                            }
                        }

                        // The Row below splits its width by weights 1, 1.2, 1 and 1, which sum to
                        // 4.2. After the three 6dp gaps, the Time cell gets 1.2/4.2, about 28.6%
                        // of the remaining width, and each other cell about 23.8%. This gives the
                        // formatted time the most room.
                        Spacer(Modifier.height(16.dp))

                        // Stats Grid (4 columns)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Level card
                            Surface(
                                modifier = Modifier
                                    .weight(1f),
                                shape = RoundedCornerShape(14.dp),
                                color = Color(0xFF161F36),
                                border = BorderStroke(1.dp, AccentCyan.copy(alpha = 0.3f))
                            ) {
                                // All four stat cells use the same Column with 4dp horizontal and
                                // 10dp vertical padding. Only the label, the value and the accent
                                // color differ between them.
                                Column(
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Each stat label switches on isFa. The value under it does
                                    // not, which is where the two flags can mix.
                                    Text(if (isFa) "مرحله" else "Level", color = TextOnDarkMuted, style = MaterialTheme.typography.labelSmall)
                                    // Level and score go through formatNumber with persianDigits, so
                                    // their digits follow persianDigits rather than the label language.
                                    Text(FormatUtils.formatNumber(level, persianDigits), color = AccentCyan, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                                }
                            }
                            // Time card
                            Surface(
                                modifier = Modifier
                                    .weight(1.2f),
                                shape = RoundedCornerShape(14.dp),
                                color = Color(0xFF161F36),
                                border = BorderStroke(1.dp, AccentCoral.copy(alpha = 0.3f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(if (isFa) "زمان" else "Time", color = TextOnDarkMuted, style = MaterialTheme.typography.labelSmall)
                                    // The time value goes through formatTime with persianDigits.
                                    // The copy message below calls the same function, so the card
                                    // and the copied text show time the same way.
                                    Text(FormatUtils.formatTime(time, persianDigits), color = AccentCoral, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                                }
                            }
                            // Accuracy card
                            Surface(
                                modifier = Modifier
                                    .weight(1f),
                                shape = RoundedCornerShape(14.dp),
                                color = Color(0xFF161F36),
                                border = BorderStroke(1.dp, AccentEmerald.copy(alpha = 0.3f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // The English accuracy label is the short "Acc", while the
                                    // Persian branch uses the full word. Longer English text would
                                    // compete for the same narrow weighted cell.
                                    Text(if (isFa) "دقت" else "Acc", color = TextOnDarkMuted, style = MaterialTheme.typography.labelSmall)
                                    // The card shows accuracy through formatAccuracy, while the
                                    // copied text below formats the raw value itself. The two can
                                    // differ in digits and rounding.
                                    Text(FormatUtils.formatAccuracy(accuracy, persianDigits), color = AccentEmerald, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                                }
                            }
                            // Score card
                            Surface(
                                modifier = Modifier
                                    .weight(1f),
                                shape = RoundedCornerShape(14.dp),
                                color = Color(0xFF161F36),
                                border = BorderStroke(1.dp, AccentAmber.copy(alpha = 0.3f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(if (isFa) "امتیاز" else "Score", color = TextOnDarkMuted, style = MaterialTheme.typography.labelSmall)
                                    // The score uses the same formatNumber path as the level. Both
                                    // cells follow persianDigits.
                                    Text(FormatUtils.formatNumber(score, persianDigits), color = AccentAmber, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                                }
                            }
                        }

                        Spacer(Modifier.height(14.dp))

                        // Viral VS statement
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            color = Color(0xFF1E1B4B).copy(alpha = 0.6f),
                            border = BorderStroke(1.dp, Color(0xFF818CF8).copy(alpha = 0.4f))
                        ) {
                            // The challenge statement is centered and padded 10dp inside a
                            // translucent Surface that fills the width. Long text wraps onto more
                            // lines instead of widening the preview.
                            Text(
                                text = if (isFa) {
                                    "«جرأت داری رکورد من رو بزنی؟! اگه می‌تونی بیا تو زوپو!» 🔥"
                                } else {
                                    "\"Can you beat my record or will you burn out?!\" 🔥"
                                },
                                modifier = Modifier.padding(10.dp),
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }

                        Spacer(Modifier.height(10.dp))

                        // Small website info inside the card
                        val onWebsiteClick = remember(context) {
                            {
                                // Any exception from parsing or starting the activity is caught
                                // and dropped. A tap with no app able to show the page then does
                                // nothing visible, with no toast or log.
                                try {
                                    // The address is parsed inside the lambda, so it is parsed
                                    // again on every click rather than once per composition.
                                    val uri = Uri.parse("https://mygame.example/zopo")
                                    // ACTION_VIEW with a web URI leaves the choice of handling app
                                    // to the system. The dialog stays composed behind whatever
                                    // opens.
                                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                                } catch (e: Exception) {}
                            }
                        }
                        // The clip comes before clickable, which keeps the press ripple inside the
                        // 8dp rounded shape. The padding comes after clickable, so the 8dp by 4dp
                        // margin around the icon and text is part of the touch area.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable(onClick = onWebsiteClick)
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The open-in-new icon is 14dp with a "Website" description. It is
                            // decorative next to the text but is still announced by accessibility
                            // services.
                            Icon(
                                imageVector = Icons.Default.OpenInNew,
                                contentDescription = "Website",
                                modifier = Modifier.size(14.dp),
                                tint = AccentCyan
                            )
                            // The 6dp gap separates the icon from the site text inside the
                            // clickable row.
                            Spacer(Modifier.width(6.dp))
                            // The visible text shows the site without its scheme. The click lambda
                            // and the copied message each carry their own full address string.
                            // Changing the site therefore means editing all three places.
                            Text(
                                text = if (isFa) "دانلود مستقیم و وبسایت: mygame.example/zopo" else "Official Site: mygame.example/zopo",
                                color = AccentCyan,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }

                // A 16dp gap separates the preview card from the three action buttons.
                Spacer(Modifier.height(16.dp))

                // "Share Story Image" Action Button
                val onShareStory = remember(context, username, level, time, accuracy, score, persianDigits) {
                    {
                        // The two share buttons make the same call and differ only in the final
                        // flag: true here, false below. isFa is not passed, so it is
                        // left out of the remember keys.
                        StoryCardGenerator.shareStory(context, username, level, time, accuracy, score, persianDigits, true)
                    }
                }
                // This button only forwards the click to onShareStory. The image building and the
                // sharing happen inside StoryCardGenerator, with the flag set to true.
                Button(
                    onClick = onShareStory,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("share_story_image_btn"),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentCoral)
                ) {
                    // The icon has a null contentDescription because the Text beside it already
                    // labels the button.
                    Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = if (isFa) "📸 انتشار استوری اینستاگرام" else "Share Story Image (Instagram)",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Each action button is separated by its own 8dp Spacer.
                Spacer(Modifier.height(8.dp))

                // "Share Image + Text (WhatsApp/Telegram)" Button
                val onShareText = remember(context, username, level, time, accuracy, score, persianDigits) {
                    {
                        // This is the same shareStory call as the story button, with the final
                        // flag set to false. Any change to the shared arguments must be made in
                        // both lambdas.
                        StoryCardGenerator.shareStory(context, username, level, time, accuracy, score, persianDigits, false)
                    }
                }
                // The container color is a fixed value, not a theme accent. Only the testTag and
                // the flag in its lambda tell it apart from the story button in tests and
                // behavior.
                Button(
                    onClick = onShareText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("share_image_and_text_btn"),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366))
                ) {
                    // The same Share icon as the story button. Only the label and color
                    // distinguish the two buttons visually.
                    Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = if (isFa) "💬 ارسال به واتساپ و تلگرام (عکس + متن)" else "Share Image + Text (WhatsApp / Telegram)",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }

                // After this gap, the outlined copy button is the last item in the card's column.
                Spacer(Modifier.height(8.dp))

                // Clipboard button copying the challenge details + website link
                val onCopyText = remember(username, level, time, persianDigits, accuracy, score, context, isFa) {
                    {
                        // This message is always Persian, whatever isFa or persianDigits say.
                        // Level and score are inserted with plain toString, so they always use
                        // Western digits. Time goes through formatTime with persianDigits, so one
                        // message can mix digit styles. String.format without a locale uses the
                        // device default for digits and the decimal separator. The "%" is appended
                        // to the raw value, for example 87.25f becomes "87.3%". trimIndent removes
                        // the common leading indentation and the first and last blank lines. The
                        // empty line in the middle stays as a paragraph break.
                        val msg = """
                        🔥 چالش رکورد زوپو (ZOPO)!
                        👑 بازیکن: $username
                        ⚡ رکورد مرحله $level: ${FormatUtils.formatTime(time, persianDigits)}
                        🎯 دقت: ${String.format("%.1f", accuracy)}% | امتیاز: $score
                        
                        جرأت داری بیای رکوردم رو بزنی؟ 🏆
                        🌐 دانلود و وب‌سایت بازی: https://mygame.example/zopo
                        """.trimIndent()
                        
                        // getSystemService returns a general object, so it is cast to
                        // ClipboardManager before a clip can be set.
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // "ZOPO Challenge" is the clip's descriptive label, not its content. Only
                        // msg is what the user pastes.
                        val clip = ClipData.newPlainText("ZOPO Challenge", msg)
                        // setPrimaryClip replaces whatever the clipboard held before. The toast
                        // after it confirms the copy.
                        clipboard.setPrimaryClip(clip)
                        // The toast follows isFa even though the copied text is always
                        // Persian. That is why isFa is among this lambda's remember keys.
                        Toast.makeText(context, if (isFa) "متن دعوت و لینک دانلود کپی شد! ✅" else "Challenge text copied! ✅", Toast.LENGTH_SHORT).show()
                    }
                }
                // OutlinedButton keeps the theme's default colors, unlike the two filled buttons
                // with fixed containers. Its text and icon color follow MaterialTheme instead of a
                // fixed white.
                OutlinedButton(
                    onClick = onCopyText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("copy_challenge_btn")
                ) {
                    // The copy icon is 16dp, slightly smaller than the 18dp share icons. Its null
                    // description relies on the label that follows.
                    Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    // The button label switches on isFa. The text it copies does not.
                    Text(
                        text = if (isFa) "📋 کپی متن دعوت و لینک دانلود بازی" else "Copy Challenge Text & Link",
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
