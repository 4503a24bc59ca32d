/*
 * Holds four aggregate usage counters, each defaulting to zero.
 */
package com.example.data.remote

data class AppAnalytics(
    val totalInstalls: Long = 0,
    val activeUsers: Long = 0,
    val totalGamesPlayed: Long = 0,
    val totalAdsWatched: Long = 0
)
