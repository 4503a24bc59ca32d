/*
 * Turns server broadcasts, update notices and player inactivity into local system notifications,
 * and keeps a wake-up alarm scheduled for later checks. The init method creates the
 * high-importance channel that showSystemNotification posts to, and both entry points call it
 * first, so posting never depends on an earlier setup call. The checkAndDispatchNotifications
 * method fetches broadcasts off the main thread, tries the API first and falls back to a direct
 * HTTP request, then parses the JSON and posts notices. It stores a last-seen id, hash and time in
 * shared preferences so that later checks can tell which broadcasts are new. The recordUserActive
 * method stores the player's last active time, which the inactivity reminder reads, and pushes the
 * retention alarm forward.
 */
package com.example.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.MainActivity
import com.example.data.remote.LeaderboardApi
import ir.lorrotia.zopo.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object GameNotificationManager {
    private const val TAG = "GameNotificationMgr"
    private const val CHANNEL_ID = "zopo_game_alerts"
    private const val CHANNEL_NAME = "اعلان‌ها و رویدادهای زوپو"
    private const val PREFS_NAME = "zopo_notifications_prefs"
    /**
     * The next three keys together form the last-seen marker, which is read at the start of each
     * check and written only after broadcasts are posted.
     */
    private const val KEY_LAST_NOTIF_ID = "last_seen_broadcast_id"
    private const val KEY_LAST_NOTIF_HASH = "last_seen_broadcast_hash"
    private const val KEY_LAST_NOTIF_TIME = "last_seen_broadcast_time"
    /**
     * Written only by recordUserActive and read by the inactivity reminder at the end of each
     * check.
     */
    private const val KEY_LAST_ACTIVE_TIME = "last_player_active_time"

    /**
     * Built on first use, and only by the direct fallback fetch; the six-second connect and read
     * timeouts keep a failing fallback from holding the check for long.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(6, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Channels exist only on API 26 and later, so older versions skip this. Because it is called
     * before every post and every check, it can run many times per process, and any failure is
     * only logged.
     */
    fun init(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "اطلاع‌رسانی تغییر رکوردهای برتر، رویدادها، گردونه شانس و آپدیت‌های زوپو"
                    enableVibration(true)
                    // The values alternate between off and on durations: no delay, buzz 250 ms,
                    // pause 150 ms, buzz 250 ms.
                    vibrationPattern = longArrayOf(0, 250, 150, 250)
                    enableLights(true)
                    setShowBadge(true)
                }
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                manager?.createNotificationChannel(channel)
                Log.d(TAG, "Notification channel created successfully.")
            } catch (e: Exception) {
                Log.e(TAG, "Error initializing notification channel: ${e.message}")
            }
        }
    }

    /**
     * Each call moves the retention alarm 12 hours out from now. The alarm uses a fixed request
     * code, so the new alarm replaces the pending one instead of adding a second.
     */
    fun recordUserActive(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis()).apply()
            
            // Reschedule the retention alarm
            scheduleRetentionAlarm(context, hoursDelay = 12L)
        } catch (e: Exception) {
            Log.e(TAG, "Error recording user active: ${e.message}")
        }
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * The notifId doubles as the request code of the tap PendingIntent, so each id gets its own
     * intent. Posting again with the same id replaces the notification already on screen.
     */
    fun showSystemNotification(context: Context, notifId: Int, title: String, message: String) {
        try {
            if (!areNotificationsEnabled(context)) {
                Log.w(TAG, "Notifications are currently disabled by user or system for ZOPO.")
                return
            }

            init(context)

            // Open MainActivity when tapped
            val intent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed because the context may not be an activity, for example when
                // called from a receiver. CLEAR_TOP reuses an existing MainActivity instead of
                // stacking a new one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                context, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Both a thrown error and a null bitmap from decodeResource leave the large icon
            // unset, and the notification is still posted.
            val largeIcon = try {
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            } catch (e: Exception) {
                null
            }

            // The priority setting only affects devices below API 26; on newer devices the
            // channel's high importance decides this.
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }

            NotificationManagerCompat.from(context).notify(notifId, builder.build())
            Log.d(TAG, "Dispatched notification #$notifId: $title")
        } catch (e: SecurityException) {
            Log.w(TAG, "POST_NOTIFICATIONS permission not granted: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "Could not show notification #$notifId: ${e.message}")
        }
    }

    /**
     * The fixed request code 8888 and an identical intent make every call overwrite the single
     * pending alarm. setWindow lets the system deliver it at any point in a 30-minute window. For
     * the default 12 hours, the window starts 43,200,000 ms from now.
     */
    fun scheduleRetentionAlarm(context: Context, hoursDelay: Long = 12L) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = Intent(context, NotificationAlarmReceiver::class.java).apply {
                putExtra("is_scheduled_check", true)
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                8888,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            alarmManager.setWindow(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + hoursDelay * 60 * 60 * 1000,
                30L * 60 * 1000,
                pendingIntent
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error scheduling alarm: ${e.message}")
        }
    }

    /**
     * Runs on the IO dispatcher and returns a Pair of the last broadcast handled and any update
     * info; either can be null. The inactivity reminder at the end runs even when fetching or
     * parsing fails.
     */
    suspend fun checkAndDispatchNotifications(
        context: Context,
        api: LeaderboardApi,
        serverBaseUrl: String,
        currentUsername: String
    ) = withContext(Dispatchers.IO) {
        init(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // All markers default to zero, so on a first run every broadcast counts as new.
        // lastSeenTime stays mutable because the array loop raises it.
        var lastSeenId = prefs.getInt(KEY_LAST_NOTIF_ID, 0)
        var lastSeenHash = prefs.getInt(KEY_LAST_NOTIF_HASH, 0)
        var lastSeenTime = prefs.getLong(KEY_LAST_NOTIF_TIME, 0L)

        var latestBroadcast: BroadcastNotif? = null
        var versionInfo: VersionInfo? = null

        // API string fetch
        var responseStr: String? = null
        // Any exception from the API call, not just network errors, triggers the direct GET with
        // the same last_id. A non-success HTTP status leaves responseStr null, and then no
        // broadcasts are posted.
        try {
            responseStr = api.fetchBroadcastNotifications(lastSeenId).string()
        } catch (e: Exception) {
            Log.w(TAG, "Primary api.fetchBroadcastNotifications failed: ${e.message}. Trying direct URL...")
            // Fall back to fetching api/notifications.php directly
            try {
                val directUrl = serverBaseUrl.trimEnd('/') + "/api/notifications.php?action=GET_BROADCASTS&last_id=$lastSeenId"
                val request = Request.Builder().url(directUrl).build()
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        responseStr = response.body?.string()
                    }
                }
            } catch (e2: Exception) {
                Log.e(TAG, "Direct notifications.php fetch failed: ${e2.message}")
            }
        }

        // Blank responses, success=false and malformed JSON all skip posting. Parse errors are
        // caught and logged here, so they never cancel the reminder check below.
        if (!responseStr.isNullOrBlank()) {
            try {
                val json = JSONObject(responseStr!!)
                val success = json.optBoolean("success", false)
                if (success) {
                    // Parse dynamic version info
                    if (json.has("version_info") && !json.isNull("version_info")) {
                        val viObj = json.getJSONObject("version_info")
                        // A missing code defaults to 100, so the update notice depends on how that
                        // compares with this build's code.
                        val latestCode = viObj.optInt("latest_version_code", 100)
                        // Only codes above this build's count as an update. No state is stored for it, so
                        // the update notice is posted on every check while the server reports it.
                        if (latestCode > ir.lorrotia.zopo.BuildConfig.VERSION_CODE) {
                            val name = viObj.optString("latest_version_name", "2.0")
                            val uTitle = viObj.optString("update_title", "🚀 نسخه جدید زوپو!")
                            val uMsg = viObj.optString("update_message", "امکانات جدید دوئل و چالش‌ها اضافه شد")
                            val uUrl = viObj.optString("update_url", "https://updates.example/")
                            val force = viObj.optBoolean("is_force_update", false)

                            val vInfo = VersionInfo(
                                latestVersionCode = latestCode,
                                latestVersionName = name,
                                updateTitle = uTitle,
                                updateMessage = uMsg,
                                updateUrl = uUrl,
                                isForceUpdate = force
                            )
                            // The fixed id 9991 means each repeated update notice replaces the
                            // previous one instead of stacking.
                            versionInfo = vInfo

                            // Dispatch instantly
                            showSystemNotification(context, 9991, vInfo.updateTitle, vInfo.updateMessage)
                        }
                    }

                    // Parse unseen broadcasts
                    val notifArray = json.optJSONArray("notifications")
                    // Every array item is posted with no id check on the client. Afterwards the
                    // marker becomes the highest id, the newest created_at and the hash of the
                    // last item in array order. For example, with lastSeenId 2 and items with ids
                    // 5 then 3, the stored id is 5 and the stored hash comes from item 3.
                    if (notifArray != null && notifArray.length() > 0) {
                        var maxId = lastSeenId
                        var lastHash = lastSeenHash

                        for (i in 0 until notifArray.length()) {
                            val obj = notifArray.getJSONObject(i)
                            val id = obj.optInt("id", 0)
                            val title = obj.optString("title", "⚡ پیام از زوپo")
                            val message = obj.optString("message", "")
                            // The default is the current time in seconds, the same unit the stored
                            // time is compared in.
                            val timestamp = obj.optLong("created_at", System.currentTimeMillis() / 1000L)

                            // Built from id, title and message, so an edited broadcast that keeps
                            // its id still gets a different hash.
                            val hash = "$id:$title:$message".hashCode()
                            lastHash = hash
                            if (id > maxId) maxId = id
                            if (timestamp > lastSeenTime) lastSeenTime = timestamp

                            val nType = obj.optString("type", "GENERAL")
                            val broadcast = BroadcastNotif(
                                id = id,
                                title = title,
                                message = message,
                                type = nType,
                                createdAt = timestamp
                            )
                            // The id (id % 10000) + 1000 puts non-negative ids in 1000..10999; for
                            // example, id 12345 gives 3345. Ids that are 10000 apart share a
                            // notification id and replace each other.
                            latestBroadcast = broadcast

                            // Dispatch dynamically
                            showSystemNotification(context, (id % 10000) + 1000, broadcast.title, broadcast.message)
                        }

                        // Update SharedPreferences
                        prefs.edit()
                            .putInt(KEY_LAST_NOTIF_ID, maxId)
                            .putInt(KEY_LAST_NOTIF_HASH, lastHash)
                            .putLong(KEY_LAST_NOTIF_TIME, lastSeenTime)
                            .apply()
                    } else {
                        // Check top-level latest_broadcast if notifications array is missing or empty
                        if (json.has("latest_broadcast") && !json.isNull("latest_broadcast")) {
                            // This single-object path posts only when the title is non-blank and
                            // the item is new in any of three ways: a higher id, a later positive
                            // timestamp, or a hash that differs from a stored nonzero hash. For
                            // example, with stored id 4 and an edited message on id 4, the hash
                            // check re-posts it.
                            val obj = json.getJSONObject("latest_broadcast")
                            val id = obj.optInt("id", 0)
                            val title = obj.optString("title", "")
                            val message = obj.optString("message", "")
                            val timestamp = obj.optLong("created_at", 0L)

                            val hash = "$id:$title:$message".hashCode()
                            if (title.isNotBlank() && (id > lastSeenId || (timestamp > lastSeenTime && timestamp > 0) || (lastSeenHash != 0 && hash != lastSeenHash))) {
                                val nType = obj.optString("type", "GENERAL")
                                val broadcast = BroadcastNotif(
                                    id = id,
                                    title = title,
                                    message = message,
                                    type = nType,
                                    createdAt = timestamp
                                )
                                latestBroadcast = broadcast

                                // Dispatch local system notification
                                showSystemNotification(context, (id % 10000) + 1000, broadcast.title, broadcast.message)

                                // Max keeps the id and time markers from moving backwards when
                                // only the hash triggered the post.
                                prefs.edit()
                                    .putInt(KEY_LAST_NOTIF_ID, Math.max(lastSeenId, id))
                                    .putInt(KEY_LAST_NOTIF_HASH, hash)
                                    .putLong(KEY_LAST_NOTIF_TIME, Math.max(lastSeenTime, timestamp))
                                    .apply()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing notifications json: ${e.message}")
            }
        }

        // Inactivity retention reminder check
        val lastActive = prefs.getLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis())
        // Integer division floors the result, so 47 hours gives 1 day and no alert, while 48 hours
        // gives 2. With no stored active time, the default is now, so no reminder is sent until
        // recordUserActive has run.
        val diffDays = (System.currentTimeMillis() - lastActive) / (1000L * 60 * 60 * 24)
        if (diffDays >= 2) {
            // This key defaults to 0, so the first eligible check always alerts.
            val lastAlertTime = prefs.getLong("last_inactivity_alert_time", 0L)
            // Show if haven't alerted in the last 24 hours
            if (System.currentTimeMillis() - lastAlertTime > (1000L * 60 * 60 * 24)) {
                showSystemNotification(
                    context,
                    8881,
                    "❤️ جون‌هات کامل پر شد!",
                    "چند روزه نبودی! جون‌هات پر شده و گردونه شانس شارژ شده؛ بیا و رکوردهات رو نجات بده!"
                )
                // The time is stamped even when notifications are disabled, because
                // showSystemNotification returns without throwing in that case.
                prefs.edit().putLong("last_inactivity_alert_time", System.currentTimeMillis()).apply()
            }
        }

        // Both values stay null when nothing new was parsed, for example when the fetch failed or
        // the server reported no update.
        return@withContext Pair(latestBroadcast, versionInfo)
    }
}
