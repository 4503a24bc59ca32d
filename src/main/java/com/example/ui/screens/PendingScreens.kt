package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.ui.GameViewModel

// Screens that the root host shows and that are not written yet; each moves to its own file.

@Composable
fun GameScreen(viewModel: GameViewModel) {}

@Composable
fun LeaderboardScreen(viewModel: GameViewModel) {}

@Composable
fun SettingsScreen(viewModel: GameViewModel) {}

@Composable
fun StatsDashboardScreen(viewModel: GameViewModel) {}

@Composable
fun DuelScreen(viewModel: GameViewModel) {}

@Composable
fun GameDialogs(viewModel: GameViewModel) {}
