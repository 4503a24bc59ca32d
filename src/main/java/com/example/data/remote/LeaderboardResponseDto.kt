/*
 * Wraps a success flag and leaderboard rows, defaulting to true and an empty list when absent.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "leaderboard") val leaderboard: List<LeaderboardEntryDto> = emptyList()
)
