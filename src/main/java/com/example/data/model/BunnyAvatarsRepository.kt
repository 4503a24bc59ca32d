/*
 * Defines a fixed, in-memory catalog of 30 bunny avatar definitions. Each entry pairs a Persian
 * and an English display name with a boy or girl flag, a price, three Compose colors, an eye style
 * and an accessory value. Callers either read allAvatars directly to list or filter entries, or
 * pass a stored id string to getAvatarById to get back the full definition. Nothing here holds
 * mutable state: the list is built once and only read afterwards, so every caller sees the same
 * entries in the same order.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color

/**
 * A Kotlin object, so there is exactly one instance. Its allAvatars list is built during JVM class
 * initialization the first time anything references the object, and the same read-only List is
 * shared by every caller after that. Because stored ids are matched against this list by exact
 * string, renaming or removing an entry's id does not cause an error. Any previously saved copy of
 * the old id will quietly resolve to the fallback avatar instead.
 */
object BunnyAvatarsRepository {
    /**
     * Order matters here. The first element is the fallback in getAvatarById, so whatever sits
     * first is what unknown ids resolve to, and it is currently a price 0 entry. The list holds 15
     * entries with isBoy = true followed by 15 with isBoy = false. Within each group the price
     * rises with the number in the id: boys go 0, 100, 150 and then up in steps of 50 to 700, with
     * 800 for the last. Girls follow the same steps, with 850 for the last. Only bunny_boy_1 and
     * bunny_girl_1 cost 0. Ids follow bunny_boy_N and bunny_girl_N and must stay unique, because
     * lookup returns the first match only. Colors are Compose Color(Long) literals in 0xAARRGGBB
     * form, and every one here uses alpha 0xFF, so all are fully opaque. Example: 0xFF1E293B means
     * alpha FF, red 1E, green 29, blue 3B. Some entries share an identical bgColor, furColor
     * and earInnerColor set and differ only in eyes or accessory, so colors alone do not identify an
     * avatar.
     */
    val allAvatars = listOf(
        // ===== Bunny Boys (15) =====
        BunnyAvatarInfo(
            id = "bunny_boy_1",
            nameFa = "اسپرت آبی",
            nameEn = "Sporty Blue",
            isBoy = true,
            price = 0,
            bgColor = Color(0xFF1E293B),
            furColor = Color(0xFFF1F5F9),
            earInnerColor = Color(0xFFFED7AA),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.CAP_BLUE
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_2",
            nameFa = "گیمر حرفه‌ای",
            nameEn = "Pro Gamer",
            isBoy = true,
            price = 100,
            bgColor = Color(0xFF0F172A),
            furColor = Color(0xFFE2E8F0),
            earInnerColor = Color(0xFF67E8F9),
            eyeStyle = BunnyEyeStyle.WINK_LEFT,
            accessory = BunnyAccessory.HEADSET_GAMER
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_3",
            nameFa = "باهوش عینکی",
            nameEn = "Smart Nerd",
            isBoy = true,
            price = 150,
            bgColor = Color(0xFF134E4A),
            furColor = Color(0xFFFEF08A),
            earInnerColor = Color(0xFFFDE68A),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.GLASSES_SMART
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_4",
            nameFa = "نینجا آتشین",
            nameEn = "Fire Ninja",
            isBoy = true,
            price = 200,
            bgColor = Color(0xFF450A0A),
            furColor = Color(0xFFCBD5E1),
            earInnerColor = Color(0xFFFCA5A5),
            eyeStyle = BunnyEyeStyle.COOL_SQUINT,
            accessory = BunnyAccessory.HEADBAND_NINJA
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_5",
            nameFa = "کارآگاه باهوش",
            nameEn = "Detective",
            isBoy = true,
            price = 250,
            bgColor = Color(0xFF292524),
            furColor = Color(0xFFE7E5E4),
            earInnerColor = Color(0xFFD6D3D1),
            eyeStyle = BunnyEyeStyle.WINK_RIGHT,
            accessory = BunnyAccessory.CAP_DETECTIVE
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_6",
            nameFa = "فضانورد کیهانی",
            nameEn = "Cosmo Bunny",
            isBoy = true,
            price = 300,
            bgColor = Color(0xFF172554),
            furColor = Color(0xFFF8FAFC),
            earInnerColor = Color(0xFF93C5FD),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.HELMET_ASTRONAUT
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_7",
            nameFa = "دزد دریایی",
            nameEn = "Captain Pirate",
            isBoy = true,
            price = 350,
            bgColor = Color(0xFF18181B),
            furColor = Color(0xFFD4D4D8),
            earInnerColor = Color(0xFFFDE047),
            eyeStyle = BunnyEyeStyle.WINK_LEFT,
            accessory = BunnyAccessory.PIRATE_PATCH
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_8",
            nameFa = "هنرمند نقاش",
            nameEn = "Artist Bunny",
            isBoy = true,
            price = 400,
            bgColor = Color(0xFF3B0764),
            furColor = Color(0xFFEDE9FE),
            earInnerColor = Color(0xFFDDD6FE),
            eyeStyle = BunnyEyeStyle.HAPPY_CURVE,
            accessory = BunnyAccessory.BERET_ARTIST
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_9",
            nameFa = "کول و خفن",
            nameEn = "Cool Shades",
            isBoy = true,
            price = 450,
            bgColor = Color(0xFF0C4A6E),
            furColor = Color(0xFFFCE7F3),
            earInnerColor = Color(0xFFF472B6),
            eyeStyle = BunnyEyeStyle.COOL_SQUINT,
            accessory = BunnyAccessory.SHADES_COOL
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_10",
            nameFa = "شاهزاده طلایی",
            nameEn = "Little King",
            isBoy = true,
            price = 500,
            bgColor = Color(0xFF451A03),
            furColor = Color(0xFFFEF3C7),
            earInnerColor = Color(0xFFFDE68A),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.CROWN_KING
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_11",
            nameFa = "سامورایی شجاع",
            nameEn = "Brave Samurai",
            isBoy = true,
            price = 550,
            bgColor = Color(0xFF1C1917),
            furColor = Color(0xFFF5F5F4),
            earInnerColor = Color(0xFFDC2626),
            eyeStyle = BunnyEyeStyle.COOL_SQUINT,
            accessory = BunnyAccessory.SAMURAI_HELMET
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_12",
            nameFa = "شعبده‌باز رازآلود",
            nameEn = "Magic Magician",
            isBoy = true,
            price = 600,
            bgColor = Color(0xFF2E1065),
            furColor = Color(0xFFE0E7FF),
            earInnerColor = Color(0xFFC7D2FE),
            eyeStyle = BunnyEyeStyle.WINK_RIGHT,
            accessory = BunnyAccessory.MAGICIAN_TOPHAT
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_13",
            nameFa = "خلبان تیزپرواز",
            nameEn = "Sky Pilot",
            isBoy = true,
            price = 650,
            bgColor = Color(0xFF1E3A8A),
            furColor = Color(0xFFFFFBEB),
            earInnerColor = Color(0xFFFDE68A),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.PILOT_GOGGLES
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_14",
            nameFa = "وایکینگ جنگجو",
            nameEn = "Viking Warrior",
            isBoy = true,
            price = 700,
            bgColor = Color(0xFF451A03),
            furColor = Color(0xFFE5E5E5),
            earInnerColor = Color(0xFFD4D4D8),
            eyeStyle = BunnyEyeStyle.COOL_SQUINT,
            accessory = BunnyAccessory.VIKING_HORNS
        ),
        BunnyAvatarInfo(
            id = "bunny_boy_15",
            nameFa = "سایبورگ آینده",
            nameEn = "Cyber Cyborg",
            isBoy = true,
            price = 800,
            bgColor = Color(0xFF020617),
            furColor = Color(0xFFE2E8F0),
            earInnerColor = Color(0xFF22D3EE),
            eyeStyle = BunnyEyeStyle.COOL_SQUINT,
            accessory = BunnyAccessory.CYBORG_VISOR
        ),

        // ===== Bunny Girls (15) =====
        BunnyAvatarInfo(
            id = "bunny_girl_1",
            nameFa = "پاپیون صورتی",
            nameEn = "Pink Ribbon",
            isBoy = false,
            price = 0,
            bgColor = Color(0xFF500724),
            furColor = Color(0xFFFFF1F2),
            earInnerColor = Color(0xFFFECDD3),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.BOW_PINK
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_2",
            nameFa = "تاج گل بهاری",
            nameEn = "Flower Crown",
            isBoy = false,
            price = 100,
            bgColor = Color(0xFF064E3B),
            furColor = Color(0xFFF0FDF4),
            earInnerColor = Color(0xFFBBF7D0),
            eyeStyle = BunnyEyeStyle.HAPPY_CURVE,
            accessory = BunnyAccessory.FLOWER_CROWN
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_3",
            nameFa = "پرنسس بلورین",
            nameEn = "Crystal Princess",
            isBoy = false,
            price = 150,
            bgColor = Color(0xFF2E1065),
            furColor = Color(0xFFFAF5FF),
            earInnerColor = Color(0xFFE9D5FF),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.TIARA_PRINCESS
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_4",
            nameFa = "عینک قلبی",
            nameEn = "Heart Glasses",
            isBoy = false,
            price = 200,
            bgColor = Color(0xFF4C0519),
            furColor = Color(0xFFFFF7ED),
            earInnerColor = Color(0xFFFECDD3),
            eyeStyle = BunnyEyeStyle.WINK_RIGHT,
            accessory = BunnyAccessory.GLASSES_HEART
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_5",
            nameFa = "توت‌فرنگی شیرین",
            nameEn = "Sweet Berry",
            isBoy = false,
            price = 250,
            bgColor = Color(0xFF701A75),
            furColor = Color(0xFFFDF4FF),
            earInnerColor = Color(0xFFF5D0FE),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.STRAWBERRY_CLIP
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_6",
            nameFa = "عاشق موسیقی",
            nameEn = "Music Melody",
            isBoy = false,
            price = 300,
            bgColor = Color(0xFF312E81),
            furColor = Color(0xFFEEF2FF),
            earInnerColor = Color(0xFFC7D2FE),
            eyeStyle = BunnyEyeStyle.HAPPY_CURVE,
            accessory = BunnyAccessory.HEADPHONES_LILAC
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_7",
            nameFa = "سرآشپز شیرینی‌پز",
            nameEn = "Pastry Chef",
            isBoy = false,
            price = 350,
            bgColor = Color(0xFF3B1E08),
            furColor = Color(0xFFFFFBEB),
            earInnerColor = Color(0xFFFDE68A),
            eyeStyle = BunnyEyeStyle.WINK_LEFT,
            accessory = BunnyAccessory.CHEF_HAT
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_8",
            nameFa = "پروانه فیروزه‌ای",
            nameEn = "Teal Butterfly",
            isBoy = false,
            price = 400,
            bgColor = Color(0xFF164E63),
            furColor = Color(0xFFECFEFF),
            earInnerColor = Color(0xFFA5F3FC),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.BUTTERFLY_PIN
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_9",
            nameFa = "گوش‌پوش برفی",
            nameEn = "Winter Earmuffs",
            isBoy = false,
            price = 450,
            bgColor = Color(0xFF083344),
            furColor = Color(0xFFF0FDFE),
            earInnerColor = Color(0xFFFED7AA),
            eyeStyle = BunnyEyeStyle.HAPPY_CURVE,
            accessory = BunnyAccessory.EARMUFFS_CORAL
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_10",
            nameFa = "ستاره اقبال",
            nameEn = "Lucky Star",
            isBoy = false,
            price = 500,
            bgColor = Color(0xFF361B04),
            furColor = Color(0xFFFFFDF0),
            earInnerColor = Color(0xFFFEF08A),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.STAR_PINS
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_11",
            nameFa = "فرشته آسمانی",
            nameEn = "Heaven Angel",
            isBoy = false,
            price = 550,
            bgColor = Color(0xFF1E1B4B),
            furColor = Color(0xFFFFFFFF),
            earInnerColor = Color(0xFFFEF08A),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.ANGEL_HALO
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_12",
            nameFa = "پاپیون رنگین‌کمان",
            nameEn = "Rainbow Bow",
            isBoy = false,
            price = 600,
            bgColor = Color(0xFF4C0519),
            furColor = Color(0xFFFFF7ED),
            earInnerColor = Color(0xFFFECDD3),
            eyeStyle = BunnyEyeStyle.HAPPY_CURVE,
            accessory = BunnyAccessory.RAINBOW_BOW
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_13",
            nameFa = "پیشی ملوس",
            nameEn = "Kitty Bunny",
            isBoy = false,
            price = 650,
            bgColor = Color(0xFF31102F),
            furColor = Color(0xFFFDF2F8),
            earInnerColor = Color(0xFFF472B6),
            eyeStyle = BunnyEyeStyle.WINK_RIGHT,
            accessory = BunnyAccessory.CAT_EARS_BAND
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_14",
            nameFa = "مروارید درخشان",
            nameEn = "Pearl Glamour",
            isBoy = false,
            price = 700,
            bgColor = Color(0xFF1E293B),
            furColor = Color(0xFFFAF5FF),
            earInnerColor = Color(0xFFE0E7FF),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.PEARL_NECKLACE
        ),
        BunnyAvatarInfo(
            id = "bunny_girl_15",
            nameFa = "تک‌شاخ افسانه‌ای",
            nameEn = "Unicorn Dream",
            isBoy = false,
            price = 850,
            bgColor = Color(0xFF581C87),
            furColor = Color(0xFFFAF5FF),
            earInnerColor = Color(0xFFF0ABFC),
            eyeStyle = BunnyEyeStyle.BIG_SPARKLE,
            accessory = BunnyAccessory.UNICORN_HORN
        )
    )

    /**
     * Turns an id into its avatar definition and never returns null, so callers need no null
     * handling and an unknown id does not throw. It runs a linear scan from the start of the list,
     * comparing with String equality, which is exact and case-sensitive, with no trimming.
     * Example: "bunny_girl_3" is checked against the 15 boy entries and the first two girl
     * entries, then matches at index 17 and returns Crystal Princess with price 150.
     * "Bunny_Girl_3" or "bunny_girl_3 " matches nothing and falls through to the fallback.
     */
    fun getAvatarById(id: String): BunnyAvatarInfo {
        // find stops at the first element whose id is equal and yields null when none matches. The
        // elvis operator then substitutes allAvatars.first(). Example: "bunny_boy_99" matches none
        // of the 30 ids, so the call returns bunny_boy_1, Sporty Blue, at price 0. first() throws
        // NoSuchElementException on an empty list, so this line relies on allAvatars always
        // holding at least one entry. The literal list above satisfies that as long as it is not
        // emptied.
        return allAvatars.find { it.id == id } ?: allAvatars.first()
    }
}
