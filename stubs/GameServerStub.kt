// A stand-in of the game's server for the tests and the start: the JDK's own HTTP server on
// 127.0.0.1 (a free port) that answers the api/*.php calls the app makes, in the shapes its
// parsers read. What the app sends is kept in memory; what only an operator puts on a server
// (challenges, broadcasts, latest version, ad campaigns) comes from server-data.json beside it.
package com.example.stubs

import android.content.Context
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

typealias Json = MutableMap<String, Any?>

private val anyAdapter = Moshi.Builder().build().adapter(Any::class.java)

/** JSON text to maps, lists, strings, booleans, Long (whole numbers) and Double. */
fun parseJson(text: String): Any? = tidy(if (text.isBlank()) null else anyAdapter.fromJson(text))

fun toJson(value: Any?): String = anyAdapter.toJson(value)

private fun tidy(v: Any?): Any? = when (v) {
    is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to tidy(it.value) }
    is List<*> -> v.mapTo(ArrayList()) { tidy(it) }
    is Double -> if (v % 1.0 == 0.0 && Math.abs(v) < 1e15) v.toLong() else v
    else -> v
}

internal fun Map<String, Any?>.str(key: String): String? = this[key]?.toString()
internal fun Map<String, Any?>.num(key: String): Number? = this[key] as? Number
internal fun fail(message: String): Json = mutableMapOf("success" to false, "message" to message)

/** What only an operator puts on a server; loaded from server-data.json, a test may change it. */
class OperatorState(
    val challenges: MutableList<Json>,
    val broadcasts: MutableList<Json>,
    val versionInfo: Json,
    val adCampaigns: MutableList<Json>
) {
    /** Publishes a broadcast with the next id; returns that id. */
    @Synchronized
    fun addBroadcast(title: String, message: String, type: String = "GENERAL"): Int {
        val id = (broadcasts.maxOfOrNull { it.num("id")!!.toInt() } ?: 0) + 1
        broadcasts += mutableMapOf("id" to id, "title" to title, "message" to message, "type" to type,
            "created_at" to System.currentTimeMillis() / 1000)
        return id
    }

    @Synchronized
    fun setLatestVersion(code: Int, name: String) {
        versionInfo["latest_version_code"] = code
        versionInfo["latest_version_name"] = name
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun load(file: File): OperatorState {
            val data = parseJson(file.readText(Charsets.UTF_8)) as Json
            fun list(key: String) = (data[key] as? MutableList<Json>) ?: mutableListOf()
            return OperatorState(list("challenges"), list("broadcasts"),
                (data["version_info"] as? Json) ?: mutableMapOf(), list("ad_campaigns"))
        }
    }
}

class GameServerStub private constructor(val operator: OperatorState) {
    // What the app has sent, answered from in later calls
    val scores = mutableListOf<Json>()
    /** Cloud profiles by lower-case username, each with its "pin". */
    val profiles = mutableMapOf<String, Json>()
    val installedDevices = mutableSetOf<String>()
    val activeDevices = mutableSetOf<String>()
    val adViews = mutableMapOf<String, Int>()
    val adClicks = mutableMapOf<String, Int>()
    /** Usernames that registered each referral code. */
    val referrals = mutableMapOf<String, MutableList<String>>()
    val duel = DuelRooms()

