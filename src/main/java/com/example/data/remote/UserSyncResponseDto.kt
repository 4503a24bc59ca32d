/*
 * Describes the JSON body of a user sync response, decoded by a Moshi adapter into one data class.
 * Every field except success is nullable and defaults to null, so a key the server leaves out
 * arrives as null rather than failing the parse.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSyncResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "username") val username: String? = null,
    @Json(name = "pin") val pin: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "coins") val coins: Long? = null,
    @Json(name = "avatarId") val avatarId: String? = null,
    @Json(name = "boardThemeId") val boardThemeId: String? = null,
    @Json(name = "unlockedAvatars") val unlockedAvatars: List<String>? = null,
    @Json(name = "unlockedThemes") val unlockedThemes: List<String>? = null,
    @Json(name = "unlockedBadges") val unlockedBadges: List<String>? = null,
    @Json(name = "completedChallenges") val completedChallenges: List<String>? = null,
    @Json(name = "failedChallenges") val failedChallenges: List<String>? = null,
    @Json(name = "highestLevel") val highestLevel: Int? = null,
    @Json(name = "referral_code") val referralCode: String? = null,
    @Json(name = "referred_friends_count") val referredFriendsCount: Int? = null,
    @Json(name = "referral_earnings") val referralEarnings: Long? = null,
    @Json(name = "message") val message: String? = null
)
