/*
 * Restarts the current room through the duel manager, then either starts a three-second countdown
 * or shows a toast and raises the opponent-left alert.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.remote.DuelManager

suspend fun restartOnlineDuel(
    duelManager: DuelManager,
    context: Context,
    isFa: Boolean,
    isRestarting: MutableState<Boolean>,
    roomCode: MutableState<String>,
    playerToken: MutableState<String>,
    countdownSec: MutableIntState,
    stage: MutableState<OnlineDuelStage>,
    opponentLeftRoomAlert: MutableState<Boolean>
) {
    // isRestarting is true only while the suspending restart call is in flight.
    isRestarting.value = true
    val restartRes = duelManager.restartRoom(roomCode.value, playerToken.value)
    isRestarting.value = false
    if (restartRes.success) {
        countdownSec.intValue = 3
        stage.value = OnlineDuelStage.COUNTDOWN
    } else {
        // A message from the server takes precedence; otherwise a fallback text in the language
        // chosen by isFa is shown.
        val msg = restartRes.message ?: if (isFa) "حریف از اتاق خارج شده است و امکان بازی مجدد وجود ندارد." else "Opponent left the room."
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        opponentLeftRoomAlert.value = true
    }
}
