/*
 * Describes one duel player as a Moshi-readable JSON object, mapping snake_case keys such as
 * current_target onto Kotlin properties.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Absent keys take these defaults, but an explicit JSON null for any field makes the generated
 * adapter throw.
 */
@JsonClass(generateAdapter = true)
data class DuelPlayerDto(
    @Json(name = "role")           val role: Int             = 1,
    @Json(name = "username")       val username: String      = "Player",
    @Json(name = "score")          val score: Int            = 0,
    @Json(name = "progress")       val progress: Int         = 0,
    @Json(name = "current_target") val currentTarget: Int    = 1,
    @Json(name = "connected")      val connected: Boolean    = true
)
