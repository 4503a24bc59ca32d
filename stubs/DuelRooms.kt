// A stand-in of the game's server for the tests and the start: the online duel rooms behind
// api/duel.php, kept in memory, answered as DuelResponseDto with its DuelRoomDto and DuelPlayerDto.
package com.example.stubs

import java.util.UUID
import kotlin.random.Random

class DuelPlayer(val token: String, val role: Int, val username: String) {
    var score = 0
    var progress = 0
    var currentTarget = 1
    var connected = true

    fun json(): Json = mutableMapOf("role" to role, "username" to username, "score" to score,
        "progress" to progress, "current_target" to currentTarget, "connected" to connected)
}

class DuelRoom(
    val code: String,
    val gameMode: String,
    val cellCount: Int,
    val maxPlayers: Int,
    val rotationSpeed: String,
    val pointsToWin: Int
) {
    val players = mutableListOf<DuelPlayer>()
    /** WAITING (lobby), PLAYING, FINISHED */
    var status = "WAITING"
    var seed = Random.nextLong()
    var sharedTarget = newTarget()
    var roundWinner = 0
    var matchWinner = 0
    var winnerUsername: String? = null
    var lastSticker: String? = null
    var lastStickerSender = 0
    var lastStickerSenderName: String? = null
    var startTime: Long? = null
    var lastScorerRole = 0
    var lastScorerName: String? = null
    var lastHitTarget = 0
    var targetChangeSeq = 0

    fun newTarget() = Random.nextInt(1, cellCount + 1)

    fun json(): Json = mutableMapOf("room_code" to code, "status" to status, "game_mode" to gameMode,
        "cell_count" to cellCount, "max_players" to maxPlayers, "rotation_speed" to rotationSpeed,
        "points_to_win" to pointsToWin, "seed" to seed,
        "host" to players.firstOrNull { it.role == 1 }?.json(),
        "guest" to players.firstOrNull { it.role == 2 }?.json(),
        "players" to players.map { it.json() },
        "shared_target" to sharedTarget, "round_winner" to roundWinner, "match_winner" to matchWinner,
        "winner_username" to winnerUsername, "last_sticker" to lastSticker,
        "last_sticker_sender" to lastStickerSender, "last_sticker_sender_name" to lastStickerSenderName,
        "start_time" to startTime, "last_scorer_role" to lastScorerRole, "last_scorer_name" to lastScorerName,
        "last_hit_target" to lastHitTarget, "target_change_seq" to targetChangeSeq,
        "opponent_left" to players.any { !it.connected })

    fun finish(winner: DuelPlayer) {
        status = "FINISHED"
        matchWinner = winner.role
        winnerUsername = winner.username
    }
}

class DuelRooms {
    val rooms = mutableMapOf<String, DuelRoom>()

    private fun answer(room: DuelRoom, p: DuelPlayer): Json = mutableMapOf("success" to true,
        "room_code" to room.code, "player_token" to p.token, "player_role" to p.role,
        "caller_role" to p.role, "status" to room.status, "room_data" to room.json())

    private fun join(room: DuelRoom, username: String): Json {
        val p = DuelPlayer(UUID.randomUUID().toString(), (room.players.maxOfOrNull { it.role } ?: 0) + 1, username)
        room.players += p
        return answer(room, p)
    }

    fun handle(b: Json): Json {
        val action = b.str("action")
        val username = b.str("username") ?: "Player"
        if (action == "CREATE_ROOM") {
            val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
            var code: String
            do { code = (1..5).map { chars.random() }.joinToString("") } while (code in rooms)
            val room = DuelRoom(code, b.str("game_mode") ?: "SEQUENTIAL_CLEAR", b.num("cell_count")?.toInt() ?: 30,
                b.num("max_players")?.toInt() ?: 2, b.str("rotation_speed") ?: "NORMAL", b.num("points_to_win")?.toInt() ?: 3)
            rooms[code] = room
            return join(room, username)
        }
        val room = rooms[b.str("room_code")?.trim()?.uppercase()] ?: return fail("Room not found")
        if (action == "JOIN_ROOM") {
            return if (room.players.size >= room.maxPlayers) fail("Room is full") else join(room, username)
        }
        val p = room.players.firstOrNull { it.token == b.str("player_token") } ?: return fail("Not a player of this room")
        when (action) {
            "GET_ROOM_STATE" -> {}
            "START_MATCH_NOW" -> {
                room.status = "PLAYING"
                room.startTime = System.currentTimeMillis()
            }
            "UPDATE_PROGRESS" -> if (room.status == "PLAYING") {
                p.progress = b.num("progress")?.toInt() ?: p.progress
                p.currentTarget = b.num("target_number")?.toInt() ?: p.currentTarget
                if (room.gameMode == "SHARED_TARGET") {
                    // The first to find the shared target scores it, and a new target is drawn.
                    if (b.num("found_cell")?.toInt() == room.sharedTarget) {
                        p.score++
                        room.roundWinner = p.role
                        room.lastScorerRole = p.role
                        room.lastScorerName = p.username
                        room.lastHitTarget = room.sharedTarget
                        room.sharedTarget = room.newTarget()
                        room.targetChangeSeq++
                        if (p.score >= room.pointsToWin) room.finish(p)
                    }
                } else if (p.progress >= room.cellCount) {
                    room.finish(p)
                }
            }
            "SEND_STICKER" -> {
                room.lastSticker = b.str("sticker")
                room.lastStickerSender = p.role
                room.lastStickerSenderName = p.username
            }
            "RESTART_ROOM" -> {
                if (room.players.count { it.connected } < 2) return fail("Opponent left the room.")
                room.players.forEach { it.score = 0; it.progress = 0; it.currentTarget = 1 }
                room.status = "PLAYING"
                room.seed = Random.nextLong()
                room.sharedTarget = room.newTarget()
                room.roundWinner = 0; room.matchWinner = 0; room.winnerUsername = null
                room.lastScorerRole = 0; room.lastScorerName = null; room.lastHitTarget = 0
                room.targetChangeSeq++
                room.startTime = System.currentTimeMillis()
            }
            "LEAVE_ROOM" -> {
                p.connected = false
                if (room.players.none { it.connected }) rooms.remove(room.code)
            }
            else -> return fail("Unknown action")
        }
        return answer(room, p)
    }
}
