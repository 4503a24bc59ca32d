/*
 * Draws the statistics screen in Compose: a top bar whose back button goes to HOME, four counter
 * cards, a heading, then one row per recent record. Settings, analytics and recent records are
 * three flows collected as state, so a change in any of them recomposes the screen. The language
 * setting picks the Persian or English label, and a separate flag picks the digit style. Every
 * number, time and score goes through FormatUtils with that flag. Dark mode swaps the app bar,
 * page and card colors for the space palette.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.AppLanguage
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.SinglePlayerMode
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.SpaceDarkBackground
import com.example.ui.theme.SpaceDarkSurface
import com.example.util.FormatUtils

/**
 * The counters StatsManager keeps (installs and active users as the server last answered them,
 * games and ads counted on this device) and the recent local records.
 */
@Composable
fun StatsDashboardScreen(viewModel: GameViewModel) {
    val settings by viewModel.settings.collectAsState()
    val analytics by viewModel.analytics.collectAsState()
    // remember keeps one Flow across recompositions; without it each recomposition would build a
    // new Flow, and collectAsState would restart the query. Until the first list arrives, only the
    // heading shows under the cards.
    val recent by remember { viewModel.repository.getRecentRecords() }.collectAsState(initial = emptyList())
    // Language and digit style are separate settings, so English labels can appear with Persian
    // digits, or Persian labels with Western digits.
    val isFa = settings.language == AppLanguage.FA
    val pd = settings.usePersianDigits
    // All four counter cards share this color; in light mode it follows the Material theme.
    val cardColor = if (settings.isDarkMode) SpaceDarkSurface else MaterialTheme.colorScheme.surface

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isFa) "آمار بازی" else "Statistics", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = if (isFa) "بازگشت" else "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.surface
                )
            )
        },
        containerColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.background
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each Triple holds a test tag, a label and a value, and is destructured below. List
            // order is card order, and the tags let UI tests find each value text.
            val counters = listOf(
                Triple("stat_installs", if (isFa) "کل نصب‌ها" else "Total installs", analytics.totalInstalls),
                Triple("stat_active", if (isFa) "کاربران فعال" else "Active users", analytics.activeUsers),
                Triple("stat_games", if (isFa) "بازی‌های انجام‌شده" else "Games played", analytics.totalGamesPlayed),
                Triple("stat_ads", if (isFa) "تبلیغات دیده‌شده" else "Ads watched", analytics.totalAdsWatched)
            )
            // No key is given, so the cards are keyed by position, which holds because the list is
            // fixed.
            items(counters) { (tag, label, value) ->
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardColor)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(label)
                        // The tag sits on the value text, so a test reads the number exactly as
                        // formatted; for example, 1234 with Persian digits on reads as ۱۲۳۴.
                        Text(
                            text = FormatUtils.formatNumber(value, pd),
                            color = AccentAmber,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.testTag(tag)
                        )
                    }
                }
            }

            // The heading is its own item, so it shows even when there are no recent records.
            item {
                Text(
                    text = if (isFa) "بازی‌های اخیر" else "Recent games",
                    color = AccentCyan,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
            // Rows are keyed by record id so they keep their identity when the list changes. The
            // ids must be distinct, since LazyColumn rejects duplicate keys.
            items(recent, key = { it.id }) { record ->
                val mode = SinglePlayerMode.entries.firstOrNull { it.name == record.gameMode }
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    // The mode is found by enum name. A stored gameMode that matches no
                    // SinglePlayerMode entry is shown as its raw string after "Level 12 · " in
                    // English.
                    Text(
                        text = (if (isFa) "مرحله " else "Level ") + FormatUtils.formatNumber(record.level, pd) +
                            " · " + (mode?.let { if (isFa) it.titleFa else it.titleEn } ?: record.gameMode),
                        fontWeight = FontWeight.Bold
                    )
                    // For example, 9000 ms and score 900 read "00:09.00 · Score 900" in English.
                    Text(
                        text = FormatUtils.formatTime(record.timeMillis, pd) + " · " +
                            (if (isFa) "امتیاز " else "Score ") + FormatUtils.formatNumber(record.score, pd)
                    )
                }
            }
        }
    }
}
