/*
 * Restores a player's account from the server using one identifier the user typed, then writes the
 * returned profile into local preferences. The trimmed input is sent as email, phone and
 * identifier at once, along with the current local username, PIN and coins, under a restore
 * action. On success the returned username and PIN replace the local ones, falling back to the
 * local values when null. The remote profile is then applied and leaderboard scores are restored
 * for that username. A null or unsuccessful response reports false with the server message or a
 * default text.
 */
package com.example.ui

import androidx.lifecycle.viewModelScope
import com.example.data.remote.UserSyncRequestDto
import kotlinx.coroutines.launch

fun GameViewModel.restoreAccountFromCloud(
    inputIdentifier: String,
    onResult: (Boolean, String) -> Unit
) {
    viewModelScope.launch {
        val identifier = inputIdentifier.trim()
        // Input shorter than three characters after trimming, such as "  ab ", is rejected before
        // any network call is made.
        if (identifier.length < 3) {
            onResult(false, "لطفاً ایمیل، شماره موبایل، نام کاربری یا پین کد معتبر وارد کنید")
            return@launch
        }
        
        val checkRequest = UserSyncRequestDto(
            username = settings.value.username,
            pin = settings.value.userPin,
            email = identifier,
            phone = identifier,
            identifier = identifier,
            coins = settings.value.coins,
            action = "RESTORE"
        )
        
        val resp = repository.syncUserProfileRemote(checkRequest)
        if (resp != null && resp.success) {
            val targetUsername = resp.username ?: settings.value.username
            val targetPin = resp.pin ?: settings.value.userPin
            
            prefsManager.setUserAccount(targetUsername, targetPin)
            
            // Contact details are overwritten only when the server returned at least one non-blank
            // field, and a missing one is stored as an empty string.
            if (!resp.email.isNullOrBlank() || !resp.phone.isNullOrBlank()) {
                prefsManager.updateContactProfile(resp.email ?: "", resp.phone ?: "")
            }
            
            prefsManager.applyRemoteProfile(
                remoteCoins = resp.coins,
                remoteAvatarId = resp.avatarId,
                remoteThemeId = resp.boardThemeId,
                remoteUnlockedAvatars = resp.unlockedAvatars,
                remoteUnlockedThemes = resp.unlockedThemes,
                remoteUnlockedBadges = resp.unlockedBadges,
                remoteHighestLevel = resp.highestLevel,
                remoteCompletedChallenges = resp.completedChallenges,
                remoteFailedChallenges = resp.failedChallenges,
                remoteReferralCode = resp.referralCode,
                remoteReferredFriendsCount = resp.referredFriendsCount,
                remoteReferralEarnings = resp.referralEarnings,
                isRestoreAccount = true
            )
            repository.restoreUserScoresFromLeaderboard(targetUsername)
            // Success is reported only after the score restore call has returned.
            onResult(true, "حساب کاربری $targetUsername با موفقیت بازیابی شد! 🎉")
        } else {
            onResult(false, resp?.message ?: "هیچ حسابی با این مشخصات یافت نشد")
        }
    }
}
