/*
 * Keeps app-wide counters in a StateFlow backed by SharedPreferences. Install and active-user
 * totals come from a stats server and are cached, while games played and ads watched are counted
 * locally. Initial flow values are read from preferences at construction, so cached numbers show
 * before any network call. recordSessionStart pings the server on the IO dispatcher, and each
 * increment writes to preferences before updating the flow.
 */
package com.example.data.remote

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

class StatsManager(
    private val context: Context,
    private val serverBaseUrl: String
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("zopo_stats", Context.MODE_PRIVATE)

    private val _analytics = MutableStateFlow(
        AppAnalytics(
            totalInstalls = prefs.getLong("cached_total_installs", 0L),
            activeUsers = prefs.getLong("cached_active_users", 0L),
            totalGamesPlayed = prefs.getLong("local_games_played", 0L),
            totalAdsWatched = prefs.getLong("local_ads_watched", 0L)
        )
    )
    val analytics: StateFlow<AppAnalytics> = _analytics.asStateFlow()

    /**
     * Uses the stored id when present; otherwise tries ANDROID_ID, falls back to a random UUID if
     * that throws or returns null, and stores the result so later calls reuse it.
     */
    private fun getDeviceId(): String {
        var id = prefs.getString("device_uuid", null)
        if (id == null) {
            id = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                UUID.randomUUID().toString()
            }
            if (id == null) {
                id = UUID.randomUUID().toString()
            }
            prefs.edit().putString("device_uuid", id).apply()
        }
        return id
    }

    /**
     * Sends an install or active-user ping to the stats server and caches the returned counters
     */
    suspend fun recordSessionStart(): Unit = withContext(Dispatchers.IO) {
        // The "install_recorded" flag picks the action: "install" until it is set, then
        // "active_ping" on every later start.
        val isFirstInstall = !prefs.getBoolean("install_recorded", false)
        val action = if (isFirstInstall) "install" else "active_ping"

        try {
            // Trailing slashes are removed so that a base ending in "/" still yields
            // ".../api/stats.php" rather than a double slash.
            val cleanBaseUrl = serverBaseUrl.trimEnd('/')
            val model = URLEncoder.encode(Build.MODEL, "UTF-8")
            val urlString = "$cleanBaseUrl/api/stats.php?action=$action&device=${getDeviceId()}&model=$model&os=${Build.VERSION.SDK_INT}"
            
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.requestMethod = "GET"

            // On a non-200 response nothing is cached and install_recorded stays false, so the
            // next start sends "install" again.
            if (connection.responseCode == 200) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val responseText = reader.readText()
                reader.close()

                // Fetch and update global counters
                val jsonObject = JSONObject(responseText)
                // If the key is missing, the cached total is kept, plus one on a first install;
                // for example, a cached 10 becomes 11.
                val newTotal = jsonObject.optLong("totalInstalls", _analytics.value.totalInstalls + if (isFirstInstall) 1L else 0L)
                val newActive = jsonObject.optLong("activeUsers", _analytics.value.activeUsers)

                // Cache values for offline viewing
                prefs.edit()
                    .putBoolean("install_recorded", true)
                    .putLong("cached_total_installs", newTotal)
                    .putLong("cached_active_users", newActive)
                    .apply()

                // copy keeps the local games and ads counts unchanged.
                _analytics.value = _analytics.value.copy(
                    totalInstalls = newTotal,
                    activeUsers = newActive
                )
            }
        } catch (e: Exception) {
            // On offline first install, we still mark the initialization completed
            if (isFirstInstall) {
                // An exception (timeout, no network, bad JSON) on a first install still sets the
                // flag, so that install is never reported to the server later.
                prefs.edit().putBoolean("install_recorded", true).apply()
            }
        }
    }

    /**
     * Record completion of a game
     */
    fun incrementGamesPlayed() {
        // Persisted first so the new count survives a restart, then published to collectors of
        // analytics.
        val newTotal = _analytics.value.totalGamesPlayed + 1L
        prefs.edit().putLong("local_games_played", newTotal).apply()
        _analytics.value = _analytics.value.copy(totalGamesPlayed = newTotal)
    }

    /**
     * Record an ad completion
     */
    fun incrementAdsWatched() {
        val newTotal = _analytics.value.totalAdsWatched + 1L
        prefs.edit().putLong("local_ads_watched", newTotal).apply()
        _analytics.value = _analytics.value.copy(totalAdsWatched = newTotal)
    }
}
