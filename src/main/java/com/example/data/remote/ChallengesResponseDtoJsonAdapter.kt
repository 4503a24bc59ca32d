/*
 * Converts between JSON objects and ChallengesResponseDto for Moshi. fromJson reads the known
 * names into locals and clears one mask bit per field found. It builds the object directly when
 * all four keys appeared, and otherwise calls a cached synthetic constructor that supplies the
 * declared defaults for the missing ones. Each challenge element is parsed by the list adapter,
 * which delegates to Moshi's adapter for ChallengeItemDto, and toJson writes all four fields back.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChallengesResponseDtoJsonAdapter(moshi: Moshi) :
  JsonAdapter<ChallengesResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "challenges",
      "serverTime", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * Built from a parameterized List<ChallengeItemDto> type so that each element goes through
   * Moshi's adapter for ChallengeItemDto.
   */
  private val listOfChallengeItemDtoAdapter: JsonAdapter<List<ChallengeItemDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChallengeItemDto::class.java),
      emptySet(), "challenges")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "serverTime")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ChallengesResponseDto>? = null

  /**
   * A 21-character prefix, the 21-character class name and one parenthesis give the capacity of
   * 43.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ChallengesResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): ChallengesResponseDto {
    // All four properties have defaults, so every field owns a mask bit: success is bit 0,
    // challenges bit 1, serverTime bit 2 and message bit 3.
    var success: Boolean? = false
    var challenges: List<ChallengeItemDto>? = null
    var serverTime: Long? = 0L
    var message: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // A JSON null for challenges throws instead of becoming an empty list; only an absent
          // key gets the default.
          challenges = listOfChallengeItemDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("challenges", "challenges", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          serverTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverTime",
              "serverTime", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // An explicit null clears bit 3 just as a string value would, so message stays null
          // rather than defaulting.
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means all four low bits were cleared. Example: a body without message clears only
    // bits 0 to 2, so mask0 is 0xfffffff8 and the else branch runs.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with reified type test are non-null
      @Suppress("UNCHECKED_CAST")
      return ChallengesResponseDto(
        success = success!!,
        challenges = challenges as List<ChallengeItemDto>,
        serverTime = serverTime!!,
        message = message
      )
    } else {
      @Suppress("UNCHECKED_CAST") var local = constructorRef
      if (local == null) {
        // The parameter list mirrors the synthetic constructor: the four properties, the int mask,
        // then the marker.
        local =
            ChallengesResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                List::class.java, Long::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it }
      }
      // Absent fields arrive as their placeholders (false, null, 0) and are replaced by defaults,
      // so a missing serverTime takes System.currentTimeMillis() at this call.
      return local.newInstance(
          success, 
          challenges, 
          serverTime, 
          message, 
          mask0,
          null
      )
    }
  }

  /**
   * Writes the four fields in a fixed order and rejects a null value_ with a NullPointerException.
   */
  override fun toJson(writer: JsonWriter, value_: ChallengesResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("challenges")
    listOfChallengeItemDtoAdapter.toJson(writer, value_.challenges)
    writer.name("serverTime")
    longAdapter.toJson(writer, value_.serverTime)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
