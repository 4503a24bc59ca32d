/*
 * Result of loading a leaderboard: Success carries entries with a live flag, and Offline carries
 * entries with a message.
 */
package com.example.data.repository

import com.example.data.remote.LeaderboardEntryDto

sealed class LeaderboardResult {
    data class Success(val entries: List<LeaderboardEntryDto>, val isLive: Boolean) : LeaderboardResult()
    data class Offline(val entries: List<LeaderboardEntryDto>, val message: String) : LeaderboardResult()
}
