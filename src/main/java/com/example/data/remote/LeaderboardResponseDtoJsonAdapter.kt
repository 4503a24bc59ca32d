/*
 * Converts LeaderboardResponseDto to and from a JSON object with Moshi. It reads success as a
 * boolean and leaderboard as a list whose elements go through the adapter Moshi resolves for
 * LeaderboardEntryDto. fromJson clears a mask bit for each key it reads. It uses the primary
 * constructor only when both keys appeared, and otherwise a cached defaults constructor.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaderboardResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeaderboardResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "leaderboard")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val listOfLeaderboardEntryDtoAdapter:
      JsonAdapter<List<LeaderboardEntryDto>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      LeaderboardEntryDto::class.java), emptySet(), "leaderboard")

  @Volatile
  private var constructorRef: Constructor<LeaderboardResponseDto>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("LeaderboardResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): LeaderboardResponseDto {
    // Placeholder only: an absent success key leaves bit 0 set, so the constructor substitutes
    // true, not false.
    var success: Boolean? = false
    var leaderboard: List<LeaderboardEntryDto>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          success = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          leaderboard = listOfLeaderboardEntryDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("leaderboard", "leaderboard", reader)
          mask0 = mask0 and (2.inv())
        }
        else -> {
          // No other option indices exist.
        }
      }
    }
    reader.endObject()
    // Both defaulted properties were present, so the primary constructor can be used.
    if (mask0 == 0xfffffffc.toInt()) {
      return LeaderboardResponseDto(
        success = success!!,
        leaderboard = leaderboard!!
      )
    } else {
      // The parameters are the two properties, the int mask and the marker type; the lookup result
      // is stored for later calls.
      val localConstructor: Constructor<LeaderboardResponseDto> = this.constructorRef ?:
          LeaderboardResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          success,
          leaderboard,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LeaderboardResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("leaderboard")
    // The whole list is written through the list adapter, one nested object per entry.
    listOfLeaderboardEntryDtoAdapter.toJson(writer, value_.leaderboard)
    writer.endObject()
  }
}
