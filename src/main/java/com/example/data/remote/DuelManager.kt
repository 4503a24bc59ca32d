/*
 * Sends each duel-room request as a JSON POST to one server endpoint and turns each reply into a
 * DuelResponseDto. Each public suspend method builds a JSONObject with an action name and its
 * fields, switches to Dispatchers.IO, and calls postJson. postJson blocks on the shared
 * OkHttpClient and parses the body with the shared Moshi adapter. Exceptions are caught in each
 * method rather than thrown to callers. Most calls identify the room by its code and the caller by
 * a player token.
 */
package com.example.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class DuelManager(private val serverBaseUrl: String) {

    /**
     * One client is reused for all calls. Each of the three timeouts is 8 seconds, so a stalled
     * server ends in an exception that the calling method catches.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .build()

    /**
     * KotlinJsonAdapterFactory is added last so that Moshi can build the DTO adapter by reflection
     * over the Kotlin constructor parameters.
     */
    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built once and shared by every postJson call.
     */
    private val responseAdapter = moshi.adapter(DuelResponseDto::class.java)

    /**
     * Recomputed on each read. A base of "base" or "base/" both give "base/api/duel.php", so the
     * slash is never doubled.
     */
    private val apiUrl: String
        get() = if (serverBaseUrl.endsWith("/")) "${serverBaseUrl}api/duel.php" else "$serverBaseUrl/api/duel.php"

    suspend fun createRoom(
        username: String,
        gameMode: String,
        cellCount: Int,
        pointsToWin: Int,
        maxPlayers: Int = 2,
        rotationSpeed: String = "NORMAL"
    ): DuelResponseDto {
        // execute() in postJson blocks, so the whole request runs on the IO dispatcher and the
        // caller's thread is not held.
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "CREATE_ROOM")
                    put("username", username)
                    put("game_mode", gameMode)
                    put("cell_count", cellCount)
                    put("points_to_win", pointsToWin)
                    put("max_players", maxPlayers)
                    put("rotation_speed", rotationSpeed)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                // Any Exception, including a timeout or a parse error thrown from postJson,
                // becomes an unsuccessful DTO carrying a fixed prefix plus the exception text.
                DuelResponseDto(false, message = "خطا در اتصال به سرور: ${e.localizedMessage}")
            }
        }
    }

    suspend fun startMatchNow(roomCode: String, playerToken: String): DuelResponseDto {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "START_MATCH_NOW")
                    // The code is trimmed and upper-cased, so " ab12 " is sent as "AB12". Every
                    // other method that takes a room code normalizes it the same way.
                    put("room_code", roomCode.trim().uppercase())
                    put("player_token", playerToken)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                // Unlike createRoom and joinRoom, the failure message here is the bare exception
                // text, which may be null.
                DuelResponseDto(false, message = e.localizedMessage)
            }
        }
    }

    suspend fun joinRoom(roomCode: String, username: String): DuelResponseDto {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "JOIN_ROOM")
                    put("room_code", roomCode.trim().uppercase())
                    put("username", username)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                DuelResponseDto(false, message = "خطا در اتصال به سرور: ${e.localizedMessage}")
            }
        }
    }

    suspend fun getRoomState(roomCode: String, playerToken: String): DuelResponseDto {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "GET_ROOM_STATE")
                    put("room_code", roomCode.trim().uppercase())
                    put("player_token", playerToken)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                DuelResponseDto(false, message = e.localizedMessage)
            }
        }
    }

    suspend fun updateProgress(
        roomCode: String,
        playerToken: String,
        progress: Int,
        targetNumber: Int,
        foundCell: Int
    ): DuelResponseDto {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "UPDATE_PROGRESS")
                    put("room_code", roomCode.trim().uppercase())
                    put("player_token", playerToken)
                    // progress, targetNumber and foundCell are sent exactly as given, with no
                    // range check on this side.
                    put("progress", progress)
                    put("target_number", targetNumber)
                    put("found_cell", foundCell)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                DuelResponseDto(false, message = e.localizedMessage)
            }
        }
    }

    /**
     * The result type is Any. On success it is the parsed DTO, but on failure the catch block
     * yields Unit, so callers cannot rely on getting a response object.
     */
    suspend fun sendSticker(roomCode: String, playerToken: String, sticker: String): Any {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "SEND_STICKER")
                    put("room_code", roomCode.trim().uppercase())
                    put("player_token", playerToken)
                    put("sticker", sticker)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    suspend fun restartRoom(roomCode: String, playerToken: String): DuelResponseDto {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "RESTART_ROOM")
                    put("room_code", roomCode.trim().uppercase())
                    put("player_token", playerToken)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                DuelResponseDto(false, message = e.localizedMessage)
            }
        }
    }

    /**
     * Same shape as sendSticker: failures are swallowed and yield Unit, so a failed leave reports
     * no error to the caller.
     */
    suspend fun leaveRoom(roomCode: String, playerToken: String): Any {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("action", "LEAVE_ROOM")
                    put("room_code", roomCode.trim().uppercase())
                    put("player_token", playerToken)
                }.toString()
                postJson(jsonBody)
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    private fun postJson(jsonString: String): DuelResponseDto {
        // The body is declared as UTF-8 JSON. Every action goes to the same URL, and the server
        // tells them apart only by the "action" field.
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonString.toRequestBody(mediaType)
        val request = Request.Builder()
            .url(apiUrl)
            .post(requestBody)
            .build()

        // use closes the response even when parsing throws. The HTTP status is never checked, so a
        // non-success body is parsed like any other.
        client.newCall(request).execute().use { response ->
            val bodyString = response.body?.string() ?: ""
            // A missing body becomes an empty string. The adapter returns null only for a JSON
            // null, which maps to an unsuccessful DTO; malformed JSON throws and is caught by the
            // calling method.
            return responseAdapter.fromJson(bodyString)
                ?: DuelResponseDto(false, message = "پاسخ نامعتبر از سرور")
        }
    }
}
