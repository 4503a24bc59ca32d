/*
 * Exercises GameRepository and StatsManager over HTTP against GameServerStub. It covers the live
 * and offline leaderboard, challenges with their fallback, profile sync with PIN login, and
 * session counters. Each test gets a fresh server, and prefs and url are read after useIn, so
 * every client talks to that server.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.LeaderboardApi
import com.example.data.remote.StatsManager
import com.example.data.remote.UserSyncRequestDto
import com.example.data.repository.GameRepository
import com.example.data.repository.LeaderboardResult
import com.example.stubs.GameServerStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteDataTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = GameServerStub.start().also { it.useIn(context) }
    private val prefs = UserPreferencesManager(context)
    private val url = prefs.settings.value.serverBaseUrl
    private val repo = GameRepository(AppDatabase.getDatabase(context).gameRecordDao(), LeaderboardApi.create(url))

    @After
    fun stop() = server.stop()

    @Test
    fun leaderboardIsLiveFromTheServerAndFallsBackOfflineWithItsNote() = runBlocking {
        server.scores += mutableMapOf("username" to "Rival", "level" to 14, "mode" to "SEQUENTIAL",
            "timeMillis" to 20_000L, "accuracy" to 90, "score" to 700)
        repo.saveScore("kia", 14, 15_000, 96f, 900)
        val live = repo.fetchLeaderboard(14) as LeaderboardResult.Success
        assertTrue(live.isLive)
        // Ranked by time: kia's 15000 comes before Rival's 20000.
        assertEquals(listOf("kia" to 1, "Rival" to 2), live.entries.map { it.username to it.rank })
        // Saving pushed kia's score to the server, which is where the live list got it.
        assertTrue(server.scores.any { it["username"] == "kia" })

        server.stop()
        // With the server stopped, the call falls back to Offline rather than failing.
        val offline = repo.fetchLeaderboard(14) as LeaderboardResult.Offline
        assertEquals("اتصال به اینترنت برقرار نشد (نمایش رکوردهای پیش‌فرض و محلی)", offline.message)
        val names = offline.entries.map { it.username }
        // The offline list mixes built-in defaults with local records. Rival, known only to the
        // server, is missing.
        assertTrue("Speedy_Reza" in names && "kia" in names && "Rival" !in names)
        // Ranks are renumbered 1 to n across the merged list.
        assertEquals((1..names.size).toList(), offline.entries.map { it.rank })
    }

    @Test
    fun challengesComeFromTheServerOrTheDefaults() = runBlocking {
        val fromServer = repo.fetchChallenges()
        assertEquals(listOf("server_daily_10", "server_weekly_25"), fromServer.map { it.id })
        val daily = fromServer.first()
        // A mixed listOf compares Int, Long and String fields in one assertion; rewardCoins is a
        // Long, hence 30L.
        assertEquals(listOf(10, 60, 30L, "badge_daily_30", "Level 10 Sprint ⏱️"),
            listOf(daily.targetLevel, daily.maxTimeSeconds, daily.rewardCoins, daily.rewardBadgeId, daily.titleEn))
        // Read before the server changes, so both fallbacks can be compared against it.
        val defaults = repo.getDefaultActiveChallenges().map { it.id }
        // An empty challenge list from the server gives the defaults, and so does the stopped
        // server below.
        server.operator.challenges.clear()
        assertEquals(defaults, repo.fetchChallenges().map { it.id })
        server.stop()
        assertEquals(defaults, repo.fetchChallenges().map { it.id })
    }

    @Test
    fun profileSyncedThenRestoredByLoginWithTheRightPinOnly() = runBlocking {
        val sync = UserSyncRequestDto(username = "Sara", pin = "4821", coins = 340, avatarId = "bunny_girl_2",
            unlockedBadges = listOf("badge_sprint_10"), highestLevel = 30)
        assertTrue(repo.syncUserProfileRemote(sync)!!.success)

        val wrong = repo.syncUserProfileRemote(UserSyncRequestDto(username = "Sara", pin = "1111", action = "LOGIN"))!!
        assertFalse(wrong.success)
        assertEquals("Wrong PIN", wrong.message)

        // Lowercase "sara" still logs in, and the answer carries the stored spelling "Sara", which
        // is asserted below.
        val login = repo.syncUserProfileRemote(UserSyncRequestDto(username = "sara", pin = "4821", action = "LOGIN"))!!
        assertTrue(login.success)
        prefs.setUserAccount(login.username!!, "4821")
        prefs.applyRemoteProfile(login.coins, login.avatarId, login.boardThemeId, login.unlockedAvatars,
            login.unlockedThemes, login.unlockedBadges, login.highestLevel, isRestoreAccount = true)
        // A new UserPreferencesManager reads back what was persisted; highestLevel 30 becomes
        // unlockedLevel 30.
        val s = UserPreferencesManager(context).settings.value
        assertEquals(listOf("Sara", "4821", 340L, "bunny_girl_2", 30), listOf(s.username, s.userPin, s.coins, s.avatarId, s.unlockedLevel))
        assertEquals(setOf("badge_sprint_10"), s.unlockedBadgeIds)
    }

    @Test
    fun sessionStartTakesTheServersCountersAndKeepsThem() = runBlocking {
        server.installedDevices += listOf("device-a", "device-b")
        StatsManager(context, url).recordSessionStart()
        // Two devices were already installed, so registering this one gives 3 installs and 1
        // active user. A new StatsManager still shows these counts, so they outlive the instance.
        assertEquals(listOf(3L, 1L), StatsManager(context, url).analytics.value.let { listOf(it.totalInstalls, it.activeUsers) })
        // Marks device-a active, so the next session start reports 2 active users while installs
        // stay at 3.
        server.activeDevices += "device-a"
        val stats = StatsManager(context, url)
        stats.recordSessionStart()
        assertEquals(listOf(3L, 2L), stats.analytics.value.let { listOf(it.totalInstalls, it.activeUsers) })
    }
}
