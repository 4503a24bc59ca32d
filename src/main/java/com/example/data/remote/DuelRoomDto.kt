/*
 * Describes one duel room as exchanged over the network, mapping snake_case JSON keys to Kotlin
 * properties through Moshi. It carries the room settings, the players, round and match results,
 * the latest sticker and scorer, and flags such as an opponent leaving. Every property has a
 * default, so a payload that lacks a key still decodes.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi codegen builds this adapter at compile time. An absent key takes the default shown, while
 * an explicit JSON null for a non-nullable property such as status raises an error instead of
 * falling back to the default.
 */
@JsonClass(generateAdapter = true)
data class DuelRoomDto(
    @Json(name = "room_code") val roomCode: String = "",
    @Json(name = "status") val status: String = "WAITING",
    @Json(name = "game_mode") val gameMode: String = "SEQUENTIAL_CLEAR",
    @Json(name = "cell_count") val cellCount: Int = 30,
    @Json(name = "max_players") val maxPlayers: Int = 2,
    @Json(name = "rotation_speed") val rotationSpeed: String = "NORMAL",
    @Json(name = "points_to_win") val pointsToWin: Int = 3,
    @Json(name = "seed") val seed: Long = 123456L,

    @Json(name = "host") val host: DuelPlayerDto? = null,
    @Json(name = "guest") val guest: DuelPlayerDto? = null,
    @Json(name = "players") val players: List<DuelPlayerDto> = emptyList(),

    @Json(name = "shared_target") val sharedTarget: Int = 1,
    @Json(name = "round_winner") val roundWinner: Int = 0,
    @Json(name = "match_winner") val matchWinner: Int = 0,
    @Json(name = "winner_username") val winnerUsername: String? = null,

    @Json(name = "last_sticker") val lastSticker: String? = null,
    @Json(name = "last_sticker_sender") val lastStickerSender: Int = 0,
    @Json(name = "last_sticker_sender_name") val lastStickerSenderName: String? = null,

    @Json(name = "start_time") val startTime: Long? = null,
    
    @Json(name = "last_scorer_role") val lastScorerRole: Int = 0,
    @Json(name = "last_scorer_name") val lastScorerName: String? = null,
    @Json(name = "last_hit_target") val lastHitTarget: Int = 0,
    
    @Json(name = "target_change_seq") val targetChangeSeq: Int = 0,
    @Json(name = "opponent_left") val opponentLeft: Boolean = false
)
