/*
 * Keeps the player's settings, progress, currency and timers in one SharedPreferences file and
 * mirrors them in a StateFlow of GameSettings that observers collect. Construction first copies
 * the older preferences file into the current one when only the older one has data. It then builds
 * the first snapshot through loadSettings, which also fills in and saves a missing PIN or referral
 * code and a replaced server URL. Mutators write their keys through an editor and then replace the
 * flow's value with a copy that carries the same change, so the file and the snapshot move
 * together. Heart regeneration, daily wheel spins and daily ads are worked out from stored
 * timestamps and day keys in the device's local time zone, and several of their readers go to the
 * file directly rather than to the snapshot.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UserPreferencesManager(context: Context) {

    /**
     * Assigned once in init to the current preferences file; every read and write in the class
     * goes through it.
     */
    private val prefs: SharedPreferences

    init {
        val legacyPrefs = context.getSharedPreferences("charkh_prefs", Context.MODE_PRIVATE)
        val zopoPrefs = context.getSharedPreferences("zopo_prefs", Context.MODE_PRIVATE)
        
        // One-time migration of the legacy preferences file
        if (legacyPrefs.all.isNotEmpty() && zopoPrefs.all.isEmpty()) {
            // Runs only when the older file holds entries and the current file is still empty, so
            // it cannot overwrite data already in the current file. Once any entry has been
            // copied, the condition is false on later starts.
            val editor = zopoPrefs.edit()
            // Each value is put again with the setter that matches its runtime type. Values of any
            // other type fall through the when and are not copied, and string sets keep only their
            // String elements.
            for ((key, value) in legacyPrefs.all) {
                when (value) {
                    is Boolean -> editor.putBoolean(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is String -> editor.putString(key, value)
                    is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
                }
            }
            // apply updates the in-memory map of zopoPrefs at once and writes to disk later, so
            // loadSettings already sees the copied values. The older file is left unchanged.
            editor.apply()
        }
        
        prefs = zopoPrefs
    }
    /**
     * Declared after the init block so that prefs is already assigned when loadSettings runs;
     * moving this above init would make loadSettings read prefs before it is set.
     */
    private val _settings = MutableStateFlow(loadSettings())
    /**
     * Read-only view for observers; only this class replaces the value, and each replacement is a
     * full GameSettings copy.
     */
    val settings: StateFlow<GameSettings> = _settings.asStateFlow()

    /**
     * Builds the snapshot from stored keys, with a default for each missing one. It also has side
     * effects: the serverBaseUrl, userPin and referralCode blocks write a value back when the
     * stored one is replaced or missing.
     */
    private fun loadSettings(): GameSettings {
        val speedStr = prefs.getString("rotation_speed", "SLOW") ?: "SLOW"
        val langStr = prefs.getString("language", "FA") ?: "FA"
        val foundStyleStr = prefs.getString("found_cell_style", "DARKEN_CELL") ?: "DARKEN_CELL"

        // valueOf throws for a stored name that matches no constant, and the catch falls back to
        // the same default used when the key is absent.
        val speed = try { RotationSpeed.valueOf(speedStr) } catch (e: Exception) { RotationSpeed.SLOW }
        val lang = try { AppLanguage.valueOf(langStr) } catch (e: Exception) { AppLanguage.FA }
        val foundStyle = try { FoundCellStyle.valueOf(foundStyleStr) } catch (e: Exception) { FoundCellStyle.DARKEN_CELL }

        return GameSettings(
            username = prefs.getString("username", "Player") ?: "Player",
            soundEffectsEnabled = prefs.getBoolean("sfx_enabled", true),
            sfxVolume = prefs.getFloat("sfx_volume", 0.8f),
            musicEnabled = prefs.getBoolean("music_enabled", true),
            musicVolume = prefs.getFloat("music_volume", 0.5f),
            hapticsEnabled = prefs.getBoolean("haptics_enabled", true),
            isDarkMode = prefs.getBoolean("dark_mode", true),
            rotationSpeed = speed,
            language = lang,
            usePersianDigits = prefs.getBoolean("persian_digits", false),
            unlockedLevel = prefs.getInt("unlocked_level", 10),
            foundCellStyle = foundStyle,
            dynamicDirection = prefs.getBoolean("dynamic_direction", true),
            serverBaseUrl = run {
                val storedUrl = prefs.getString("server_url", "https://game-server.example/") ?: "https://game-server.example/"
                // A blank URL, or one containing the older host string, is replaced with the
                // default. The replacement is saved just below, so it happens only once.
                val finalUrl = if (storedUrl.contains("legacy-host.example") || storedUrl.isBlank()) {
                    "https://game-server.example/"
                } else {
                    storedUrl
                }
                if (finalUrl != storedUrl) {
                    prefs.edit().putString("server_url", finalUrl).apply()
                }
                finalUrl
            },
            globalHearts = prefs.getInt("global_hearts", 5),
            userPin = run {
                var pin = prefs.getString("user_pin", "") ?: ""
                // A PIN shorter than four characters, a missing one included, is replaced by a
                // number from 1000 to 9999 drawn with SecureRandom and saved. After loading, the
                // snapshot therefore holds a PIN of at least four characters.
                if (pin.isBlank() || pin.length < 4) {
                    pin = (1000..9999).random(SecureRandom().asKotlinRandom()).toString()
                    prefs.edit().putString("user_pin", pin).apply()
                }
                pin
            },
            dailyAdsWatched = run {
                // Uses the hyphenated yyyy-MM-dd key shared with the ad methods. A stored count
                // from an earlier day reads as 0 here but is not cleared.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                val lastAdDate = prefs.getString("last_ad_date", "") ?: ""
                if (lastAdDate == today) {
                    prefs.getInt("daily_ads_count", 0)
                } else {
                    0
                }
            },
            avatarId = prefs.getString("user_avatar_id", "bunny_boy_1") ?: "bunny_boy_1",
            coins = prefs.getLong("user_coins", 25L),
            boardThemeId = prefs.getString("board_theme_id", "default_stone") ?: "default_stone",
            unlockedAvatarIds = prefs.getStringSet("unlocked_avatars", setOf("bunny_boy_1", "bunny_girl_1")) ?: setOf("bunny_boy_1", "bunny_girl_1"),
            unlockedThemeIds = prefs.getStringSet("unlocked_themes", setOf("default_stone")) ?: setOf("default_stone"),
            unlockedBadgeIds = prefs.getStringSet("unlocked_badges", emptySet()) ?: emptySet(),
            completedChallengeIds = prefs.getStringSet("completed_challenges", emptySet()) ?: emptySet(),
            failedChallengeIds = prefs.getStringSet("failed_challenges", emptySet()) ?: emptySet(),
            referralCode = run {
                var code = prefs.getString("referral_code", "") ?: ""
                if (code.isBlank()) {
                    // Generated once and stored: ZOPO, a hyphen and five characters picked from
                    // this 32-character alphabet, a 10-character code in all. An existing
                    // non-blank code is kept, including one written by applyRemoteProfile.
                    val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
                    val prefix = "ZOPO"
                    val suffix = (1..5).map { chars.random() }.joinToString("")
                    code = "$prefix-$suffix"
                    prefs.edit().putString("referral_code", code).apply()
                }
                code
            },
            hasUsedReferral = prefs.getBoolean("has_used_referral", false),
            referredFriendsCount = prefs.getInt("referred_friends_count", 0),
            referralEarnings = prefs.getLong("referral_earnings", 0L),
            lastLuckyWheelSpinTime = prefs.getLong("last_lucky_wheel_spin", 0L),
            wheelSpinsCount = prefs.getInt("wheel_spins_count", 0),
            infiniteHeartsUntilMs = prefs.getLong("infinite_hearts_until_ms", 0L),
            email = prefs.getString("user_email", "") ?: "",
            phone = prefs.getString("user_phone", "") ?: "",
            profileCompletedBonusClaimed = prefs.getBoolean("profile_completed_bonus_claimed", false)
        )
    }

    /**
     * Extends the unlimited-hearts window. If it has already ended, the new end is counted from
     * now; otherwise it is counted from the current end. For example, with 10 minutes left, adding
     * 30 sets the end 40 minutes from now; with no time left it becomes now plus 1,800,000 ms.
     */
    fun addInfiniteHearts(minutes: Int) {
        val currentUntil = prefs.getLong("infinite_hearts_until_ms", 0L)
        val now = System.currentTimeMillis()
        val newUntil = (if (currentUntil <= now) now else currentUntil) + minutes * 60 * 1000L
        prefs.edit().putLong("infinite_hearts_until_ms", newUntil).apply()
        _settings.value = _settings.value.copy(infiniteHeartsUntilMs = newUntil)
    }

    /**
     * Compact yyyyMMdd key for the wheel counters, taken from the device clock in the default time
     * zone, so the day rolls over at local midnight.
     */
    private fun getTodayDateKey(): String {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        return sdf.format(Date())
    }

    /**
     * A count saved under a day key other than today's reads as 0. The old count stays stored
     * until recordLuckyWheelSpin overwrites both keys.
     */
    fun getDailySpinsCount(): Int {
        val todayKey = getTodayDateKey()
        val savedDayKey = prefs.getString("wheel_day_key", "") ?: ""
        return if (savedDayKey == todayKey) {
            prefs.getInt("daily_wheel_spins", 0)
        } else {
            0
        }
    }

    /**
     * A free spin needs a spin left within the daily limit of 3 and no free spin recorded today.
     * free_wheel_day_key is the only record of that free spin.
     */
    fun canSpinLuckyWheelFree(): Boolean {
        if (!canSpinToday()) return false
        
        val todayKey = getTodayDateKey()
        val savedFreeDayKey = prefs.getString("free_wheel_day_key", "") ?: ""
        return savedFreeDayKey != todayKey
    }

    fun canSpinToday(): Boolean {
        // The limit of 3 counts every spin, free or not.
        return getDailySpinsCount() < 3
    }

    fun getRemainingDailySpins(): Int {
        val used = getDailySpinsCount()
        // coerceAtLeast keeps the result at 0 even if the stored count is above 3.
        return (3 - used).coerceAtLeast(0)
    }

    /**
     * Returns 0 unless today's free spin is used. Otherwise it returns the seconds until the next
     * local midnight; for example, at 23:30:00 it returns 1800.
     */
    fun getLuckyWheelCooldownSeconds(): Long {
        val todayKey = getTodayDateKey()
        val savedFreeDayKey = prefs.getString("free_wheel_day_key", "") ?: ""
        
        if (savedFreeDayKey != todayKey) return 0L
        
        val cal = java.util.Calendar.getInstance()
        val nowMs = cal.timeInMillis
        // Moving to the next day first and then zeroing the time fields gives the start of
        // tomorrow; DAY_OF_YEAR rolls into the next year on the last day of the year.
        cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0)
        cal.set(java.util.Calendar.MINUTE, 0)
        cal.set(java.util.Calendar.SECOND, 0)
        cal.set(java.util.Calendar.MILLISECOND, 0)
        val tomorrowMs = cal.timeInMillis
        val remainingMs = (tomorrowMs - nowMs).coerceAtLeast(0L)
        return remainingMs / 1000L
    }

    fun recordLuckyWheelSpin(wasFree: Boolean) {
        val now = System.currentTimeMillis()
        val todayKey = getTodayDateKey()
        
        // getDailySpinsCount is read before the day key is overwritten, so the first spin of a new
        // day stores 1 rather than the previous day's count plus one.
        val updatedDailySpins = getDailySpinsCount() + 1
        // The lifetime count comes from the snapshot and the daily count from the file. Only the
        // lifetime count and the free-spin time are mirrored in the flow.
        val updatedWheelSpins = _settings.value.wheelSpinsCount + 1
        
        val editor = prefs.edit()
            .putInt("wheel_spins_count", updatedWheelSpins)
            .putString("wheel_day_key", todayKey)
            .putInt("daily_wheel_spins", updatedDailySpins)
            
        // Only free spins set the day key that blocks another free spin today and starts the
        // cooldown.
        if (wasFree) {
            editor.putString("free_wheel_day_key", todayKey)
            editor.putLong("last_lucky_wheel_spin", now)
        }
        editor.apply()
        
        _settings.value = _settings.value.copy(
            lastLuckyWheelSpinTime = if (wasFree) now else _settings.value.lastLuckyWheelSpinTime,
            wheelSpinsCount = updatedWheelSpins
        )
    }

    /**
     * Checks run in order, and the first failure returns false with a message: empty input, a
     * referral already used, the player's own code (compared after trimming and uppercasing), then
     * fewer than four characters. The code is not checked against any other list here.
     */
    fun applyReferralCode(inputCode: String): Pair<Boolean, String> {
        val code = inputCode.trim().uppercase()
        if (code.isBlank()) return Pair(false, "لطفاً کد معرف را وارد کنید")
        if (_settings.value.hasUsedReferral) {
            return Pair(false, "شما قبلاً از کد معرف استفاده کرده‌اید!")
        }
        if (code == _settings.value.referralCode.uppercase()) {
            return Pair(false, "نمی‌توانید از کد معرف اختصاصی خودتان استفاده کنید!")
        }
        if (code.length < 4) {
            return Pair(false, "کد معرف نامعتبر است")
        }
        
        val bonusCoins = 50L
        val bonusHearts = 1
        
        val updatedCoins = _settings.value.coins + bonusCoins
        // Hearts are capped at 5, so a player who already has 5 gets only the 50 coins; 3 hearts
        // would become 4.
        val updatedHearts = (_settings.value.globalHearts + bonusHearts).coerceAtMost(5)
        
        // The used flag is saved in the same edit as the reward, so any later call stops at the
        // hasUsedReferral check.
        prefs.edit()
            .putBoolean("has_used_referral", true)
            .putLong("user_coins", updatedCoins)
            .putInt("global_hearts", updatedHearts)
            .apply()
            
        _settings.value = _settings.value.copy(
            hasUsedReferral = true,
            coins = updatedCoins,
            globalHearts = updatedHearts
        )
        return Pair(true, "کد معرف با موفقیت ثبت شد! ۵۰ سکه هدیه به حساب شما اضافه شد 🎉")
    }

    /**
     * Each call counts one more referred friend and adds bonusCoins both to lifetime referral
     * earnings and to the spendable balance. Calling it twice counts two friends.
     */
    fun recordReferredFriendBonus(bonusCoins: Long = 100L) {
        val updatedFriendCount = _settings.value.referredFriendsCount + 1
        val updatedEarnings = _settings.value.referralEarnings + bonusCoins
        val updatedCoins = _settings.value.coins + bonusCoins
        
        prefs.edit()
            .putInt("referred_friends_count", updatedFriendCount)
            .putLong("referral_earnings", updatedEarnings)
            .putLong("user_coins", updatedCoins)
            .apply()
            
        _settings.value = _settings.value.copy(
            referredFriendsCount = updatedFriendCount,
            referralEarnings = updatedEarnings,
            coins = updatedCoins
        )
    }

    /**
     * Both fields are saved trimmed, blank values included. The Boolean in the result is true only
     * when the profile bonus was granted by this call; the message reports a successful save in
     * both cases.
     */
    fun updateContactProfile(newEmail: String, newPhone: String): Pair<Boolean, String> {
        val email = newEmail.trim()
        val phone = newPhone.trim()
        val editor = prefs.edit()
            .putString("user_email", email)
            .putString("user_phone", phone)
            
        // The 100-coin bonus is paid the first time either field is non-blank. For example,
        // unclaimed bonus, blank email and a non-blank phone number give true; once the bonus is
        // claimed, later edits never pay again.
        val isFirstTimeComplete = !_settings.value.profileCompletedBonusClaimed && (email.isNotBlank() || phone.isNotBlank())
        var bonusAwarded = false
        
        var updatedCoins = _settings.value.coins
        if (isFirstTimeComplete) {
            updatedCoins += 100L
            editor.putLong("user_coins", updatedCoins)
            editor.putBoolean("profile_completed_bonus_claimed", true)
            bonusAwarded = true
        }
        editor.apply()
        
        _settings.value = _settings.value.copy(
            email = email,
            phone = phone,
            coins = updatedCoins,
            profileCompletedBonusClaimed = _settings.value.profileCompletedBonusClaimed || bonusAwarded
        )
        
        if (bonusAwarded) {
            return Pair(true, "اطلاعات با موفقیت ذخیره شد و ۱۰۰ سکه پاداش تکمیل پروفایل به شما تعلق گرفت! 🎁")
        }
        return Pair(false, "اطلاعات تماس با موفقیت به‌روزرسانی شد ✅")
    }

    /**
     * Negative amounts subtract, and the result is clamped at 0: 30 coins plus -50 leaves 0, not
     * -20. Returns the new balance.
     */
    fun addCoins(amount: Long): Long {
        val updatedCoins = (_settings.value.coins + amount).coerceAtLeast(0L)
        prefs.edit().putLong("user_coins", updatedCoins).apply()
        _settings.value = _settings.value.copy(coins = updatedCoins)
        return updatedCoins
    }

    /**
     * An amount equal to the balance is allowed and leaves 0. With too few coins nothing changes
     * and false is returned. commit writes to disk before returning, unlike the apply used by most
     * other methods.
     */
    fun spendCoins(amount: Long): Boolean {
        if (_settings.value.coins >= amount) {
            val updatedCoins = _settings.value.coins - amount
            prefs.edit().putLong("user_coins", updatedCoins).commit()
            _settings.value = _settings.value.copy(coins = updatedCoins)
            return true
        }
        return false
    }

    fun unlockAvatar(avatarId: String): Boolean {
        // The set is copied before adding, so the set held by the snapshot is not changed in
        // place. When the id is already present, add returns false and nothing is written.
        val currentUnlocked = _settings.value.unlockedAvatarIds.toMutableSet()
        if (currentUnlocked.add(avatarId)) {
            prefs.edit().putStringSet("unlocked_avatars", currentUnlocked).apply()
            _settings.value = _settings.value.copy(unlockedAvatarIds = currentUnlocked)
            return true
        }
        return false
    }

    fun setBoardTheme(themeId: String) {
        prefs.edit().putString("board_theme_id", themeId).apply()
        _settings.value = _settings.value.copy(boardThemeId = themeId)
    }

    /**
     * Works like unlockAvatar but for theme ids. Unlocking does not make a theme active;
     * setBoardTheme does that.
     */
    fun unlockBoardTheme(themeId: String): Boolean {
        val currentUnlocked = _settings.value.unlockedThemeIds.toMutableSet()
        if (currentUnlocked.add(themeId)) {
            prefs.edit().putStringSet("unlocked_themes", currentUnlocked).apply()
            _settings.value = _settings.value.copy(unlockedThemeIds = currentUnlocked)
            return true
        }
        return false
    }

    /**
     * Returns false for a badge that is already unlocked, without writing.
     */
    fun unlockBadge(badgeId: String): Boolean {
        val currentUnlocked = _settings.value.unlockedBadgeIds.toMutableSet()
        if (currentUnlocked.add(badgeId)) {
            prefs.edit().putStringSet("unlocked_badges", currentUnlocked).apply()
            _settings.value = _settings.value.copy(unlockedBadgeIds = currentUnlocked)
            return true
        }
        return false
    }

    /**
     * Unlike the unlock methods, this writes even when the id is already in the set, and it
     * returns nothing.
     */
    fun markChallengeCompleted(challengeId: String) {
        val current = _settings.value.completedChallengeIds.toMutableSet()
        current.add(challengeId)
        prefs.edit().putStringSet("completed_challenges", current).apply()
        _settings.value = _settings.value.copy(completedChallengeIds = current)
    }

    /**
     * Kept in a set separate from the completed ids; adding an id here does not remove it from the
     * completed set.
     */
    fun markChallengeFailed(challengeId: String) {
        val current = _settings.value.failedChallengeIds.toMutableSet()
        current.add(challengeId)
        prefs.edit().putStringSet("failed_challenges", current).apply()
        _settings.value = _settings.value.copy(failedChallengeIds = current)
    }

    /**
     * Merges a server profile into local state. Null arguments leave their field untouched, all
     * writes go into one editor that is applied once, and the flow gets a single new value at the
     * end.
     */
    fun applyRemoteProfile(
        remoteCoins: Long?,
        remoteAvatarId: String?,
        remoteThemeId: String?,
        remoteUnlockedAvatars: List<String>?,
        remoteUnlockedThemes: List<String>?,
        remoteUnlockedBadges: List<String>?,
        remoteHighestLevel: Int?,
        remoteCompletedChallenges: List<String>? = null,
        remoteFailedChallenges: List<String>? = null,
        remoteReferralCode: String? = null,
        remoteReferredFriendsCount: Int? = null,
        remoteReferralEarnings: Long? = null,
        isRestoreAccount: Boolean = false
    ) {
        val editor = prefs.edit()
        var current = _settings.value

        // 1. Coins: higher server value wins locally, unless it's account restoration
        if (remoteCoins != null && (isRestoreAccount || remoteCoins > current.coins)) {
            // For example, with 120 coins locally and 80 remotely, the balance stays 120 normally
            // and becomes 80 when isRestoreAccount is true.
            editor.putLong("user_coins", remoteCoins)
            current = current.copy(coins = remoteCoins)
        }

        // 2. Avatar ID
        if (remoteAvatarId != null) {
            // Avatar and active theme are taken from the server as given, with no check that they
            // appear in the unlocked sets.
            editor.putString("user_avatar_id", remoteAvatarId)
            current = current.copy(avatarId = remoteAvatarId)
        }

        // 3. Active Board Theme
        if (remoteThemeId != null) {
            editor.putString("board_theme_id", remoteThemeId)
            current = current.copy(boardThemeId = remoteThemeId)
        }

        // 4. Unlocked lists merge (Union)
        if (remoteUnlockedAvatars != null) {
            // The union keeps every local id and adds the remote ones, so a sync never removes an
            // id.
            val unified = (current.unlockedAvatarIds + remoteUnlockedAvatars).toSet()
            editor.putStringSet("unlocked_avatars", unified)
            current = current.copy(unlockedAvatarIds = unified)
        }
        if (remoteUnlockedThemes != null) {
            val unified = (current.unlockedThemeIds + remoteUnlockedThemes).toSet()
            editor.putStringSet("unlocked_themes", unified)
            current = current.copy(unlockedThemeIds = unified)
        }
        if (remoteUnlockedBadges != null) {
            val unified = (current.unlockedBadgeIds + remoteUnlockedBadges).toSet()
            editor.putStringSet("unlocked_badges", unified)
            current = current.copy(unlockedBadgeIds = unified)
        }

        // 5. Highest/Unlocked Level
        if (remoteHighestLevel != null) {
            // maxOf means a sync can only raise the unlocked level, never lower it: remote 20 and
            // local 25 keep 25.
            val highest = maxOf(remoteHighestLevel, current.unlockedLevel)
            editor.putInt("unlocked_level", highest)
            current = current.copy(unlockedLevel = highest)
        }

        // 6. Daily Challenges merge (Union)
        if (remoteCompletedChallenges != null) {
            val unified = (current.completedChallengeIds + remoteCompletedChallenges).toSet()
            editor.putStringSet("completed_challenges", unified)
            current = current.copy(completedChallengeIds = unified)
        }
        if (remoteFailedChallenges != null) {
            val unified = (current.failedChallengeIds + remoteFailedChallenges).toSet()
            editor.putStringSet("failed_challenges", unified)
            current = current.copy(failedChallengeIds = unified)
        }

        // 7. Referral state: the account's own code, friends and earnings, each when given
        remoteReferralCode?.takeIf { it.isNotBlank() }?.let {
            // A blank remote code is skipped, so the locally generated code stays; a non-blank one
            // replaces it.
            editor.putString("referral_code", it)
            current = current.copy(referralCode = it)
        }
        remoteReferredFriendsCount?.let {
            // Unlike coins and level, the friend count and earnings overwrite the local values
            // even when the remote ones are smaller.
            editor.putInt("referred_friends_count", it)
            current = current.copy(referredFriendsCount = it)
        }
        remoteReferralEarnings?.let {
            editor.putLong("referral_earnings", it)
            current = current.copy(referralEarnings = it)
        }

        editor.apply()
        // current carries every change made above, so observers see one combined update.
        _settings.value = current
    }

    fun updateAvatar(avatarId: String) {
        // The id is not checked against unlockedAvatarIds.
        val trimmed = avatarId.trim()
        prefs.edit().putString("user_avatar_id", trimmed).apply()
        _settings.value = _settings.value.copy(avatarId = trimmed)
    }

    fun updateUsername(newUsername: String) {
        // Trimming happens before take, so leading spaces do not use up the 20 characters.
        val trimmed = newUsername.trim().take(20) // Cap nickname to 20 characters
        prefs.edit().putString("username", trimmed).apply()
        _settings.value = _settings.value.copy(username = trimmed)
    }

    /**
     * The username gets the same trim and 20-character cap as in updateUsername. The PIN is
     * trimmed and cut to 6 characters with no minimum, and a PIN under four characters stored here
     * is replaced by a new random one the next time loadSettings runs.
     */
    fun setUserAccount(username: String, pin: String) {
        val trimmedUsername = username.trim().take(20)
        val trimmedPin = pin.trim().take(6)
        prefs.edit()
            .putString("username", trimmedUsername)
            .putString("user_pin", trimmedPin)
            .apply()
        _settings.value = _settings.value.copy(username = trimmedUsername, userPin = trimmedPin)
    }

    /**
     * Reads the file rather than the snapshot, and returns an empty string when no PIN is stored.
     */
    fun getUserPin(): String {
        return prefs.getString("user_pin", "") ?: ""
    }

    /**
     * Credits hearts earned since last_heart_regen_time, one per 20 minutes up to 5, saves the
     * result and returns the current count. Time-based hearts are credited only here.
     */
    fun syncHeartRegeneration(): Int {
        var currentHearts = prefs.getInt("global_hearts", 5)
        val now = System.currentTimeMillis()
        
        // At full hearts the timer moves to now, so time spent full is not saved up toward later
        // regeneration.
        if (currentHearts >= 5) {
            prefs.edit().putLong("last_heart_regen_time", now).apply()
            _settings.value = _settings.value.copy(globalHearts = 5)
            return 5
        }
        
        // A missing timestamp defaults to now, which gives zero elapsed time instead of a burst of
        // hearts.
        val lastRegenTime = prefs.getLong("last_heart_regen_time", now)
        
        val elapsedMillis = (now - lastRegenTime).coerceAtLeast(0L)
        val regenIntervalMs = 20 * 60 * 1000L // 20 minutes
        
        if (elapsedMillis >= regenIntervalMs) {
            // For example, 2 hearts and 50 minutes elapsed: 2 hearts regenerate, giving 4, with 10
            // minutes left over.
            val heartsToRegen = (elapsedMillis / regenIntervalMs).toInt()
            currentHearts = (currentHearts + heartsToRegen).coerceAtMost(5)
            
            val leftoverMs = elapsedMillis % regenIntervalMs
            // Below 5, the leftover time is kept by setting the timer back, so in that example the
            // next heart comes 10 minutes later. At 5 the timer restarts at now.
            val nextRegenStartTime = if (currentHearts < 5) now - leftoverMs else now
            
            prefs.edit()
                .putInt("global_hearts", currentHearts)
                .putLong("last_heart_regen_time", nextRegenStartTime)
                .apply()
            
            _settings.value = _settings.value.copy(globalHearts = currentHearts)
            return currentHearts
        }
        
        // Less than one interval has passed: nothing is written, and the flow just takes the
        // stored count.
        _settings.value = _settings.value.copy(globalHearts = currentHearts)
        return currentHearts
    }

    /**
     * Reads only the file and credits nothing. For example, 25 minutes elapsed gives 1,200,000 -
     * 300,000 = 900,000 ms, so 900 seconds. At an exact multiple of 20 minutes it returns the full
     * 1200 seconds, because the remainder is 0.
     */
    fun getSecondsUntilNextHeart(): Long {
        val currentHearts = prefs.getInt("global_hearts", 5)
        if (currentHearts >= 5) return 0L
        
        val now = System.currentTimeMillis()
        val lastRegenTime = prefs.getLong("last_heart_regen_time", now)
        val elapsedMillis = (now - lastRegenTime).coerceAtLeast(0L)
        val regenIntervalMs = 20 * 60 * 1000L
        val remainingMs = regenIntervalMs - (elapsedMillis % regenIntervalMs)
        return (remainingMs / 1000L).coerceAtLeast(0L)
    }

    fun setGlobalHearts(hearts: Int) {
        // Values outside 0..5 are clamped: -2 becomes 0 and 8 becomes 5.
        val clampedHearts = hearts.coerceIn(0, 5)
        val editor = prefs.edit().putInt("global_hearts", clampedHearts)
        // Below 5, an existing timer is kept, so losing another heart does not restart the
        // countdown. A timer is started if none exists or the hearts were full until now.
        if (clampedHearts < 5) {
            // Check if we need to start regeneration timer
            if (prefs.getLong("last_heart_regen_time", 0L) <= 0L || prefs.getInt("global_hearts", 5) >= 5) {
                editor.putLong("last_heart_regen_time", System.currentTimeMillis())
            }
        } else {
            // Reaching 5 restarts the timer, as in syncHeartRegeneration.
            editor.putLong("last_heart_regen_time", System.currentTimeMillis())
        }
        editor.commit() // Synchronous write
        
        _settings.value = _settings.value.copy(globalHearts = clampedHearts)
    }

    /**
     * Only the cap of 5 is applied: 4 plus 3 gives 5. The timer is reset only on reaching 5, so
     * below 5 a countdown already running toward the next heart carries on.
     */
    fun addGlobalHeart(amount: Int = 1): Int {
        val current = prefs.getInt("global_hearts", 5)
        val updated = (current + amount).coerceAtMost(5)
        val editor = prefs.edit().putInt("global_hearts", updated)
        if (updated >= 5) {
            editor.putLong("last_heart_regen_time", System.currentTimeMillis())
        }
        editor.apply()
        
        _settings.value = _settings.value.copy(globalHearts = updated)
        return updated
    }

    /**
     * Not read-only: on the first call of a new day it stores today's date with a count of 0 and
     * resets the snapshot before returning true. Otherwise the rule is fewer than 3 ads today.
     */
    fun canWatchDailyAdForHeart(): Boolean {
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val lastAdDate = prefs.getString("last_ad_date", "") ?: ""
        if (lastAdDate != todayKey) {
            prefs.edit()
                .putString("last_ad_date", todayKey)
                .putInt("daily_ads_count", 0)
                .apply()
            _settings.value = _settings.value.copy(dailyAdsWatched = 0)
            return true
        }
        return prefs.getInt("daily_ads_count", 0) < 3
    }

    /**
     * A stored count from an earlier day is dropped, and the new day starts at 1. The limit of 3
     * is checked only in canWatchDailyAdForHeart, not here.
     */
    fun recordDailyAdWatched() {
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        var count = prefs.getInt("daily_ads_count", 0)
        val lastAdDate = prefs.getString("last_ad_date", "") ?: ""
        if (lastAdDate == todayKey) {
            count++
        } else {
            count = 1
        }
        
        prefs.edit()
            .putString("last_ad_date", todayKey)
            .putInt("daily_ads_count", count)
            .apply()
            
        _settings.value = _settings.value.copy(dailyAdsWatched = count)
    }

    /**
     * Read-only counterpart of canWatchDailyAdForHeart, matching how loadSettings works out
     * dailyAdsWatched.
     */
    fun getDailyAdsWatchedCount(): Int {
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val lastAdDate = prefs.getString("last_ad_date", "") ?: ""
        return if (lastAdDate == todayKey) {
            prefs.getInt("daily_ads_count", 0)
        } else {
            0
        }
    }

    /**
     * The settings setters from here on each save one key and mirror it into the snapshot; the
     * volume values are stored as given, with no range check.
     */
    fun toggleSfx(enabled: Boolean) {
        prefs.edit().putBoolean("sfx_enabled", enabled).apply()
        _settings.value = _settings.value.copy(soundEffectsEnabled = enabled)
    }

    fun setSfxVolume(vol: Float) {
        prefs.edit().putFloat("sfx_volume", vol).apply()
        _settings.value = _settings.value.copy(sfxVolume = vol)
    }

    fun toggleMusic(enabled: Boolean) {
        prefs.edit().putBoolean("music_enabled", enabled).apply()
        _settings.value = _settings.value.copy(musicEnabled = enabled)
    }

    fun setMusicVolume(vol: Float) {
        prefs.edit().putFloat("music_volume", vol).apply()
        _settings.value = _settings.value.copy(musicVolume = vol)
    }

    fun toggleHaptics(enabled: Boolean) {
        prefs.edit().putBoolean("haptics_enabled", enabled).apply()
        _settings.value = _settings.value.copy(hapticsEnabled = enabled)
    }

    fun toggleDarkMode(isDark: Boolean) {
        prefs.edit().putBoolean("dark_mode", isDark).apply()
        _settings.value = _settings.value.copy(isDarkMode = isDark)
    }

    /**
     * Enums are saved by name, and loadSettings parses them back with valueOf, falling back to the
     * default when a name no longer exists.
     */
    fun setRotationSpeed(speed: RotationSpeed) {
        prefs.edit().putString("rotation_speed", speed.name).apply()
        _settings.value = _settings.value.copy(rotationSpeed = speed)
    }

    fun setLanguage(lang: AppLanguage) {
        prefs.edit().putString("language", lang.name).apply()
        _settings.value = _settings.value.copy(language = lang)
    }

    fun togglePersianDigits(enabled: Boolean) {
        prefs.edit().putBoolean("persian_digits", enabled).apply()
        _settings.value = _settings.value.copy(usePersianDigits = enabled)
    }

    fun setFoundCellStyle(style: FoundCellStyle) {
        prefs.edit().putString("found_cell_style", style.name).apply()
        _settings.value = _settings.value.copy(foundCellStyle = style)
    }

    fun toggleDynamicDirection(enabled: Boolean) {
        prefs.edit().putBoolean("dynamic_direction", enabled).apply()
        _settings.value = _settings.value.copy(dynamicDirection = enabled)
    }

    /**
     * Unlocks five levels past the completed one and only ever raises the stored level. For
     * example, with 25 unlocked, completing level 10 gives 15 and changes nothing.
     */
    fun unlockNextLevel(completedLevel: Int) {
        val nextLevel = completedLevel + 5 // level 10 unlocks level 15
        val currentUnlocked = _settings.value.unlockedLevel
        if (nextLevel > currentUnlocked) {
            prefs.edit().putInt("unlocked_level", nextLevel).apply()
            _settings.value = _settings.value.copy(unlockedLevel = nextLevel)
        }
    }
}
