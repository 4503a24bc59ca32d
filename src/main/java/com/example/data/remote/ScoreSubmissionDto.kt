/*
 * Holds one score submission as a Moshi JSON object, mapping Kotlin names to wire keys such as
 * is_flagged and flag_reason; mode, nonce, token, isFlagged and flagReason have defaults, so
 * incoming JSON may leave them out.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScoreSubmissionDto(
    @Json(name = "username") val username: String,
    @Json(name = "level") val level: Int,
    @Json(name = "mode") val mode: String? = "SEQUENTIAL",
    @Json(name = "timeMillis") val timeMillis: Long,
    @Json(name = "accuracy") val accuracy: Float,
    @Json(name = "score") val score: Int,
    @Json(name = "nonce") val nonce: String? = null,
    @Json(name = "token") val token: String? = null,
    @Json(name = "is_flagged") val isFlagged: Boolean = false,
    @Json(name = "flag_reason") val flagReason: String? = null
)
