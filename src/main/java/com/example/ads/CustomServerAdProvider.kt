/*
 * Supplies ad campaigns by fetching JSON from a configured server, choosing one entry in rotation,
 * and falling back to a random built-in campaign when the request fails or returns nothing usable.
 * getAvailableAd runs the HTTP GET on the IO dispatcher and accepts three shapes: a bare array, an
 * object wrapping an array, or a single campaign object. It hands the chosen element to
 * parseCampaign, which maps several alternative key names onto AdCampaign fields with defaults.
 * The only mutable state is roundRobinIndex, which persists across calls. The two record methods
 * send GET requests whose outcome is ignored.
 */
package com.example.ads

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ad provider that loads campaigns from a custom advertising server and falls back
 * to a local campaign pool when the server gives nothing usable.
 */
class CustomServerAdProvider(private val serverBaseUrl: String) : AdProvider {

    override val providerName: String = "ads.example Direct Ads"

    /**
     * Rotation counter shared by both server paths, reduced modulo the current list length; with
     * three server items, successive calls pick indices 0, 1, 2, 0.
     */
    private var roundRobinIndex: Int = 0

    /**
     * Served only when the server path yields no campaign; picked at random rather than rotated,
     * and picking from it never advances roundRobinIndex.
     */
    private val localCampaignPool = listOf(
        AdCampaign(
            id = "ad_arash_ai_studio",
            title = "استودیو هوش مصنوعی آرش کیانی",
            description = "طراحی و توسعه پیشرفته‌ترین اپلیکیشن‌ها و بازی‌های هوشمند و وایرال موبایل",
            mediaUrl = "",
            clickUrl = "https://studio.example",
            rewardHearts = 1,
            durationSeconds = 5,
            ctaText = "ورود به وب‌سایت استودیو",
            isVideo = true,
            sponsorName = "استودیو آرش کیانی"
        ),
        AdCampaign(
            id = "ad_zopo_web_challenge",
            title = "چالش آنلاین بازی زوپو (ZOPO)",
            description = "دوستانت رو به چالش بکش! جدول رده‌بندی آنلاین در سایت رسمی",
            mediaUrl = "",
            clickUrl = "https://studio.example/zopo",
            rewardHearts = 1,
            durationSeconds = 5,
            ctaText = "مشاهده سایت رسمی بازی",
            isVideo = false,
            sponsorName = "زوپو کلاب"
        ),
        AdCampaign(
            id = "ad_arash_portfolio",
            title = "آرش کیانی - توسعه‌دهنده",
            description = "طراحی و توسعه بازی‌ها و اپلیکیشن‌های سفارشی اندروید",
            mediaUrl = "",
            clickUrl = "https://instagram.com/arash_kiani",
            rewardHearts = 1,
            durationSeconds = 5,
            ctaText = "پیج اینستاگرام آرش کیانی",
            isVideo = true,
            sponsorName = "آرش کیانی (@arash_kiani)"
        )
    )

    /**
     * Always returns a campaign, because every exception in the server path is caught and control
     * falls through to the local pool.
     */
    override suspend fun getAvailableAd(): AdCampaign = withContext(Dispatchers.IO) {
        try {
            // Fetch active campaigns from the ad server
            val urlString = "${serverBaseUrl.trimEnd(*charArrayOf())}"
            // The campaign list is fetched from the base URL itself, without the path that the
            // tracking calls append.
            val connection = URL(urlString).openConnection() as HttpURLConnection
            // A connect or read timeout throws, which lands in the catch and so serves a local
            // campaign after at most about five seconds per phase.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "GET"

            // Any status other than 200 skips parsing entirely and ends in the local fallback.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                // Trimming lets leading whitespace through the shape checks below; a body starting
                // with neither bracket falls back.
                val responseBody = reader.readText().trim()
                reader.close()

                if (responseBody.startsWith("[")) {
                    val array = JSONArray(responseBody)
                    // An empty array falls through to the local pool.
                    if (array.length() > 0) {
                        // Ad Rotation / Round Robin selection
                        val index = roundRobinIndex % array.length()
                        // The index is taken before incrementing, so the first call after
                        // construction uses element 0.
                        roundRobinIndex++
                        return@withContext parseCampaign(array.getJSONObject(index))
                    }
                } else if (responseBody.startsWith("{")) {
                    // Malformed JSON throws here and is handled by the fallback.
                    val json = JSONObject(responseBody)
                    // Check for common wrapper keys
                    val array = when {
                        json.has("") -> json.getJSONArray("")
                        // Wrapper keys are tried in order and the first present wins; if its value
                        // is not an array, getJSONArray throws and the local pool is used, even
                        // when the object also has a title.
                        json.has("data") -> json.getJSONArray("data")
                        json.has("campaigns") -> json.getJSONArray("campaigns")
                        else -> null
                    }
                    
                    if (array != null && array.length() > 0) {
                        val index = roundRobinIndex % array.length()
                        roundRobinIndex++
                        return@withContext parseCampaign(array.getJSONObject(index))
                    } else if (json.has("title")) {
                        // An object with no wrapper array but with a title is treated as one
                        // campaign and does not advance the rotation.
                        return@withContext parseCampaign(json)
                    }
                }
            }
        } catch (e: Exception) {
            // Falls back to the local campaign pool below if the request fails
        }

