/*
 * Holds every screen's state in one StateFlow of GameUiState and changes it from player actions, a
 * repeating round clock and rewarded-ad flows. A round starts with startNewGame, which builds a
 * wheel and waits. The first tap or startPlayingRound then launches startTimer, whose loop
 * advances elapsed time and rotation about every 30 ms until the round stops. onCellClicked judges
 * each tap; when the wheel is cleared outside Endless Survival it hands off to onLevelCompleted
 * for coins, challenge outcomes and score saving. Hearts, coins and unlocks live in
 * UserPreferencesManager and are sent to and merged back from the server by syncProfileWithServer,
 * while each long-running coroutine sits in its own Job field so that relaunching it cancels the
 * previous one.
 */
package com.example.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.ads.AdManager
import com.example.audio.GameAudioEngine
import com.example.data.local.AppLanguage
import com.example.data.local.FoundCellStyle
import com.example.data.local.GameSettings
import com.example.data.local.RotationSpeed
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.AppAnalytics
import com.example.data.remote.ChallengeItemDto
import com.example.data.remote.StatsManager
import com.example.data.remote.UserSyncRequestDto
import com.example.data.repository.GameRepository
import com.example.data.repository.LeaderboardResult
import com.example.game.WheelCell
import com.example.game.WheelGeometry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Collaborators come in through the constructor. repository and prefsManager are internal rather
 * than private, so other code in the same module can reach them as well.
 */
