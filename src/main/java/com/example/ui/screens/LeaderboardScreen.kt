/*
 * Builds the leaderboard for one level and one single-player mode as a single lazy list: mode
 * chips, level chips, a heading, the global rows or a spinner, then the local records. The chosen
 * level and mode are screen-local state seeded once from uiState, and each chip click writes that
 * state before calling loadLeaderboard with both values. Global rows, the loading flag, the live
 * flag and the note are read from uiState on every recomposition. Local records come from a
 * repository flow keyed by the selected level.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.local.AppLanguage
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.SinglePlayerMode
import com.example.ui.components.BunnyAvatar
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.SpaceDarkBackground
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils

/**
 * Rankings of one level and mode from the server (or the offline fallback with its note), then the
 * level's local records. The level chips and the mode choice reload through loadLeaderboard.
 */
@Composable
fun LeaderboardScreen(viewModel: GameViewModel) {
    // Both flows are collected here, so any change in game state or settings recomposes the whole
    // screen.
    val uiState by viewModel.uiState.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // isFa picks the language of every label, while usePersian is only handed on to the
    // FormatUtils calls and the row builders.
    val isFa = settings.language == AppLanguage.FA
    val usePersian = settings.usePersianDigits

    // navigateTo(LEADERBOARD) loads currentLevel in gameMode, so the screen opens on those.
    val selectedLevel = remember { mutableIntStateOf(uiState.currentLevel) }
    // Neither remember has a key, so later changes to uiState.currentLevel or uiState.gameMode do
    // not overwrite what the player picked while the screen stays composed.
    val selectedMode = remember { mutableStateOf(uiState.gameMode) }
    // The when is exhaustive over SinglePlayerMode, so a new mode will not compile until it gets
    // an accent colour here.
    val modeAccentColor = when (selectedMode.value) {
        SinglePlayerMode.SEQUENTIAL -> AccentCyan
        SinglePlayerMode.RANDOM_HUNT -> AccentAmber
        SinglePlayerMode.ENDLESS_SURVIVAL -> AccentCoral
    }
    // Unlocked levels in steps of 5 (as level select offers them), plus the level last played.
    val levels = ((5..settings.unlockedLevel step 5) + uiState.currentLevel).distinct().sorted()
    // Keyed on the selected level, so choosing another level builds and collects a new flow.
    // Before the first emission the list is empty and the local section shows only its heading.
    val localRecords by remember(selectedLevel.intValue) {
        viewModel.repository.getLocalRecords(selectedLevel.intValue)
    }.collectAsState(initial = emptyList())

    // levelChip and entryRow are item renderers built on each composition and called by index from
    // the lazy lists below. levelChip gets loadLeaderboard and both state holders so that a chip
    // click can update the selection and reload.
    val levelChip = LeaderboardItemContent(levels, viewModel::loadLeaderboard, selectedLevel, selectedMode, isFa, usePersian)
    val scores = uiState.leaderboardScores
    // entryRow gets the same scores list that the item count and keys below are built from, so
    // every index it receives is within that list.
    val entryRow = LeaderboardIndexedItemContent(scores, settings, modeAccentColor, usePersian, isFa, selectedMode)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = if (isFa) "جدول امتیازات 🏆" else "Leaderboard 🏆",
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }) {
                        // Back always goes to HOME, whichever screen opened the leaderboard.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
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
                .testTag("leaderboard_list"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The mode chips scroll sideways so every mode fits on narrow screens; their order is
            // the declaration order of SinglePlayerMode.entries.
            item {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each click stores the mode before reloading, so the reload and the accent
                    // colour both use the new mode while the selected level stays unchanged.
                    SinglePlayerMode.entries.forEach { mode ->
                        FilterChip(
                            selected = selectedMode.value == mode,
                            onClick = {
                                selectedMode.value = mode
                                viewModel.loadLeaderboard(selectedLevel.intValue, mode)
                            },
                            label = { Text(if (isFa) mode.titleFa else mode.titleEn) }
                        )
                    }
                }
            }
            // The nested LazyRow scrolls only horizontally inside the vertical LazyColumn, so it
            // needs no fixed height.
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The key lambda maps each level to itself, so the keys are the level numbers,
                    // kept unique by distinct. Every chip gets the same
                    // LeaderboardItemContentType, so chips can reuse each other's layouts.
                    items(
                        levels.size,
                        key = LeaderboardItemKey({ it }, levels),
                        contentType = LeaderboardItemContentTypeIndex({ LeaderboardItemContentType }, levels)
                    ) { i -> levelChip(this, i) }
                }
            }
            item {
                Column {
                    // The live suffix is appended only while isLeaderboardLive is true; otherwise
                    // an empty string is added.
                    Text(
                        text = (if (isFa) "رتبه‌بندی جهانی" else "Global rankings") +
                            if (uiState.isLeaderboardLive) (if (isFa) " 🟢 زنده" else " 🟢 Live") else "",
                        color = modeAccentColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // The repository's note is in Farsi; English players read it in English.
                    uiState.leaderboardMessage?.let { message ->
                        Text(
                            text = "📡 " + if (isFa) message else "No connection: showing the default and local records",
                            color = AccentAmber,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            // While loading, one spinner item replaces all score rows. The local section below
            // still shows, because it does not depend on this flag.
            if (uiState.leaderboardLoading) {
                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = modeAccentColor)
                    }
                }
            } else {
                // Keys join the index and the username, so two rows for the same name at indexes 0
                // and 3, say "player", become "0:player" and "3:player" instead of duplicate keys,
                // which a lazy list rejects.
                items(
                    scores.size,
                    key = LeaderboardIndexedItemKey({ index, entry -> "$index:${entry.username}" }, scores),
                    contentType = LeaderboardIndexedItemContentType(scores)
                ) { i -> entryRow(this, i) }
            }
            // This heading is always shown, even when the level has no local records.
            item {
                Text(
                    text = if (isFa) "رکوردهای محلی" else "Local records",
                    color = modeAccentColor,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
            }
            // Record ids are the keys, so they must be unique within one level's list.
            items(localRecords, key = { it.id }) { record ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color.White
                    )
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        BunnyAvatar(avatarId = settings.avatarId, avatarSize = 32.dp)
                        Spacer(modifier = Modifier.width(10.dp))
                        // weight(1f) gives the name and accuracy column all the spare width, so
                        // the time and score that follow keep their width at the right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = record.username, fontWeight = FontWeight.Bold)
                            Text(
                                text = (if (isFa) "دقت: " else "Accuracy: ") + FormatUtils.formatAccuracy(record.accuracy, usePersian),
                                style = MaterialTheme.typography.labelSmall,
                                color = TextOnDarkSecondary
                            )
                        }
                        Text(
                            text = "⏱ " + FormatUtils.formatTime(record.timeMillis, usePersian),
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(text = "⚡ " + FormatUtils.formatNumber(record.score, usePersian))
                    }
                }
            }
        }
    }
}
