/*
 * Shows a modal avatar picker where the player can preview any bunny avatar, then either confirm
 * it or buy it with coins. Two pieces of local state drive it: the previewed avatar id and the
 * active filter tab. The tab chooses which repository list fills the three-column grid. The
 * previewed id drives the showcase card, the price badge and which action button appears. Tapping
 * a grid card only changes the preview; nothing leaves the dialog until the confirm or buy button
 * runs its callback and then calls onDismiss, and GameSettings is only read here.
 */
package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.data.model.BunnyAvatarsRepository
import com.example.ui.components.BunnyAvatar
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkSurface
import com.example.util.FormatUtils

/**
 * Avatar selection dialog for the "ZOPO Bunny" boys & girls.
 *
 * Filters choices: "All", "Boys", "Girls", allowing purchase and selection dynamically.
 */
@Composable
fun AvatarSelectionDialog(
    settings: GameSettings,
    onAvatarSelected: (String) -> Unit,
    onBuyAvatar: (String, Long) -> Unit,
    onDismiss: () -> Unit
) {
    // isPersian picks between the Persian and English text of every label, while usePersian
    // separately sets the digit style passed to FormatUtils, so the two flags vary independently.
    val isPersian = settings.language == AppLanguage.FA
    val usePersian = settings.usePersianDigits

    // Seeded from settings.avatarId on first composition only, because remember has no key; a
    // later change to settings.avatarId while the dialog stays open does not reset the preview.
    // The confirm and buy buttons send this id, not the one in settings.
    var selectedAvatarId by remember { mutableStateOf(settings.avatarId) }

    // Selected tab filter selector state
    var selectedTab by remember { mutableIntStateOf(0) } // 0=All, 1=Boys, 2=Girls

    // Keyed on selectedTab, so filtering reruns only when the tab changes, not on every preview
    // tap. Tab 1 keeps entries whose isBoy is true, tab 2 keeps the rest, and any other value,
    // including 0, shows the whole repository list.
    val displayList = remember(selectedTab) {
        when (selectedTab) {
            1 -> BunnyAvatarsRepository.allAvatars.filter { it.isBoy }
            2 -> BunnyAvatarsRepository.allAvatars.filter { !it.isBoy }
            else -> BunnyAvatarsRepository.allAvatars
        }
    }

    // Recomputed only when the previewed id changes. Its name, gender flag and price feed the
    // showcase card, the price badge and the amount passed to onBuyAvatar.
    val activeAvatarInfo = remember(selectedAvatarId) {
        BunnyAvatarsRepository.getAvatarById(selectedAvatarId)
    }

    // An avatar counts as owned when its id is in unlockedAvatarIds or its price is 0, so a free
    // avatar never needs a purchase even if its id is missing from the set. This one flag chooses
    // both the showcase badge and whether the confirm or the buy button is shown.
    val isCurrentlyUnlocked = settings.unlockedAvatarIds.contains(selectedAvatarId) || activeAvatarInfo.price == 0L
    // The test is >=, so an exact balance is enough. Example: with 250 coins, a 250-coin avatar is
    // affordable and a 300-coin one is not. For an owned avatar this value is computed but has no
    // effect.
    val canAfford = settings.coins >= activeAvatarInfo.price

    // A back press or a tap outside calls onDismiss directly, which drops the preview without
    // calling onAvatarSelected or onBuyAvatar.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(24.dp),
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left side of the title holds the emoji and two text lines. The counts in the
                // subtitle are fixed strings and are not derived from the repository list.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "🐰", fontSize = 24.sp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Column {
                        Text(
                            text = if (isPersian) "آواتارهای خرگوش زوپو" else "ZOPO Bunny Avatars",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            text = if (isPersian) "۳۰ کاراکتر جذاب (۱۵ پسر و ۱۵ دختر)" else "30 Cute Avatars (15 Boys, 15 Girls)",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                        )
                    }
                }

                // Coins Wallet display badge inside dialog
                Surface(
                    color = AccentAmber.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // The wallet badge formats settings.coins after toInt, using the digit style
                    // chosen by usePersian, so it shows the balance as passed in by the caller.
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.MonetizationOn,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = AccentAmber
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = FormatUtils.formatNumber(settings.coins.toInt(), usePersian),
                            color = AccentAmber,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Tab filter selector row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip writes its own index into selectedTab and is shown as selected
                    // when the index matches. Because only 0, 1 and 2 are ever written, exactly
                    // one chip is highlighted at a time.
                    FilterChip(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        label = { Text(text = if (isPersian) "همه (۳۰)" else "All (30)", fontSize = 11.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = AccentCyan,
                            selectedLabelColor = Color.Black
                        )
                    )
                    // Index 1 selects the isBoy filter in displayList.
                    FilterChip(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        label = { Text(text = if (isPersian) "پسرها 👦" else "Boys 👦", fontSize = 11.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = AccentCyan,
                            selectedLabelColor = Color.Black
                        )
                    )
                    // Index 2 selects the entries whose isBoy is false.
                    FilterChip(
                        selected = selectedTab == 2,
                        onClick = { selectedTab = 2 },
                        label = { Text(text = if (isPersian) "دخترها 👧" else "Girls 👧", fontSize = 11.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = AccentCyan,
                            selectedLabelColor = Color.Black
                        )
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Premium Avatar interactive showcase section
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color(0xFFF1F5F9)
                    ),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    // The showcase always follows selectedAvatarId, even when that avatar is
                    // filtered out of the current grid. For example, a girl avatar stays previewed
                    // after switching to the Boys tab.
                    Row(
                        modifier = Modifier.padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Leaves showBorder at its default, unlike the grid cells, which pass
                            // false.
                            BunnyAvatar(
                                avatarId = selectedAvatarId,
                                avatarSize = 46.dp
                            )

                            Spacer(modifier = Modifier.width(10.dp))

                            Column {
                                // The name comes from activeAvatarInfo, so it changes only when
                                // the previewed id changes.
                                Text(
                                    text = if (isPersian) activeAvatarInfo.nameFa else activeAvatarInfo.nameEn,
                                    color = AccentCyan,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleSmall
                                )
                                // The gender caption is chosen from isBoy, the same flag the tab
                                // filters use.
                                Text(
                                    text = if (isPersian) {
                                        if (activeAvatarInfo.isBoy) "خرگوش پسر 👦" else "خرگوش دختر 👧"
                                    } else {
                                        if (activeAvatarInfo.isBoy) "Boy Bunny 👦" else "Girl Bunny 👧"
                                    },
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }

                        // Price info badge marker
                        if (isCurrentlyUnlocked) {
                            // Shown when isCurrentlyUnlocked is true, which covers both owned
                            // avatars and any avatar priced at 0.
                            Surface(
                                color = AccentEmerald.copy(alpha = 0.15f),
                                shape = RoundedCornerShape(10.dp)
                            ) {
                                Text(
                                    text = if (isPersian) "آزاد شده ✅" else "Unlocked ✅",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    color = AccentEmerald,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 11.sp
                                )
                            }
                        } else {
                            // The locked badge shows the price with a lock icon. It appears only
                            // when the avatar is neither in the unlocked set nor free.
                            Surface(
                                color = AccentAmber.copy(alpha = 0.15f),
                                shape = RoundedCornerShape(10.dp)
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Lock,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = AccentAmber
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    // The price is converted with toInt before formatting, the
                                    // same way as on the buy button, followed by a fixed symbol.
                                    Text(
                                        text = "${FormatUtils.formatNumber(activeAvatarInfo.price.toInt(), usePersian)} \uD83E\uDE99",
                                        color = AccentAmber,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 11.sp
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Grid of avatars for the selected filter
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 300.dp),
                    contentPadding = PaddingValues(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items are keyed by avatar id, so Compose keeps each card tied to its avatar
                    // when the filter changes the list. Keys in a lazy grid must be unique, so
                    // displayList cannot repeat an id.
                    items(displayList, key = { it.id }) { bunny ->
                        val isSelected = selectedAvatarId == bunny.id

                        // The test tag card_ plus the id gives UI tests one handle per avatar. The
                        // border width, border colour and background all switch on isSelected: 2
                        // dp cyan when selected, 1 dp faint otherwise. A click only updates the
                        // preview id, which recomposes the showcase, the badge and the action
                        // button.
                        Card(
                            modifier = Modifier
                                .testTag("card_${bunny.id}")
                                .fillMaxWidth()
                                .border(
                                    width = if (isSelected) 2.dp else 1.dp,
                                    color = if (isSelected) AccentCyan else MaterialTheme.colorScheme.onSurface.copy(0.1f),
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .clickable { selectedAvatarId = bunny.id },
                            colors = CardDefaults.cardColors(
                                containerColor = if (isSelected) AccentCyan.copy(alpha = 0.15f) else Color.Transparent
                            ),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Column(
                                modifier = Modifier.padding(vertical = 8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The border is turned off because the surrounding card's border
                                // already marks the selection.
                                BunnyAvatar(
                                    avatarId = bunny.id,
                                    avatarSize = 54.dp,
                                    showBorder = false
                                )

                                Spacer(modifier = Modifier.height(4.dp))

                                // Limited to one line with an ellipsis, so long names do not
                                // change the height of a cell.
                                Text(
                                    text = if (isPersian) bunny.nameFa else bunny.nameEn,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    color = if (isSelected) AccentCyan else MaterialTheme.colorScheme.onSurface,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )

                                // Locks indicator small icon
                                if (!settings.unlockedAvatarIds.contains(bunny.id) && bunny.price > 0L) {
                                    // Uses the same ownership rule as isCurrentlyUnlocked, applied
                                    // to this cell's avatar. An avatar priced at 0 never shows a
                                    // lock, even if its id is absent from unlockedAvatarIds.
                                    Icon(
                                        imageVector = Icons.Filled.Lock,
                                        contentDescription = null,
                                        modifier = Modifier.size(10.dp).padding(top = 2.dp),
                                        tint = AccentAmber.copy(alpha = 0.8f)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            if (isCurrentlyUnlocked) {
                // Sends the previewed id to onAvatarSelected first and then calls onDismiss. This
                // button is only offered when the previewed avatar is owned or free.
                Button(
                    onClick = {
                        onAvatarSelected(selectedAvatarId)
                        onDismiss()
                    },
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald),
                    modifier = Modifier.testTag("confirm_avatar_btn")
                ) {
                    Text(
                        text = if (isPersian) "انتخاب و تایید آواتار ✅" else "Confirm Avatar ✅",
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // The button is disabled when canAfford is false, and onClick checks canAfford
                // again, so onBuyAvatar runs only when the balance covers the price.
                Button(
                    onClick = {
                        if (canAfford) {
                            // Passes the previewed id together with its price from
                            // activeAvatarInfo. Example: a 300-coin avatar sends that id with
                            // 300L.
                            onBuyAvatar(selectedAvatarId, activeAvatarInfo.price)
                            // The dialog closes right after the purchase callback.
                            // onAvatarSelected is not called on this path, so buying does not also
                            // select the avatar.
                            onDismiss()
                        }
                    },
                    enabled = canAfford,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentAmber),
                    modifier = Modifier.testTag("buy_avatar_btn")
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.MonetizationOn,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.Black
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // The label repeats the price formatting used in the locked badge, so both
                        // show the same number in the same digit style.
                        Text(
                            text = if (isPersian) {
                                "خرید با ${FormatUtils.formatNumber(activeAvatarInfo.price.toInt(), usePersian)} سکه"
                            } else {
                                "Buy for ${FormatUtils.formatNumber(activeAvatarInfo.price.toInt(), usePersian)} Coins"
                            },
                            color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                shape = RoundedCornerShape(14.dp)
            ) {
                // Close only calls onDismiss; the previewed id is discarded.
                Text(text = if (isPersian) "بستن" else "Close")
            }
        }
    )
}
