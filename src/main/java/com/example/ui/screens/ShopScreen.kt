/*
 * Renders a shop screen with a coin balance and three tabs: board themes, bunny avatars and
 * badges. Every value shown comes from the `GameSettings` passed in, and every tap is reported
 * through the callback parameters. The screen never changes coins, unlocks or the active theme or
 * avatar itself, so a purchase or selection appears only after the caller recomposes it with new
 * settings. The only local state is the selected tab index. The themes and avatars tabs share the
 * same unlock, price and button rules, while the badges tab only displays unlock status.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.data.model.BoardThemesRepository
import com.example.data.model.BunnyAvatarsRepository
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.SpaceDarkBackground
import com.example.util.FormatUtils

/**
 * All inputs are read-only. `onBuyTheme` and `onBuyAvatar` receive the item id and its price, and
 * `onSelectTheme` and `onSelectAvatar` receive only the id. The screen checks the balance only
 * when it enables a Buy button, so handling the purchase is left entirely to the callback.
 * `onBack` is wired straight to the header icon, and `modifier` is applied to the root `Box`
 * before the screen's own modifiers.
 */
@Composable
fun ShopScreen(
    settings: GameSettings,
    onBuyAvatar: (String, Long) -> Unit,
    onSelectAvatar: (String) -> Unit,
    onBuyTheme: (String, Long) -> Unit,
    onSelectTheme: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only `AppLanguage.FA` picks the Persian hard-coded labels, and every other language value
    // falls back to English. Names and descriptions from the repositories do not use this flag;
    // they pass `settings.language` to `FormatUtils.getLocalizedContent` instead.
    val fa = settings.language == AppLanguage.FA
    // This flag applies only to numbers formatted through `FormatUtils.formatNumber`, which here
    // are the coin balance and the prices. It is separate from the language flag, so English
    // labels can appear with Persian digits and the reverse.
    val usePersian = settings.usePersianDigits

    // `remember` keeps the index across recompositions but is not `rememberSaveable`, so
    // recreating the activity or leaving and re-entering this screen starts again on tab 0. Values
    // 0, 1 and 2 match the three tabs and the three `when` branches below. Any other value would
    // render nothing under the tab row.
    val selectedTab = remember { mutableIntStateOf(0) }
    // The brush is rebuilt on each recomposition from `isDarkMode`. True selects the first
    // three-colour list and false selects the second. It paints the whole root `Box`, so it sits
    // behind the header, the tabs and the lists.
    val bgBrush = Brush.verticalGradient(
        colors = if (settings.isDarkMode) listOf(SpaceDarkBackground, Color(0xFF090E1A), Color(0xFF04060C))
        else listOf(Color(0xFFF8FAFC), Color(0xFFF1F5F9), Color(0xFFE2E8F0))
    )

    // The tag `shop_screen_root` lets UI tests find the screen. Because the caller's `modifier`
    // comes first in the chain, any size or padding it sets is applied before `fillMaxSize` and
    // the background.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(bgBrush)
            .testTag("shop_screen_root")
    ) {
        // The column stacks the header, the tab row, a spacer and the tab body in that order. Each
        // body is a `LazyColumn` with `fillMaxSize`, so it takes whatever height the first three
        // leave.
        Column(modifier = Modifier.fillMaxSize()) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back button and the title are grouped in one inner `Row`. That way
                // `SpaceBetween` in the outer row puts the pair at one end and the coin counter at
                // the other.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.testTag("shop_back_btn")
                    ) {
                        // The auto-mirrored arrow flips with the layout direction. Its tint
                        // follows dark mode, while the title next to it is always `AccentAmber`.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = if (settings.isDarkMode) Color.White else Color.Black
                        )
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = if (fa) "فروشگاه جوایز و شخصی‌سازی 🛍️" else "Rewards & Themes Shop 🛍️",
                        color = AccentAmber,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // Coin Counter
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = AccentAmber.copy(alpha = 0.18f),
                    border = androidx.compose.foundation.BorderStroke(1.dp, AccentAmber.copy(alpha = 0.5f))
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.MonetizationOn,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = AccentAmber
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // This is the same `coins` value that every Buy button compares against a
                        // price, so the balance shown and the enable rule come from one field.
                        Text(
                            text = FormatUtils.formatNumber(settings.coins.toInt(), usePersian),
                            color = AccentAmber,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }

            // The indicator follows `selectedTabIndex` from the state above. Because the row is
            // scrollable, long labels scroll sideways instead of squeezing, and `edgePadding`
            // keeps 16dp at the ends. The transparent container lets the gradient show through.
            ScrollableTabRow(
                selectedTabIndex = selectedTab.intValue,
                containerColor = Color.Transparent,
                contentColor = AccentCyan,
                edgePadding = 16.dp
            ) {
                // Each tab writes only its own index, and the `when` below reads the same state,
                // so a tap recomposes the body to the matching list. If the tabs are reordered,
                // the branch numbers must be reordered with them.
                Tab(
                    selected = selectedTab.intValue == 0,
                    onClick = { selectedTab.intValue = 0; },
                    text = { Text(if (fa) "صفحه بازی و تم‌ها 🎨" else "Board Themes 🎨", fontWeight = FontWeight.Bold) }
                )
                Tab(
                    selected = selectedTab.intValue == 1,
                    onClick = { selectedTab.intValue = 1; },
                    text = { Text(if (fa) "خرگوش‌ها و آواتار 🐰" else "Bunny Avatars 🐰", fontWeight = FontWeight.Bold) }
                )
                Tab(
                    selected = selectedTab.intValue == 2,
                    onClick = { selectedTab.intValue = 2; },
                    text = { Text(if (fa) "مدال‌ها و افتخارات 🏆" else "Badges & Trophies 🏆", fontWeight = FontWeight.Bold) }
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Each branch creates its own `LazyColumn` with its own default list state. Switching
            // tabs removes the old list from composition, so coming back to a tab starts it
            // scrolled to the top.
            when (selectedTab.intValue) {
                0 -> { // Themes Shop
                    // The spacing between theme cards is 14dp, while the avatar and badge lists
                    // use 12dp.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        val themes = BoardThemesRepository.allThemes
                        // Ids are the lazy-list keys, so they must be unique across allThemes;
                        // LazyColumn rejects duplicate keys. A price of 0 counts as unlocked even
                        // when the id is missing from unlockedThemeIds, so free themes never
                        // reach onBuyTheme.
                        items(
                            themes,
                            key = { it.id }
                        ) { theme ->
                            val isUnlocked = settings.unlockedThemeIds.contains(theme.id) || theme.price == 0L
                            // Active depends only on `boardThemeId` matching this item. Every
                            // `when` below checks `isActive` before `isUnlocked`, so the active
                            // theme is labelled and coloured as Active even though it is usually
                            // also unlocked.
                            val isActive = settings.boardThemeId == theme.id

                            // The active card gets a container of its own accent colour at 0.28
                            // alpha and a solid accent border. The others get black at 0.45 alpha
                            // and the accent border at 0.45 alpha. The tag includes the theme id
                            // so tests can address each card.
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("theme_item_${theme.id}"),
                                shape = RoundedCornerShape(20.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (isActive) theme.accentColor.copy(alpha = 0.28f) else Color.Black.copy(alpha = 0.45f)
                                ),
                                border = androidx.compose.foundation.BorderStroke(
                                    width = 1.5.dp,
                                    color = if (isActive) theme.accentColor else theme.accentColor.copy(alpha = 0.45f)
                                ),
                                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                            ) {
                                // The preview fills with the board's groove colour.
                                Row(
                                    modifier = Modifier.padding(16.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Miniature preview box
                                    Box(
                                        modifier = Modifier
                                            .size(60.dp)
                                            .clip(RoundedCornerShape(12.dp))
                                            .background(theme.grooveColor)
                                            .border(2.dp, theme.accentColor, RoundedCornerShape(12.dp)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // 2x2 swatch grid: top row is the number colour and the
                                        // light cell, bottom row is the accent and the dark cell.
                                        Column(
                                            verticalArrangement = Arrangement.spacedBy(3.dp),
                                            modifier = Modifier.padding(4.dp)
                                        ) {
                                            Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                                                // These four 10dp dots draw on the groove-coloured
                                                // box, so the preview shows all five theme colours
                                                // in a 60dp square.
                                                Box(modifier = Modifier.size(10.dp).clip(androidx.compose.foundation.shape.CircleShape).background(theme.textPrimary))
                                                Box(modifier = Modifier.size(10.dp).clip(androidx.compose.foundation.shape.CircleShape).background(theme.cellLight))
                                            }
                                            Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                                                Box(modifier = Modifier.size(10.dp).clip(androidx.compose.foundation.shape.CircleShape).background(theme.accentColor))
                                                Box(modifier = Modifier.size(10.dp).clip(androidx.compose.foundation.shape.CircleShape).background(theme.cellDark))
                                            }
                                        }
                                    }

                                    // This fixed 16dp gap between the preview and the text is not
                                    // affected by the weighted column.
                                    Spacer(modifier = Modifier.width(16.dp))

                                    // `weight(1f)` gives the text column all the width left after
                                    // the preview and the button. The button therefore keeps its
                                    // natural size at the end of the row, and long names wrap
                                    // instead of pushing it out.
                                    Column(modifier = Modifier.weight(1f)) {
                                        // The key is `theme_` plus the id, while the description
                                        // below uses `theme_subtitle_` plus the id. The two
                                        // lookups for one theme therefore never share a key. Both
                                        // language variants and `settings.language` go to the
                                        // helper together.
                                        Text(
                                            text = FormatUtils.getLocalizedContent("theme_${theme.id}", theme.nameFa, theme.nameEn, settings.language),
                                            color = theme.accentColor,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.titleSmall
                                        )
                                        // The description in the chosen language.
                                        Text(
                                            text = FormatUtils.getLocalizedContent("theme_subtitle_${theme.id}", theme.descriptionFa, theme.descriptionEn, settings.language),
                                            style = MaterialTheme.typography.bodySmall,
                                            color = Color.LightGray
                                        )
                                        Spacer(modifier = Modifier.height(4.dp))
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Icon(Icons.Default.MonetizationOn, contentDescription = null, modifier = Modifier.size(13.dp), tint = AccentAmber)
                                            Spacer(modifier = Modifier.width(3.dp))
                                            // A price of exactly 0 shows the Free label instead of
                                            // a formatted zero. This matches the `isUnlocked`
                                            // rule, so a free theme always shows Free next to a
                                            // Select or Active button. For example, price 1200
                                            // with `usePersian` false is passed to
                                            // `formatNumber(1200, false)`.
                                            Text(
                                                text = if (theme.price == 0L) (if (fa) "رایگان" else "Free") else FormatUtils.formatNumber(theme.price, usePersian),
                                                color = AccentAmber,
                                                fontWeight = FontWeight.SemiBold,
                                                style = MaterialTheme.typography.labelSmall
                                            )
                                        }
                                    }

                                    // This 8dp gap keeps the button off the text column, whose
                                    // weight would otherwise let it run right up to the button.
                                    Spacer(modifier = Modifier.width(8.dp))

                                    // The click does one of two things. Unlocked items, including
                                    // the active one, call onSelectTheme, so tapping Active
                                    // reselects the same id. Locked items call onBuyTheme with the
                                    // price. A locked item is
                                    // enabled only when coins >= price; with price 500, coins 500
                                    // enables Buy and 499 disables it. Enabled does not re-check
                                    // the balance at the moment of the click.
                                    Button(
                                        onClick = {
                                            if (isUnlocked) {
                                                onSelectTheme(theme.id)
                                            } else {
                                                onBuyTheme(theme.id, theme.price)
                                            }
                                        },
                                        enabled = if (isUnlocked) true else (settings.coins >= theme.price),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = when {
                                                // The order of the branches matters. An active theme
                                                // gets its full accent colour, an unlocked one gets
                                                // the accent at 0.8 alpha, and a locked one gets
                                                // amber at 0.35 alpha. When `enabled` is false, the
                                                // Material button draws its disabled colours instead
                                                // of this `containerColor`, so a locked item the
                                                // player cannot afford does not look amber.
                                                isActive -> theme.accentColor
                                                isUnlocked -> theme.accentColor.copy(alpha = 0.8f)
                                                else -> AccentAmber.copy(alpha = 0.35f)
                                            }
                                        ),
                                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
                                        shape = RoundedCornerShape(10.dp),
                                        modifier = Modifier.testTag("theme_action_btn_${theme.id}")
                                    ) {
                                        // The label uses the same branch order as the colour, so
                                        // the Active, Select and Buy labels line up with the three
                                        // container colours. Text is black only on the solid
                                        // active colour and white on the other two.
                                        Text(
                                            text = when {
                                                isActive -> if (fa) "فعال" else "Active"
                                                isUnlocked -> if (fa) "انتخاب" else "Select"
                                                else -> if (fa) "خرید" else "Buy"
                                            },
                                            color = if (isActive) Color.Black else Color.White,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Mirrors the themes tab. Unlock, price and enable rules are the same, but they
                // read unlockedAvatarIds and avatarId and call the avatar callbacks.
                1 -> { // Bunnies & Avatars
                    // This list repeats the theme list's structure, with 12dp spacing and smaller
                    // cards.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        val avatars = BunnyAvatarsRepository.allAvatars
                        // Avatar ids are the lazy-list keys, so they must be unique within
                        // `allAvatars`, just as theme ids must be unique within `allThemes`.
                        items(
                            avatars,
                            key = { it.id }
                        ) { item ->
                            val isUnlocked = settings.unlockedAvatarIds.contains(item.id) || item.price == 0L
                            // Active depends only on avatarId matching; it is not tied to
                            // the unlocked set.
                            val isActive = settings.avatarId == item.id

                            // Unlike theme cards, avatar cards do not use per-item colours. The
                            // active card uses `AccentCyan` for its tint and border, and the
                            // others use a `DarkGray` border. There is also no elevation override.
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("avatar_item_${item.id}"),
                                shape = RoundedCornerShape(18.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (isActive) AccentCyan.copy(alpha = 0.22f) else Color.Black.copy(alpha = 0.45f)
                                ),
                                border = androidx.compose.foundation.BorderStroke(
                                    width = 1.dp,
                                    color = if (isActive) AccentCyan else Color.DarkGray
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The avatar is drawn by id at 40dp, so the preview always
                                    // matches the id sent to `onSelectAvatar` or `onBuyAvatar`.
                                    com.example.ui.components.BunnyAvatar(
                                        avatarId = item.id,
                                        avatarSize = 40.dp
                                    )

                                    Spacer(modifier = Modifier.width(12.dp))

                                    Column(modifier = Modifier.weight(1f)) {
                                        // The key is `avatar_` plus the id, and the name is always
                                        // white whatever the dark-mode setting.
                                        Text(
                                            text = FormatUtils.getLocalizedContent("avatar_${item.id}", item.nameFa, item.nameEn, settings.language),
                                            color = Color.White,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.titleSmall
                                        )
                                        // The description names the bunny's kind.
                                        Text(
                                            text = if (item.isBoy) (if (fa) "خرگوش پسر" else "Bunny boy") else (if (fa) "خرگوش دختر" else "Bunny girl"),
                                            color = Color.Gray,
                                            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp)
                                        )
                                        Spacer(modifier = Modifier.height(3.dp))
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Icon(Icons.Default.MonetizationOn, contentDescription = null, modifier = Modifier.size(13.dp), tint = AccentAmber)
                                            Spacer(modifier = Modifier.width(3.dp))
                                            // The price follows the same rule as in the themes
                                            // tab. Zero shows the Free label, and any other price
                                            // is formatted with `usePersian`.
                                            Text(
                                                text = if (item.price == 0L) (if (fa) "رایگان" else "Free") else FormatUtils.formatNumber(item.price, usePersian),
                                                color = AccentAmber,
                                                fontWeight = FontWeight.SemiBold,
                                                style = MaterialTheme.typography.labelSmall
                                            )
                                        }
                                    }

                                    Spacer(modifier = Modifier.width(8.dp))

                                    // No shape is passed here, so this button uses the default
                                    // Material button shape. The theme button uses a 10dp rounded
                                    // shape instead.
                                    Button(
                                        onClick = {
                                            if (isUnlocked) {
                                                onSelectAvatar(item.id)
                                            } else {
                                                onBuyAvatar(item.id, item.price)
                                            }
                                        },
                                        enabled = if (isUnlocked) true else (settings.coins >= item.price),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = when {
                                                // As in the themes tab, the active check comes
                                                // first. Active is cyan, unlocked but not active
                                                // uses a fixed colour, and locked uses full-strength
                                                // amber. A locked avatar the player cannot afford
                                                // shows the button's disabled colours instead.
                                                isActive -> AccentCyan
                                                isUnlocked -> Color(0xFF4CAF50)
                                                else -> AccentAmber
                                            }
                                        ),
                                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                                        modifier = Modifier.testTag("avatar_action_btn_${item.id}")
                                    ) {
                                        // Unlocked avatars say Choose where unlocked themes say
                                        // Select, and the text is black in all three states.
                                        Text(
                                            text = when {
                                                isActive -> if (fa) "فعال" else "Active"
                                                isUnlocked -> if (fa) "انتخاب" else "Choose"
                                                else -> if (fa) "خرید" else "Buy"
                                            },
                                            color = Color.Black,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Badges have no price, button or callback, and there is no shortcut for free
                // items. A badge counts as unlocked only when its id is in `unlockedBadgeIds`, so
                // this tab only displays status.
                2 -> { // Achievements Badges Tab
                    // Fixed list of (id, title, description). Only the id is matched against
                    // unlockedBadgeIds. Title and description are Persian text shown unchanged
                    // whatever the language setting.
                    val badgeItems = listOf(
                        Triple("badge_speedster", "نشان صاعقه ⚡", "برای رکورد کمتر از ۴۵ ثانیه"),
                        Triple("badge_daily_30", "مدال طوفان مرحله ۳۰ ⚡", "جایزه پیروزی در چالش روزانه ۳۰"),
                        Triple("badge_weekly_50", "نشان تمرکز کهکشانی 🔮", "جایزه فتح چالش هفتگی مرحله ۵۰"),
                        Triple("badge_titan_70", "تاج طلایی تایتان 👑", "فتح چالش نبرد غول مرحله ۷۰")
                    )

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // No key is given, so items are keyed by position. That is enough here
                        // because the list above is fixed and never reordered.
                        items(badgeItems) { badge ->
                            val isUnlocked = settings.unlockedBadgeIds.contains(badge.first)

                            // An unlocked badge gets a cyan tint at 0.12 alpha and a cyan border.
                            // A locked one gets black at 0.4 alpha with a faint gray border. The
                            // tag uses the badge id, for example `badge_item_badge_speedster`.
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("badge_item_${badge.first}"),
                                shape = RoundedCornerShape(16.dp),
                                color = if (isUnlocked) AccentCyan.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.4f),
                                border = androidx.compose.foundation.BorderStroke(
                                    1.dp,
                                    if (isUnlocked) AccentCyan else Color.Gray.copy(alpha = 0.3f)
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(14.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The 42dp circle is cyan with a black trophy when unlocked,
                                    // and dark gray with a light-gray shield when locked. It has
                                    // no content description, so the status is announced only by
                                    // the trailing check icon.
                                    Surface(
                                        shape = androidx.compose.foundation.shape.CircleShape,
                                        color = if (isUnlocked) AccentCyan else Color.DarkGray,
                                        modifier = Modifier.size(42.dp)
                                    ) {
                                        Box(contentAlignment = Alignment.Center) {
                                            Icon(
                                                imageVector = if (isUnlocked) Icons.Filled.EmojiEvents else Icons.Default.Shield,
                                                contentDescription = null,
                                                tint = if (isUnlocked) Color.Black else Color.LightGray,
                                                modifier = Modifier.size(22.dp)
                                            )
                                        }
                                    }

                                    Spacer(modifier = Modifier.width(14.dp))

                                    Column(modifier = Modifier.weight(1f)) {
                                        // The title turns cyan when the badge is unlocked and
                                        // stays white otherwise. The description below is always
                                        // gray in the small label style.
                                        Text(
                                            text = badge.second,
                                            color = if (isUnlocked) AccentCyan else Color.White,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.titleSmall
                                        )
                                        Text(
                                            text = badge.third,
                                            color = Color.Gray,
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }

                                    // The trailing indicator is a check icon with a localized
                                    // content description when unlocked. Otherwise it is the
                                    // Locked text with a padlock, in the Persian or English label
                                    // chosen by `fa`.
                                    if (isUnlocked) {
                                        Icon(
                                            imageVector = Icons.Default.CheckCircle,
                                            contentDescription = if (fa) "قفل باز شده" else "Unlocked",
                                            tint = AccentCyan,
                                            modifier = Modifier.size(20.dp)
                                        )
                                    } else {
                                        Text(
                                            text = if (fa) "قفل 🔒" else "Locked 🔒",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = Color.DarkGray
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
