/*
 * Declares the Retrofit HTTP endpoints for scores, leaderboards, challenges, user sync and
 * broadcast notifications, and builds a client for them. Every call is a suspend function that
 * returns the raw ResponseBody, so callers decode responses themselves. Moshi only converts the
 * request body objects.
 */
package com.example.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LeaderboardApi {
    @POST("api/leaderboard.php")
    suspend fun submitScore(@Body submission: ScoreSubmissionDto): ResponseBody

    /**
     * Retrofit leaves a null mode or game_mode out of the query, and limit defaults to 50.
     */
    @GET("api/leaderboard.php")
    suspend fun getLeaderboard(
        @Query("level") level: Int,
        @Query("limit") limit: Int = 50,
        @Query("mode") mode: String? = null,
        @Query("game_mode") gameMode: String? = null
    ): ResponseBody

    @GET("api/challenges.php")
    suspend fun getChallenges(): ResponseBody

    @POST("api/user_sync.php")
    suspend fun syncUserProfile(@Body request: UserSyncRequestDto): ResponseBody

    /**
     * Sends the same request body as syncUserProfile, but to a second path.
     */
    @POST("api/usersync.php")
    suspend fun syncUserProfileLegacy(@Body request: UserSyncRequestDto): ResponseBody

    /**
     * By default this asks from last_id 0 with the GET_BROADCASTS action.
     */
    @GET("api/notifications.php")
    suspend fun fetchBroadcastNotifications(
        @Query("last_id") lastId: Int = 0,
        @Query("action") action: String = "GET_BROADCASTS"
    ): ResponseBody

    companion object {
        private const val DEFAULT_URL = "https://scores.example/"

        fun create(baseUrl: String = DEFAULT_URL): LeaderboardApi {
            // Retrofit rejects a base URL whose path lacks a trailing slash, so one is added. A
            // base ending in /app becomes /app/, and one already ending in / is kept as is.
            val safeUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

            // With level NONE the interceptor logs nothing.
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }

            // Connect, read and write each get 8 seconds before the call fails.
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(safeUrl)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            return retrofit.create(LeaderboardApi::class.java)
        }
    }
}
