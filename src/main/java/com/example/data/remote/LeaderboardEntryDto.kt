/*
 * Holds one leaderboard row as read from or written to JSON under the keys named below; only
 * username, level and timeMillis lack defaults, so the JSON must supply them.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardEntryDto(
    @Json(name = "rank") val rank: Int = 0,
    @Json(name = "username") val username: String,
    @Json(name = "level") val level: Int,
    @Json(name = "mode") val mode: String? = "SEQUENTIAL",
    @Json(name = "timeMillis") val timeMillis: Long,
    @Json(name = "accuracy") val accuracy: Float = 100f,
    @Json(name = "score") val score: Int = 0,
    @Json(name = "created_at") val createdAt: String? = null
)
