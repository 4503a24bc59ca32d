/*
 * Moshi model of a submission result; JSON keys left out take these defaults, with success
 * defaulting to true.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmissionResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "message") val message: String? = null,
    @Json(name = "rank") val rank: Int? = null
)
