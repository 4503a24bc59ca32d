/*
 * Holds a challenge-list response; @JsonClass makes Moshi use ChallengesResponseDtoJsonAdapter,
 * which applies these defaults when keys are absent.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChallengesResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "challenges") val challenges: List<ChallengeItemDto> = emptyList(),
    @Json(name = "serverTime") val serverTime: Long = System.currentTimeMillis(),
    @Json(name = "message") val message: String? = null
)
