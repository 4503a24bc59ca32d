/*
 * Draws one leaderboard row in Compose: a rank badge, an avatar, the name with an accuracy line,
 * and a score chip at the trailing edge. The caller builds an instance with all of the row's data
 * and then calls it like a composable from inside a card column. The current player's row differs
 * in four ways: it shows their saved avatar, an accent border, a heavier name and a mode tag.
 * Numbers go through FormatUtils.formatNumber with usePersianDigits, and isFa picks Persian or
 * English wording.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.GameSettings
import com.example.data.model.BunnyAvatarsRepository
import com.example.data.remote.LeaderboardEntryDto
import com.example.ui.SinglePlayerMode
import com.example.ui.components.BunnyAvatar
import com.example.ui.theme.SpaceDarkSurfaceVariant
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils

import kotlin.math.abs

/**
 * Every input is fixed for the life of an instance except selectedModeState. That state is read
 * during composition, so a mode change redraws the tag without building a new instance. rank is
 * treated as 1-based, because the medal branch tests rank <= 3.
 */
internal class LeaderboardEntryCardContent(
    private val settings: GameSettings,
    private val rank: Int,
    private val medalColor: Color,
    private val isCurrentPlayer: Boolean,
    private val entry: LeaderboardEntryDto,
    private val modeAccentColor: Color,
    private val usePersianDigits: Boolean,
    private val isFa: Boolean,
    private val selectedModeState: MutableState<SinglePlayerMode>
) {
    /**
     * As an operator, invoke lets the caller write content(this) inside a ColumnScope block.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // SpaceBetween pushes the left group and the score chip to opposite edges of the padded
        // row.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives this group all the width the score chip leaves. A long username
            // squeezes this group, and the chip keeps its natural size.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Ranks at or below 3 get a 20% medal-tinted circle, and other ranks get a
                // transparent one. The 34dp size keeps every badge the same width, so avatars line
                // up down the list.
                Surface(
                    shape = CircleShape,
                    color = (if (rank <= 3) medalColor.copy(alpha = 0.2f) else Color.Transparent),
                    modifier = Modifier.size(34.dp)
                ) {
                    // Rank 1 shows gold and rank 2 shows silver. Any other rank that passes the <=
                    // 3 test, including 0 or a negative value, takes the bronze emoji.
                    if (rank <= 3) {
                        // fillMaxSize followed by wrapContentSize(Center) centres the glyph inside
                        // the fixed circle.
                        Text(
                            text = if (rank == 1) {
                                "🥇"
                            } else if (rank == 2) {
                                "🥈"
                            } else {
                                "🥉"
                            },
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxSize()
                                .wrapContentSize(Alignment.Center)
                        )
                    } else {
                        // From rank 4 up, the badge shows the number in medalColor. With
                        // usePersianDigits set, rank 12 is drawn in Persian digits.
                        Text(
                            text = FormatUtils.formatNumber(rank, usePersianDigits),
                            style = MaterialTheme.typography.labelMedium,
                            color = medalColor,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxSize()
                                .wrapContentSize(Alignment.Center)
                        )
                    }
                }
                Spacer(modifier = Modifier.width(10.dp))
                // The index is the username hash's absolute value mod 20, so it is always 0..19
                // and allAvatars must hold at least 20 entries. Widening to Long before abs
                // matters: abs(Int.MIN_VALUE) stays negative as an Int, but as a Long it is
                // 2147483648, which gives index 8. A hash of -7 picks index 7.
                BunnyAvatar(
                    avatarId = if (isCurrentPlayer) {
                        // The current player's avatar comes from their saved settings, not from
                        // the username hash, so it matches their own choice.
                        settings.avatarId
                    } else {
                        // Other players get a stable avatar picked from a hash of their username
                        BunnyAvatarsRepository.allAvatars[
                            (abs(entry.username.hashCode().toLong()) % 20).toInt()
                        ].id
                    },
                    borderColor = if (isCurrentPlayer) {
                        // The accent border marks the viewer's own row. Other rows get a faint
                        // white ring.
                        modeAccentColor
                    } else {
                        Color.White.copy(alpha = 0.4f)
                    },
                    avatarSize = 36.dp,
                    showBorder = true
                )
                Spacer(modifier = Modifier.width(10.dp))
                // The column stacks the name row (with the optional tag) above the accuracy line.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = entry.username,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = (if (isCurrentPlayer) FontWeight.ExtraBold else FontWeight.Bold),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        // The tag and its 4dp spacer appear only on the current player's row.
                        if (isCurrentPlayer) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = modeAccentColor.copy(alpha = 0.25f)
                            ) {
                                // The tag reads selectedModeState.value, so it recomposes when the
                                // mode changes. SEQUENTIAL shows the "Game" label and every other mode
                                // shows the "Arena" label.
                                Text(
                                    text = if (selectedModeState.value == SinglePlayerMode.SEQUENTIAL) {
                                        if (isFa) {
                                            "🎮 بازی"
                                        } else {
                                            "🎮 Game"
                                        }
                                    } else {
                                        if (isFa) {
                                            "🏆 مسابقه"
                                        } else {
                                            "🏆 Arena"
                                        }
                                    },
                                    style = MaterialTheme.typography.labelSmall,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = Color.White,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                            }
                        }
                    }
                    // accuracy.toInt() truncates, so an accuracy of 87.9 shows as 87. Only the
                    // Persian branch passes through formatNumber. The English branch concatenates
                    // the Int directly and always shows Western digits, whatever usePersianDigits
                    // is.
                    Text(
                        text = if (isFa) {
                            "دقت: " + FormatUtils.formatNumber(entry.accuracy.toInt(), usePersianDigits) + "٪"
                        } else {
                            "Accuracy: " + entry.accuracy.toInt() + "%"
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = TextOnDarkSecondary,
                    )
                }
            }
            // The chip background follows settings.isDarkMode: SpaceDarkSurfaceVariant in dark
            // mode, a light grey otherwise.
            Surface(
                modifier = Modifier.padding(start = 6.dp),
                shape = RoundedCornerShape(10.dp),
                color = (if (settings.isDarkMode) SpaceDarkSurfaceVariant else Color(0xFFF1F5F9))
            ) {
                // scoreText is computed once and used for both the drawn text and the
                // accessibility description, so the two always agree.
                val scoreText = FormatUtils.formatNumber(entry.score, usePersianDigits)
                // rankLabel is never drawn; it feeds only the semantics description below. The
                // English form appends the raw Int, so rank 5 reads "Score rank: 5".
                val rankLabel = if (isFa) {
                    "امتیاز در رتبه: " + FormatUtils.formatNumber(rank, usePersianDigits)
                } else {
                    "Score rank: " + rank
                }
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The lightning glyph is decorative and sits 3dp before the score.
                    Text(
                        text = "⚡",
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    // FontWeight.Black makes the score the heaviest text in the row.
                    Text(
                        text = scoreText,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.semantics {
                            // Screen readers get the score digits that are drawn, then the rank
                            // label, through this contentDescription.
                            contentDescription = "$scoreText, $rankLabel"
                        }
                    )
                }
            }
        }
    }
}
