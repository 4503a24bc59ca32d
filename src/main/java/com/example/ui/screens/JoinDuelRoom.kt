/*
 * Joins a room by the typed code. On success it copies the server's code, token, role and room
 * settings into Compose state and moves to the waiting lobby. On failure it stores an error
 * message instead.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.data.local.GameSettings
import com.example.data.remote.DuelManager
import com.example.data.remote.DuelRoomDto

internal suspend fun joinDuelRoom(
    duelManager: DuelManager,
    settings: GameSettings,
    joinRoomCodeInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    roomCode: MutableState<String>,
    playerToken: MutableState<String>,
    playerRole: MutableIntState,
    roomData: MutableState<DuelRoomDto?>,
    selectedMode: MutableState<String>,
    cellCount: MutableIntState,
    stage: MutableState<OnlineDuelStage>,
    errorMessage: MutableState<String>
) {
    val result = duelManager.joinRoom(
        roomCode = joinRoomCodeInput.value,
        username = settings.username
    )
    // Cleared before the branch, so loading ends whichever way the join goes.
    isLoading.value = false
    if (result.success && !result.roomCode.isNullOrBlank()) {
        roomCode.value = result.roomCode
        playerToken.value = result.playerToken ?: ""
        // When the server sends no role, the joiner takes role 2, since the creator always holds
        // role 1.
        playerRole.intValue = result.playerRole ?: 2
        roomData.value = result.roomData
        // Adopt the room's settings, falling back to defaults when the server sent none
        selectedMode.value = result.roomData?.gameMode ?: DuelGameMode.SEQUENTIAL_CLEAR.name
        // This falls back to 20 when either roomData or its cellCount is null.
        cellCount.intValue = result.roomData?.cellCount ?: 20
        stage.value = OnlineDuelStage.WAITING_LOBBY
    } else {
        // The server's message is preferred, with a fixed fallback text when none is sent.
        errorMessage.value = result.message ?: "اتاق پیدا نشد یا پر است"
    }
}
