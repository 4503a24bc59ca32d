/*
 * Converts LeaderboardEntryDto to and from a JSON object with Moshi, reading each of eight keys
 * through a per-type delegate adapter. fromJson records in a bitmask which defaulted properties
 * appeared. It then builds the object through the primary constructor when all of them did, or
 * else through Kotlin's defaults constructor, which is found by reflection once and cached. toJson
 * writes every property under the same keys.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaderboardEntryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeaderboardEntryDto>() {
  /**
   * Key order sets the index that selectName returns, so it must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rank", "username", "level",
      "mode", "timeMillis", "accuracy", "score", "created_at")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "rank")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Shared by mode and createdAt; a JSON null read here is kept, while a null from stringAdapter
   * is rejected in fromJson.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "mode")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timeMillis")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "accuracy")

  /**
   * Cached after the first reflective lookup; volatile makes the stored reference visible across
   * threads.
   */
  @Volatile
  private var constructorRef: Constructor<LeaderboardEntryDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("LeaderboardEntryDto").append(')') }

  override fun fromJson(reader: JsonReader): LeaderboardEntryDto {
    var rank: Int? = 0
    var username: String? = null
    var level: Int? = null
    var mode: String? = null
    var timeMillis: Long? = null
    // Placeholder: if the key never appears, its mask bit stays set and the constructor default
    // replaces it, so a missing accuracy ends as 100f, not 0f.
    var accuracy: Float? = 0f
    var score: Int? = 0
    var createdAt: String? = null
    // Bit i stands for constructor parameter i; reading a defaulted key clears its bit (rank 0,
    // mode 3, accuracy 5, score 6, createdAt 7).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for a non-nullable property throws here instead of falling back to the
          // default.
          rank = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "rank", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> username = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("username", "username", reader)
        2 -> level = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("level", "level", reader)
        3 -> {
          // An explicit null still clears bit 3, so "mode": null yields a null mode, while an
          // absent key yields "SEQUENTIAL".
          mode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> timeMillis = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("timeMillis", "timeMillis", reader)
        5 -> {
          accuracy = floatAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("accuracy", "accuracy", reader)
          mask0 = mask0 and (0x20.inv())
        }
        6 -> {
          score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
          mask0 = mask0 and (0x40.inv())
        }
        7 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x80.inv())
        }
        else -> {
          // No other option indices exist.
        }
      }
    }
    reader.endObject()
    // All defaulted properties were present, so the primary constructor can be used.
    if (mask0 == 0xffffff16.toInt()) {
      return LeaderboardEntryDto(
        rank = rank!!,
        username = username ?: throw Util.missingProperty("username", "username", reader),
        level = level ?: throw Util.missingProperty("level", "level", reader),
        mode = mode,
        timeMillis = timeMillis ?:
            throw Util.missingProperty("timeMillis", "timeMillis", reader),
        accuracy = accuracy!!,
        score = score!!,
        createdAt = createdAt
      )
    } else {
      val localConstructor: Constructor<LeaderboardEntryDto> = this.constructorRef ?:
          LeaderboardEntryDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Long::class.javaPrimitiveType, Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 tells the constructor which arguments to swap for their defaults; the trailing
      // marker argument is passed as null.
      return localConstructor.newInstance(
          rank,
          username ?: throw Util.missingProperty("username", "username", reader),
          level ?: throw Util.missingProperty("level", "level", reader),
          mode,
          timeMillis ?: throw Util.missingProperty("timeMillis", "timeMillis", reader),
          accuracy,
          score,
          createdAt,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LeaderboardEntryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rank")
    intAdapter.toJson(writer, value_.rank)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("level")
    intAdapter.toJson(writer, value_.level)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value_.mode)
    writer.name("timeMillis")
    longAdapter.toJson(writer, value_.timeMillis)
    writer.name("accuracy")
    floatAdapter.toJson(writer, value_.accuracy)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
