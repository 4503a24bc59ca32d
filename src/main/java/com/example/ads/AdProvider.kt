package com.example.ads

/**
 * Source of ad campaigns, with impression and click tracking.
 */
interface AdProvider {
    val providerName: String
    /**
     * Must return a campaign or throw; there is no empty result.
     */
    suspend fun getAvailableAd(): AdCampaign
    suspend fun recordAdImpression(campaignId: String)
    suspend fun recordAdClick(campaignId: String)
}
