/*
 * Keeps a player's game results in a local DAO and reconciles them with a remote leaderboard
 * service through a replaceable LeaderboardApi client. Saving a score first upserts the local
 * personal best, then runs plausibility checks, signs the run, submits it and marks the row synced
 * only when the reply reads as success. Leaderboard reads merge stored local rows with parsed
 * server rows, or with a fixed level-scaled fallback board, and re-rank everything by time.
 * Challenge and profile calls parse loosely shaped JSON with many key aliases and defaults. Each
 * network-facing suspend method runs on Dispatchers.IO and catches its own exceptions, so callers
 * get fallback data, null or a count instead of an error.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.local.GameRecord
import com.example.data.local.GameRecordDao
import com.example.data.remote.ChallengeItemDto
import com.example.data.remote.LeaderboardApi
import com.example.data.remote.LeaderboardEntryDto
import com.example.data.remote.ScoreSubmissionDto
import com.example.data.remote.UserSyncRequestDto
import com.example.data.remote.UserSyncResponseDto
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every method reads the api field at call time, so a swap through updateApiUrl affects only calls
 * that start afterwards.
 */
class GameRepository(
    private val dao: GameRecordDao,
    private var api: LeaderboardApi
) {
    var includeBotFallbackScores = false

    // 1. Local records
    fun getBestRecord(level: Int): Flow<GameRecord?> = dao.getBestRecordForLevel(level)

    /**
     * These pass straight through to the DAO as observable flows, with no merging, ranking or
     * remote data; getLocalRecords takes only a level, not a mode.
     */
    fun getLocalRecords(level: Int): Flow<List<GameRecord>> = dao.getRecordsForLevel(level)

    fun getRecentRecords(): Flow<List<GameRecord>> = dao.getRecentRecords()

    /**
     * Replaces the client used by all later calls; the new instance comes from
     * LeaderboardApi.create and the URL is not checked here.
     */
    fun updateApiUrl(url: String) {
        api = LeaderboardApi.create(url)
    }

    fun getCurrentApi(): LeaderboardApi = api

    // 2. Save new record into local cache and synchronize achievements with leaderboard
    suspend fun saveScore(
        username: String,
        level: Int,
        timeMillis: Long,
        accuracy: Float,
        score: Int,
        gameMode: String = "SEQUENTIAL"
    ): GameRecord = withContext(Dispatchers.IO) {
        // Upsert local personal best for offline play records
        val existingLocal = dao.getUserRecordForLevel(username, level, gameMode)
        // A stored row is replaced only by a strictly faster time, or by an equal time with
        // accuracy at least as high. For example, a stored 12000 ms at 90% gives way to a new
        // 12000 ms at 90%, but it is kept against 12500 ms.
        val newRecord = if (existingLocal != null) {
            // Only update if time is better, or time is equal and accuracy is not worse
            if (timeMillis < existingLocal.timeMillis || (timeMillis == existingLocal.timeMillis && accuracy >= existingLocal.accuracy)) {
                // copy keeps the stored id, so the row passed to insertRecord carries the existing
                // primary key.
                existingLocal.copy(
                    gameMode = gameMode,
                    timeMillis = timeMillis,
                    accuracy = accuracy,
                    score = score,
                    timestamp = System.currentTimeMillis(),
                    isSynced = false
                )
            } else {
                // A run that is not better leaves the stored record unchanged, but that record is
                // still re-inserted and submitted below with its current isSynced value.
                existingLocal
            }
        } else {
            // A new row leaves id at its default; the id used for syncing then comes from the
            // value insertRecord returns.
            GameRecord(
                username = username,
                level = level,
                gameMode = gameMode,
                timeMillis = timeMillis,
                accuracy = accuracy,
                score = score,
                isSynced = false
            )
        }

        // The returned id matters only for new rows; an updated row keeps its own id on the next
        // line, and markAsSynced relies on that id matching the stored row.
        val insertedId = dao.insertRecord(newRecord)

        val recordToSubmit = newRecord.copy(id = if (newRecord.id != 0L) newRecord.id else insertedId)

        // --- Local anomaly checks ---
        // Calculate realistic minimum duration base on level complexity
        val baseMs = (recordToSubmit.level * 100L).coerceAtLeast(1_000L)
        // Cap score scaling: max plausible score for the level
        val maxPlausibleScore = (recordToSubmit.level * 250)

        // Worked numbers: level 5 gives baseMs max(500, 1000) = 1000 and a score cap of 1250;
        // level 20 gives 2000 ms and 5000, so an 1800 ms run at level 20 is flagged as too fast.
        val isTooFast = recordToSubmit.timeMillis < baseMs
        val isOverScored = recordToSubmit.score > maxPlausibleScore || recordToSubmit.score < 0
        val isImpossibleAcc = recordToSubmit.accuracy !in 0f..100f

        // Flagged runs are still submitted, with the flag and a reason in the DTO. The order of
        // the when means a run that is both too fast and over-scored reports only IMPOSSIBLE_TIME.
        val isFlagged = isTooFast || isOverScored || isImpossibleAcc
        val flagReason = when {
            isTooFast -> "IMPOSSIBLE_TIME"
            isOverScored -> "SCORE_ANOMALY"
            isImpossibleAcc -> "ACCURACY_ANOMALY"
            else -> null
        }

        // Try submitting score to remote leaderboard
        try {
            // A 12-character slice of a random UUID is sent as the nonce and also mixed into the
            // signed text, so two submissions of the same record produce different tokens.
            val sessionNonce = UUID.randomUUID().toString().take(12)

            // Sign attributes using SHA-256 integrity signature derivation
            val sanitizedUser = recordToSubmit.username.trim()
            // If the digest step throws, the token becomes a fixed prefix plus the nonce instead
            // of a hex digest, and the submission still goes ahead.
            val signature = try {
                val systemSalt = deriveIntegritySalt()
                // Fields are joined with colons in the fixed order username, level, time, score,
                // nonce, salt; accuracy and mode are not in the signed text, and changing this
                // order changes every token.
                val rawDataToSign = "${recordToSubmit.username}:${recordToSubmit.level}:${recordToSubmit.timeMillis}:${recordToSubmit.score}:$sessionNonce:$systemSalt"
                val bytes = MessageDigest.getInstance("SHA-256").digest(rawDataToSign.toByteArray(Charsets.UTF_8))
                // Each of the 32 digest bytes becomes two lowercase hex digits, giving a
                // 64-character token; for Byte values the formatter prints the unsigned form, so
                // -1 becomes "ff".
                bytes.fold("") { acc, byte -> acc + "%02x".format(byte) }
            } catch (e: Exception) {
                "token_fallback_${sessionNonce}"
            }

            // Only the DTO gets the trimmed name cut to 25 characters; the local record keeps the
            // name as it was saved.
            val dto = ScoreSubmissionDto(
                username = sanitizedUser.take(25),
                level = recordToSubmit.level,
                mode = gameMode,
                timeMillis = recordToSubmit.timeMillis,
                accuracy = recordToSubmit.accuracy,
                score = recordToSubmit.score,
                nonce = sessionNonce,
                token = signature,
                isFlagged = isFlagged,
                flagReason = flagReason
            )
            // Any exception from the call or from reading the body jumps to the catch below, so
            // the row stays unsynced while the record is still returned.
            val resp = api.submitScore(dto)
            val bodyString = resp.string()

            // Accept response formats: {"success": true}, "success", or "recorded". A JSON success
            // field decides alone, and a plain-text answer must be one of those words.
            val plainText = bodyString.trim().trim('"')
            // Examples: a body {"success": false, "message": "recorded"} gives false because the
            // JSON field wins; a bare "Recorded" body or the text true gives true; an empty body
            // gives false.
            val isOkay = Regex("\"success\"\\s*:\\s*(true|false)").find(bodyString)?.groupValues?.get(1)?.toBoolean()
                ?: (plainText.equals("success", ignoreCase = true) ||
                    plainText.equals("recorded", ignoreCase = true) ||
                    plainText == "true")

            if (isOkay) {
                // Only the stored flag changes; the record returned to the caller is not updated
                // to reflect the sync.
                dao.markAsSynced(recordToSubmit.id)
            }
        } catch (e: Exception) {
            // Failures are only logged, so the caller cannot tell from the return value whether
            // the submission reached the server.
            Log.e("GameRepository", "Remote score submit error: ${e.message}")
            // Remain cached locally in Room as isSynced = false
        }

        recordToSubmit
    }

    // Salt mixed into the score submission signature
    private fun deriveIntegritySalt(): String = "INTEGRITY_SALT_PLACEHOLDER"

    // 3. Fetch leaderboard for specific level and game mode combination, merging local & server data
    suspend fun fetchLeaderboard(level: Int, mode: String = "SEQUENTIAL"): LeaderboardResult = withContext(Dispatchers.IO) {
        // First, fetch locally cached results from Room database for this level/mode
        val localRecordsList = dao.getRecordsForLevelOnce(level, mode)
        // Ranks here follow the DAO's list order; every path that uses these entries passes them
        // through mergeEntries, which re-ranks them by time.
        val localEntries = localRecordsList.mapIndexed { idx, record ->
            LeaderboardEntryDto(
                rank = idx + 1,
                username = record.username,
                level = record.level,
                mode = record.gameMode,
                timeMillis = record.timeMillis,
                accuracy = record.accuracy,
                score = record.score
            )
        }

        // Attempt to fetch from the remote server
        try {
            // The same mode value goes out under both the mode and gameMode parameters, and at
            // most 50 rows are asked for.
            val resp = api.getLeaderboard(
                level = level,
                limit = 50,
                mode = mode,
                gameMode = mode
            )
            val respBodyString = resp.string()

            // Parse the raw response body
            val remoteEntries = parseLeaderboardResponse(respBodyString, level, mode)

            // Return merged list of Remote and Local entries
            val mergedList = if (remoteEntries.isNotEmpty()) {
                // Server rows win over fallback rows: the fallback board is used only when parsing
                // kept no matching server entry.
                mergeEntries(remoteEntries, localEntries)
            } else if (localEntries.isNotEmpty()) {
                // Server returned no entries: merge local user runs on top of the fallback board
                mergeEntries(getFallbackCommunityScores(level, mode), localEntries)
            } else {
                // With neither server nor local rows, the fixed fallback board is returned as is,
                // already ranked 1 to 6.
                getFallbackCommunityScores(level, mode)
            }

            // isLive is true only when the server supplied at least one kept entry; an empty body
            // or a wrapper with no known key still counts as Success but shows fallback data.
            LeaderboardResult.Success(mergedList, isLive = remoteEntries.isNotEmpty())
        } catch (e: Exception) {
            // Any exception ends here, including JSONException from a malformed body in
            // parseLeaderboardResponse, so an unreadable reply is reported as Offline with the
            // fallback board merged with local rows.
            Log.e("GameRepository", "Remote leaderboard fetch error: ${e.message}")
            // Return fallback community scores merged with our local results
            val offlineMerged = mergeEntries(getFallbackCommunityScores(level, mode), localEntries)
            LeaderboardResult.Offline(offlineMerged, "اتصال به اینترنت برقرار نشد (نمایش رکوردهای پیش‌فرض و محلی)")
        }
    }

    /**
     * Accepts a bare array, or an object wrapping the array under leaderboard, data, records or
     * scores, checked in that order; any other text gives an empty list, while malformed JSON
     * throws to the caller.
     */
    private fun parseLeaderboardResponse(rawJson: String, defaultLevel: Int, targetMode: String): List<LeaderboardEntryDto> {
        val trimmed = rawJson.trim()
        val arr = when {
            trimmed.startsWith("[") -> {
                // Pure JSON Array
                JSONArray(trimmed)
            }
            trimmed.startsWith("{") -> {
                val jsObj = JSONObject(trimmed)
                when {
                    // has selects the first key present; if its value is not an array,
                    // optJSONArray gives null and the method returns empty without trying the
                    // later keys.
                    jsObj.has("leaderboard") -> jsObj.optJSONArray("leaderboard")
                    jsObj.has("data") -> jsObj.optJSONArray("data")
                    jsObj.has("records") -> jsObj.optJSONArray("records")
                    jsObj.has("scores") -> jsObj.optJSONArray("scores")
                    else -> null
                }
            }
            else -> null
        } ?: return emptyList()

        // Keyed by trimmed lowercase name, so "Abc" and " abc " collapse into one row that keeps
        // the faster time.
        val mergedMap = mutableMapOf<String, LeaderboardEntryDto>()

        for (i in 0 until arr.length()) {
            // Elements that are not objects are skipped; i + 1 only serves as the default rank,
            // since ranks are reassigned at the end.
            val obj = arr.optJSONObject(i) ?: continue
            val entry = parseEntryJson(obj, defaultLevel, targetMode, i + 1)
            
            val entryMode = entry.mode
            // Modes are compared without regard to case, so rows tagged random_hunt are kept for
            // RANDOM_HUNT and dropped for SEQUENTIAL.
            val matchesMode = (entryMode?.equals(targetMode, ignoreCase = true) == true) ||
                    (targetMode == "SEQUENTIAL" && entryMode.isNullOrEmpty())

            if (matchesMode) {
                // Keep only entries matching the requested level
                if (defaultLevel <= 0 || entry.level <= 0 || entry.level == defaultLevel) {
                    val normalizedName = entry.username.trim().lowercase()
                    // Excludes blank names, the word player in any letter case, and the default
                    // name parseEntryJson assigns to rows with no username.
                    if (normalizedName.isNotBlank() && normalizedName != "player" && normalizedName != "بی‌نام") {
                        val existingEntry = mergedMap[normalizedName]
                        // When two rows have equal times, the earlier array element stays.
                        if (existingEntry == null || entry.timeMillis < existingEntry.timeMillis) {
                            mergedMap[normalizedName] = entry
                        }
                    }
                }
            }
        }

        // Output is sorted by ascending time and numbered from 1, dropping any rank the server
        // sent; rows with no time key parse to 0 ms and so rank first.
        return mergedMap.values.sortedBy { it.timeMillis }.mapIndexed { index, entry ->
            entry.copy(rank = index + 1)
        }
    }

    /**
     * Each field tries camelCase and then snake_case aliases through nested opt defaults. A mode
     * key that is present but blank does not fall through to game_mode or gameMode; after
     * trimming, the blank result is replaced by defaultMode.
     */
    private fun parseEntryJson(obj: JSONObject, defaultLevel: Int, defaultMode: String, defaultRank: Int): LeaderboardEntryDto {
        // Flexible key mappings:
        val mode = obj.optString("mode", obj.optString("game_mode", obj.optString("gameMode", defaultMode))).trim()
            .takeIf { it.isNotBlank() } ?: defaultMode

        // A missing accuracy defaults to 100 and a missing score to 0; time tries timeMillis, then
        // time_millis, then time, with no unit conversion.
        return LeaderboardEntryDto(
            rank = obj.optInt("rank", defaultRank),
            username = obj.optString("username", "بی‌نام"),
            level = obj.optInt("level", defaultLevel),
            mode = mode,
            timeMillis = obj.optLong("timeMillis", obj.optLong("time_millis", obj.optLong("time", 0L))),
            accuracy = obj.optDouble("accuracy", 100.0).toFloat(),
            score = obj.optInt("score", 0),
            createdAt = obj.optString("createdAt", obj.optString("created_at", ""))
        )
    }

    // Merger helper: combines backend results with local results, keeping the fastest time per username
    private fun mergeEntries(
        backendEntries: List<LeaderboardEntryDto>,
        localEntries: List<LeaderboardEntryDto>
    ): List<LeaderboardEntryDto> {
        // Keys are lowercased but not trimmed. Among backend rows with the same key the last one
        // stays, and a local row replaces a backend row only with a strictly faster time; for
        // example, backend abc at 9000 ms and local ABC at 8500 ms leave the local row, re-ranked
        // by time.
        val result = mutableMapOf<String, LeaderboardEntryDto>()

        // First, add backend entries
        backendEntries.forEach { entry ->
            result[entry.username.lowercase()] = entry
        }

        // Merge local entries: if player's best local result is faster, replace backend entry
        localEntries.forEach { localEntry ->
            val key = localEntry.username.lowercase()
            val existingEntry = result[key]
            if (existingEntry == null || localEntry.timeMillis < existingEntry.timeMillis) {
                result[key] = localEntry
            }
        }

        // Sort ascending by time and re-assign rank
        return result.values.sortedBy { it.timeMillis }.mapIndexed { index, entry ->
            entry.copy(rank = index + 1)
        }
    }

    // Fixed fallback leaderboard entries with times scaled by level
    private fun getFallbackCommunityScores(level: Int, mode: String): List<LeaderboardEntryDto> {
        // Any mode other than RANDOM_HUNT uses the second board. Times scale linearly with level:
        // at level 10 the pivot is 18.5, so the first entry is about 0.68 × 18.5 × 1000 = 12580
        // ms, with toLong truncating.
        return if (mode == "RANDOM_HUNT") {
            val pivot = level * 1.85
            listOf(
                LeaderboardEntryDto(1, "Sniper_Ali", level, mode, (0.68 * pivot * 1000).toLong(), 100f, 1250),
                LeaderboardEntryDto(2, "Huntress_Tara", level, mode, (0.79 * pivot * 1000).toLong(), 99f, 1180),
                LeaderboardEntryDto(3, "EagleEye_Navid", level, mode, (0.91 * pivot * 1000).toLong(), 97f, 1050),
                LeaderboardEntryDto(4, "Radar_Pouya", level, mode, (1.05 * pivot * 1000).toLong(), 94f, 950),
                LeaderboardEntryDto(5, "ShadowHunter", level, mode, (1.18 * pivot * 1000).toLong(), 91f, 860),
                LeaderboardEntryDto(6, "TargetMaster", level, mode, (pivot * 1.3 * 1000).toLong(), 89f, 780)
            )
        } else {
            // All other modes
            val pivot = level * 1.45
            // Names, accuracies and scores are fixed and only times depend on level; at level 10
            // the pivot is 14.5, so this board starts at about 9425 ms.
            listOf(
                LeaderboardEntryDto(1, "Speedy_Reza", level, mode, (0.65 * pivot * 1000).toLong(), 100f, 990),
                LeaderboardEntryDto(2, "Sohrab_Sprint", level, mode, (0.76 * pivot * 1000).toLong(), 98f, 920),
                LeaderboardEntryDto(3, "SwiftRunner", level, mode, (0.88 * pivot * 1000).toLong(), 96f, 850),
                LeaderboardEntryDto(4, "Ninja_Sara", level, mode, (1.02 * pivot * 1000).toLong(), 93f, 780),
                LeaderboardEntryDto(5, "Flash_Kian", level, mode, (1.15 * pivot * 1000).toLong(), 90f, 710),
                LeaderboardEntryDto(6, "Rapid_Dorsa", level, mode, (pivot * 1.28 * 1000).toLong(), 88f, 650)
            )
        }
    }

    // 4. Fetch Challenges
    suspend fun fetchChallenges(): List<ChallengeItemDto> = withContext(Dispatchers.IO) {
        // The built-in challenges are returned both when the parsed list is empty, which includes
        // a body that could not be read, and when the request throws.
        try {
            val respBody = api.getChallenges()
            val jsStr = respBody.string()
            val list = parseChallengesJson(jsStr)
            if (list.isNotEmpty()) list else getDefaultActiveChallenges()
        } catch (e: Exception) {
            Log.e("GameRepository", "Fetch challenges error: ${e.message}")
            getDefaultActiveChallenges()
        }
    }

    /**
     * Parse errors are caught inside, so a failure part-way through returns the challenges read
     * before it rather than an empty list.
     */
    private fun parseChallengesJson(raw: String): List<ChallengeItemDto> {
        val out = mutableListOf<ChallengeItemDto>()
        try {
            val trimmed = raw.trim()
            val arr = if (trimmed.startsWith("{")) {
                val obj = JSONObject(trimmed)
                // An object without a challenges key gives no array and so an empty list;
                // getJSONArray throws if the value is not an array, and the catch below then
                // returns whatever was collected.
                if (obj.has("challenges")) obj.getJSONArray("challenges") else null
            } else if (trimmed.startsWith("[")) {
                JSONArray(trimmed)
            } else null

            if (arr != null) {
                for (i in 0 until arr.length()) {
                    // getJSONObject throws on an element that is not an object, which ends the
                    // loop at that point.
                    val q = arr.getJSONObject(i)
                    // The time limit comes in seconds from one of three keys, with 45 as the
                    // default; further down, toInt truncates and values under 5 are raised to 5,
                    // so 3.9 becomes 5 and 44.9 becomes 44.
                    val timeLimit = q.optDouble("targetTimeSeconds", q.optDouble("maxTimeSeconds", q.optDouble("time_limit", 45.0)))
                    // remainingSeconds stays null when no alias key is present, so an absent
                    // countdown can be told apart from 0.
                    val remainingSec = when {
                        q.has("remainingSeconds") -> q.optLong("remainingSeconds")
                        q.has("remaining_seconds") -> q.optLong("remaining_seconds")
                        q.has("remaining") -> q.optLong("remaining")
                        else -> null
                    }

                    // A row with no id gets one from its array index, but the default badge id is
                    // built from the raw id key, so such a row gets badge_speedster rather than an
                    // index-based badge id.
                    out.add(
                        ChallengeItemDto(
                            id = q.optString("id", "challenge_$i"),
                            titleFa = q.optString("titleFa", q.optString("title", "چالش روز")),
                            titleEn = q.optString("titleEn", "Daily Challenge"),
                            descriptionFa = q.optString("descFa", q.optString("descriptionFa", q.optString("desc", "رکورد خود را ثبت کنید"))),
                            descriptionEn = q.optString("descEn", q.optString("descriptionEn", "Complete the challenge")),
                            type = q.optString("type", "WEEKLY"),
                            targetLevel = q.optInt("level", q.optInt("targetLevel", 30)),
                            maxTimeSeconds = timeLimit.toInt().coerceAtLeast(5),
                            rewardCoins = q.optLong("coinReward", q.optLong("rewardCoins", q.optLong("coins", 250L))),
                            rewardBadgeId = q.optString("rewardBadgeId", "badge_${q.optString("id", "speedster")}"),
                            rewardBadgeNameFa = q.optString("badgeTitle", q.optString("rewardBadgeNameFa", "نشان افتخار 🏆")),
                            rewardBadgeNameEn = q.optString("badgeTitleEn", q.optString("rewardBadgeNameEn", "Honor Badge 🏆")),
                            rewardBadgeIcon = q.optString("badgeIcon", q.optString("rewardBadgeIcon", "🏆")),
                            endDate = if (q.has("endDate")) q.optString("endDate") else q.optString("end_date", null),
                            remainingSeconds = remainingSec,
                            active = q.optBoolean("active", true)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("GameRepository", "Challenges parse error: ${e.message}")
        }
        return out
    }

    /**
     * Builds a new list on every call with three fixed challenges at levels 30, 50 and 70 and
     * limits of 45, 80 and 120 seconds; fetchChallenges also uses it as its fallback.
     */
    fun getDefaultActiveChallenges(): List<ChallengeItemDto> {
        return listOf(
            ChallengeItemDto(
                id = "daily_speed_30",
                titleFa = "طوفان سرعت مرحله ۳۰ ⚡",
                titleEn = "Speed Tempest Level 30 ⚡",
                descriptionFa = "مرحله ۳۰ را در کمتر از ۴۵ ثانیه پاک کنید و سکه جایزه بگیرید!",
                descriptionEn = "Clear Level 30 under 45 seconds to claim coins & badge!",
                type = "DAILY",
                targetLevel = 30,
                maxTimeSeconds = 45,
                rewardCoins = 20L,
                rewardBadgeId = "badge_daily_30",
                rewardBadgeNameFa = "مدال طوفان صاعقه ⚡",
                rewardBadgeNameEn = "Lightning Strike Badge ⚡",
                rewardBadgeIcon = "⚡"
            ),
            ChallengeItemDto(
                id = "weekly_focus_50",
                titleFa = "چالش هفتگی تمرکز مرحله ۵۰ 🎯",
                titleEn = "Weekly Focus Level 50 🎯",
                descriptionFa = "مرحله ۵۰ را در کمتر از ۸۰ ثانیه بدون خطا به پایان برسانید!",
                descriptionEn = "Complete Level 50 in under 80 seconds without burnout!",
                type = "WEEKLY",
                targetLevel = 50,
                maxTimeSeconds = 80,
                rewardCoins = 35L,
                rewardBadgeId = "badge_weekly_50",
                rewardBadgeNameFa = "نشان تمرکز کهکشانی 🔮",
                rewardBadgeNameEn = "Cosmic Focus Badge 🔮",
                rewardBadgeIcon = "🔮"
            ),
            ChallengeItemDto(
                id = "special_titan_70",
                titleFa = "نبرد غول مرحله ۷۰ 👑",
                titleEn = "Titan Battle Level 70 👑",
                descriptionFa = "پایان مرحله ۷۰ در کمتر از ۱۲۰ ثانیه با پاداش فوق‌العاده خرگوش پادشاه!",
                descriptionEn = "Conquer Level 70 under 120s to earn massive coins & Golden Crown!",
                type = "SPECIAL",
                targetLevel = 70,
                maxTimeSeconds = 120,
                rewardCoins = 50L,
                rewardBadgeId = "badge_titan_70",
                rewardBadgeNameFa = "تاج طلایی تایتان 👑",
                rewardBadgeNameEn = "Titan Gold Crown 👑",
                rewardBadgeIcon = "👑"
            )
        )
    }

    // 5. Sync user profile state to remote cloud API
    suspend fun syncUserProfileRemote(req: UserSyncRequestDto): UserSyncResponseDto? = withContext(Dispatchers.IO) {
        // Returns null if the legacy call fails, if the body cannot be read, or if parsing fails;
        // a reply that parses gives a response whose missing fields fall back to the request's own
        // values.
        try {
            // The legacy endpoint is tried only when the primary call throws; a primary reply with
            // an error body is still parsed below.
            val respBody = try {
                api.syncUserProfile(req)
            } catch (e: Exception) {
                // Fall back to the legacy sync endpoint
                api.syncUserProfileLegacy(req)
            }

            // A body that is not a JSON object throws here and leads to null. When success is
            // absent it defaults to true, and getLong or getInt on a key with a non-numeric value
            // also throws.
            val js = JSONObject(respBody.string())
            return@withContext UserSyncResponseDto(
                success = js.optBoolean("success", true),
                username = js.optString("username", req.username),
                pin = js.optString("pin", req.pin),
                email = js.optString("email", null),
                phone = js.optString("phone", null),
                coins = if (js.has("coins")) js.getLong("coins") else req.coins,
                avatarId = js.optString("avatarId", req.avatarId),
                boardThemeId = js.optString("boardThemeId", req.boardThemeId),
                unlockedAvatars = if (js.has("unlockedAvatars")) {
                    // Each list stays null when its key is absent, so a missing field can be told
                    // apart from an empty array.
                    val arr = js.getJSONArray("unlockedAvatars")
                    (0 until arr.length()).map { arr.getString(it) }
                } else null,
                unlockedThemes = if (js.has("unlockedThemes")) {
                    val arr = js.getJSONArray("unlockedThemes")
                    (0 until arr.length()).map { arr.getString(it) }
                } else null,
                unlockedBadges = if (js.has("unlockedBadges")) {
                    val arr = js.getJSONArray("unlockedBadges")
                    (0 until arr.length()).map { arr.getString(it) }
                } else null,
                completedChallenges = if (js.has("completedChallenges")) {
                    val arr = js.getJSONArray("completedChallenges")
                    (0 until arr.length()).map { arr.getString(it) }
                } else null,
                failedChallenges = if (js.has("failedChallenges")) {
                    val arr = js.getJSONArray("failedChallenges")
                    (0 until arr.length()).map { arr.getString(it) }
                } else null,
                highestLevel = if (js.has("highestLevel")) js.getInt("highestLevel") else req.highestLevel,
                referralCode = js.optString("referral_code", null),
                referredFriendsCount = if (js.has("referred_friends_count")) js.getInt("referred_friends_count") else null,
                referralEarnings = if (js.has("referral_earnings")) js.getLong("referral_earnings") else null,
                message = js.optString("message", null)
            )
        } catch (e: Exception) {
            Log.e("GameRepository", "User sync error: ${e.message}")
            null
        }
    }

    // 6. Cloud scores recovery: search the leaderboard for the user's scores and restore them locally in Room DB
    suspend fun restoreUserScoresFromLeaderboard(username: String): Int = withContext(Dispatchers.IO) {
        // Blank names and the exact, case-sensitive name Player return 0 without making any
        // request.
        if (username.isBlank() || username == "Player") return@withContext 0
        var restoredCount = 0

        // Scan selected levels and all game modes to identify scores on server
        val searchLevels = listOf(5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 90, 100)
        val targetModes = listOf("SEQUENTIAL", "RANDOM_HUNT", "ENDLESS_SURVIVAL")

        // Up to 15 × 3 = 45 leaderboard requests run one after another. Each level and mode pair
        // fails on its own, and a user missing from the rows returned for that pair is skipped.
        for (lvl in searchLevels) {
            for (mode in targetModes) {
                try {
                    val respBody = api.getLeaderboard(lvl, 50, mode, mode)
                    val raw = respBody.string()
                    // parseLeaderboardResponse has already kept only the fastest row for each
                    // name, so find returns that best entry.
                    val parsed = parseLeaderboardResponse(raw, lvl, mode)

                    // Match local username
                    val playerEntry = parsed.find { it.username.equals(username, ignoreCase = true) }
                    if (playerEntry != null) {
                        // The local lookup uses the username as given, not the spelling returned
                        // by the server.
                        val currentLocal = dao.getUserRecordForLevel(username, lvl, mode)
                        // If cloud score is strictly faster, or as fast with a better score, upgrade local database!
                        if (currentLocal == null || playerEntry.timeMillis < currentLocal.timeMillis ||
                            (playerEntry.timeMillis == currentLocal.timeMillis && playerEntry.score > currentLocal.score)) {
                            // Reusing the local id makes the row carry the existing key, while a
                            // new row gets id 0. The row is stored as already synced because its
                            // data came from the server.
                            val recordToInsert = GameRecord(
                                id = currentLocal?.id ?: 0L,
                                username = username,
                                level = lvl,
                                gameMode = mode,
                                timeMillis = playerEntry.timeMillis,
                                accuracy = playerEntry.accuracy,
                                score = playerEntry.score,
                                timestamp = System.currentTimeMillis(),
                                isSynced = true
                            )
                            dao.insertRecord(recordToInsert)
                            restoredCount++
                        }
                    }
                } catch (e: Exception) {
                    // ignore errors for a single level and mode
                }
            }
        }
        // The count covers only pairs where the server row filled an empty slot or beat the local
        // one.
        restoredCount
    }
}