    private val pool = Executors.newCachedThreadPool()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)

    init {
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
    }

    /** The form the app's server_url setting holds: with a trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    /** Points the app at this server: writes baseUrl into server_url of the Context's zopo_prefs. */
    fun useIn(context: Context) {
        context.getSharedPreferences("zopo_prefs", Context.MODE_PRIVATE).edit()
            .putString("server_url", baseUrl).commit()
    }

    private fun handle(ex: HttpExchange) {
        var code = 200
        val answer: Any? = try {
            // Some callers join the base URL and "/api/..." into "//api/...", which java.net.URI
            // reads as an authority; a web server folds the slashes, and so does this.
            val u = ex.requestURI
            val path = ((if (u.scheme == null && u.rawAuthority != null) "/" + u.rawAuthority else "") + u.rawPath)
                .replace(Regex("/+"), "/")
            val q = query(u.rawQuery)
            val post = ex.requestMethod == "POST"
            @Suppress("UNCHECKED_CAST")
            val body = (if (post) parseJson(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else null) as? Json
                ?: mutableMapOf()
            synchronized(operator) {
                when (path) {
                    "/api/leaderboard.php" -> if (post) submitScore(body) else leaderboard(q)
                    "/api/challenges.php" -> mapOf("success" to true, "challenges" to operator.challenges,
                        "serverTime" to System.currentTimeMillis())
                    "/api/user_sync.php", "/api/usersync.php" -> userSync(body)
                    "/api/notifications.php" -> if (q["action"] == "GET_BROADCASTS") notifications(q) else null
                    "/api/stats.php" -> stats(q)
                    "/api/duel.php" -> duel.handle(body)
                    // CustomServerAdProvider asks the bare base URL for its campaign list
                    "/api/ads.php", "/" -> ads(q)
                    "/api/referral.php" -> referral(body)
                    else -> null
                }
            } ?: fail("Not found").also { code = 404 }
        } catch (e: Exception) {
            code = 400
            fail("Bad request: ${e.message}")
        }
        val bytes = toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { p -> p.substringBefore('=').let(::decode) to decode(p.substringAfter('=', "")) }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    // api/leaderboard.php: POST a ScoreSubmissionDto, GET ?level&limit&mode|game_mode
    private fun board(level: Int?, mode: String?): List<Json> = scores
        .filter { (level == null || it.num("level")?.toInt() == level) && (mode == null || it.str("mode").equals(mode, true)) }
        .sortedBy { it.num("timeMillis")!!.toLong() }
        .distinctBy { it.str("username")!!.lowercase() }
        .mapIndexed { i, e -> LinkedHashMap(e).apply { put("rank", i + 1) } }

    private fun submitScore(b: Json): Json {
        val username = b.str("username")!!
        val level = b.num("level")!!.toInt()
        val mode = b.str("mode") ?: "SEQUENTIAL"
        scores += mutableMapOf("username" to username, "level" to level, "mode" to mode,
            "timeMillis" to b.num("timeMillis")!!.toLong(), "accuracy" to b.num("accuracy")!!,
            "score" to b.num("score")!!.toInt(), "is_flagged" to (b["is_flagged"] == true),
            "created_at" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
        val rank = board(level, mode).indexOfFirst { it.str("username").equals(username, true) } + 1
        return mutableMapOf("success" to true, "message" to "recorded", "rank" to rank)
    }

    private fun leaderboard(q: Map<String, String>): Json {
        val limit = q["limit"]?.toIntOrNull() ?: 50
        val list = board(q["level"]?.toIntOrNull(), q["mode"] ?: q["game_mode"]).take(limit)
        return mutableMapOf("success" to true, "leaderboard" to list)
    }

    // api/user_sync.php and api/usersync.php: a UserSyncRequestDto, answered as UserSyncResponseDto
    private fun userSync(b: Json): Json {
        val username = b.str("username").orEmpty().trim()
        val pin = b.str("pin").orEmpty().trim()
        val known = profiles[username.lowercase()]
        return when (b.str("action") ?: "SYNC") {
            "LOGIN" -> when {
                known == null -> fail("No account with this username")
                known["pin"] != pin -> fail("Wrong PIN")
                else -> profileAnswer(known)
            }
            "RESTORE" -> {
                val keys = listOf("email", "phone", "identifier")
                    .mapNotNull { b.str(it)?.trim()?.lowercase()?.takeIf(String::isNotEmpty) }
                profiles.values.firstOrNull { p ->
                    listOf("email", "phone", "username").any { p.str(it)?.lowercase() in keys }
                }?.let(::profileAnswer) ?: fail("No account found for these details")
            }
            "SYNC" -> {
                if (known != null && known["pin"] != pin) return fail("Wrong PIN for this username")
                val p = known ?: mutableMapOf<String, Any?>("username" to username, "pin" to pin)
                    .also { profiles[username.lowercase()] = it }
                for (k in listOf("email", "phone", "avatarId", "boardThemeId", "referral_code")) b[k]?.let { p[k] = it }
                for (k in listOf("coins", "referral_earnings")) b.num(k)?.let { p[k] = it.toLong() }
                // The count only rises: the server raises it when a friend registers the code
                b.num("referred_friends_count")?.let { p["referred_friends_count"] = maxOf(it.toInt(), p.num("referred_friends_count")?.toInt() ?: 0) }
                // Lists are unions and the level only rises, so what another device sent stays.
                for (k in listOf("unlockedAvatars", "unlockedThemes", "unlockedBadges", "completedChallenges", "failedChallenges")) {
                    p[k] = ((p[k] as? List<*>).orEmpty() + (b[k] as? List<*>).orEmpty()).distinct()
                }
                p["highestLevel"] = maxOf(p.num("highestLevel")?.toInt() ?: 0, b.num("highestLevel")?.toInt() ?: 10)
                profileAnswer(p)
            }
            else -> fail("Unknown action")
        }
    }

    private fun profileAnswer(p: Json): Json = (mutableMapOf<String, Any?>("success" to true) + p).toMutableMap()

    // api/notifications.php?action=GET_BROADCASTS&last_id=N
    private fun notifications(q: Map<String, String>): Json {
        val lastId = q["last_id"]?.toIntOrNull() ?: 0
        return mutableMapOf("success" to true,
            "notifications" to operator.broadcasts.filter { it.num("id")!!.toInt() > lastId },
            "latest_broadcast" to operator.broadcasts.lastOrNull(),
            "version_info" to operator.versionInfo)
    }

    // api/stats.php?action=install|active_ping&device=..: counts devices, answers the counters
    private fun stats(q: Map<String, String>): Json {
        val device = q["device"] ?: return fail("No device")
        when (q["action"]) {
            "install" -> { installedDevices += device; activeDevices += device }
            "active_ping" -> activeDevices += device
            else -> return fail("Unknown action")
        }
        return mutableMapOf("success" to true, "totalInstalls" to installedDevices.size, "activeUsers" to activeDevices.size)
    }

    // api/ads.php: the campaign list, or ?action=view|click&id=.. counted per campaign
    private fun ads(q: Map<String, String>): Json {
        val counter = when (q["action"]) {
            null -> return mutableMapOf("success" to true, "campaigns" to operator.adCampaigns)
            "view" -> adViews
            "click" -> adClicks
            else -> return fail("Unknown action")
        }
        val id = q["id"] ?: return fail("No campaign id")
        counter[id] = (counter[id] ?: 0) + 1
        return mutableMapOf("success" to true)
    }

    // api/referral.php: REGISTER a friend's code
    private fun referral(b: Json): Json {
        if (b.str("action") != "REGISTER") return fail("Unknown action")
        val code = b.str("referral_code")?.trim()?.uppercase() ?: return fail("No referral code")
        val friends = referrals.getOrPut(code) { mutableListOf() }
        friends += b.str("username").orEmpty()
        // The code's owner counts one more friend
        profiles.values.firstOrNull { it.str("referral_code")?.uppercase() == code }
            ?.let { it["referred_friends_count"] = (it.num("referred_friends_count")?.toInt() ?: 0) + 1 }
        return mutableMapOf("success" to true, "referred_friends_count" to friends.size)
    }

    companion object {
        /** The data file beside this source; Maven runs tests from the project folder. */
        fun defaultDataFile() = File(System.getProperty("basedir", "."), "stubs/server-data.json")

        /** Starts a fresh server on 127.0.0.1 and a free port, with operator state from dataFile. */
        fun start(dataFile: File = defaultDataFile()): GameServerStub = GameServerStub(OperatorState.load(dataFile))
    }
}
