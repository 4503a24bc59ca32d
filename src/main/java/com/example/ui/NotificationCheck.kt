/*
 * Fetches broadcast and version notifications for the current API, server URL and username, and
 * merges any results into the UI state.
 */
package com.example.ui

import android.content.Context
import android.util.Log
import com.example.notification.GameNotificationManager
import kotlinx.coroutines.flow.update

internal class NotificationCheck(private val context: Context, private val viewModel: GameViewModel) {
    suspend fun run() {
        try {
            val baseApi = viewModel.repository.getCurrentApi()
            val serverBaseUrl = viewModel.settings.value.serverBaseUrl
            val username = viewModel.settings.value.username
            
            val (broadcast, versionAlert) = GameNotificationManager.checkAndDispatchNotifications(
                context,
                baseApi,
                serverBaseUrl,
                username
            )
            if (broadcast != null || versionAlert != null) {
                viewModel._uiState.update { 
                    // A null result keeps the notification already in the state instead of
                    // clearing it.
                    val nextBroadcast = broadcast ?: it.activeBroadcastNotif
                    val nextVersion = versionAlert ?: it.activeVersionAlert
                    it.copy(activeBroadcastNotif = nextBroadcast, activeVersionAlert = nextVersion)
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, leaving the UI state as it was.
            Log.e("GameViewModel", "Error checking notifications: ${e.message}")
        }
    }
}
