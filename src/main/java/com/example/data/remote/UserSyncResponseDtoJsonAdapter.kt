/*
 * Converts JSON objects to and from UserSyncResponseDto with Moshi. fromJson matches each key by
 * its position in the options list and reads it with one of five value adapters. It clears one bit
 * in a mask for each key it sees. If all eighteen keys were present it calls the constructor
 * directly; otherwise it calls, through reflection, the constructor Kotlin provides for default
 * arguments. toJson writes the same eighteen keys in the same fixed order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSyncResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UserSyncResponseDto>() {
  /**
   * selectName returns a key's position in this list, and both the when branches and the mask bits
   * depend on it; key 0 is "success", bit 1, and key 17 is "message", bit 131072. Reordering or
   * inserting a name without updating both would put values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success",
      "username", "pin", "email", "phone", "coins", "avatarId", "boardThemeId",
      "unlockedAvatars", "unlockedThemes", "unlockedBadges", "completedChallenges",
      "failedChallenges", "highestLevel", "referral_code", "referred_friends_count",
      "referral_earnings", "message")

  /**
   * Only success uses this adapter, which reads a non-null primitive boolean. The other adapters
   * are each shared by every field of their type; the last argument only names a field for error
   * messages.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "username")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "coins")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "unlockedAvatars")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "highestLevel")

  @Volatile
  private var constructorRef: Constructor<UserSyncResponseDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UserSyncResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): UserSyncResponseDto {
    // The false here is never used as the result. When the key is absent, the constructor's own
    // default for success applies through the mask.
    var success: Boolean? = false
    var username: String? = null
    var pin: String? = null
    var email: String? = null
    var phone: String? = null
    var coins: Long? = null
    var avatarId: String? = null
    var boardThemeId: String? = null
    var unlockedAvatars: List<String>? = null
    var unlockedThemes: List<String>? = null
    var unlockedBadges: List<String>? = null
    var completedChallenges: List<String>? = null
    var failedChallenges: List<String>? = null
    var highestLevel: Int? = null
    var referralCode: String? = null
    var referredFriendsCount: Int? = null
    var referralEarnings: Long? = null
    var message: String? = null
    // All 32 bits start set, and reading field i clears bit i. Bits still set when the object ends
    // mark parameters that were never seen. A duplicate key overwrites the earlier value and
    // clears the same bit again.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // success is the only field that rejects an explicit JSON null, throwing here. For the
          // other fields, an explicit null is stored and clears the bit, so it overrides any
          // Kotlin default.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          pin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          coins = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          avatarId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }
        7 -> {
          boardThemeId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }
        8 -> {
          unlockedAvatars = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> {
          unlockedThemes = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          unlockedBadges = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          completedChallenges = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> {
          failedChallenges = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }
        13 -> {
          highestLevel = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8192.inv())
        }
        14 -> {
          referralCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16384.inv())
        }
        15 -> {
          referredFriendsCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (32768.inv())
        }
        16 -> {
          referralEarnings = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (65536.inv())
        }
        17 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (131072.inv())
        }
      }
    }
    reader.endObject()
    // 0xfffc0000 has bits 18 to 31 set and bits 0 to 17 clear, so it matches only when every one
    // of the eighteen keys was read. For example, JSON holding just success and coins leaves mask0
    // as -1 with bits 0 and 5 cleared, so it takes the reflective branch.
    if (mask0 == 0xfffc0000.toInt()) {
      return UserSyncResponseDto(
        success = success!!,
        username = username,
        pin = pin,
        email = email,
        phone = phone,
        coins = coins,
        avatarId = avatarId,
        boardThemeId = boardThemeId,
        unlockedAvatars = unlockedAvatars,
        unlockedThemes = unlockedThemes,
        unlockedBadges = unlockedBadges,
        completedChallenges = completedChallenges,
        failedChallenges = failedChallenges,
        highestLevel = highestLevel,
        referralCode = referralCode,
        referredFriendsCount = referredFriendsCount,
        referralEarnings = referralEarnings,
        message = message
      )
    } else {
      // The parameter types must match the data class constructor's order and boxing exactly: a
      // primitive boolean, boxed Long and Int, then an Int mask and the default-constructor
      // marker. Any change to the data class's properties requires the same change here.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          UserSyncResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Long::class.javaObjectType, String::class.java, String::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 tells the constructor which parameters to replace with their defaults. The trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
        success,
        username,
        pin,
        email,
        phone,
        coins,
        avatarId,
        boardThemeId,
        unlockedAvatars,
        unlockedThemes,
        unlockedBadges,
        completedChallenges,
        failedChallenges,
        highestLevel,
        referralCode,
        referredFriendsCount,
        referralEarnings,
        message,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserSyncResponseDto?) {
    // Null input is rejected rather than written as JSON null. A caller that must write null has
    // to use nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in each call, absent ones included. Whether null values appear in
    // the output is left to the writer's null handling.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("pin")
    nullableStringAdapter.toJson(writer, value_.pin)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("coins")
    nullableLongAdapter.toJson(writer, value_.coins)
    writer.name("avatarId")
    nullableStringAdapter.toJson(writer, value_.avatarId)
    writer.name("boardThemeId")
    nullableStringAdapter.toJson(writer, value_.boardThemeId)
    writer.name("unlockedAvatars")
    nullableListOfStringAdapter.toJson(writer, value_.unlockedAvatars)
    writer.name("unlockedThemes")
    nullableListOfStringAdapter.toJson(writer, value_.unlockedThemes)
    writer.name("unlockedBadges")
    nullableListOfStringAdapter.toJson(writer, value_.unlockedBadges)
    writer.name("completedChallenges")
    nullableListOfStringAdapter.toJson(writer, value_.completedChallenges)
    writer.name("failedChallenges")
    nullableListOfStringAdapter.toJson(writer, value_.failedChallenges)
    writer.name("highestLevel")
    nullableIntAdapter.toJson(writer, value_.highestLevel)
    // Only these three keys use snake_case, matching the names in options. The Kotlin property
    // names differ, so renaming a property doesn't change its key.
    writer.name("referral_code")
    nullableStringAdapter.toJson(writer, value_.referralCode)
    writer.name("referred_friends_count")
    nullableIntAdapter.toJson(writer, value_.referredFriendsCount)
    writer.name("referral_earnings")
    nullableLongAdapter.toJson(writer, value_.referralEarnings)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
