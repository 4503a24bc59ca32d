/*
 * Runs on each alarm broadcast and uses goAsync so that coroutine work on the IO dispatcher can
 * continue after onReceive returns. It builds a leaderboard API client from the stored server URL
 * and passes it to GameNotificationManager to check for game events. It then posts a retention
 * notification if the player has been idle for at least 24 hours, at most once every 20 hours. The
 * finally block always reschedules the alarm and then calls finish.
 */
package com.example.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.LeaderboardApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // The broadcast stays pending until finish() is called in the finally block, even when a
        // step throws.
        val pendingResult = goAsync()
        val scope = CoroutineScope(Dispatchers.IO)

        scope.launch {
            try {
                // 1. Fetch player info from local store
                val prefsManager = UserPreferencesManager(context)
                val settings = prefsManager.settings.value
                val serverUrl = settings.serverBaseUrl
                val api = LeaderboardApi.create(serverUrl)

                // 2. Poll key game events & fire device notifications
                GameNotificationManager.checkAndDispatchNotifications(
                    context = context,
                    api = api,
                    serverBaseUrl = serverUrl,
                    currentUsername = prefsManager.settings.value.username
                )

                // 3. Retention Alert: If player is away for at least 24 hours, dispatch re-engagement notification
                val prefs = context.getSharedPreferences("zopo_notifications_prefs", Context.MODE_PRIVATE)
                // The current time is used as the default, so a missing key gives a zero
                // difference and no alert fires until an active time has been stored.
                val lastActive = prefs.getLong("last_player_active_time", System.currentTimeMillis())
                val diff = System.currentTimeMillis() - lastActive
                // Integer division rounds down to whole hours: 30.5 hours away gives 30, which
                // passes the check below, and 23.9 gives 23, which does not.
                val hours = diff / (1000 * 60 * 60)

                if (hours >= 24) {
                    // Don't fire again if the last retention alert was within the past 20 hours
                    val lastAlertTime = prefs.getLong("last_retention_alert_time", 0L)
                    // The limit is 72,000,000 ms, and the default of 0 lets the first alert
                    // through.
                    if (System.currentTimeMillis() - lastAlertTime > 20 * 60 * 60 * 1000L) {
                        GameNotificationManager.showSystemNotification(
                            context = context,
                            notifId = 8888,
                            title = "❤️ جون‌هات کامل پر شد و گردونه منتظرته!",
                            message = "جون‌هات در زوپو شارژ شده؛ بیا و رکوردهای جدید رو ثبت کن ⚡"
                        )
                        // This saved time is what the 20-hour check above reads on later runs.
                        prefs.edit().putLong("last_retention_alert_time", System.currentTimeMillis()).apply()
                    }
                }
            } catch (e: Exception) {
                Log.e("NotificationAlarm", "Error in background notification receiver: ${e.message}")
            } finally {
                // 4. Schedule the next retention alarm so the cycle continues, after a failed step too
                GameNotificationManager.scheduleRetentionAlarm(context, 12L)
                pendingResult.finish()
            }
        }
    }
}
