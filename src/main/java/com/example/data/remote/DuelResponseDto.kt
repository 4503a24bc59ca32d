/*
 * Describes the JSON reply to a duel request, carrying a success flag, room code, player token,
 * two role numbers, nested room data, message and status.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field except success is nullable, so explicit nulls parse; an absent success reads as
 * false, while a null success throws.
 */
@JsonClass(generateAdapter = true)
data class DuelResponseDto(
    @Json(name = "success")       val success: Boolean          = false,
    @Json(name = "room_code")     val roomCode: String?         = null,
    @Json(name = "player_token")  val playerToken: String?      = null,
    @Json(name = "player_role")   val playerRole: Int?          = null,
    @Json(name = "caller_role")   val callerRole: Int?          = null,
    @Json(name = "room_data")     val roomData: DuelRoomDto?    = null,
    @Json(name = "message")       val message: String?          = null,
    @Json(name = "status")        val status: String?           = null
)
