/*
 * Converts between JSON objects and ChallengeItemDto for Moshi, with one shared adapter per value
 * type. fromJson reads the object's names in any order and matches each one to an index in
 * options. It stores each value in a local and clears that field's bit in mask0. It then calls the
 * constructor directly, or, when some defaultable field was absent, a cached synthetic constructor
 * that fills in defaults from the mask. toJson writes every property back under the same names in
 * a fixed order, and constructorRef is the only state kept between calls.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChallengeItemDtoJsonAdapter(moshi: Moshi) :
  JsonAdapter<ChallengeItemDto>() {
  /**
   * The index of each name here is what selectName returns and what the when branches in fromJson
   * match on, so reordering these names means renumbering the branches and their mask bits
   * together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "titleFa", "titleEn",
      "descriptionFa", "descriptionEn", "type", "targetLevel", "maxTimeSeconds", "rewardCoins",
      "rewardBadgeId", "rewardBadgeNameFa", "rewardBadgeNameEn", "rewardBadgeIcon", "startDate",
      "endDate", "remainingSeconds", "active")

  /**
   * One adapter serves every non-null String property, not only id; the other typed adapters below
   * are shared across properties in the same way.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "targetLevel")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "rewardCoins")

  /**
   * Used for startDate and endDate, the only String properties where a JSON null is accepted
   * instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "startDate")

  /**
   * The boxed Long type lets remainingSeconds be read as null, while rewardCoins goes through the
   * primitive longAdapter and rejects null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "remainingSeconds")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "active")

  /**
   * Filled lazily with the synthetic defaults constructor; volatile so a value stored by one
   * thread is seen by others, and two racing threads may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<ChallengeItemDto>? = null

  /**
   * A capacity of 38 matches the output exactly: 21 characters of prefix, 16 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ChallengeItemDto").append(')') }

  override fun fromJson(reader: JsonReader): ChallengeItemDto {
    var id: String? = null
    var titleFa: String? = null
    var titleEn: String? = null
    var descriptionFa: String? = null
    var descriptionEn: String? = null
    var type: String? = null
    // Primitive-typed locals start at 0 or false instead of null so the reflective call can pass
    // them into int, long and boolean slots; when the field was absent its mask bit stays set and
    // the constructor substitutes the property's default.
    var targetLevel: Int? = 0
    var maxTimeSeconds: Int? = 0
    var rewardCoins: Long? = 0L
    var rewardBadgeId: String? = null
    var rewardBadgeNameFa: String? = null
    var rewardBadgeNameEn: String? = null
    var rewardBadgeIcon: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var remainingSeconds: Long? = null
    var active: Boolean? = false
    // mask0 starts with all 32 bits set, and bit n stands for constructor parameter n; only bits 5
    // through 16, for type through active, are ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For the five required fields an explicit JSON null throws unexpectedNull here, while an
        // absent key is caught later by missingProperty; neither case touches the mask.
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> titleFa = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("titleFa", "titleFa", reader)
        2 -> titleEn = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("titleEn", "titleEn", reader)
        3 -> descriptionFa = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("descriptionFa", "descriptionFa", reader)
        4 -> descriptionEn = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("descriptionEn", "descriptionEn", reader)
        5 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // Clears bit 5 (0x20), marking type as supplied so its default is not applied.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          targetLevel = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetLevel",
              "targetLevel", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          maxTimeSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTimeSeconds",
              "maxTimeSeconds", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          rewardCoins = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardCoins",
              "rewardCoins", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          rewardBadgeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardBadgeId",
              "rewardBadgeId", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          rewardBadgeNameFa = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardBadgeNameFa",
              "rewardBadgeNameFa", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          rewardBadgeNameEn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardBadgeNameEn",
              "rewardBadgeNameEn", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          rewardBadgeIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardBadgeIcon",
              "rewardBadgeIcon", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // A JSON null is kept as null, but the bit is still cleared, so the constructor's
          // default is not substituted for it.
          startDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          endDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          remainingSeconds = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
              reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returned -1 without consuming the name, so both the name and its whole
          // value must be skipped, which lets unknown keys pass silently.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffe001f has bits 5 to 16 clear, meaning every defaultable field was read, so the casts
    // and !! below cannot fail. Example: a payload missing only active leaves bit 16 set, so mask0
    // is 0xffff001f and the else branch runs.
    if (mask0 == 0xfffe001f.toInt()) {
      // All parameters with reified type test are non-null
      @Suppress("UNCHECKED_CAST")
      return ChallengeItemDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        titleFa = titleFa ?: throw Util.missingProperty("titleFa", "titleFa", reader),
        titleEn = titleEn ?: throw Util.missingProperty("titleEn", "titleEn", reader),
        descriptionFa = descriptionFa ?: throw Util.missingProperty("descriptionFa",
            "descriptionFa", reader),
        descriptionEn = descriptionEn ?: throw Util.missingProperty("descriptionEn",
            "descriptionEn", reader),
        type = type as String,
        targetLevel = targetLevel!!,
        maxTimeSeconds = maxTimeSeconds!!,
        rewardCoins = rewardCoins!!,
        rewardBadgeId = rewardBadgeId as String,
        rewardBadgeNameFa = rewardBadgeNameFa as String,
        rewardBadgeNameEn = rewardBadgeNameEn as String,
        rewardBadgeIcon = rewardBadgeIcon as String,
        startDate = startDate,
        endDate = endDate,
        remainingSeconds = remainingSeconds,
        active = active!!
      )
    } else {
      // The constructor lookup runs once per adapter instance, and later calls reuse the cached
      // value.
      @Suppress("UNCHECKED_CAST") var local = constructorRef
      if (local == null) {
        // The parameter types mirror the synthetic constructor: the 17 properties, with primitives
        // for the int, long and boolean ones and a boxed Long for remainingSeconds, then the int
        // mask and the marker parameter.
        local =
            ChallengeItemDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Long::class.javaObjectType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
       .also {
            constructorRef = it
          }
      }
      // Required fields are still checked first. The remaining values, including placeholders for
      // absent fields, are passed with mask0, whose set bits tell the constructor which parameters
      // to default, and the trailing null fills the marker slot.
      return local.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader), 
          titleFa ?: throw Util.missingProperty("titleFa", "titleFa", reader), 
          titleEn ?: throw Util.missingProperty("titleEn", "titleEn", reader), 
          descriptionFa ?: throw Util.missingProperty("descriptionFa", "descriptionFa", reader), 
          descriptionEn ?: throw Util.missingProperty("descriptionEn", "descriptionEn", reader), 
          type, 
          targetLevel, 
          maxTimeSeconds, 
          rewardCoins, 
          rewardBadgeId, 
          rewardBadgeNameFa, 
          rewardBadgeNameEn, 
          rewardBadgeIcon, 
          startDate, 
          endDate, 
          remainingSeconds, 
          active, 
          mask0,
          null
      )
    }
  }

  /**
   * Writes all 17 names on every call, in options order, and hands the null-capable fields to the
   * nullable adapters.
   */
  override fun toJson(writer: JsonWriter, value_: ChallengeItemDto?) {
    if (value_ == null) {
      // A top-level null is refused here; the message points callers to nullSafe for that case.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("titleFa")
    stringAdapter.toJson(writer, value_.titleFa)
    writer.name("titleEn")
    stringAdapter.toJson(writer, value_.titleEn)
    writer.name("descriptionFa")
    stringAdapter.toJson(writer, value_.descriptionFa)
    writer.name("descriptionEn")
    stringAdapter.toJson(writer, value_.descriptionEn)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("targetLevel")
    intAdapter.toJson(writer, value_.targetLevel)
    writer.name("maxTimeSeconds")
    intAdapter.toJson(writer, value_.maxTimeSeconds)
    writer.name("rewardCoins")
    longAdapter.toJson(writer, value_.rewardCoins)
    writer.name("rewardBadgeId")
    stringAdapter.toJson(writer, value_.rewardBadgeId)
    writer.name("rewardBadgeNameFa")
    stringAdapter.toJson(writer, value_.rewardBadgeNameFa)
    writer.name("rewardBadgeNameEn")
    stringAdapter.toJson(writer, value_.rewardBadgeNameEn)
    writer.name("rewardBadgeIcon")
    stringAdapter.toJson(writer, value_.rewardBadgeIcon)
    writer.name("startDate")
    nullableStringAdapter.toJson(writer, value_.startDate)
    writer.name("endDate")
    nullableStringAdapter.toJson(writer, value_.endDate)
    writer.name("remainingSeconds")
    nullableLongAdapter.toJson(writer, value_.remainingSeconds)
    writer.name("active")
    booleanAdapter.toJson(writer, value_.active)
    writer.endObject()
  }
}
