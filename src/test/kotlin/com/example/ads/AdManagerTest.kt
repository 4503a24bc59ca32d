/*
 * Checks AdManager against GameServerStub: the rewarded ad comes from the server's campaign list,
 * and both views and clicks reach the server's counters.
 */
package com.example.ads

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.UserPreferencesManager
import com.example.stubs.GameServerStub
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = GameServerStub.start().also { it.useIn(context) }

    @After
    fun stop() = server.stop()

    private suspend fun counted(counter: Map<String, Int>, id: String) = withTimeout(5_000) {
        // Polls under the lock on server.operator until the count is exactly 1. A count of 2 also
        // keeps the loop polling, and after 5 s withTimeout throws.
        while (synchronized(server.operator) { counter[id] } != 1) delay(20)
    }

    @Test
    fun campaignComesFromTheServersListAndItsViewAndClickAreCounted() = runBlocking {
        val ads = AdManager(context, UserPreferencesManager(context).settings.value.serverBaseUrl)
        val ad = ads.prepareRewardedAd()
        // prepareRewardedAd also publishes the ad as currentCampaign.
        assertEquals(ad, ads.currentCampaign.value)
        assertEquals(listOf("حامی نمونه", "https://sponsor.example/", "حامی نمونه", "مشاهده وب‌سایت"),
            listOf(ad.title, ad.clickUrl, ad.sponsorName, ad.ctaText))
        counted(server.adViews, ad.id)

        ads.openAdClickUrl(ad)
        // Robolectric records the started activity, so the click URL is checked as the Intent's
        // data without opening a browser.
        assertEquals("https://sponsor.example/", shadowOf(context as Application).nextStartedActivity.dataString)
        counted(server.adClicks, ad.id)
    }
}
