/*
 * Converts ScoreSubmissionDto to and from JSON with Moshi. fromJson matches each key to a slot,
 * reads it with a typed adapter, and records in a bitmask which defaulted parameters it actually
 * saw. It then calls the plain constructor or the Kotlin defaults constructor through reflection.
 * toJson writes the ten keys in a fixed order. The reflected constructor is cached in a field
 * shared across calls.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScoreSubmissionDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScoreSubmissionDto>() {
    /**
     * Key order here sets the index returned by selectName, which the branches in fromJson match
     * on; keys are the wire names, so isFlagged reads from "is_flagged".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username",
        "level", "mode", "timeMillis", "accuracy", "score", "nonce", "token", "is_flagged",
        "flag_reason")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "level")

    /**
     * One nullable adapter serves mode, nonce, token and flagReason; intAdapter likewise serves
     * both level and score.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "mode")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timeMillis")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
        emptySet(), "accuracy")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isFlagged")

    /**
     * Looked up lazily on the first fromJson that needs defaults; two threads may both look it up,
     * and either result is equally usable.
     */
    @Volatile
    private var constructorRef: Constructor<ScoreSubmissionDto>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ScoreSubmissionDto").append(')')
    }

    /**
     * Required fields (username, level, timeMillis, accuracy, score) throw if their JSON value is
     * null or if they are absent. Defaulted fields that are absent take their Kotlin default
     * through the synthetic constructor.
     */
    override fun fromJson(reader: JsonReader): ScoreSubmissionDto {
        var username: String? = null
        var level: Int? = null
        var mode: String? = null
        var timeMillis: Long? = null
        var accuracy: Float? = null
        var score: Int? = null
        var nonce: String? = null
        var token: String? = null
        // Starts as false to match the declared default, but that value is used only when the key
        // was present; when absent, the constructor's default applies instead.
        var isFlagged: Boolean? = false
        var flagReason: String? = null
        // Bit i stands for constructor parameter i (username 0 … flagReason 9); a set bit tells
        // the synthetic constructor to use the default for that parameter. It starts all ones, and
        // each defaulted key that is read clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options return -1 and are skipped with their values, so unknown fields
            // are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> username = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("username", "username", reader)
                1 -> level = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("level", "level", reader)
                // Clears bit 2; nonce, token, isFlagged and flagReason below clear bits 6, 7, 8
                // and 9 the same way.
                2 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> timeMillis = longAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("timeMillis", "timeMillis", reader)
                4 -> accuracy = floatAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("accuracy", "accuracy", reader)
                5 -> score = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("score", "score", reader)
                6 -> {
                    nonce = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    // A JSON null here throws even though the key is optional, because the Kotlin
                    // type is non-null Boolean.
                    isFlagged = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isFlagged", "is_flagged", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    flagReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffc3b is all ones with bits 2, 6, 7, 8 and 9 cleared, meaning every defaulted key
        // was present. For example, if only "mode" was seen, mask0 is 0xfffffffb, which does not
        // match, so the reflective path runs.
        if (mask0 == 0xfffffc3b.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ScoreSubmissionDto(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                level = level ?: throw Util.missingProperty("level", "level", reader),
                mode = mode,
                timeMillis = timeMillis ?: throw Util.missingProperty("timeMillis", "timeMillis",
                        reader),
                accuracy = accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader),
                score = score ?: throw Util.missingProperty("score", "score", reader),
                nonce = nonce,
                token = token,
                isFlagged = isFlagged!!,
                flagReason = flagReason
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: ScoreSubmissionDto::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType, Float::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the constructor order, then the mask and a null for the marker
            // parameter; bits left set for required parameters have no effect, since those
            // parameters have no defaults.
            return localConstructor.newInstance(
                username ?: throw Util.missingProperty("username", "username", reader),
                level ?: throw Util.missingProperty("level", "level", reader),
                mode,
                timeMillis ?: throw Util.missingProperty("timeMillis", "timeMillis", reader),
                accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader),
                score ?: throw Util.missingProperty("score", "score", reader),
                nonce,
                token,
                isFlagged,
                flagReason,
                mask0,
                null
            )
        }
    }

    /**
     * Null values are rejected rather than written; callers wanting nullable output wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ScoreSubmissionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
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
        writer.name("nonce")
        nullableStringAdapter.toJson(writer, value_.nonce)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("is_flagged")
        booleanAdapter.toJson(writer, value_.isFlagged)
        writer.name("flag_reason")
        nullableStringAdapter.toJson(writer, value_.flagReason)
        writer.endObject()
    }
}