        // Serve a random local campaign
        localCampaignPool.random()
    }

    /**
     * Missing keys never fail here, since every field is read with a default; a non-object array
     * element already throws in the caller.
     */
    private fun parseCampaign(item: JSONObject): AdCampaign {
        // Accept several common key names
        val mediaUrl = when {
            // The first key present wins even if its value is blank.
            item.has("mediaUrl") -> item.optString("mediaUrl", "")
            item.has("media_url") -> item.optString("media_url", "")
            item.has("image") -> item.optString("image", "")
            item.has("imageUrl") -> item.optString("imageUrl", "")
            item.has("image_url") -> item.optString("image_url", "")
            item.has("banner") -> item.optString("banner", "")
            item.has("bannerUrl") -> item.optString("bannerUrl", "")
            item.has("banner_url") -> item.optString("banner_url", "")
            else -> ""
        }

        val clickUrl = when {
            // The first present key is used; with none of them, the fixed studio link is the
            // target.
            item.has("clickUrl") -> item.optString("clickUrl", "https://studio.example")
            item.has("click_url") -> item.optString("click_url", "https://studio.example")
            item.has("url") -> item.optString("url", "https://studio.example")
            item.has("link") -> item.optString("link", "https://studio.example")
            else -> "https://studio.example"
        }

        // The fallbacks nest, so the result is durationSeconds, else duration, else time, else 5;
        // {"duration": 10} gives 10, and a value optInt cannot convert also falls to the next key.
        val durationSeconds = item.optInt("durationSeconds", item.optInt("duration", item.optInt("time", 5)))
        // Same chain for the reward; {"reward": 3} yields 3 hearts.
        val rewardHearts = item.optInt("rewardHearts", item.optInt("hearts", item.optInt("reward", 1)))
        val callToAction = item.optString("", item.optString("", item.optString("buttonText", "مشاهده وب‌سایت")))
        val sponsorName = item.optString("sponsorName", item.optString("sponsor", "حامی مالی بازی"))
        
        // Detection of video/media properties dynamically
        val isVideo = item.optBoolean("isVideo", item.optBoolean("is_video", false)) ||
                item.optString("type", "").equals("video", ignoreCase = true) ||
                mediaUrl.endsWith("", ignoreCase = true) ||
                mediaUrl.endsWith("", ignoreCase = true) ||
                mediaUrl.endsWith("", ignoreCase = true) ||
                mediaUrl.endsWith("", ignoreCase = true)
                
        // Any single signal makes the ad vertical; for example, a media URL ending in story_01.mp4
        // matches "story" with no other field set.
        val isVertical = item.optBoolean("isVertical", item.optBoolean("is_vertical", false)) ||
                item.optString("orientation", "").equals("vertical", ignoreCase = true) ||
                item.optString("aspectRatio", "").contains("9:16") ||
                mediaUrl.contains("vertical", ignoreCase = true) ||
                mediaUrl.contains("story", ignoreCase = true)

        val id = item.optString("", System.currentTimeMillis().toString())
        val title = item.optString("title", "استودیو هوش مصنوعی آرش کیانی")
        val description = item.optString("description", "پیشرو در نوآوری و توسعه بازی")

        return AdCampaign(
            id = id,
            title = title,
            description = description,
            mediaUrl = mediaUrl,
            clickUrl = clickUrl,
            rewardHearts = rewardHearts,
            durationSeconds = durationSeconds,
            ctaText = callToAction,
            isVideo = isVideo,
            isVertical = isVertical,
            sponsorName = sponsorName
        )
    }

    /**
     * The id is URL-encoded so characters like & or spaces cannot break the query string.
     */
    override suspend fun recordAdImpression(campaignId: String): Unit = withContext(Dispatchers.IO) {
        try {
            // Report the view to the ad server
            val urlString = "${serverBaseUrl.trimEnd(*charArrayOf())}/api/ads.php?action=view&id=${URLEncoder.encode(campaignId, "UTF-8")}"
            val connection = URL(urlString).openConnection() as HttpURLConnection
            // Only a two-second connect timeout is set here.
            connection.connectTimeout = 2000
            connection.requestMethod = "GET"
            // Reading responseCode is what actually sends the request; the body and status are
            // discarded.
            connection.responseCode
        } catch (e: Exception) {
            // Tracking failures are ignored
        }
    }

    /**
     * Mirrors recordAdImpression, differing only in action=click.
     */
    override suspend fun recordAdClick(campaignId: String): Unit = withContext(Dispatchers.IO) {
        try {
            // Report the click to the ad server
            val urlString = "${serverBaseUrl.trimEnd(*charArrayOf())}/api/ads.php?action=click&id=${URLEncoder.encode(campaignId, "UTF-8")}"
            val connection = URL(urlString).openConnection() as HttpURLConnection
            connection.connectTimeout = 2000
            connection.requestMethod = "GET"
            // Triggers the request as in recordAdImpression; failures are swallowed.
            connection.responseCode
        } catch (e: Exception) {
            // Tracking failures are ignored
        }
    }
}
