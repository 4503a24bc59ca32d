/*
 * Converts UserSyncRequestDto to and from JSON with Moshi, handing each value to a per-type
 * adapter taken from the Moshi instance at construction. Reading walks the object once, matching
 * keys against a fixed name table, keeping each value in a local and clearing that field's bit in
 * an Int mask. At the end of the object the mask chooses between a plain constructor call, when
 * every defaulted field was seen, and a reflective call to Kotlin's defaults constructor, which is
 * looked up once and cached. Writing names all eighteen keys in a fixed order using the same JSON
 * names that reading accepts.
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
 * Holds one adapter per value type rather than per field, so each adapter below serves every field
 * of its type.
 */
@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantExplicitType",
    "LocalVariableName", "RedundantVisibilityModifier")
public class UserSyncRequestDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserSyncRequestDto>() {
    public override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("UserSyncRequestDto").append(')')
        }

    /**
     * The position of each name here is the index selectName returns, and the branches 0 to 17 in
     * fromJson depend on it; inserting or reordering a name shifts every later branch. These are
     * JSON keys, so the three referral fields are matched in snake case while their Kotlin
     * properties are not.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "pin", "email",
            "phone", "identifier", "coins", "avatarId", "boardThemeId", "unlockedAvatars",
            "unlockedThemes", "unlockedBadges", "completedChallenges", "failedChallenges",
            "highestLevel", "referral_code", "referred_friends_count", "referral_earnings",
            "action")

    /**
     * Shared by username, pin, avatarId, boardThemeId and action; fromJson turns a null result
     * into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "username")

    /**
     * Used for email, phone, identifier and referral_code, where a JSON null is stored as null
     * rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "email")

    /**
     * Serves coins and referral_earnings; a JSON null for either is rejected in fromJson.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
            "coins")

    /**
     * Serves all five List<String> fields, each of which rejects a JSON null.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "unlockedAvatars")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "highestLevel")

    /**
     * Filled lazily by the first read that misses a defaulted field. Two threads may both look it
     * up, and whichever write lands last is kept, since both hold the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<UserSyncRequestDto>? = null

    /**
     * Returns a new UserSyncRequestDto, or throws the exception Util builds when username or pin
     * is absent or a non-null field holds JSON null.
     */
    public override fun fromJson(reader: JsonReader): UserSyncRequestDto {
        var username: String? = null
        var pin: String? = null
        var email: String? = null
        var phone: String? = null
        var identifier: String? = null
        // Primitive fields start at placeholder zeros because the reflective call passes them into
        // primitive parameter slots, which cannot take null; when the key is absent the mask makes
        // the constructor ignore the placeholder.
        var coins: Long? = 0L
        var avatarId: String? = null
        var boardThemeId: String? = null
        var unlockedAvatars: List<String>? = null
        var unlockedThemes: List<String>? = null
        var unlockedBadges: List<String>? = null
        var completedChallenges: List<String>? = null
        var failedChallenges: List<String>? = null
        var highestLevel: Int? = 0
        var referralCode: String? = null
        var referredFriendsCount: Int? = 0
        var referralEarnings: Long? = 0L
        var action: String? = null
        // Bit i stands for constructor parameter i, and a set bit means the parameter was not
        // read. Starting from -1 (all bits set), reading email, parameter 2, ANDs with 0xfffffffb,
        // whose only clear bit is bit 2.
        var mask0 = -1
        reader.beginObject()
        // A repeated key overwrites the earlier value, and clearing its bit again changes nothing,
        // so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Username and pin clear no bit because they have no default; a missing one is
                // caught after the loop by missingProperty.
                0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                        "username", reader)
                1 -> pin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pin", "pin",
                        reader)
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    identifier = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                // An absent coins key keeps the default, but an explicit null throws; the same
                // holds for every non-null defaulted field.
                5 -> {
                    coins = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coins", "coins",
                        reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    avatarId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatarId",
                        "avatarId", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    boardThemeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardThemeId",
                        "boardThemeId", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    unlockedAvatars = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unlockedAvatars",
                        "unlockedAvatars", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    unlockedThemes = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unlockedThemes",
                        "unlockedThemes", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    unlockedBadges = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unlockedBadges",
                        "unlockedBadges", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    completedChallenges = listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("completedChallenges", "completedChallenges",
                        reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    failedChallenges = listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("failedChallenges", "failedChallenges",
                        reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    highestLevel = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("highestLevel",
                        "highestLevel", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    referralCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    // The error names both the Kotlin property and the JSON key, which differ
                    // here.
                    referredFriendsCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("referredFriendsCount", "referred_friends_count",
                        reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    referralEarnings = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("referralEarnings", "referral_earnings",
                        reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                        "action", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                -1 -> {
                    // Both calls are needed: skipName consumes the unknown key and skipValue
                    // consumes its whole value, including any nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffc0003 has bits 0, 1 and 18 to 31 set and bits 2 to 17 clear, so it matches only
        // when all sixteen defaulted fields were read. Bits 0 and 1 are never cleared and bits
        // above 17 are never touched. If phone is missing, bit 3 stays set, the mask is
        // 0xfffc000b, and the reflective branch runs.
        if (mask0 == 0xfffc0003.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return UserSyncRequestDto(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                pin = pin ?: throw Util.missingProperty("pin", "pin", reader),
                email = email,
                phone = phone,
                identifier = identifier,
                coins = coins!!,
                avatarId = avatarId as String,
                boardThemeId = boardThemeId as String,
                unlockedAvatars = unlockedAvatars as List<String>,
                unlockedThemes = unlockedThemes as List<String>,
                unlockedBadges = unlockedBadges as List<String>,
                completedChallenges = completedChallenges as List<String>,
                failedChallenges = failedChallenges as List<String>,
                highestLevel = highestLevel!!,
                referralCode = referralCode,
                referredFriendsCount = referredFriendsCount!!,
                referralEarnings = referralEarnings!!,
                action = action as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The types must match the constructor's parameters exactly, with primitives for
                // Long and Int, then one Int for the mask and the marker class, or
                // getDeclaredConstructor throws NoSuchMethodException. Adding a DTO field means
                // updating this list, options, the branches and the mask constant together.
                localConstructor = UserSyncRequestDto::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, String::class.java,
                    String::class.java, List::class.java, List::class.java, List::class.java,
                    List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorRef = localConstructor
            }
            // Passing mask0 makes the constructor use the declared default for every parameter
            // whose bit is still set, discarding the placeholder in that slot; the trailing null
            // fills the marker parameter.
            return localConstructor.newInstance(username ?: throw Util.missingProperty("username",
                    "username", reader), pin ?: throw Util.missingProperty("pin", "pin", reader),
                email, phone, identifier, coins, avatarId, boardThemeId, unlockedAvatars,
                unlockedThemes, unlockedBadges, completedChallenges,
                failedChallenges, highestLevel, referralCode, referredFriendsCount,
                referralEarnings, action,
                mask0, null)
        }
    }

    /**
     * Writes the object with the same keys fromJson reads, so the output can be read back;
     * nullable fields are handed to nullableStringAdapter rather than skipped here.
     */
    public override fun toJson(writer: JsonWriter, value_: UserSyncRequestDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("pin")
        stringAdapter.toJson(writer, value_.pin)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("identifier")
        nullableStringAdapter.toJson(writer, value_.identifier)
        writer.name("coins")
        longAdapter.toJson(writer, value_.coins)
        writer.name("avatarId")
        stringAdapter.toJson(writer, value_.avatarId)
        writer.name("boardThemeId")
        stringAdapter.toJson(writer, value_.boardThemeId)
        writer.name("unlockedAvatars")
        listOfStringAdapter.toJson(writer, value_.unlockedAvatars)
        writer.name("unlockedThemes")
        listOfStringAdapter.toJson(writer, value_.unlockedThemes)
        writer.name("unlockedBadges")
        listOfStringAdapter.toJson(writer, value_.unlockedBadges)
        writer.name("completedChallenges")
        listOfStringAdapter.toJson(writer, value_.completedChallenges)
        writer.name("failedChallenges")
        listOfStringAdapter.toJson(writer, value_.failedChallenges)
        writer.name("highestLevel")
        intAdapter.toJson(writer, value_.highestLevel)
        // Snake-case key, matching options, so it differs from the property name referralCode.
        writer.name("referral_code")
        nullableStringAdapter.toJson(writer, value_.referralCode)
        writer.name("referred_friends_count")
        intAdapter.toJson(writer, value_.referredFriendsCount)
        writer.name("referral_earnings")
        longAdapter.toJson(writer, value_.referralEarnings)
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        // Closes the object opened by beginObject; every name above must be followed by exactly
        // one value before this call.
        writer.endObject()
    }
}
