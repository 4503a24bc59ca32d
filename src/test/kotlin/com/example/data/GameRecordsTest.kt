package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.LeaderboardApi
import com.example.data.repository.GameRepository
import com.example.stubs.GameServerStub
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRecordsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = GameServerStub.start().also { it.useIn(context) }
    private val dao = AppDatabase.getDatabase(context).gameRecordDao()
    private val repo = GameRepository(dao, LeaderboardApi.create(UserPreferencesManager(context).settings.value.serverBaseUrl))

    @After
    fun stop() = server.stop()

    @Test
    fun recordReplacesThePlayersEarlierOneAndBestRecordFlowGivesTheFastest() = runBlocking {
        repo.saveScore("bo", 12, 10_000, 90f, 800)
        val first = repo.saveScore("ana", 12, 9_000, 90f, 900)
        assertTrue(dao.getUserRecordForLevel("ana", 12)!!.isSynced)
        assertEquals(9_000L, repo.saveScore("ana", 12, 12_000, 99f, 1200).timeMillis)

        val seen = mutableListOf<Long?>()
        val firstSeen = CompletableDeferred<Unit>()
        val best = async(Dispatchers.IO) {
            withTimeout(5_000) {
                repo.getBestRecord(12).first { seen += it?.timeMillis; firstSeen.complete(Unit); it?.timeMillis == 8_000L }
            }
        }
        firstSeen.await()
        val saved = repo.saveScore("ana", 12, 8_000, 95f, 1000)
        assertEquals(first.id, saved.id)
        assertEquals("ana", best.await()?.username)
        assertEquals(9_000L, seen.first())

        repo.saveScore("ana", 12, 7_000, 95f, 1000, gameMode = "RANDOM_HUNT")
        assertEquals(listOf("ana" to 8_000L, "bo" to 10_000L), repo.getLocalRecords(12).first().map { it.username to it.timeMillis })
        // a run faster than the level allows is still kept, and sent flagged
        repo.saveScore("cy", 12, 500, 100f, 900)
        assertEquals(true, server.scores.last()["is_flagged"])
    }
}
