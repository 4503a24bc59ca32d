/*
 * Describes one challenge as read from JSON, with paired Fa and En titles and descriptions, a goal
 * of a target level within a time limit, and a reward of coins plus a badge.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter, so each Json name must match the incoming key, and missing keys
 * take these defaults.
 */
@JsonClass(generateAdapter = true)
data class ChallengeItemDto(
    @Json(name = "id") val id: String,
    @Json(name = "titleFa") val titleFa: String,
    @Json(name = "titleEn") val titleEn: String,
    @Json(name = "descriptionFa") val descriptionFa: String,
    @Json(name = "descriptionEn") val descriptionEn: String,
    @Json(name = "type") val type: String = "DAILY",
    @Json(name = "targetLevel") val targetLevel: Int = 30,
    @Json(name = "maxTimeSeconds") val maxTimeSeconds: Int = 45,
    @Json(name = "rewardCoins") val rewardCoins: Long = 250L,
    @Json(name = "rewardBadgeId") val rewardBadgeId: String = "badge_speedster",
    @Json(name = "rewardBadgeNameFa") val rewardBadgeNameFa: String = "نشان سرعت برتر ⚡",
    @Json(name = "rewardBadgeNameEn") val rewardBadgeNameEn: String = "Lightning Badge ⚡",
    @Json(name = "rewardBadgeIcon") val rewardBadgeIcon: String = "⚡",
    @Json(name = "startDate") val startDate: String? = null,
    @Json(name = "endDate") val endDate: String? = null,
    @Json(name = "remainingSeconds") val remainingSeconds: Long? = null,
    @Json(name = "active") val active: Boolean = true
)
