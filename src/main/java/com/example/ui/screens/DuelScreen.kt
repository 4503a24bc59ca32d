/*
 * Runs both duel modes from one composable, whose remembered state holders make up the whole
 * session. selection moves between the mode menu, the offline setup and game, and the online flow.
 * Online, stage moves SETUP → WAITING_LOBBY → COUNTDOWN → PLAYING → GAME_OVER; it is advanced by
 * the room helpers that receive the holders, by a one-second poll of the room and by a countdown
 * effect. OfflineDuel keeps its own per-round state and shares one rotation angle between two
 * wheels. OnlinePlaying rebuilds its wheel from the room's seed and reports each correct tap
 * through onCorrect. Choices and ModeChoices draw the chip rows that fill both setup forms.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.data.local.RotationSpeed
import com.example.data.model.BoardThemesRepository
import com.example.data.remote.DuelManager
import com.example.data.remote.DuelRoomDto
import com.example.game.WheelCell
import com.example.game.WheelGeometry
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.components.RotatingWheel
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkBackground
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkSecondary
import com.example.util.FormatUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * The 1-vs-1 duel: offline on one device split in two, or online in a server room. The wheels are
 * generated at radius 360; RotatingWheel scales them to its size and hit-tests taps the same way.
 */
@Composable
fun DuelScreen(viewModel: GameViewModel) {
    val settings by viewModel.settings.collectAsState()
    val isFa = settings.language == AppLanguage.FA
    val pd = settings.usePersianDigits
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the server address: a change to serverBaseUrl builds a new DuelManager; otherwise
    // one manager serves the whole visit.
    val duelManager = remember(settings.serverBaseUrl) { DuelManager(settings.serverBaseUrl) }

    // These use plain remember, so the choices last while DuelScreen stays composed and go back to
    // their defaults when it is composed again.
    val selection = remember { mutableStateOf(DuelSelectionState.MODE_SELECT) }
    // The mode is held as the enum's name string; ModeChoices and OnlinePlaying compare it
    // against, or convert it to, DuelGameMode names.
    val selectedMode = remember { mutableStateOf(DuelGameMode.SHARED_TARGET.name) }
    val cellCount = remember { mutableIntStateOf(20) }
    val pointsToWin = remember { mutableIntStateOf(3) }
    // Only the online setup offers a player count; the offline game always has two players.
    val maxPlayers = remember { mutableIntStateOf(2) }
    // Starts from the app's rotation setting at first composition; later settings changes do not
    // update it.
    val rotationSpeed = remember { mutableStateOf(settings.rotationSpeed.name) }

    // Online session
    val stage = remember { mutableStateOf(OnlineDuelStage.SETUP) }
    val isLoading = remember { mutableStateOf(false) }
    val roomCode = remember { mutableStateOf("") }
    val playerToken = remember { mutableStateOf("") }
    // Role 1 is treated as the host: only that player sees Start match.
    val playerRole = remember { mutableIntStateOf(1) }
    val roomData = remember { mutableStateOf<DuelRoomDto?>(null) }
    val errorMessage = remember { mutableStateOf("") }
    val joinRoomCodeInput = remember { mutableStateOf("") }
    // Gates the Rematch button; restartOnlineDuel receives this holder too.
    val isRestarting = remember { mutableStateOf(false) }
    val countdownSec = remember { mutableIntStateOf(3) }
    // Set by a poll when the room reports opponentLeft, and cleared only by resetRoom.
    val opponentLeftRoomAlert = remember { mutableStateOf(false) }

    // Offline split screen
    val splitLayout = remember { mutableStateOf(DuelSplitLayout.TOP_BOTTOM) }
    val colorTheme = remember { mutableStateOf(DuelColorTheme.RED_VS_BLUE) }
    val offlineStarted = remember { mutableStateOf(false) }

    // Clears the room and returns to SETUP. That also ends the polling loop, because its keys
    // change and its guard returns. selection is left as it is, so the player stays in the online
    // flow.
    fun resetRoom() {
        roomCode.value = ""
        playerToken.value = ""
        roomData.value = null
        opponentLeftRoomAlert.value = false
        stage.value = OnlineDuelStage.SETUP
    }

    // Leaving the screen leaves the room; the call outlives the composition.
    DisposableEffect(Unit) {
        onDispose {
            // Only when a room code is held, meaning a room was created or joined. The helper gets
            // the holders themselves and reads their values as they stand at disposal.
            if (roomCode.value.isNotBlank()) {
                viewModel.viewModelScope.launch { leaveDuelRoomOnExit(duelManager, roomCode, playerToken) }
            }
        }
    }

    // The room is polled while it is open, for the lobby, the others' progress and the end.
    LaunchedEffect(stage.value, roomCode.value) {
        // There is nothing to poll without a room or while settings are still being chosen.
        if (roomCode.value.isBlank() || stage.value == OnlineDuelStage.SETUP) return@LaunchedEffect
        while (true) {
            val res = duelManager.getRoomState(roomCode.value, playerToken.value)
            val room = res.roomData
            // A failed poll, or one without room data, leaves the last roomData in place and
            // simply tries again a second later.
            if (res.success && room != null) {
                roomData.value = room
                if (room.opponentLeft) opponentLeftRoomAlert.value = true
                when {
                    // A PLAYING room seen from the lobby or the game-over view starts the local
                    // countdown. This is how non-hosts follow the host's start, and how everyone
                    // follows a rematch. Once stage is COUNTDOWN, neither branch matches, so later
                    // polls do not restart it.
                    room.status == "PLAYING" && (stage.value == OnlineDuelStage.WAITING_LOBBY || stage.value == OnlineDuelStage.GAME_OVER) -> {
                        countdownSec.intValue = 3
                        stage.value = OnlineDuelStage.COUNTDOWN
                    }
                    // FINISHED moves only PLAYING to GAME_OVER; in any other stage it changes
                    // nothing.
                    room.status == "FINISHED" && stage.value == OnlineDuelStage.PLAYING -> stage.value = OnlineDuelStage.GAME_OVER
                }
            }
            delay(1000)
        }
    }

    // Counts 3, 2, 1 in one-second steps, then switches to PLAYING about three seconds after
    // COUNTDOWN began. Leaving COUNTDOWN early cancels the count through the key.
    LaunchedEffect(stage.value) {
        if (stage.value != OnlineDuelStage.COUNTDOWN) return@LaunchedEffect
        while (countdownSec.intValue > 0) {
            delay(1000)
            countdownSec.intValue--
        }
        stage.value = OnlineDuelStage.PLAYING
    }

    // The top-bar arrow and Leave share this handler. It steps back one level rather than always
    // leaving the screen.
    val onBack: () -> Unit = {
        when (selection.value) {
            DuelSelectionState.MODE_SELECT -> viewModel.navigateTo(AppScreen.HOME)
            DuelSelectionState.OFFLINE -> {
                // Going back from offline also drops a running offline game, since OfflineDuel is
                // no longer composed.
                offlineStarted.value = false
                selection.value = DuelSelectionState.MODE_SELECT
            }
            DuelSelectionState.ONLINE -> {
                if (roomCode.value.isNotBlank()) {
                    // The values go into new holders because resetRoom clears roomCode and
                    // playerToken immediately after, before the launched leave call reads them.
                    val code = mutableStateOf(roomCode.value)
                    val token = mutableStateOf(playerToken.value)
                    scope.launch { leaveOnlineDuelRoom(duelManager, code, token) }
                }
                resetRoom()
                selection.value = DuelSelectionState.MODE_SELECT
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isFa) "دوئل ۱ به ۱" else "1 vs 1 Duel", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.surface
                )
            )
        },
        containerColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            when (selection.value) {
                DuelSelectionState.MODE_SELECT -> Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Button(
                        onClick = { selection.value = DuelSelectionState.ONLINE },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = AccentCoral)
                    ) { Text(if (isFa) "دوئل آنلاین" else "Online duel") }
                    Button(
                        onClick = { selection.value = DuelSelectionState.OFFLINE },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = AccentAmber)
                    ) { Text(if (isFa) "دوئل روی یک گوشی" else "Offline duel (one device)") }
                }

                // The offline branch shows the setup form until Start duel is tapped, then the
                // game. Its choices survive a return to setup.
                DuelSelectionState.OFFLINE -> if (!offlineStarted.value) {
                    Column(
                        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        ModeChoices(isFa, selectedMode)
                        Choices(if (isFa) "تعداد خانه‌ها" else "Cells", listOf(10, 20, 30, 50), cellCount.intValue,
                            { FormatUtils.formatNumber(it, pd) }) { cellCount.intValue = it }
                        // Points to win matters only with a shared target, so the offline form
                        // hides it for the other mode; the online form always shows it.
                        if (selectedMode.value == DuelGameMode.SHARED_TARGET.name) {
                            Choices(if (isFa) "امتیاز برد" else "Points to win", listOf(3, 5, 10), pointsToWin.intValue,
                                { FormatUtils.formatNumber(it, pd) }) { pointsToWin.intValue = it }
                        }
                        Choices(if (isFa) "چیدمان" else "Layout", DuelSplitLayout.entries, splitLayout.value,
                            { if (isFa) it.titleFa else it.titleEn }) { splitLayout.value = it }
                        Choices(if (isFa) "رنگ‌ها" else "Colours", DuelColorTheme.entries, colorTheme.value,
                            { if (isFa) it.titleFa else it.titleEn }) { colorTheme.value = it }
                        Button(
                            onClick = { offlineStarted.value = true },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
                        ) { Text(if (isFa) "شروع دوئل" else "Start duel") }
                    }
                } else {
                    OfflineDuel(
                        isFa = isFa, pd = pd, mode = selectedMode.value, cellCount = cellCount.intValue,
                        pointsToWin = pointsToWin.intValue, layout = splitLayout.value, colors = colorTheme.value,
                        settings = settings,
                        onBack = { offlineStarted.value = false }
                    )
                }

                DuelSelectionState.ONLINE -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    when (stage.value) {
                        OnlineDuelStage.SETUP -> {
                            ModeChoices(isFa, selectedMode)
                            Choices(if (isFa) "تعداد خانه‌ها" else "Cells", listOf(10, 20, 30, 50), cellCount.intValue,
                                { FormatUtils.formatNumber(it, pd) }) { cellCount.intValue = it }
                            Choices(if (isFa) "امتیاز برد" else "Points to win", listOf(3, 5, 10), pointsToWin.intValue,
                                { FormatUtils.formatNumber(it, pd) }) { pointsToWin.intValue = it }
                            Choices(if (isFa) "بازیکنان" else "Players", listOf(2, 3, 4), maxPlayers.intValue,
                                { FormatUtils.formatNumber(it, pd) }) { maxPlayers.intValue = it }
                            // The options are RotationSpeed names, turned back into the enum only
                            // to get their labels.
                            Choices(if (isFa) "سرعت چرخش" else "Rotation", RotationSpeed.entries.map { it.name }, rotationSpeed.value,
                                { n -> RotationSpeed.valueOf(n).let { if (isFa) it.labelFa else it.labelEn } }) { rotationSpeed.value = it }
                            // isLoading is set before the coroutine starts, so a second tap finds
                            // the button already disabled. createDuelRoom receives the holders and
                            // writes the room, token, role, stage and error itself.
                            Button(
                                onClick = {
                                    isLoading.value = true
                                    errorMessage.value = ""
                                    scope.launch {
                                        createDuelRoom(duelManager, settings, selectedMode, cellCount, pointsToWin, maxPlayers,
                                            rotationSpeed, isLoading, roomCode, playerToken, playerRole, roomData, stage, errorMessage)
                                    }
                                },
                                enabled = !isLoading.value,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
                            ) { Text(if (isFa) "ساخت اتاق" else "Create room") }
                            OutlinedTextField(
                                value = joinRoomCodeInput.value,
                                onValueChange = { joinRoomCodeInput.value = it },
                                label = { Text(if (isFa) "کد اتاق" else "Room code") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().testTag("duel_join_code")
                            )
                            // Joining needs a non-blank code and no request already running.
                            Button(
                                onClick = {
                                    isLoading.value = true
                                    errorMessage.value = ""
                                    scope.launch {
                                        joinDuelRoom(duelManager, settings, joinRoomCodeInput, isLoading, roomCode, playerToken,
                                            playerRole, roomData, selectedMode, cellCount, stage, errorMessage)
                                    }
                                },
                                enabled = !isLoading.value && joinRoomCodeInput.value.isNotBlank(),
                                modifier = Modifier.fillMaxWidth()
                            ) { Text(if (isFa) "ورود به اتاق" else "Join room") }
                            // Shows whatever error the create or join helper wrote; both buttons
                            // clear it before they start.
                            if (errorMessage.value.isNotBlank()) {
                                Text(errorMessage.value, color = AccentCoral)
                            }
                        }

                        OnlineDuelStage.WAITING_LOBBY -> {
                            Text((if (isFa) "کد اتاق: " else "Room code: ") + roomCode.value,
                                fontSize = 22.sp, fontWeight = FontWeight.Bold, color = AccentAmber)
                            Text(if (isFa) "بازیکنان:" else "Players:", color = TextOnDarkSecondary)
                            // Lists the players from the latest poll; the list is empty until the
                            // first room state arrives.
                            roomData.value?.players?.forEach { Text(it.username) }
                            if (playerRole.intValue == 1) {
                                Button(
                                    onClick = {
                                        countdownSec.intValue = 3
                                        scope.launch { startDuelMatchNow(duelManager, roomCode, playerToken, stage) }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
                                ) { Text(if (isFa) "شروع بازی" else "Start match") }
                            } else {
                                Text(if (isFa) "منتظر شروع میزبان..." else "Waiting for the host to start...")
                            }
                            // Cancel copies the code and token before resetRoom, for the same
                            // reason as onBack, but keeps the player in the online setup.
                            OutlinedButton(onClick = {
                                val code = mutableStateOf(roomCode.value)
                                val token = mutableStateOf(playerToken.value)
                                scope.launch { leaveDuelRoomOnCancel(duelManager, code, token) }
                                resetRoom()
                            }) { Text(if (isFa) "لغو" else "Cancel") }
                        }

                        OnlineDuelStage.COUNTDOWN -> {
                            Text(if (isFa) "آماده باش!" else "Get ready!", fontSize = 22.sp)
                            Text(FormatUtils.formatNumber(countdownSec.intValue, pd), fontSize = 64.sp,
                                fontWeight = FontWeight.Bold, color = AccentAmber)
                        }

                        // Nothing is drawn until room data is present.
                        OnlineDuelStage.PLAYING -> roomData.value?.let { room ->
                            OnlinePlaying(
                                room = room, isFa = isFa, pd = pd, playerRole = playerRole.intValue,
                                selectedMode = selectedMode, settings = settings,
                                onCorrect = { progress, target, found ->
                                    scope.launch {
                                        // The reply updates the room at once, and a FINISHED reply
                                        // ends the round without waiting for the next poll.
                                        val res = duelManager.updateProgress(roomCode.value, playerToken.value, progress, target, found)
                                        res.roomData?.let { roomData.value = it }
                                        if (res.roomData?.status == "FINISHED") stage.value = OnlineDuelStage.GAME_OVER
                                    }
                                },
                                onSticker = { sticker ->
                                    scope.launch { duelManager.sendSticker(roomCode.value, playerToken.value, sticker) }
                                }
                            )
                        }

                        OnlineDuelStage.GAME_OVER -> {
                            // Shows "-" when the room has no winnerUsername.
                            val winner = roomData.value?.winnerUsername ?: "-"
                            Text((if (isFa) "برنده: " else "Winner: ") + winner,
                                fontSize = 24.sp, fontWeight = FontWeight.Bold, color = AccentAmber)
                            // When the opponent has left, no rematch is offered, only Leave.
                            if (opponentLeftRoomAlert.value) {
                                Text(if (isFa) "حریف از اتاق خارج شده است." else "Your opponent left the room.", color = AccentCoral)
                            } else {
                                Button(
                                    onClick = {
                                        scope.launch {
                                            // restartOnlineDuel gets the same countdown and stage
                                            // holders that the poll works with, along with the
                                            // alert.
                                            restartOnlineDuel(duelManager, context, isFa, isRestarting, roomCode, playerToken,
                                                countdownSec, stage, opponentLeftRoomAlert)
                                        }
                                    },
                                    enabled = !isRestarting.value,
                                    colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
                                ) { Text(if (isFa) "بازی مجدد" else "Rematch") }
                            }
                            // Leave goes through onBack, which leaves the room and returns to the
                            // mode menu.
                            OutlinedButton(onClick = onBack) { Text(if (isFa) "خروج" else "Leave") }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DuelWheel(cells: List<WheelCell>, target: Int, angle: Float, settings: GameSettings, onClick: (WheelCell) -> Unit, modifier: Modifier) {
    // Taps are always accepted and no tap feedback is drawn; found cells use the player's chosen
    // style and board theme.
    RotatingWheel(
        cells = cells, selectedNumber = target, angle = angle, interactive = true,
        persianDigits = settings.usePersianDigits, feedback = null, foundCellStyle = settings.foundCellStyle,
        themeInfo = BoardThemesRepository.getThemeById(settings.boardThemeId), onCellClick = onClick, modifier = modifier
    )
}

/**
 * Every 30 ms the angle grows by speed × 0.03 degrees, so speed is in degrees per second. At 90 it
 * moves 2.7 degrees per tick and wraps below 360.
 */
@Composable
private fun rotationAngle(speed: Float): MutableFloatState {
    val angle = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(speed) {
        // A speed of zero or less starts no loop, so the wheel stays still. A new speed restarts
        // the loop but keeps the current angle.
        if (speed > 0f) while (true) {
            delay(30)
            angle.floatValue = (angle.floatValue + speed * 0.03f) % 360f
        }
    }
    return angle
}

/**
 * Draws a title and one scrollable row of chips. The chip equal to selected is marked, and each
 * chip's test tag is the title and label joined by a colon.
 */
@Composable
private fun <T> Choices(title: String, options: List<T>, selected: T, text: (T) -> String, onSelect: (T) -> Unit) {
    Text(title, color = TextOnDarkSecondary, fontSize = 13.sp)
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(text(option)) },
                modifier = Modifier.testTag("$title:${text(option)}"))
        }
    }
}

