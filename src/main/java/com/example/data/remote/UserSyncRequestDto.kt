/*
 * Request body carrying a user's credentials, contact details, coins, chosen avatar and board
 * theme, unlocked item lists, challenge lists and referral figures, serialized by Moshi through a
 * generated adapter. Only username and pin have no default, so every other property can be left
 * out when constructing it, and the @Json names, not the property names, become the JSON keys.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSyncRequestDto(
    @Json(name = "username") val username: String,
    @Json(name = "pin") val pin: String,
    @Json(name = "email") val email: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "identifier") val identifier: String? = null,
    @Json(name = "coins") val coins: Long = 0,
    @Json(name = "avatarId") val avatarId: String = "bunny_boy_1",
    @Json(name = "boardThemeId") val boardThemeId: String = "default_stone",
    @Json(name = "unlockedAvatars") val unlockedAvatars: List<String> = emptyList(),
    @Json(name = "unlockedThemes") val unlockedThemes: List<String> = emptyList(),
    @Json(name = "unlockedBadges") val unlockedBadges: List<String> = emptyList(),
    @Json(name = "completedChallenges") val completedChallenges: List<String> = emptyList(),
    @Json(name = "failedChallenges") val failedChallenges: List<String> = emptyList(),
    @Json(name = "highestLevel") val highestLevel: Int = 10,
    @Json(name = "referral_code") val referralCode: String? = null,
    @Json(name = "referred_friends_count") val referredFriendsCount: Int = 0,
    @Json(name = "referral_earnings") val referralEarnings: Long = 0,
    @Json(name = "action") val action: String = "SYNC"
)
