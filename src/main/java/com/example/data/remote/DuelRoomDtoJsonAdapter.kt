/*
 * Converts the duel room JSON object to and from DuelRoomDto with Moshi. fromJson reads the object
 * once. It matches each key against options by index and passes each value to one of the per-type
 * adapters taken from the Moshi instance at construction. For every key it sees, it clears one bit
 * of mask0. After the object closes, the mask picks the constructor: the plain one when all 24
 * keys arrived, otherwise a reflective one, cached in constructorRef, that lets the class fill in
 * defaults. toJson writes the same 24 keys in the order of options.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A Moshi [JsonAdapter] for [DuelRoomDto].
 */
public class DuelRoomDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DuelRoomDto>() {
  /**
   * The key order fixes the index that selectName returns and the mask bit each property owns:
   * room_code is index 0 and bit 0, and opponent_left is index 23 and bit 23. Adding or reordering
   * a key means moving the when branches, the bit constants and both constructor argument lists
   * with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("room_code", "status", "game_mode", "cell_count",
      "max_players", "rotation_speed", "points_to_win", "seed", "host", "guest", "players",
      "shared_target", "round_winner", "match_winner", "winner_username", "last_sticker",
      "last_sticker_sender", "last_sticker_sender_name", "start_time", "last_scorer_role",
      "last_scorer_name", "last_hit_target", "target_change_seq", "opponent_left")

  /**
   * One adapter per value type is shared by every property of that type. The last argument only
   * names a property for Moshi's error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "roomCode")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "cellCount")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "seed")

  /**
   * Host and guest share this adapter, and either may decode to null.
   */
  private val nullableDuelPlayerDtoAdapter: JsonAdapter<DuelPlayerDto?> =
      moshi.adapter(DuelPlayerDto::class.java, emptySet(), "host")

