/*
 * Lists the online duel stages; a successful restart moves to COUNTDOWN.
 */
package com.example.ui.screens

enum class OnlineDuelStage {
    SETUP, WAITING_LOBBY, COUNTDOWN, PLAYING, GAME_OVER
}
