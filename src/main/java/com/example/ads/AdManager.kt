package com.example.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Coordinates the active ad provider and the campaign currently prepared for display.
 */
class AdManager(private val context: Context, serverUrl: String) {
    
    // Default active provider (Start with Custom panel campaigns)
    private var activeProvider: AdProvider = CustomServerAdProvider(serverUrl)
    
    private val _currentCampaign = MutableStateFlow<AdCampaign?>(null)
    val currentCampaign: StateFlow<AdCampaign?> = _currentCampaign.asStateFlow()
    
    private val _isShowingAd = MutableStateFlow(false)
    val isShowingAd: StateFlow<Boolean> = _isShowingAd.asStateFlow()
    
    fun switchProvider(useThirdPartyNetwork: Boolean, serverUrl: String) {
        activeProvider = if (useThirdPartyNetwork) {
            NetworkAdProvider()
        } else {
            CustomServerAdProvider(serverUrl)
        }
    }
    
    suspend fun prepareRewardedAd(): AdCampaign {
        // A failure here propagates to the caller and leaves currentCampaign unchanged.
        val ad = activeProvider.getAvailableAd()
        _currentCampaign.value = ad
        
        // Background impression recordings
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Reads activeProvider when the job runs, so a switch in between sends this
                // impression to the new provider.
                activeProvider.recordAdImpression(ad.id)
            } catch (e: Exception) {
                // Ignore tracking errors to maintain smooth experience
            }
        }
        
        return ad
    }
    
    fun openAdClickUrl(campaign: AdCampaign) {
        try {
            // Log click
            CoroutineScope(Dispatchers.IO).launch {
                activeProvider.recordAdClick(campaign.id)
            }
            
            // Launch intent for click action
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(campaign.clickUrl))
            // Required when context is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With no app able to open the URL, the exception is caught and the tap does nothing.
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failsafe to avoid crashes
        }
    }
}
