/*
 * Fetches broadcast and version-alert notifications for the configured server and user, and puts
 * any that arrive into UI state. A null result keeps the value already shown, so a missing item
 * never clears a displayed one. The optional callback gets true when the check finishes and false
 * when it throws, with the error logged.
 */
package com.example.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.example.notification.GameNotificationManager
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * اعلان‌های همگانی و هشدار نسخه را از سرور می‌گیرد و در وضعیت رابط کاربری قرار می‌دهد
 */
fun GameViewModel.syncNotifications(context: Context, onComplete: ((Boolean) -> Unit)? = null) {
    viewModelScope.launch {
        try {
            val api = repository.getCurrentApi()
            val (notifResult, updateAlert) = GameNotificationManager.checkAndDispatchNotifications(
                context,
                api,
                settings.value.serverBaseUrl,
                settings.value.username
            )
            if (notifResult != null || updateAlert != null) {
                _uiState.update {
                    it.copy(
                        activeBroadcastNotif = notifResult ?: it.activeBroadcastNotif,
                        activeVersionAlert = updateAlert ?: it.activeVersionAlert
                    )
                }
            }
            onComplete?.invoke(true)
        } catch (e: Exception) {
            Log.e("GameViewModel", "Error syncing notifications: ${e.message}")
            onComplete?.invoke(false)
        }
    }
}
