/*
 * Asks the duel manager to leave the current room, using the stored code and token; the result is
 * discarded.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.DuelManager

internal suspend fun leaveDuelRoomOnExit(
    duelManager: DuelManager,
    roomCode: MutableState<String>,
    playerToken: MutableState<String>
) {
    duelManager.leaveRoom(
        roomCode = roomCode.value,
        playerToken = playerToken.value
    )
}
