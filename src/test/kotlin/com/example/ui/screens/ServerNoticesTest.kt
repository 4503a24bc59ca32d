/*
 * Notices seeded in beforeLaunch are a broadcast and a forced update to version 105. They are
 * checked as dialogs and as notifications posted to the shadow NotificationManager. The background
 * check is driven by firing the alarm the app scheduled, read through the shadow AlarmManager.
 */
package com.example.ui.screens

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ServerNoticesTest : AppTestBase() {

    override fun beforeLaunch() {
        server.operator.addBroadcast("Cup tonight", "The weekly cup starts at 20:00")
        server.operator.setLatestVersion(105, "1.0.5")
        server.operator.versionInfo["is_force_update"] = true
    }

    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Reads the title extra of the notification posted under this id, or null if none is posted.
     */
    private fun title(id: Int) = notifications.getNotification(id)?.extras?.getCharSequence("android.title")?.toString()

    @Test
    fun broadcastAndNewerVersionShowDialogsAndNotifications() {
        // Both alerts are fetched after launch, so both flags are awaited before the dialogs are
        // checked.
        waitFor { viewModel.uiState.value.activeVersionAlert != null && viewModel.uiState.value.activeBroadcastNotif != null }
        compose.onNodeWithText("The weekly cup starts at 20:00").assertExists()
        assertEquals("Cup tonight", title(1001))
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Cup tonight").assertDoesNotExist()

        compose.onNodeWithText("Version 1.0.5").assertExists()
        assertEquals("🚀 نسخه جدید", title(9991))
        // A forced update has no "later"
        compose.onNodeWithText("Later").assertDoesNotExist()
        compose.onNodeWithText("Update").performClick()
        // The shadow Application records the intent that Update started, including its data
        // address.
        assertEquals("https://updates.example/", shadowOf(context as Application).nextStartedActivity.dataString)
    }

    @Test
    fun retentionAlarmRemindsAPlayerAwayOverADay() {
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()
        // commit writes synchronously, so the time of 25 hours ago is stored before the alarm
        // fires.
        context.getSharedPreferences("zopo_notifications_prefs", Context.MODE_PRIVATE).edit()
            .putLong("last_player_active_time", System.currentTimeMillis() - 25 * 3600_000L).commit()
        // send fires the alarm's PendingIntent, and idling the main looper delivers it. The
        // notification is posted later, hence the wait.
        alarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { title(8888) != null }
        assertEquals("❤️ جون‌هات کامل پر شد و گردونه منتظرته!", title(8888))
    }

    @Test
    fun aFailedCheckStillSchedulesTheNextAlarm() {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(alarms).peekNextScheduledAlarm()!!
        // Cancelled first, so a later non-null peek can only be an alarm scheduled again after the
        // failed check.
        alarms.cancel(alarm.operation!!)
        // a server address the check can't use makes it fail
        context.getSharedPreferences("zopo_prefs", Context.MODE_PRIVATE).edit().putString("server_url", "not a url").commit()
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { shadowOf(alarms).peekNextScheduledAlarm() != null }
    }
}
