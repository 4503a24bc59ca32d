/*
 * Runs GameRepository against a real Room database and GameServerStub. It covers one record per
 * player and level that keeps the fastest time, a best-record flow, sync flags set from the
 * server's answer, and restoring scores from the leaderboard.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.GameRecord
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.LeaderboardApi
import com.example.data.repository.GameRepository
import com.example.stubs.GameServerStub
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // Saving also posts to the server, and a success answer marks the row synced.
        assertTrue(dao.getUserRecordForLevel("ana", 12)!!.isSynced)
        // A slower run, 12000 against 9000, returns the kept 9000 record unchanged.
        assertEquals(9_000L, repo.saveScore("ana", 12, 12_000, 99f, 1200).timeMillis)

        val seen = mutableListOf<Long?>()
        val firstSeen = CompletableDeferred<Unit>()
        // Collects on IO so that the save below can run while the flow waits. firstSeen holds the
        // save back until the first emission, so the update arrives as a change.
        val best = async(Dispatchers.IO) {
            withTimeout(5_000) {
                repo.getBestRecord(12).first { seen += it?.timeMillis; firstSeen.complete(Unit); it?.timeMillis == 8_000L }
            }
        }
        firstSeen.await()
        val saved = repo.saveScore("ana", 12, 8_000, 95f, 1000)
        // A faster run updates the player's existing row in place, so the id stays the same.
        assertEquals(first.id, saved.id)
        assertEquals("ana", best.await()?.username)
        // The flow started at ana's 9000, the fastest time before the update.
        assertEquals(9_000L, seen.first())

        repo.saveScore("ana", 12, 7_000, 95f, 1000, gameMode = "RANDOM_HUNT")
        // Fastest first. ana stays at 8000, so the 7000 run under another game mode neither
        // replaced that row nor was listed.
        assertEquals(listOf("ana" to 8_000L, "bo" to 10_000L), repo.getLocalRecords(12).first().map { it.username to it.timeMillis })
        // a run faster than the level allows is still kept, and sent flagged
        repo.saveScore("cy", 12, 500, 100f, 900)
        assertEquals(true, server.scores.last()["is_flagged"])

        // a server that answers success false leaves the record unsynced
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every path answers HTTP 200 with success false, so only the body tells the
            // repository that the save was refused.
            createContext("/") { ex ->
                val body = """{"success": false, "message": "not recorded"}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Port 0 above let the system pick a free port, which is read back from the server's
        // address.
        GameRepository(dao, LeaderboardApi.create("http://127.0.0.1:${refusing.address.port}/")).saveScore("dee", 12, 11_000, 90f, 700)
        refusing.stop(0)
        assertFalse(dao.getUserRecordForLevel("dee", 12)!!.isSynced)
    }

    @Test
    fun restoreFromTheLeaderboardKeepsAFasterLocalRecord() = runBlocking {
        dao.insertRecord(GameRecord(username = "mo", level = 5, timeMillis = 8_000, accuracy = 95f, score = 500))
        server.scores += mutableMapOf("username" to "mo", "level" to 5, "mode" to "SEQUENTIAL",
            "timeMillis" to 9_000L, "accuracy" to 90, "score" to 900)
        server.scores += mutableMapOf("username" to "mo", "level" to 10, "mode" to "SEQUENTIAL",
            "timeMillis" to 12_000L, "accuracy" to 90, "score" to 800)
        // Only level 10 is restored: the local 8000 at level 5 beats the server's 9000 and stays.
        assertEquals(1, repo.restoreUserScoresFromLeaderboard("mo"))
        assertEquals(8_000L, dao.getUserRecordForLevel("mo", 5)!!.timeMillis)
        assertEquals(12_000L, dao.getUserRecordForLevel("mo", 10)!!.timeMillis)
    }
}
