package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for the DuelPlayerDto class.
 * DO NOT EDIT
 */
internal class DuelPlayerDtoJsonAdapter (
	moshi: Moshi,
) : JsonAdapter<DuelPlayerDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "role", "username", "score", "progress", "current_target", "connected",
  )

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "role")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "connected")

  @Volatile
  private var constructorRef: Constructor<DuelPlayerDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("DuelPlayerDto").append(')') 
  }

  override fun fromJson(reader: JsonReader): DuelPlayerDto {
    var role: Int? = 0
    var username: String? = null
    var score: Int? = 0
    var progress: Int? = 0
    var currentTarget: Int? = 0
    var connected: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            role = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
                reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                "username", reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score",
                reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            progress = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
                "progress", reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            currentTarget = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentTarget",
                "current_target", reader)
            mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
            connected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connected",
                "connected", reader)
            mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DuelPlayerDto(
          role = role!!,
          username = username!!,
          score = score!!,
          progress = progress!!,
          currentTarget = currentTarget!!,
          connected = connected!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so missing fields get their defaults
      val localConstructor = this.constructorRef ?:
          DuelPlayerDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          /* role = */ role,
          /* username = */ username,
          /* score = */ score,
          /* progress = */ progress,
          /* currentTarget = */ currentTarget,
          /* connected = */ connected,
          /* mask0 = */ mask0,
          /* constructorMarker = */ null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DuelPlayerDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("role")
    intAdapter.toJson(writer, value_.role)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.name("current_target")
    intAdapter.toJson(writer, value_.currentTarget)
    writer.name("connected")
    booleanAdapter.toJson(writer, value_.connected)
    writer.endObject()
  }
}