class GameViewModel(
    internal val repository: GameRepository,
    internal val prefsManager: UserPreferencesManager,
    private val audioEngine: GameAudioEngine,
    val adManager: AdManager,
    val statsManager: StatsManager
) : ViewModel() {

    /**
     * The single writable copy of the state. Every change goes through update, so the timer, ad
     * countdown and hint-expiry coroutines each apply their copy to the latest value. It is
     * internal, so code outside this class in the module can write to it too.
     */
    internal val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /**
     * Settings are read through .value at the moment of use, so a volume or toggle change made
     * mid-round applies the next time a method reads it.
     */
    val settings: StateFlow<GameSettings> = prefsManager.settings
    val analytics: StateFlow<AppAnalytics> = statsManager.analytics

    /**
     * Runs the per-tick round loop. It is cancelled on pause, game over, level completion, leaving
     * the game screen and clearing, and it is replaced by every startTimer call.
     */
    private var timerJob: Job? = null
    /**
     * Counts down the rewarded-ad modal; cancelled when the reward is claimed, the modal is
     * dismissed or a new ad flow starts.
     */
    private var adCountdownJob: Job? = null
    /**
     * Clears an active hint after five seconds; cancelled when a correct tap or a newer hint makes
     * it moot.
     */
    private var hintJob: Job? = null
    /**
     * Kept so that a new request cancels the old one, and a slow older response never overwrites
     * the list for a newer level or mode.
     */
    private var leaderboardJob: Job? = null
    /**
     * Replaced on every startNewGame that actually starts a round.
     */
    private var bestRecordJob: Job? = null
    /**
     * Last wheel radius given to startNewGame. restartGame and each new survival wave reuse it, so
     * regenerated wheels match the laid-out size. It starts at 360 to match the home-screen wheel
     * built in init.
     */
    private var lastRecordedRadius: Float = 360f
    /**
     * Time at which the current target was set. startTimer offers a hint once 10 000 ms pass
     * without a correct tap. It is reset on a new game, on round start and on every correct tap.
     */
    private var currentTargetStartTime: Long = System.currentTimeMillis()

    init {
        // Start analytics app session
        viewModelScope.launch {
            // Launched in viewModelScope rather than called directly, so it runs outside the
            // constructor and is cancelled together with the view model.
            statsManager.recordSessionStart()
        }

        // Build an initial wheel for the home screen
        val initialCells = WheelGeometry.generateWheel(10, 360f)
        // The home screen shows a 10-cell wheel with target 1 and all play flags off, so no timer
        // runs until startNewGame.
        _uiState.update {
            it.copy(
                currentLevel = 10,
                targetNumber = 1,
                cells = initialCells,
                isPlaying = false,
                isPaused = false,
                currentScreen = AppScreen.HOME
            )
        }

        // Prompt user to set username if it's a fresh download and username is generic "Player"
        if (settings.value.username == "Player" || settings.value.username.isBlank()) {
            // The dialog stays up until setUsername or setUserAccount closes it, or
            // showUsernamePrompt(false) hides it.
            _uiState.update { it.copy(showUsernameDialog = true) }
        }

        // Continuous heart regeneration and Lucky Wheel tracker (runs in background ticker)
        viewModelScope.launch {
            // Ticks roughly once a second for the view model's whole life; only the cancellation
            // of viewModelScope ends it.
            while (isActive) {
                // Runs before the reads below, so the countdown and wheel values reflect this
                // sync.
                prefsManager.syncHeartRegeneration()
                val secsUntilNext = prefsManager.getSecondsUntilNextHeart()
                val cooldown = prefsManager.getLuckyWheelCooldownSeconds()
                val canSpinFree = prefsManager.canSpinLuckyWheelFree()
                _uiState.update { 
                    it.copy(
                        secondsUntilNextHeart = secsUntilNext,
                        luckyWheelCooldownSec = cooldown,
                        canSpinWheelFree = canSpinFree
                    ) 
                }
                // One-second spacing matches the second-based countdowns it publishes.
                delay(1000)
            }
        }
    }

    /**
     * Cancels running timers, builds a fresh wheel and resets the round state.
     * @param level number of cells on the wheel (Endless Survival always starts with 10)
     * @param mode game mode to play
     * @param radius wheel radius used to lay out the cells
     */
    fun startNewGame(
        level: Int = _uiState.value.currentLevel,
        mode: SinglePlayerMode = _uiState.value.gameMode,
        radius: Float = lastRecordedRadius
    ) {
        // Stored so that later calls that leave out radius, such as restartGame and the survival
        // wave wheels, reuse the same layout.
        lastRecordedRadius = radius
        // The old timer and hint jobs are cancelled before the new state is written, so a leftover
        // loop cannot add time or rotation to the new round.
        timerJob?.cancel()
        hintJob?.cancel()
        currentTargetStartTime = System.currentTimeMillis()

        // Track games played
        statsManager.incrementGamesPlayed()

        // Endless Survival ignores the requested level. For example, asking for level 45 in
        // survival still builds a 10-cell wheel.
        val isEndless = mode == SinglePlayerMode.ENDLESS_SURVIVAL
        val effectiveLevel = if (isEndless) 10 else level

        // Generate the wheel cells
        val cells = WheelGeometry.generateWheel(effectiveLevel, radius)
        // Global hearts after regeneration. At zero or below, the ad flow is offered and the state
        // is left untouched, so no round starts; if that flow declines, the call does nothing
        // visible.
        var hearts = prefsManager.syncHeartRegeneration()

        if (hearts <= 0) {
            // No hearts left: offer a rewarded ad to refill
            startRewardedAdReviveFlow()
        } else {
            if (isEndless) {
                // Survival rounds get a single local heart whatever the stored count is. Wrong
                // taps in this mode never write global hearts, so the stored count is not spent.
                hearts = 1
            }
            // Random Hunt and survival begin on a random cell's number; the ordered mode begins at
            // 1 and counts up.
            val startTarget = if (mode == SinglePlayerMode.RANDOM_HUNT || isEndless) {
                cells.random().number
            } else {
                1
            }

            // Resets every per-round counter. isWaitingToStart keeps the timer off until the first
            // tap or startPlayingRound. The survival clock begins at 10 000 ms out of a 10 000 ms
            // maximum.
            _uiState.update {
                it.copy(
                    currentLevel = effectiveLevel,
                    targetNumber = startTarget,
                    cells = cells,
                    isPlaying = true,
                    isPaused = false,
                    isWaitingToStart = true,
                    isGameOver = false,
                    isLevelComplete = false,
                    heartsRemaining = hearts,
                    elapsedTimeMillis = 0L,
                    correctTaps = 0,
                    wrongTaps = 0,
                    combo = 0,
                    score = 0,
                    earnedCoinsThisGame = 0,
                    lastFeedback = null,
                    currentScreen = AppScreen.GAME,
                    showHintDialog = false,
                    isHintActive = false,
                    hintAvailable = false,
                    hintedNumber = null,
                    rotationAngle = 0f,
                    gameMode = mode,
                    survivalWave = 1,
                    survivalTimeRemainingMs = 10000L,
                    survivalMaxTimeMs = 10000L,
                    survivalStreak = 0
                )
            }
            // Follow the best local time of the level now being played
            bestRecordJob?.cancel()
            // Launched after the update, so the observer is handed the state that already carries
            // the new level and mode.
            bestRecordJob = viewModelScope.launch { BestRecordObserver(this@GameViewModel).observe(_uiState.value) }
        }
    }

    /**
     * Starts the round timer and music once the player begins the round.
     */
    fun startPlayingRound() {
        // This guard makes the method run once per round: only the first call after startNewGame
        // starts the music and the timer.
        if (!_uiState.value.isWaitingToStart) return
        
        _uiState.update { it.copy(isWaitingToStart = false) }
        // Reset here so the time before the first touch does not count toward the 10-second hint
        // threshold.
        currentTargetStartTime = System.currentTimeMillis()
        
        if (settings.value.musicEnabled) {
            audioEngine.startAmbientBeats(settings.value.musicVolume)
        }
        
        startTimer()
    }

    fun setSinglePlayerMode(mode: SinglePlayerMode) {
        _uiState.update { it.copy(gameMode = mode) }
    }

    fun restartGame() {
        // Leaving an unfinished challenge counts as a failure
        if (_uiState.value.activeChallengeToPlay != null && !_uiState.value.isLevelComplete) {
            val ch = _uiState.value.activeChallengeToPlay!!
            // An active challenge that is not yet complete is marked failed and detached, so the
            // restarted round plays as an ordinary level; the change is then synced.
            prefsManager.markChallengeFailed(ch.id)
            _uiState.update { it.copy(activeChallengeToPlay = null) }
            syncProfileWithServer()
        }
        // Keeps the current level and recorded radius; the mode falls back to the current
        // gameMode.
        startNewGame(_uiState.value.currentLevel, radius = lastRecordedRadius)
    }

    fun pauseGame() {
        // Pausing only applies to a live round; a finished or lost round is left as it is.
        if (!_uiState.value.isPlaying || _uiState.value.isLevelComplete || _uiState.value.isGameOver) return
        _uiState.update { it.copy(isPaused = true) }
        // Cancelling the loop freezes time and rotation. The loop that resumeGame later launches
        // measures its first delta from its own start, so the paused span is never counted.
        timerJob?.cancel()
        audioEngine.stopAmbientBeats()
    }

    fun resumeGame() {
        // Same guard as pauseGame, so a round that has ended cannot be restarted through resume.
        if (!_uiState.value.isPlaying || _uiState.value.isLevelComplete || _uiState.value.isGameOver) return
        _uiState.update { it.copy(isPaused = false) }
        if (settings.value.musicEnabled) {
            audioEngine.startAmbientBeats(settings.value.musicVolume)
        }
        startTimer()
    }

    /**
     * Handles a tap on a wheel cell.
     */
    fun onCellClicked(cell: WheelCell) {
        val state = _uiState.value
        // Taps count only while a round is live and not paused.
        if (!state.isPlaying || state.isPaused || state.isLevelComplete || state.isGameOver) return
        // Found cells stay on the wheel, so tapping one again is ignored rather than judged wrong.
        if (cell.isFound) return // Already tapped this target before level clears

        // Auto-start loop if this is the first touch
        if (state.isWaitingToStart) {
            // The first tap starts the timer and music before it is judged. The later updates copy
            // from the latest state, so the cleared waiting flag is kept.
            startPlayingRound()
        }

        val currentSettings = settings.value

        if (cell.number == state.targetNumber) {
            // CORRECT TAP
            currentTargetStartTime = System.currentTimeMillis()
            // A pending expiry job is dropped because the update below clears the hint flags
            // itself.
            hintJob?.cancel()
            val newCombo = state.combo + 1
            // The gain grows with the streak: the third correct tap in a row adds 300, and any
            // wrong tap resets combo to 0.
            val gains = (newCombo * 100)
            
            // Update cells list mark as found
            val updatedCells = state.cells.map {
                // Matched by id rather than number, so only the tapped cell is marked.
                if (it.id == cell.id) it.copy(isFound = true) else it
            }
            
            // Play tap sound effect
            audioEngine.playTap(newCombo, currentSettings.sfxVolume, currentSettings.hapticsEnabled)
            
            val remainingCells = updatedCells.filter { !it.isFound }
            // An empty remaining list means the whole wheel is cleared, which triggers a new wave
            // in survival or level completion otherwise.
            val allFound = remainingCells.isEmpty()

            if (state.gameMode == SinglePlayerMode.ENDLESS_SURVIVAL) {
                val newWave = state.survivalWave + 1
                val newStreak = state.survivalStreak + 1
                val addedTime = 2500L
                // Each correct survival tap adds 2.5 s, capped at the wave's maximum. For example,
                // 9 000 ms left out of 10 000 becomes 10 000, not 11 500.
                val newTimeRemaining = (state.survivalTimeRemainingMs + addedTime).coerceAtMost(state.survivalMaxTimeMs)

                if (allFound) {
                    // Wave CLEARED! Advance to next wave
                    val nextLevel = (10 + newWave * 3).coerceAtMost(120)
                    // Wave sizes and times: wave 2 gets 16 cells and 9 500 ms. Cells cap at 120
                    // from wave 37 and the time floors at 4 000 ms from wave 24.
                    val waveTimerMax = (10000L - newWave * 250L).coerceAtLeast(4000L)

                    // Uses the recorded radius so the new wave's wheel fits the same layout.
                    val nextCells = WheelGeometry.generateWheel(nextLevel, lastRecordedRadius)
                    val nextTarget = nextCells.random().number

                    audioEngine.playWin(currentSettings.sfxVolume, currentSettings.hapticsEnabled)

                    // Adds a wave bonus of 500 times the new wave number on top of the combo gain.
                    // correctTaps keeps counting across waves, and the clock refills to the new
                    // maximum.
                    _uiState.update {
                        it.copy(
                            currentLevel = nextLevel,
                            targetNumber = nextTarget,
                            cells = nextCells,
                            correctTaps = it.correctTaps + 1,
                            combo = newCombo,
                            score = it.score + gains + (newWave * 500),
                            lastFeedback = TapFeedback(cell.id, true),
                            isHintActive = false,
                            hintAvailable = false,
                            hintedNumber = null,
                            survivalWave = newWave,
                            survivalTimeRemainingMs = waveTimerMax,
                            survivalMaxTimeMs = waveTimerMax,
                            survivalStreak = newStreak
                        )
                    }
                } else {
                    // Wave not cleared yet
                    val nextTarget = remainingCells.random().number
                    // The target jumps to a random unfound cell, and the refilled time and the
                    // streak carry on.
                    _uiState.update {
                        it.copy(
                            cells = updatedCells,
                            targetNumber = nextTarget,
                            correctTaps = it.correctTaps + 1,
                            combo = newCombo,
                            score = it.score + gains,
                            lastFeedback = TapFeedback(cell.id, true),
                            isHintActive = false,
                            hintAvailable = false,
                            hintedNumber = null,
                            survivalTimeRemainingMs = newTimeRemaining,
                            survivalStreak = newStreak
                        )
                    }
                }
            } else {
                // When every cell is found the target becomes currentLevel + 1. Random Hunt picks
                // any unfound cell, and the ordered mode moves to the next number.
                val nextTarget = when {
                    allFound -> state.currentLevel + 1
                    state.gameMode == SinglePlayerMode.RANDOM_HUNT -> remainingCells.random().number
                    else -> state.targetNumber + 1
                }

                // On the last cell, isPlaying and isLevelComplete flip together. This stops the
                // timer loop at its next check and blocks further taps.
                _uiState.update {
                    it.copy(
                        cells = updatedCells,
                        targetNumber = nextTarget,
                        isPlaying = !allFound,
                        correctTaps = it.correctTaps + 1,
                        combo = newCombo,
                        score = it.score + gains,
                        lastFeedback = TapFeedback(cell.id, true),
                        isLevelComplete = allFound,
                        isHintActive = false,
                        hintAvailable = false,
                        hintedNumber = null
                    )
                }

                if (allFound) {
                    // Runs after the update, so onLevelCompleted reads the final correctTaps and
                    // score from _uiState.value.
                    onLevelCompleted()
                }
            }
            
        } else {
            // INCORRECT TAP (Penalty Counter)
            val hasZen = settings.value.hasInfiniteHearts
            // With infinite hearts nothing is deducted; otherwise one heart is lost, never going
            // below zero.
            val nextHearts = if (hasZen) state.heartsRemaining else (state.heartsRemaining - 1).coerceAtLeast(0)
            if (!hasZen && state.gameMode != SinglePlayerMode.ENDLESS_SURVIVAL) {
                // Written back only outside survival, so survival's single local heart never
                // drains the stored count.
                prefsManager.setGlobalHearts(nextHearts)
            }
            
            audioEngine.playError(currentSettings.sfxVolume, currentSettings.hapticsEnabled)
            
            // Reaching zero ends the round. Rounds with infinite hearts never get here. In
            // survival the one local heart means the first wrong tap lands here.
            if (nextHearts <= 0 && !hasZen) {
                // Game Over
                timerJob?.cancel()
                audioEngine.stopAmbientBeats()
                
                // Failure logs on Challenges
                val ch = _uiState.value.activeChallengeToPlay
                if (ch != null) {
                    // The failed challenge is recorded before the syncs below read the settings.
                    prefsManager.markChallengeFailed(ch.id)
                    // Synchronize failed challenge penalty with the backend
                    viewModelScope.launch {
                        syncProfileWithServer()
                    }
                }

                // Sync the profile after the game is lost
                viewModelScope.launch {
                    syncProfileWithServer()
                }

                // Hearts are forced to 0 and combo resets. isPlaying false also keeps any
                // still-running loop from continuing.
                _uiState.update {
                    it.copy(
                        isPlaying = false,
                        isGameOver = true,
                        heartsRemaining = 0,
                        wrongTaps = it.wrongTaps + 1,
                        combo = 0,
                        lastFeedback = TapFeedback(cell.id, false)
                    )
                }
            } else {
                // Reset combo and apply time penalties
                _uiState.update {
                    // A survivable mistake resets combo. Without infinite hearts, the round clock
                    // gains 1 s and the survival clock loses 1.5 s but keeps at least 100 ms, so
                    // the time-out itself is left to the timer loop.
                    it.copy(
                        heartsRemaining = nextHearts,
                        wrongTaps = it.wrongTaps + 1,
                        combo = 0,
                        elapsedTimeMillis = if (hasZen) it.elapsedTimeMillis else it.elapsedTimeMillis + 1000,
                        survivalTimeRemainingMs = if (hasZen) it.survivalTimeRemainingMs else (it.survivalTimeRemainingMs - 1500L).coerceAtLeast(100L),
                        lastFeedback = TapFeedback(cell.id, false)
                    )
                }
            }
        }
    }

    /**
     * Reached only from onCellClicked after the last cell of an ordered or Random Hunt wheel. By
     * then the state already shows isLevelComplete true and isPlaying false.
     */
    private fun onLevelCompleted() {
        timerJob?.cancel()
        audioEngine.stopAmbientBeats()
        val cs = settings.value
        // One snapshot feeds every check and the saved score, even after later updates to
        // _uiState.
        val state = _uiState.value
        
        // --- ANTI-CHEAT VALIDATIONS ---

        // Ghost Click Bot Check (all levels bounded by minimum human reaction/tap delay of 1200ms)
        if (state.correctTaps < state.currentLevel || state.elapsedTimeMillis < 1200L) {
            // An early return skips the win sound, coins, challenge handling and score save, while
            // the round still shows as complete. For example, a 10-cell level finished in 900 ms
            // earns nothing.
            return
        }
        
        audioEngine.playWin(cs.sfxVolume, cs.hapticsEnabled)
        
        val totalTaps = state.correctTaps + state.wrongTaps
        // Accuracy as a percentage of all taps. For example, 20 correct and 5 wrong gives 80.
        val accuracy = if (totalTaps > 0) (state.correctTaps.toFloat() / totalTaps) * 100f else 100f
        
        // Accuracy Threshold. Reject if accuracy < 50% to prevent random-tap coin hoarding
        if (accuracy < 50f) {
            // Below 50, as with 10 correct and 11 wrong (about 47.6), neither coins nor a score
            // are recorded.
            return
        }

        // Coin tier by wheel size: up to 20 cells earns 1, 21 to 50 earns 2, 51 to 80 earns 3, 81
        // to 100 earns 4, and above 100 earns 6.
        val tierReward = when {
            state.currentLevel <= 20 -> 1
            state.currentLevel <= 50 -> 2
            state.currentLevel <= 80 -> 3
            state.currentLevel <= 100 -> 4
            else -> 6
        }
        val perfectBonus = if (accuracy >= 95f) 1 else 0
        val heartBonus = if (state.heartsRemaining >= 5) 1 else 0
        // One bonus coin each for accuracy of at least 95 and for finishing with five or more
        // hearts. For example, a 60-cell level with no mistakes and 5 hearts earns 3 + 1 + 1 = 5
        // coins.
        val calculatedRewardCoins = (tierReward + perfectBonus + heartBonus).toLong()
        
        prefsManager.addCoins(calculatedRewardCoins)
        // Records only this completion's base reward; challenge coins added below are not
        // included.
        _uiState.update { it.copy(earnedCoinsThisGame = calculatedRewardCoins) }

        // Auto-complete active bonus challenge
        val activeChallenge = state.activeChallengeToPlay
        // Only a challenge whose targetLevel equals the completed level is resolved here;
        // otherwise it stays attached.
        if (activeChallenge != null && state.currentLevel == activeChallenge.targetLevel) {
            // Whole seconds come from integer division, so 30 999 ms counts as 30 and passes a
            // 30-second limit.
            val inTimeLimit = (state.elapsedTimeMillis / 1000L) <= activeChallenge.maxTimeSeconds
            val hasRemainingHearts = state.heartsRemaining > 0

            if (inTimeLimit && hasRemainingHearts) {
                val completedIds = cs.completedChallengeIds
                // Rewards are skipped when the id is already in the completed list, so a challenge
                // pays out once.
                if (!completedIds.contains(activeChallenge.id)) {
                    prefsManager.addCoins(activeChallenge.rewardCoins)
                    prefsManager.unlockBadge(activeChallenge.rewardBadgeId)
                    prefsManager.markChallengeCompleted(activeChallenge.id)
                }
            } else {
                // Time was exceeded or hearts ran out, mark as failed
                prefsManager.markChallengeFailed(activeChallenge.id)
            }
            _uiState.update { it.copy(activeChallengeToPlay = null) }
        }

        // Save the score
        viewModelScope.launch {
            // Saving the score, unlocking the next level and syncing run in order inside one
            // coroutine. The sync therefore reads settings after the unlock has been made.
            repository.saveScore(
                cs.username,
                state.currentLevel,
                state.elapsedTimeMillis,
                accuracy,
                state.score,
                state.gameMode.name
            )

            // Unlock the next level
            prefsManager.unlockNextLevel(state.currentLevel)
            
            // Re-sync final coins, badges and unlocked items back to cloud database
            syncProfileWithServer()
        }
    }

    private fun startTimer() {
        timerJob?.cancel()
        // Any earlier loop is cancelled first, so at most one loop advances time and rotation.
        timerJob = viewModelScope.launch {
            // The base speed is read once per launch, so a speed change applies after the next
            // resume, revive or new round.
            val baseSpeed = settings.value.rotationSpeed.speedDegPerSec
            var lastUpdateTime = System.currentTimeMillis()
            
            while (isActive) {
                val state = _uiState.value
                // The loop also ends itself when the round stops, pauses or is lost, even if
                // nothing cancelled the job.
                if (!state.isPlaying || state.isPaused || state.isGameOver) break
                
                val now = System.currentTimeMillis()
                val deltaMillis = now - lastUpdateTime
                // Uses the real time between ticks rather than the nominal 30 ms delay, so slow
                // ticks still advance time and rotation by the right amount.
                val deltaSec = deltaMillis / 1000f

                val isSurvival = state.gameMode == SinglePlayerMode.ENDLESS_SURVIVAL
                // A hint is offered outside survival once 10 s pass on the same target while no
                // hint is shown or already offered. For example, sitting 10.02 s on one number
                // sets hintAvailable.
                val isRecoveryActive = !isSurvival && (now - currentTargetStartTime) >= 10000L && !state.isHintActive && !state.hintAvailable

                val speed = if (isSurvival) {
                    // Survival adds 8 deg/s per wave, so wave 5 spins at base + 40. Above level
                    // 100 the speed grows by 0.5 per level, so level 120 spins at base + 10.
                    baseSpeed + (state.survivalWave * 8f)
                } else if (state.currentLevel > 100) {
                    // For levels beyond 100, gradually increase the spin speed by 0.5 deg/sec per level after 100
                    baseSpeed + (state.currentLevel - 100) * 0.5f
                } else {
                    baseSpeed
                }
                // Dynamic direction: the wheel turns back each time a target is found
                val direction = if (settings.value.dynamicDirection && state.correctTaps % 2 == 1) -1f else 1f

                if (isSurvival) {
                    val newRemaining = state.survivalTimeRemainingMs - deltaMillis
                    // The survival clock loses the tick's real delta; at zero or below the round
                    // is lost.
                    if (newRemaining <= 0) {
                        // Time out in Endless Survival
                        audioEngine.playError(settings.value.sfxVolume, settings.value.hapticsEnabled)
                        audioEngine.stopAmbientBeats()
                        // Hearts are forced to 0 and the clock to 0 so the game-over screen shows
                        // an empty timer.
                        _uiState.update {
                            it.copy(
                                isPlaying = false,
                                isGameOver = true,
                                heartsRemaining = 0,
                                survivalTimeRemainingMs = 0L
                            )
                        }
                        break
                    }

                    // In Kotlin the % operator keeps the sign, so the angle stays between -360 and
                    // 360. A speed of zero or less leaves the angle unchanged.
                    _uiState.update {
                        it.copy(
                            elapsedTimeMillis = it.elapsedTimeMillis + deltaMillis,
                            rotationAngle = if (speed > 0) (it.rotationAngle + direction * speed * deltaSec) % 360f else it.rotationAngle,
                            survivalTimeRemainingMs = newRemaining
                        )
                    }
                } else {
                    // Offer a hint once the player is stuck on the same target for 10 seconds
                    _uiState.update {
                        // hintAvailable is only ever set true here; it is cleared by activateHint,
                        // a correct tap or a new round.
                        it.copy(
                            elapsedTimeMillis = it.elapsedTimeMillis + deltaMillis,
                            hintAvailable = if (isRecoveryActive) true else it.hintAvailable,
                            rotationAngle = if (speed > 0) (it.rotationAngle + direction * speed * deltaSec) % 360f else it.rotationAngle
                        )
                    }
                }
                
                // Takes the value sampled at the top of this tick, so the time spent doing the
                // update is counted in the next delta.
                lastUpdateTime = now
                delay(30) // 33fps base cycle updates for stable smooth rotations
            }
        }
    }

    // --- HINTS / MAGIC RECOVERY ---
    fun openHintDialog() {
        _uiState.update { it.copy(showHintDialog = true) }
    }

    fun dismissHintDialog() {
        _uiState.update { it.copy(showHintDialog = false) }
    }

    fun useHintWithHeart() {
        // A hint costs a heart but needs more than one, so buying a hint never brings hearts to 0.
        // With 1 heart nothing happens and the dialog stays open.
        if (_uiState.value.heartsRemaining > 1) {
            _uiState.update { it.copy(heartsRemaining = it.heartsRemaining - 1, showHintDialog = false) }
            // Written back under the same rule as wrong taps: never with infinite hearts or in
            // survival.
            if (!settings.value.hasInfiniteHearts && _uiState.value.gameMode != SinglePlayerMode.ENDLESS_SURVIVAL) {
                prefsManager.setGlobalHearts(_uiState.value.heartsRemaining)
            }
            activateHint()
        }
    }

    fun useHintWithAd() {
        _uiState.update { it.copy(showHintDialog = false) }
        // The dialog closes at once; the hint itself is granted later by claimAdReward when
        // adRewardType is REVEAL_HINT.
        startRewardedAdFlow(AdRewardType.REVEAL_HINT)
    }

    fun activateHint() {
        hintJob?.cancel()
        // Highlights the target current at this moment. A correct tap that changes the target also
        // clears the hint.
        val target = _uiState.value.targetNumber
        _uiState.update { it.copy(isHintActive = true, hintAvailable = false, hintedNumber = target) }
        // The hint lasts 5 s unless a correct tap or another hint cancels this job first.
        hintJob = viewModelScope.launch {
            delay(5000)
            _uiState.update { it.copy(isHintActive = false, hintedNumber = null) }
        }
    }

    // --- REWARDED ADS FULL FLOW ---
    fun startRewardedAdFlow(rewardType: AdRewardType = AdRewardType.REVIVE_HEARTS) {
        // The modal appears only after prepareRewardedAd returns inside this coroutine.
        viewModelScope.launch {
            // Prepare the rewarded ad campaign
            val campaign = adManager.prepareRewardedAd()
            
            // canClaimAdReward stays false until the countdown reaches zero.
            _uiState.update {
                it.copy(
                    showRewardedAdModal = true,
                    currentAd = campaign,
                    adCountdown = campaign.durationSeconds,
                    canClaimAdReward = false,
                    adRewardType = rewardType
                )
            }
            
            adCountdownJob?.cancel()
            // A separate job, so claimAdReward and dismissAdModal can stop the countdown without
            // touching the outer launch.
            adCountdownJob = viewModelScope.launch {
                // Shows durationSeconds down to 1, one second each, then 0, and allows claiming; a
                // 15-second campaign ticks 15 to 1. A duration of 0 or less makes an empty range
                // and becomes claimable at once.
                for (i in campaign.durationSeconds downTo 1) {
                    _uiState.update { it.copy(adCountdown = i) }
                    delay(1000)
                }
                
                _uiState.update { it.copy(adCountdown = 0, canClaimAdReward = true) }
            }
        }
    }

    /**
     * Special trigger for users out of lives on fresh game boot, or free video refills on the main menu.
     */
    fun startRewardedAdReviveFlow() {
        // Daily limit reached, or hearts already full on the home screen
        if (!prefsManager.canWatchDailyAdForHeart() ||
            (_uiState.value.currentScreen == AppScreen.HOME && settings.value.globalHearts >= 5)
        ) {
            // Returns silently when the daily ad limit is spent, or on the home screen with 5 or
            // more global hearts. With 0 hearts and no ads left, startNewGame therefore starts
            // nothing.
            return
        }

        // Proceed to trigger corresponding ad modal playback
        startRewardedAdFlow(AdRewardType.REVIVE_HEARTS)
    }

    fun claimAdReward() {
        // Cancelled first so a countdown still running cannot set canClaimAdReward after the
        // reward has been handled.
        adCountdownJob?.cancel()
        statsManager.incrementAdsWatched()
        
        val rewardType = _uiState.value.adRewardType
        if (rewardType == AdRewardType.REVIVE_HEARTS) {
            // The daily count is only recorded for heart revives; hint and wheel-spin ads do not
            // use it.
            prefsManager.recordDailyAdWatched()
            // Determine how many hearts to reward based on the ad campaign
            val rewardHearts = _uiState.value.currentAd?.rewardHearts ?: 1
            // The value addGlobalHeart returns becomes the round's heart count on either screen.
            val finalHearts = prefsManager.addGlobalHeart(rewardHearts)

            // If user was just playing out of 0 hearts, resume game instantly with restored hearts
            if (_uiState.value.currentScreen != AppScreen.HOME) {
                _uiState.update {
                    it.copy(
                        isPlaying = true,
                        isPaused = false,
                        isGameOver = false,
                        heartsRemaining = finalHearts,
                        showRewardedAdModal = false
                    )
                }
                
                // Restart music and the round timer
                if (settings.value.musicEnabled) {
                    audioEngine.startAmbientBeats(settings.value.musicVolume)
                }
                // The new loop measures time from its own start, so the time spent on the ad is
                // not added to the round.
                startTimer()
            } else {
                // Modal launched from main menu refill card
                _uiState.update {
                    it.copy(
                        heartsRemaining = finalHearts,
                        showRewardedAdModal = false
                    )
                }
            }
        } else if (rewardType == AdRewardType.LUCKY_WHEEL_SPIN) {
            // The spin is stored in adWheelSpinGranted so that spendAdWheelSpin can use it exactly
            // once.
            _uiState.update {
                it.copy(
                    showRewardedAdModal = false,
                    showLuckyWheelDialog = true,
                    adWheelSpinGranted = true
                )
            }
        } else {
            // REVEAL_HINT reward
            _uiState.update {
                it.copy(
                    showRewardedAdModal = false
                )
            }
            // The hint starts after the modal closes and uses the same 5-second expiry job.
            activateHint()
        }
    }

    fun dismissAdModal() {
        // Stopping the countdown means a dismissed ad never becomes claimable.
        adCountdownJob?.cancel()
        _uiState.update { it.copy(showRewardedAdModal = false) }
    }

    fun setShowShareCard(show: Boolean) {
        _uiState.update { it.copy(showShareCardModal = show) }
    }

    // --- NAVIGATION ROUTERS ---
    fun navigateTo(screen: AppScreen) {
        if (screen != AppScreen.GAME) {
            val activeChal = _uiState.value.activeChallengeToPlay
            // Leaving the game screen with an unfinished challenge marks it failed and detaches
            // it, following the same rule as restartGame.
            if (activeChal != null && !_uiState.value.isLevelComplete) {
                prefsManager.markChallengeFailed(activeChal.id)
                _uiState.update { it.copy(activeChallengeToPlay = null) }
                syncProfileWithServer()
            }
        }
        
        // Leaving mid-round stops the timer and music and clears isPlaying without setting game
        // over. resumeGame then refuses, so the round cannot be picked up again.
        if (screen != AppScreen.GAME && _uiState.value.isPlaying) {
            // Stop the running level
            timerJob?.cancel()
            audioEngine.stopAmbientBeats()
            _uiState.update {
                it.copy(
                    isPlaying = false,
                    isPaused = false
                )
            }
        }
        _uiState.update { it.copy(currentScreen = screen) }
        
        if (screen == AppScreen.LEADERBOARD) {
            // The leaderboard opens on the current level, and loadLeaderboard's default mode is
            // the current gameMode.
            loadLeaderboard(_uiState.value.currentLevel)
        }
    }

    // --- LEADERBOARD ---
    fun loadLeaderboard(
        level: Int = _uiState.value.currentLevel,
        mode: SinglePlayerMode = _uiState.value.gameMode
    ) {
        // Cancelling the earlier job drops its pending result, so only the latest level and mode
        // fill the list.
        leaderboardJob?.cancel()
        leaderboardJob = viewModelScope.launch {
            // The list is emptied and the loading flag raised while the fetch runs.
            _uiState.update {
                it.copy(
                    leaderboardLoading = true,
                    leaderboardScores = emptyList(),
                    leaderboardMessage = null
                )
            }
            
            // Both branches end loading. Offline still shows its entries, marked not live and with
            // a message.
            when (val result = repository.fetchLeaderboard(level, mode.name)) {
                is LeaderboardResult.Success -> {
                    _uiState.update {
                        it.copy(
                            leaderboardScores = result.entries,
                            isLeaderboardLive = result.isLive,
                            leaderboardMessage = null,
                            leaderboardLoading = false
                        )
                    }
                }
                is LeaderboardResult.Offline -> {
                    _uiState.update {
                        it.copy(
                            leaderboardScores = result.entries,
                            isLeaderboardLive = false,
                            leaderboardMessage = result.message,
                            leaderboardLoading = false
                        )
                    }
                }
            }
        }
    }

    // --- PREFERENCES SETTINGS BRIDGES ---
    fun setUsername(name: String) {
        prefsManager.updateUsername(name)
        _uiState.update { it.copy(showUsernameDialog = false) }
    }

    fun setAvatar(avatarId: String) {
        prefsManager.updateAvatar(avatarId)
    }

    fun purchaseAvatar(avatarId: String, price: Long): Boolean {
        // Coins are spent first. Unlocking, equipping and syncing happen only if spendCoins
        // reports success, and that same flag is returned.
        val success = prefsManager.spendCoins(price)
        if (success) {
            prefsManager.unlockAvatar(avatarId)
            prefsManager.updateAvatar(avatarId)
            viewModelScope.launch { syncProfileWithServer() }
        }
        return success
    }

    fun purchaseTheme(themeId: String, price: Long): Boolean {
        // Same order as purchaseAvatar: pay, unlock, apply, then sync.
        val success = prefsManager.spendCoins(price)
        if (success) {
            prefsManager.unlockBoardTheme(themeId)
            prefsManager.setBoardTheme(themeId)
            viewModelScope.launch { syncProfileWithServer() }
        }
        return success
    }

    fun setBoardTheme(themeId: String) {
        prefsManager.setBoardTheme(themeId)
    }

    fun loadChallenges() {
        viewModelScope.launch {
            _uiState.update { it.copy(challengesLoading = true) }
            // There is no error branch here; whatever fetchChallenges returns replaces the list.
            val remoteChallenges = repository.fetchChallenges()
            _uiState.update {
                it.copy(
                    challenges = remoteChallenges,
                    challengesLoading = false
                )
            }
        }
    }

    fun startChallenge(challenge: ChallengeItemDto) {
        // Skip challenges that were already completed or failed
        val cs = settings.value
        // Challenges already completed or failed cannot be replayed, and the call does nothing.
        if (cs.completedChallengeIds.contains(challenge.id) || cs.failedChallengeIds.contains(challenge.id)) return
        
        // Set before startNewGame so the round carries the challenge; the mode and radius keep
        // their current values.
        _uiState.update { it.copy(activeChallengeToPlay = challenge) }
        
        // Start the level directly
        startNewGame(level = challenge.targetLevel)
    }

    fun syncProfileWithServer() {
        viewModelScope.launch {
            // Settings are read inside the coroutine, so the request carries the preferences as
            // they are when it is sent.
            val cs = settings.value
            val req = UserSyncRequestDto(
                username = cs.username,
                pin = cs.userPin,
                email = cs.email,
                phone = cs.phone,
                coins = cs.coins,
                avatarId = cs.avatarId,
                boardThemeId = cs.boardThemeId,
                unlockedAvatars = cs.unlockedAvatarIds.toList(),
                unlockedThemes = cs.unlockedThemeIds.toList(),
                unlockedBadges = cs.unlockedBadgeIds.toList(),
                completedChallenges = cs.completedChallengeIds.toList(),
                failedChallenges = cs.failedChallengeIds.toList(),
                highestLevel = cs.unlockedLevel,
                referralCode = cs.referralCode,
                referredFriendsCount = cs.referredFriendsCount,
                referralEarnings = cs.referralEarnings,
                action = "SYNC"
            )
            
            val res = repository.syncUserProfileRemote(req)
            // A null or unsuccessful response leaves local data as it was.
            if (res != null && res.success) {
                // After applying, one referral bonus is recorded for each friend the server counts
                // beyond the local referredFriendsCount. For example, 5 remote and 3 local record
                // 2, while a null or lower remote count records none because repeat with a count
                // of zero or less does nothing.
                prefsManager.applyRemoteProfile(
                    res.coins,
                    res.avatarId,
                    res.boardThemeId,
                    res.unlockedAvatars,
                    res.unlockedThemes,
                    res.unlockedBadges,
                    res.highestLevel,
                    res.completedChallenges,
                    res.failedChallenges
                )
                // Friends who registered this player's code since the last sync earn their bonus
                repeat((res.referredFriendsCount ?: 0) - settings.value.referredFriendsCount) { prefsManager.recordReferredFriendBonus() }
            }
        }
    }

    fun updateContactProfile(email: String, phone: String, onResult: (Boolean, String) -> Unit) {
        // The sync launches whether or not the update succeeded. The callback fires immediately
        // with the local result, not the server's.
        val (success, msg) = prefsManager.updateContactProfile(email, phone)
        syncProfileWithServer()
        if (success) {
            audioEngine.playWin(settings.value.sfxVolume, settings.value.hapticsEnabled)
        }
        onResult(success, msg)
    }

    fun loginAndRestoreAccount(username: String, pin: String, onResult: (Boolean, String) -> Unit) {
        // Runs in viewModelScope, so the work is cancelled if the view model is cleared first.
        viewModelScope.launch { LoginAndRestoreAccount(username, pin, onResult, this@GameViewModel).run() }
    }

    fun setUserAccount(name: String, pin: String) {
        prefsManager.setUserAccount(name, pin)
        // Closes the same dialog as setUsername.
        _uiState.update { it.copy(showUsernameDialog = false) }
    }

    fun showUsernamePrompt(show: Boolean) {
        _uiState.update { it.copy(showUsernameDialog = show) }
    }

    // --- SETTING & PREFERENCE TOGGLERS ---
    fun toggleSfx(enabled: Boolean) = prefsManager.toggleSfx(enabled)
    fun setSfxVolume(vol: Float) = prefsManager.setSfxVolume(vol)
    fun toggleMusic(enabled: Boolean) {
        prefsManager.toggleMusic(enabled)
        // Turning music off stops it at once. Turning it on resumes the beats only during live,
        // unpaused play.
        if (!enabled) {
            audioEngine.stopAmbientBeats()
        } else if (_uiState.value.isPlaying && !_uiState.value.isPaused) {
            audioEngine.startAmbientBeats(settings.value.musicVolume)
        }
    }
    fun setMusicVolume(vol: Float) = prefsManager.setMusicVolume(vol)
    fun toggleHaptics(enabled: Boolean) = prefsManager.toggleHaptics(enabled)
    fun toggleDarkMode(dark: Boolean) = prefsManager.toggleDarkMode(dark)
    /**
     * Applies on the next startTimer launch, because the loop reads the speed once.
     */
    fun setRotationSpeed(speed: RotationSpeed) = prefsManager.setRotationSpeed(speed)
    fun setLanguage(lang: AppLanguage) = prefsManager.setLanguage(lang)
    fun togglePersianDigits(enabled: Boolean) = prefsManager.togglePersianDigits(enabled)
    fun setFoundCellStyle(style: FoundCellStyle) = prefsManager.setFoundCellStyle(style)
    fun toggleDynamicDirection(enabled: Boolean) = prefsManager.toggleDynamicDirection(enabled)

    // --- LUCKY WHEEL TOGGLERS & COMMANDS ---
    fun openLuckyWheel() {
        // Reads fresh values instead of waiting up to a second for the ticker in init.
        val canFree = prefsManager.canSpinLuckyWheelFree()
        val cd = prefsManager.getLuckyWheelCooldownSeconds()
        val remaining = prefsManager.getRemainingDailySpins()
        _uiState.update {
            it.copy(
                showLuckyWheelDialog = true,
                canSpinWheelFree = canFree,
                luckyWheelCooldownSec = cd,
                remainingDailyWheelSpins = remaining
            )
        }
    }

    fun dismissLuckyWheel() {
        _uiState.update { it.copy(showLuckyWheelDialog = false) }
    }

    fun rewardCoins(coins: Long) {
        // Zero and negative amounts are ignored.
        if (coins > 0) {
            prefsManager.addCoins(coins)
        }
    }

    fun claimLuckyWheelReward(coins: Long, hearts: Int, infiniteMinutes: Int = 0, wasFree: Boolean = false) {
        // The spin is recorded first, then each positive reward is applied; zero or negative
        // amounts are skipped.
        prefsManager.recordLuckyWheelSpin(wasFree)
        if (coins > 0) {
            prefsManager.addCoins(coins)
        }
        if (hearts > 0) {
            prefsManager.addGlobalHeart(hearts)
        }
        if (infiniteMinutes > 0) {
            prefsManager.addInfiniteHearts(infiniteMinutes)
        }
        // Refreshes the wheel fields at once rather than on the next one-second tick.
        val canFree = prefsManager.canSpinLuckyWheelFree()
        val cd = prefsManager.getLuckyWheelCooldownSeconds()
        val remaining = prefsManager.getRemainingDailySpins()
        _uiState.update {
            it.copy(
                canSpinWheelFree = canFree,
                luckyWheelCooldownSec = cd,
                remainingDailyWheelSpins = remaining
            )
        }
        syncProfileWithServer()
    }

    fun startRewardedAdForWheelSpin() {
        startRewardedAdFlow(AdRewardType.LUCKY_WHEEL_SPIN)
    }

    /** Uses the spin that a watched ad granted; false when there is none. */
    fun spendAdWheelSpin(): Boolean {
        // The flag is read and then cleared, so a granted spin can be spent once. Later calls
        // return false until another wheel ad is claimed.
        val granted = _uiState.value.adWheelSpinGranted
        _uiState.update { it.copy(adWheelSpinGranted = false) }
        return granted
    }

    fun spendCoinsForWheelSpin(): Boolean {
        // A paid spin costs a fixed 20 coins, and the profile syncs only when payment succeeds.
        val success = prefsManager.spendCoins(20L)
        if (success) {
            syncProfileWithServer()
        }
        return success
    }

    // --- REFERRAL TOGGLERS & EVENTS ---
    fun openReferralDialog() {
        _uiState.update { it.copy(showReferralDialog = true) }
    }

    fun dismissReferralDialog() {
        _uiState.update { it.copy(showReferralDialog = false) }
    }

    fun checkNotifications(context: Context) {
        // Runs in viewModelScope, so it stops if the view model is cleared.
        viewModelScope.launch { NotificationCheck(context, this@GameViewModel).run() }
    }

    fun dismissBroadcastNotif() {
        _uiState.update { it.copy(activeBroadcastNotif = null) }
    }

    fun dismissVersionAlert() {
        _uiState.update { it.copy(activeVersionAlert = null) }
    }

    fun testSendNotification(context: Context) {
        // Calls syncNotifications with the given context.
        syncNotifications(context)
    }

    fun applyReferralCode(code: String, onResult: (Boolean, String) -> Unit) {
        // The local result decides everything: server registration runs only after local success,
        // and the callback gets the local outcome without waiting for the network.
        val (success, msg) = prefsManager.applyReferralCode(code)
        if (success) {
            syncProfileWithServer()
            // Register the referral with the server
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val client = OkHttpClient()
                    val referralJson = JSONObject().apply {
                        put("action", "REGISTER")
                        // The code is trimmed and upper-cased, so " ab12 " is sent as "AB12".
                        put("referral_code", code.trim().uppercase())
                        put("username", settings.value.username)
                        put("pin", settings.value.userPin)
                    }
                    val reqBody = referralJson.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    // The response is closed without being read. Any exception in this block is
                    // caught and ignored, leaving the local referral in place.
                    client.newCall(
                        Request.Builder()
                            .url(settings.value.serverBaseUrl + "api/referral.php")
                            .post(reqBody)
                            .build()
                    ).execute().close()
                } catch (e: Exception) {
                    // Ignore failure
                }
            }
        }
        onResult(success, msg)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the timer, ad countdown and music. viewModelScope itself cancels the remaining
        // coroutines, including the heart ticker from init.
        timerJob?.cancel()
        adCountdownJob?.cancel()
        audioEngine.stopAmbientBeats()
    }
}
