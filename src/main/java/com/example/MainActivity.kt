/*
 * Starts the app and decides what it draws. The activity builds one GameViewModel through a
 * factory, handing it the repository, preference store, audio engine, ad helper and stats helper.
 * It runs the notification calls on each creation and sets Compose content whose theme follows the
 * dark-mode setting. ZopoApp reads GameUiState and the settings as Compose state and composes
 * exactly one screen for currentScreen, with the username dialog and GameDialogs layered above it.
 * Screens call back into the ViewModel, and its state changes drive the next recomposition.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.ads.AdManager
import com.example.audio.GameAudioEngine
import com.example.data.local.AppDatabase
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.LeaderboardApi
import com.example.data.remote.StatsManager
import com.example.data.repository.GameRepository
import com.example.notification.GameNotificationManager
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.NotificationCheck
import com.example.ui.screens.ChallengesScreen
import com.example.ui.screens.DuelScreen
import com.example.ui.screens.GameDialogs
import com.example.ui.screens.GameScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LeaderboardScreen
import com.example.ui.screens.LevelSelectScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.ShopScreen
import com.example.ui.screens.StatsDashboardScreen
import com.example.ui.screens.UsernameDialog
import com.example.ui.theme.ZopoTheme
import kotlinx.coroutines.launch

/**
 * The start: builds the app's classes once (the ViewModel outlives a configuration change), starts
 * the notification work, and shows the screen that GameUiState.currentScreen names.
 */
class MainActivity : ComponentActivity() {

    /**
     * The initializer runs only when this activity has no GameViewModel yet, so everything passed
     * in here is built at most once per ViewModel.
     */
    internal val viewModel: GameViewModel by viewModels {
        viewModelFactory {
            initializer {
                val context = applicationContext
                val prefsManager = UserPreferencesManager(context)
                // The server address is read once from the settings value of the moment. The
                // repository's API, AdManager and StatsManager keep that address until a new
                // ViewModel is built, even if serverBaseUrl changes later.
                val serverUrl = prefsManager.settings.value.serverBaseUrl
                // The audio engine gets a lambda rather than a value, so each sound checks the
                // sound-effects switch as it stands when the sound plays.
                GameViewModel(
                    GameRepository(AppDatabase.getDatabase(context).gameRecordDao(), LeaderboardApi.create(serverUrl)),
                    prefsManager,
                    GameAudioEngine(context) { prefsManager.settings.value.soundEffectsEnabled },
                    AdManager(context, serverUrl),
                    StatsManager(context, serverUrl)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These three calls run on every onCreate, including re-creation after a configuration
        // change.
        GameNotificationManager.init(this)
        GameNotificationManager.recordUserActive(this)
        GameNotificationManager.scheduleRetentionAlarm(this)
        // A null bundle means a fresh start rather than a re-creation, so NotificationCheck runs
        // once per launch and not again after rotation. lifecycleScope cancels it if the activity
        // is destroyed first.
        if (savedInstanceState == null) {
            lifecycleScope.launch { NotificationCheck(applicationContext, viewModel).run() }
        }
        setContent {
            // Settings are collected here as well as in ZopoApp, so the theme flips between dark
            // and light as soon as the setting changes.
            val settings by viewModel.settings.collectAsState()
            ZopoTheme(darkTheme = settings.isDarkMode) {
                ZopoApp(viewModel)
            }
        }
    }
}

@Composable
fun ZopoApp(viewModel: GameViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // One back action shared by every screen that simply returns to HOME.
    val goHome = { viewModel.navigateTo(AppScreen.HOME) }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Only the screen named by currentScreen is composed, so leaving a screen drops its
        // remembered state.
        when (uiState.currentScreen) {
            AppScreen.HOME -> HomeScreen(viewModel)
            AppScreen.GAME -> GameScreen(viewModel)
            AppScreen.LEADERBOARD -> LeaderboardScreen(viewModel)
            AppScreen.SETTINGS -> SettingsScreen(viewModel)
            AppScreen.LEVEL_SELECT -> LevelSelectScreen(
                settings = settings,
                onSelectLevel = { viewModel.startNewGame(it) },
                onBack = goHome
            )
            AppScreen.STATS_DASHBOARD -> StatsDashboardScreen(viewModel)
            AppScreen.DUEL_1V1 -> DuelScreen(viewModel)
            AppScreen.CHALLENGES -> {
                // Keyed on Unit, the load runs each time the challenges screen enters composition
                // and not on every recomposition. onRefresh repeats it on demand.
                LaunchedEffect(Unit) { viewModel.loadChallenges() }
                ChallengesScreen(
                    uiState = uiState,
                    settings = settings,
                    onStartChallenge = { viewModel.startChallenge(it) },
                    onRefresh = { viewModel.loadChallenges() },
                    onOpenLeaderboard = { viewModel.navigateTo(AppScreen.LEADERBOARD) },
                    onBack = goHome
                )
            }
            AppScreen.SHOP -> ShopScreen(
                settings = settings,
                onBuyAvatar = { id, price -> viewModel.purchaseAvatar(id, price) },
                onSelectAvatar = { viewModel.setAvatar(it) },
                onBuyTheme = { id, price -> viewModel.purchaseTheme(id, price) },
                onSelectTheme = { viewModel.setBoardTheme(it) },
                onBack = goHome
            )
        }
        // The dialog is drawn after the screen inside the Surface, so it shows over whichever
        // screen is current.
        if (uiState.showUsernameDialog) {
            UsernameDialog(
                settings = settings,
                onConfirm = { name, pin -> viewModel.setUserAccount(name, pin) },
                onRestore = { name, pin, onResult -> viewModel.loginAndRestoreAccount(name, pin, onResult) },
                onDismiss = { viewModel.showUsernamePrompt(false) }
            )
        }
        // Composed on every screen, after everything else.
        GameDialogs(viewModel)
    }
}
