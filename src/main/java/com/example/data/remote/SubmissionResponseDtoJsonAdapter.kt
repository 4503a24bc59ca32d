/*
 * Reads and writes SubmissionResponseDto as a JSON object with the keys success, message and rank,
 * handing each value to an adapter fetched from the Moshi instance. fromJson records in a bit mask
 * which keys appeared. If all three appeared, it calls the plain constructor. Otherwise it looks
 * up Kotlin's defaults-aware constructor by reflection, caches it in constructorRef, and passes
 * the mask so that missing properties get their declared defaults. toJson always writes all three
 * keys.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubmissionResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SubmissionResponseDto>() {
    /**
     * The key order here fixes the indexes selectName returns: 0 for success, 1 for message and 2
     * for rank, with -1 for unknown keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "rank")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "rank")

    /**
     * Holds the cached reflective constructor. It is Volatile so a lookup done on one thread is
     * seen by others, though concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SubmissionResponseDto>? = null

    override fun toString(): String =
        StringBuilder(43).append("GeneratedJsonAdapter(SubmissionResponseDto)").toString()

    override fun fromJson(reader: JsonReader): SubmissionResponseDto {
        // This value is only a placeholder: when the key is missing, bit 0 stays set and the
        // constructor replaces it with the default true.
        var success: Boolean? = false
        var message: String? = null
        var rank: Int? = null
        // Each cleared bit marks a property present in the JSON; set bits fall back to defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                    // An explicit JSON null for success is rejected above, whereas message and
                    // rank accept null and still clear their bits.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    rank = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unrecognised keys and their values are discarded, so extra fields do not
                    // cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with all three keys present, -1 has bits 1, 2 and 4 cleared, which equals
        // 7.inv(), so no reflection is needed.
        if (mask0 == 7.inv()) {
            return SubmissionResponseDto(success as Boolean, message, rank)
        }
        val localConstructor = this.constructorRef
            ?: SubmissionResponseDto::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: with only success and message present, mask0 is 3.inv() and bit 4 is still set,
        // so rank receives its default null; the trailing null fills the marker parameter.
        return localConstructor.newInstance(success, message, rank, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: SubmissionResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("rank")
        nullableIntAdapter.toJson(writer, value_.rank)
        writer.endObject()
    }
}
