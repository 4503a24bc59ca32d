package com.example.ads

/**
 * Placeholder provider for ad network SDKs; always serves a fixed campaign.
 */
class NetworkAdProvider : AdProvider {
    override val providerName: String = "Tapsell / AdMob SDK Bridge"

    override suspend fun getAvailableAd(): AdCampaign {
        return AdCampaign(
            id = "network_sdk_ad_1",
            title = "اسپانسر ویژه زوپو",
            description = "با نصب این بازی از برنامه حمایت کنید و ۱ جون رایگان هدیه بگیرید!",
            mediaUrl = "",
            clickUrl = "https://studio.example/zopo",
            rewardHearts = 1,
            durationSeconds = 5,
            ctaText = "نصب و مشاهده",
            isVideo = true,
            sponsorName = "شبکه تبلیغات هوشمند"
        )
    }

    override suspend fun recordAdImpression(campaignId: String) {
        // Nothing is recorded for this provider
    }

    override suspend fun recordAdClick(campaignId: String) {
        // Nothing is recorded for this provider
    }
}