  /**
   * The parameterized List type makes each element decode through the DuelPlayerDto adapter.
   */
  private val listOfDuelPlayerDtoAdapter: JsonAdapter<List<DuelPlayerDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DuelPlayerDto::class.java),
      emptySet(), "players")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "winnerUsername")

  /**
   * javaObjectType asks for the boxed Long, so startTime can hold null, unlike the primitive long
   * behind longAdapter.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "startTime")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "opponentLeft")

  // Cached synthetic constructor used when some properties fall back to their defaults
  @Volatile
  private var constructorRef: Constructor<DuelRoomDto>? = null

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("DuelRoomDto").append(')') }

  public override fun fromJson(reader: JsonReader): DuelRoomDto {
    // All 32 bits start set. Each property found clears its own bit, so a set bit in 0..23 means
    // that key never appeared. Bits 24..31 are never touched.
    var mask0 = -1
    var roomCode: String? = null
    var status: String? = null
    var gameMode: String? = null
    var cellCount: Int? = 0
    var maxPlayers: Int? = 0
    var rotationSpeed: String? = null
    var pointsToWin: Int? = 0
    var seed: Long? = 0L
    var host: DuelPlayerDto? = null
    var guest: DuelPlayerDto? = null
    var players: List<DuelPlayerDto>? = null
    var sharedTarget: Int? = 0
    var roundWinner: Int? = 0
    var matchWinner: Int? = 0
    var winnerUsername: String? = null
    var lastSticker: String? = null
    var lastStickerSender: Int? = 0
    var lastStickerSenderName: String? = null
    var startTime: Long? = null
    var lastScorerRole: Int? = 0
    var lastScorerName: String? = null
    var lastHitTarget: Int? = 0
    var targetChangeSeq: Int? = 0
    var opponentLeft: Boolean? = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is decoded again and overwrites the earlier value. Clearing the same bit a
      // second time changes nothing.
      when (reader.selectName(options)) {
        0 -> {
          roomCode = stringAdapter.fromJson(reader)
          if (roomCode == null) {
            // A JSON null for a non-null property fails the whole parse. The exception carries the
            // Kotlin name, the JSON name and the reader path, so no room is built with a missing
            // value.
            throw Util.unexpectedNull("roomCode", "room_code", reader)
          }
          // 0Xfffffffe clears only bit 0. Each later branch clears the next bit, up to 0Xff7fffff
          // for bit 23.
          mask0 = mask0 and 0Xfffffffe.toInt()
        }
        1 -> {
          status = stringAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
          mask0 = mask0 and 0Xfffffffd.toInt()
        }
        2 -> {
          gameMode = stringAdapter.fromJson(reader)
          if (gameMode == null) {
            throw Util.unexpectedNull("gameMode", "game_mode", reader)
          }
          mask0 = mask0 and 0Xfffffffb.toInt()
        }
        3 -> {
          cellCount = intAdapter.fromJson(reader)
          if (cellCount == null) {
            throw Util.unexpectedNull("cellCount", "cell_count", reader)
          }
          mask0 = mask0 and 0Xfffffff7.toInt()
        }
        4 -> {
          maxPlayers = intAdapter.fromJson(reader)
          if (maxPlayers == null) {
            throw Util.unexpectedNull("maxPlayers", "max_players", reader)
          }
          mask0 = mask0 and 0Xffffffef.toInt()
        }
        5 -> {
          rotationSpeed = stringAdapter.fromJson(reader)
          if (rotationSpeed == null) {
            throw Util.unexpectedNull("rotationSpeed", "rotation_speed", reader)
          }
          mask0 = mask0 and 0Xffffffdf.toInt()
        }
        6 -> {
          pointsToWin = intAdapter.fromJson(reader)
          if (pointsToWin == null) {
            throw Util.unexpectedNull("pointsToWin", "points_to_win", reader)
          }
          mask0 = mask0 and 0Xffffffbf.toInt()
        }
        7 -> {
          seed = longAdapter.fromJson(reader)
          if (seed == null) {
            throw Util.unexpectedNull("seed", "seed", reader)
          }
          mask0 = mask0 and 0Xffffff7f.toInt()
        }
        8 -> {
          // Nullable properties keep an explicit null but still clear their bit. A JSON null
          // therefore stays null, while an absent key takes the class default.
          host = nullableDuelPlayerDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0Xfffffeff.toInt()
        }
        9 -> {
          guest = nullableDuelPlayerDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0Xfffffdff.toInt()
        }
        10 -> {
          players = listOfDuelPlayerDtoAdapter.fromJson(reader)
          if (players == null) {
            throw Util.unexpectedNull("players", "players", reader)
          }
          mask0 = mask0 and 0Xfffffbff.toInt()
        }
        11 -> {
          sharedTarget = intAdapter.fromJson(reader)
          if (sharedTarget == null) {
            throw Util.unexpectedNull("sharedTarget", "shared_target", reader)
          }
          mask0 = mask0 and 0Xfffff7ff.toInt()
        }
        12 -> {
          roundWinner = intAdapter.fromJson(reader)
          if (roundWinner == null) {
            throw Util.unexpectedNull("roundWinner", "round_winner", reader)
          }
          mask0 = mask0 and 0Xffffefff.toInt()
        }
        13 -> {
          matchWinner = intAdapter.fromJson(reader)
          if (matchWinner == null) {
            throw Util.unexpectedNull("matchWinner", "match_winner", reader)
          }
          mask0 = mask0 and 0Xffffdfff.toInt()
        }
        14 -> {
          winnerUsername = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0Xffffbfff.toInt()
        }
        15 -> {
          lastSticker = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0Xffff7fff.toInt()
        }
        16 -> {
          lastStickerSender = intAdapter.fromJson(reader)
          if (lastStickerSender == null) {
            throw Util.unexpectedNull("lastStickerSender", "last_sticker_sender", reader)
          }
          mask0 = mask0 and 0Xfffeffff.toInt()
        }
        17 -> {
          lastStickerSenderName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0Xfffdffff.toInt()
        }
        18 -> {
          startTime = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0Xfffbffff.toInt()
        }
        19 -> {
          lastScorerRole = intAdapter.fromJson(reader)
          if (lastScorerRole == null) {
            throw Util.unexpectedNull("lastScorerRole", "last_scorer_role", reader)
          }
          mask0 = mask0 and 0Xfff7ffff.toInt()
        }
        20 -> {
          lastScorerName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0Xffefffff.toInt()
        }
        21 -> {
          lastHitTarget = intAdapter.fromJson(reader)
          if (lastHitTarget == null) {
            throw Util.unexpectedNull("lastHitTarget", "last_hit_target", reader)
          }
          mask0 = mask0 and 0Xffdfffff.toInt()
        }
        22 -> {
          targetChangeSeq = intAdapter.fromJson(reader)
          if (targetChangeSeq == null) {
            throw Util.unexpectedNull("targetChangeSeq", "target_change_seq", reader)
          }
          mask0 = mask0 and 0Xffbfffff.toInt()
        }
        23 -> {
          opponentLeft = booleanAdapter.fromJson(reader)
          if (opponentLeft == null) {
            throw Util.unexpectedNull("opponentLeft", "opponent_left", reader)
          }
          mask0 = mask0 and 0Xff7fffff.toInt()
        }
        -1 -> {
          // Unknown keys are dropped, name and value, so extra fields in the payload do not stop
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0Xff000000 is the mask with all 24 property bits cleared and only the untouched top 8 bits
    // set. The casts and !! below cannot fail, because every non-null branch above already threw
    // on null.
    if (mask0 == 0Xff000000.toInt()) {
      // Every property was present, so the primary constructor can be used directly
      return DuelRoomDto(
          roomCode = roomCode as String,
          status = status as String,
          gameMode = gameMode as String,
          cellCount = cellCount!!,
          maxPlayers = maxPlayers!!,
          rotationSpeed = rotationSpeed as String,
          pointsToWin = pointsToWin!!,
          seed = seed!!,
          host = host,
          guest = guest,
          players = players as List<DuelPlayerDto>,
          sharedTarget = sharedTarget!!,
          roundWinner = roundWinner!!,
          matchWinner = matchWinner!!,
          winnerUsername = winnerUsername,
          lastSticker = lastSticker,
          lastStickerSender = lastStickerSender!!,
          lastStickerSenderName = lastStickerSenderName,
          startTime = startTime,
          lastScorerRole = lastScorerRole!!,
          lastScorerName = lastScorerName,
          lastHitTarget = lastHitTarget!!,
          targetChangeSeq = targetChangeSeq!!,
          opponentLeft = opponentLeft!!
      )
    } else {
      // Example: if only start_time is missing, mask0 is 0xff040000, and bit 18 tells the
      // constructor to use startTime's declared default. The lookup lists the 24 property types,
      // then Int for the mask, then the marker class. Primitive classes must match the non-null
      // Int, Long and Boolean properties, while startTime uses the boxed Long.
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<DuelRoomDto> = this.constructorRef ?:
          DuelRoomDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          DuelPlayerDto::class.java, DuelPlayerDto::class.java, List::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Long::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Threads that race here may each look the constructor up, but they store equal results,
          // and @Volatile makes the stored one visible to every thread.
          this.constructorRef = it }
      // The arguments follow the lookup order: 24 values, then mask0, then null for the marker
      // parameter.
      return localConstructor.newInstance(
          roomCode,
          status,
          gameMode,
          cellCount,
          maxPlayers,
          rotationSpeed,
          pointsToWin,
          seed,
          host,
          guest,
          players,
          sharedTarget,
          roundWinner,
          matchWinner,
          winnerUsername,
          lastSticker,
          lastStickerSender,
          lastStickerSenderName,
          startTime,
          lastScorerRole,
          lastScorerName,
          lastHitTarget,
          targetChangeSeq,
          opponentLeft,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value_`: DuelRoomDto?) {
    // Null is rejected here, so a caller that needs JSON null must wrap this adapter with
    // nullSafe.
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written on every call, in the order of options and under the same
    // snake_case names that fromJson reads, so output can be read back by this adapter.
    writer.beginObject()
    writer.name("room_code")
    stringAdapter.toJson(writer, `value_`.roomCode)
    writer.name("status")
    stringAdapter.toJson(writer, `value_`.status)
    writer.name("game_mode")
    stringAdapter.toJson(writer, `value_`.gameMode)
    writer.name("cell_count")
    intAdapter.toJson(writer, `value_`.cellCount)
    writer.name("max_players")
    intAdapter.toJson(writer, `value_`.maxPlayers)
    writer.name("rotation_speed")
    stringAdapter.toJson(writer, `value_`.rotationSpeed)
    writer.name("points_to_win")
    intAdapter.toJson(writer, `value_`.pointsToWin)
    writer.name("seed")
    longAdapter.toJson(writer, `value_`.seed)
    writer.name("host")
    nullableDuelPlayerDtoAdapter.toJson(writer, `value_`.host)
    writer.name("guest")
    nullableDuelPlayerDtoAdapter.toJson(writer, `value_`.guest)
    writer.name("players")
    listOfDuelPlayerDtoAdapter.toJson(writer, `value_`.players)
    writer.name("shared_target")
    intAdapter.toJson(writer, `value_`.sharedTarget)
    writer.name("round_winner")
    intAdapter.toJson(writer, `value_`.roundWinner)
    writer.name("match_winner")
    intAdapter.toJson(writer, `value_`.matchWinner)
    writer.name("winner_username")
    nullableStringAdapter.toJson(writer, `value_`.winnerUsername)
    writer.name("last_sticker")
    nullableStringAdapter.toJson(writer, `value_`.lastSticker)
    writer.name("last_sticker_sender")
    intAdapter.toJson(writer, `value_`.lastStickerSender)
    writer.name("last_sticker_sender_name")
    nullableStringAdapter.toJson(writer, `value_`.lastStickerSenderName)
    writer.name("start_time")
    nullableLongAdapter.toJson(writer, `value_`.startTime)
    writer.name("last_scorer_role")
    intAdapter.toJson(writer, `value_`.lastScorerRole)
    writer.name("last_scorer_name")
    nullableStringAdapter.toJson(writer, `value_`.lastScorerName)
    writer.name("last_hit_target")
    intAdapter.toJson(writer, `value_`.lastHitTarget)
    writer.name("target_change_seq")
    intAdapter.toJson(writer, `value_`.targetChangeSeq)
    writer.name("opponent_left")
    booleanAdapter.toJson(writer, `value_`.opponentLeft)
    writer.endObject()
  }
}
