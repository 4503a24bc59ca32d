/*
 * Passes the current room code and player token values to the duel manager's leave call.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.DuelManager

suspend fun leaveOnlineDuelRoom(
    duelManager: DuelManager,
    roomCode: MutableState<String>,
    playerToken: MutableState<String>
) {
    duelManager.leaveRoom(roomCode.value, playerToken.value)
}
