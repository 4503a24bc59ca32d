package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for the DuelResponseDto class.
 * DO NOT EDIT
 */
internal class DuelResponseDtoJsonAdapter (
	moshi: Moshi,
) : JsonAdapter<DuelResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "success", "room_code", "player_token", "player_role", "caller_role", "room_data", "message",
      "status",
  )

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "roomCode")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "playerRole")

  private val nullableDuelRoomDtoAdapter: JsonAdapter<DuelRoomDto?> =
      moshi.adapter(DuelRoomDto::class.java, emptySet(), "roomData")

  @Volatile
  private var constructorRef: Constructor<DuelResponseDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DuelResponseDto").append(')') 
  }

  override fun fromJson(reader: JsonReader): DuelResponseDto {
    var success: Boolean? = false
    var roomCode: String? = null
    var playerToken: String? = null
    var playerRole: Int? = null
    var callerRole: Int? = null
    var roomData: DuelRoomDto? = null
    var message: String? = null
    var status: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                "success", reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            roomCode = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            playerToken = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            playerRole = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            callerRole = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
            roomData = nullableDuelRoomDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
            message = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
            status = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000080.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DuelResponseDto(
          success = success!!,
          roomCode = roomCode,
          playerToken = playerToken,
          playerRole = playerRole,
          callerRole = callerRole,
          roomData = roomData,
          message = message,
          status = status
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so missing fields get their defaults
      val localConstructor = this.constructorRef ?:
          DuelResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              String::class.java, String::class.java, Int::class.javaObjectType,
              Int::class.javaObjectType, DuelRoomDto::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          /* success = */ success,
          /* roomCode = */ roomCode,
          /* playerToken = */ playerToken,
          /* playerRole = */ playerRole,
          /* callerRole = */ callerRole,
          /* roomData = */ roomData,
          /* message = */ message,
          /* status = */ status,
          /* mask0 = */ mask0,
          /* constructorMarker = */ null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DuelResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("room_code")
    nullableStringAdapter.toJson(writer, value_.roomCode)
    writer.name("player_token")
    nullableStringAdapter.toJson(writer, value_.playerToken)
    writer.name("player_role")
    nullableIntAdapter.toJson(writer, value_.playerRole)
    writer.name("caller_role")
    nullableIntAdapter.toJson(writer, value_.callerRole)
    writer.name("room_data")
    nullableDuelRoomDtoAdapter.toJson(writer, value_.roomData)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
