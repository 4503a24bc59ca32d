/*
 * Logs in against the server with a trimmed name and PIN and, on success, restores that account
 * into local preferences and the UI state. run checks the PIN locally, then sends a LOGIN sync
 * request that carries the current local coin count. On a successful reply it saves the account,
 * contact details and profile through prefsManager, restores scores from the leaderboard and
 * closes the username dialog. Each path that returns normally calls onResult once, with a success
 * flag and a message.
 */
package com.example.ui

import com.example.data.remote.UserSyncRequestDto
import kotlinx.coroutines.flow.update

internal class LoginAndRestoreAccount(
    private val username: String,
    private val pin: String,
    private val onResult: (Boolean, String) -> Unit,
    private val viewModel: GameViewModel
) {
    suspend fun run() {
        // The name is trimmed and capped at 20 characters before it is sent as username.
        val cleanUsername = username.trim().take(20)
        val cleanPin = pin.trim()
        
        // Only the length of the trimmed PIN is checked, so any four or more characters pass; a
        // shorter PIN fails here without a network call.
        if (cleanPin.length < 4) {
            onResult(false, "کد پین نامعتبر است (باید حداقل ۴ رقم باشد)")
            return
        }
        
        // Ask the server for the profile matching these credentials
        val request = UserSyncRequestDto(
            username = cleanUsername,
            pin = cleanPin,
            coins = viewModel.settings.value.coins,
            action = "LOGIN"
        )
        
        val remoteData = viewModel.repository.syncUserProfileRemote(request)
        
        // A null reply and a reply with success false both go to the failure branch.
        if (remoteData != null && remoteData.success) {
            // Re-hydrate local account and user statistics
            val restoredUsername = if (remoteData.username != null && remoteData.username.isNotBlank() && remoteData.username != "Player") {
                remoteData.username
            } else {
                cleanUsername
            }
            
            // restoredUsername is the server's name unless that is null, blank or exactly
            // "Player", in which case the trimmed input name is stored instead.
            viewModel.prefsManager.setUserAccount(restoredUsername, cleanPin)
            
            // Store the remote contact details locally
            val email = remoteData.email
            val phone = remoteData.phone
            // Contact details are written only if at least one is non-blank; a missing one is
            // passed as an empty string.
            if (!email.isNullOrBlank() || !phone.isNullOrBlank()) {
                viewModel.prefsManager.updateContactProfile(email ?: "", phone ?: "")
            }
            
            viewModel.prefsManager.applyRemoteProfile(
                remoteCoins = remoteData.coins,
                remoteAvatarId = remoteData.avatarId,
                remoteThemeId = remoteData.boardThemeId,
                remoteUnlockedAvatars = remoteData.unlockedAvatars,
                remoteUnlockedThemes = remoteData.unlockedThemes,
                remoteUnlockedBadges = remoteData.unlockedBadges,
                remoteHighestLevel = remoteData.highestLevel,
                remoteCompletedChallenges = remoteData.completedChallenges,
                remoteFailedChallenges = remoteData.failedChallenges,
                remoteReferralCode = remoteData.referralCode,
                remoteReferredFriendsCount = remoteData.referredFriendsCount,
                remoteReferralEarnings = remoteData.referralEarnings,
                isRestoreAccount = true // important: force overwrite for restores
            )
            
            // Re-populate game scores from their leaderboard profiles
            viewModel.repository.restoreUserScoresFromLeaderboard(restoredUsername)
            
            // Close the login dialog
            viewModel._uiState.update { it.copy(showUsernameDialog = false) }
            
            onResult(true, "خوش آمدید $restoredUsername! اطلاعات، سکه\u200cها و کاراکترهای شما با موفقیت بازیابی شد! \uD83C\uDF89")
        } else {
            // The server's message is used whenever a reply exists, so a failed reply with no
            // message and a null reply both get the fixed not-found text.
            val errMsg = remoteData?.message ?: "هیچ حسابی با این مشخصات در سرور یافت نشد"
            onResult(false, errMsg)
        }
    }
}