@Composable
private fun ModeChoices(isFa: Boolean, selectedMode: MutableState<String>) {
    // selectedMode must hold an exact DuelGameMode name, because valueOf throws for anything else;
    // only entry names are ever written to it.
    Choices(if (isFa) "حالت بازی" else "Game mode", DuelGameMode.entries, DuelGameMode.valueOf(selectedMode.value),
        { if (isFa) it.titleFa else it.titleEn }) { selectedMode.value = it.name }
    val mode = DuelGameMode.valueOf(selectedMode.value)
    // The description line follows the current mode.
    Text(if (isFa) mode.descFa else mode.descEn, color = TextOnDarkSecondary, fontSize = 12.sp)
}

@Composable
private fun OfflineDuel(
    isFa: Boolean,
    pd: Boolean,
    mode: String,
    cellCount: Int,
    pointsToWin: Int,
    layout: DuelSplitLayout,
    colors: DuelColorTheme,
    settings: GameSettings,
    onBack: () -> Unit
) {
    // Incrementing round re-keys every remembered value below, which starts a fresh game with a
    // new seed, wheels, targets and scores.
    val round = remember { mutableIntStateOf(0) }
    // One seed serves both wheels, so both players get the same layout.
    val seed = remember(round.intValue) { Random.nextLong() }
    // Two separate holders, so marking a cell found on one player's wheel leaves the other wheel
    // untouched.
    val cells = remember(round.intValue) {
        listOf(mutableStateOf(WheelGeometry.generateWheel(cellCount, 360f, seed)),
            mutableStateOf(WheelGeometry.generateWheel(cellCount, 360f, seed)))
    }
    // In the in-order mode, each player starts at 1 and works up to cellCount.
    val targets = remember(round.intValue) { listOf(mutableIntStateOf(1), mutableIntStateOf(1)) }
    val scores = remember(round.intValue) { listOf(mutableIntStateOf(0), mutableIntStateOf(0)) }
    // nextInt's upper bound is exclusive, so this picks from 1 to cellCount inclusive; with 20
    // cells, that is 1 through 20.
    val sharedTarget = remember(round.intValue) { mutableIntStateOf(Random.nextInt(1, cellCount + 1)) }
    // 0 means no winner yet; otherwise the value is 1 or 2.
    val winner = remember(round.intValue) { mutableIntStateOf(0) }
    // Both halves read this one angle, so the two wheels turn in step.
    val angle = rotationAngle(settings.rotationSpeed.speedDegPerSec)
    val shared = mode == DuelGameMode.SHARED_TARGET.name

    // player is 0 or 1. Taps after someone has won do nothing.
    fun onTap(player: Int, cell: WheelCell) {
        if (winner.intValue != 0) return
        if (shared) {
            // A wrong number is ignored, with no penalty.
            if (cell.number != sharedTarget.intValue) return
            // With pointsToWin 3, the third correct tap wins. Any earlier hit draws a new shared
            // target, which may repeat the last one.
            scores[player].intValue++
            if (scores[player].intValue >= pointsToWin) winner.intValue = player + 1
            else sharedTarget.intValue = Random.nextInt(1, cellCount + 1)
        } else {
            // Only this player's own next number counts.
            if (cell.number != targets[player].intValue) return
            // The cell is marked found on this player's wheel only, and then the target moves on.
            // With 20 cells, finding 20 makes the target 21, which wins.
            cells[player].value = cells[player].value.map { if (it.id == cell.id) it.copy(isFound = true) else it }
            targets[player].intValue++
            if (targets[player].intValue > cellCount) winner.intValue = player + 1
        }
    }

    @Composable
    fun Half(player: Int, modifier: Modifier) {
        // Player index 0 uses the theme's p1 colours, and index 1 uses the p2 colours.
        val gradient = if (player == 0) colors.p1Gradient else colors.p2Gradient
        val primary = if (player == 0) colors.p1Primary else colors.p2Primary
        Column(
            modifier.background(Brush.verticalGradient(gradient)).padding(8.dp).testTag("duel_wheel_p${player + 1}"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // In the in-order mode the number shown is capped at cellCount, so a finished player
            // never sees cellCount + 1.
            val status = if (shared) {
                (if (isFa) "هدف: " else "Target: ") + FormatUtils.formatNumber(sharedTarget.intValue, pd) + "  " +
                    (if (isFa) "امتیاز: " else "Score: ") + FormatUtils.formatNumber(scores[player].intValue, pd)
            } else {
                (if (isFa) "بعدی: " else "Next: ") + FormatUtils.formatNumber(targets[player].intValue.coerceAtMost(cellCount), pd)
            }
            Text((if (isFa) "بازیکن " else "Player ") + FormatUtils.formatNumber(player + 1, pd) + " · " + status,
                color = primary, fontWeight = FontWeight.Bold)
            // The wheel highlights the shared target, or this player's own next number.
            DuelWheel(cells[player].value, if (shared) sharedTarget.intValue else targets[player].intValue, angle.floatValue,
                settings, { onTap(player, it) }, Modifier.fillMaxSize())
        }
    }

    Box(Modifier.fillMaxSize()) {
        // Player 2 is composed first, so in the stacked layout it takes the top half.
        if (layout == DuelSplitLayout.TOP_BOTTOM) {
            Column(Modifier.fillMaxSize()) {
                // The top player sits across the device, so that half faces the other way.
                Half(1, Modifier.weight(1f).fillMaxWidth().rotate(180f))
                Half(0, Modifier.weight(1f).fillMaxWidth())
            }
        } else {
            // Side by side, neither half is rotated, and player 1 comes first.
            Row(Modifier.fillMaxSize()) {
                Half(0, Modifier.weight(1f).fillMaxSize())
                Half(1, Modifier.weight(1f).fillMaxSize())
            }
        }
        // Drawn last in the Box, so the result panel covers the middle of both wheels.
        if (winner.intValue != 0) {
            Column(
                Modifier.align(Alignment.Center).background(SpaceDarkSurface).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text((if (isFa) "بازیکن " else "Player ") + FormatUtils.formatNumber(winner.intValue, pd) +
                    (if (isFa) " برنده شد!" else " wins!"),
                    fontSize = 24.sp, fontWeight = FontWeight.Bold,
                    color = if (winner.intValue == 1) colors.p1Primary else colors.p2Primary)
                // Play again bumps round, which regenerates everything keyed on it.
                Button(onClick = { round.intValue++ }, colors = ButtonDefaults.buttonColors(containerColor = AccentEmerald)) {
                    Text(if (isFa) "بازی دوباره" else "Play again")
                }
                // Back returns to the setup form with the same choices.
                TextButton(onClick = onBack) { Text(if (isFa) "بازگشت" else "Back", color = Color.White) }
            }
        }
    }
}

/**
 * Draws one player's view of an online round from the latest room data and reports correct taps;
 * the caller stores the server's reply in roomData.
 */
@Composable
private fun OnlinePlaying(
    room: DuelRoomDto,
    isFa: Boolean,
    pd: Boolean,
    playerRole: Int,
    selectedMode: MutableState<String>,
    settings: GameSettings,
    onCorrect: (progress: Int, target: Int, found: Int) -> Unit,
    onSticker: (String) -> Unit
) {
    // The room's seed gives every player the same wheel; a rematch brings a new seed.
    val cells = remember(room.seed, room.cellCount) { mutableStateOf(WheelGeometry.generateWheel(room.cellCount, 360f, room.seed)) }
    // Progress restarts at 0 whenever the room brings a new seed.
    val progress = remember(room.seed) { mutableIntStateOf(0) }
    val shared = room.gameMode == DuelGameMode.SHARED_TARGET.name
    // Shared mode follows the server's current target; otherwise the target is the next number
    // after this player's own progress.
    val target = if (shared) room.sharedTarget else progress.intValue + 1
    // An unknown or missing rotation name gives a speed of 0, so the wheel stands still.
    val angle = rotationAngle(RotationSpeed.entries.firstOrNull { it.name == room.rotationSpeed }?.speedDegPerSec ?: 0f)

    Text(
        if (shared) (if (isFa) "هدف: " else "Target: ") + FormatUtils.formatNumber(target, pd)
        else (if (isFa) "بعدی: " else "Next: ") + FormatUtils.formatNumber(target.coerceAtMost(room.cellCount), pd),
        fontSize = 20.sp, fontWeight = FontWeight.Bold, color = AccentAmber
    )
    // Each line shows score over pointsToWin, or progress over cellCount; this player's own line
    // is highlighted by matching role.
    room.players.sortedWith(DuelPlayerModeComparator(selectedMode)).forEach { p ->
        val value = if (shared) "${FormatUtils.formatNumber(p.score, pd)}/${FormatUtils.formatNumber(room.pointsToWin, pd)}"
        else "${FormatUtils.formatNumber(p.progress, pd)}/${FormatUtils.formatNumber(room.cellCount, pd)}"
        Text("${p.username}: $value", color = if (p.role == playerRole) AccentEmerald else TextOnDarkSecondary)
    }
    DuelWheel(cells.value, target, angle.floatValue, settings, { cell ->
        if (cell.number == target) {
            // In shared mode progress just counts hits, and no cell is marked, since the target
            // keeps changing.
            progress.intValue++
            if (!shared) cells.value = cells.value.map { if (it.id == cell.id) it.copy(isFound = true) else it }
            // In the in-order mode, tapping 5 with 4 already found sends progress 5, next target 6
            // and found 5; shared mode sends the target that was hit.
            onCorrect(progress.intValue, if (shared) target else progress.intValue + 1, cell.number)
        }
    }, Modifier.fillMaxWidth().padding(8.dp).testTag("duel_online_wheel"))
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each sticker tap goes straight to the server; nothing is shown locally for it.
        listOf("👍", "😂", "😮", "🔥").forEach { s -> TextButton(onClick = { onSticker(s) }) { Text(s, fontSize = 22.sp) } }
    }
    // The room's last sticker is shown only when someone else sent it.
    if (room.lastSticker != null && room.lastStickerSender != playerRole) {
        Text("${room.lastStickerSenderName ?: ""}: ${room.lastSticker}", fontSize = 20.sp)
    }
}
