/*
 * Keeps a fixed in-memory catalog of board themes and resolves a theme by id, falling back to the
 * first catalog entry when the id is unknown. Callers read allThemes to list themes and call
 * getThemeById to look one up. Nothing is changed after initialization.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.StoneCellDark
import com.example.ui.theme.StoneCellLight
import com.example.ui.theme.StoneGrooveColor
import com.example.ui.theme.TextOnStone

object BoardThemesRepository {
    /**
     * Equals the id of the first entry in allThemes, so this default and getThemeById's fallback
     * name the same theme; keep them aligned if the list is reordered.
     */
    val defaultThemeId = "default_stone"

    /**
     * Order matters because the first element is the lookup fallback. Ids should stay unique,
     * since find returns only the first match. The default entry reuses shared colors from the
     * ui.theme package while the others use literal ARGB values, and its price of 0 makes it the
     * only free entry.
     */
    val allThemes = listOf(
        BoardThemeInfo(
            id = "default_stone",
            nameFa = "سنگ عاج کلاسیک",
            nameEn = "Classic Ivory Stone",
            price = 0L,
            cellLight = StoneCellLight,
            cellDark = StoneCellDark,
            textPrimary = TextOnStone,
            grooveColor = StoneGrooveColor,
            accentColor = AccentCoral,
            descriptionFa = "طراحی نوستالژیک و با اصالت سنگ سفید عاجی با کنتراست فوق\u200cالعاده",
            descriptionEn = "Classic ivory textured stone design with high contrast numbers"
        ),
        BoardThemeInfo(
            id = "neon_cyberpunk",
            nameFa = "سایبرپانک نئونی",
            nameEn = "Neon Cyberpunk",
            price = 450L,
            cellLight = Color(0xFF0F172A),
            cellDark = Color(0xFF020617),
            textPrimary = Color(0xFF22D3EE),
            grooveColor = Color(0xFF0369A1),
            accentColor = Color(0xFFF43F5E),
            descriptionFa = "خطوط نئونی درخشان فیروزه\u200cای و مشکی شبانه با حس سایبرپانک",
            descriptionEn = "Vibrant glowing cyan neon lines on deep dark midnight background"
        ),
        BoardThemeInfo(
            id = "golden_royale",
            nameFa = "طلای سلطنتی",
            nameEn = "Golden Royale",
            price = 700L,
            cellLight = Color(0xFFFEF3C7),
            cellDark = Color(0xFF451A03),
            textPrimary = Color(0xFF78350F),
            grooveColor = Color(0xFFB45309),
            accentColor = Color(0xFFD97706),
            descriptionFa = "طراحی لوکس طلایی با شیارهای کهربایی درخشان و جلوه پادشاهی",
            descriptionEn = "Luxurious royal gold surface with amber engraved grooves"
        ),
        BoardThemeInfo(
            id = "emerald_jade",
            nameFa = "یشم زمردین",
            nameEn = "Emerald Jade",
            price = 550L,
            cellLight = Color(0xFFECFDF5),
            cellDark = Color(0xFF064E3B),
            textPrimary = Color(0xFF065F46),
            grooveColor = Color(0xFF047857),
            accentColor = Color(0xFF10B981),
            descriptionFa = "سنگ یشم طبیعی آرامش\u200cبخش و زمردین با دید عالی چشم",
            descriptionEn = "Calming natural jade stone with emerald accents and crisp visibility"
        ),
        BoardThemeInfo(
            id = "sunset_amethyst",
            nameFa = "غروب ارغوانی",
            nameEn = "Sunset Amethyst",
            price = 600L,
            cellLight = Color(0xFFFAF5FF),
            cellDark = Color(0xFF2E1065),
            textPrimary = Color(0xFF581C87),
            grooveColor = Color(0xFF7E22CE),
            accentColor = Color(0xFFA855F7),
            descriptionFa = "تم یاسی و بنفش رویایی با شیارهای مخملی ارغوانی",
            descriptionEn = "Dreamy lavender and royal violet theme with velvet grooves"
        )
    )

    fun getThemeById(id: String): BoardThemeInfo {
        // Linear search that returns the first theme whose id equals the argument exactly, case
        // included, and otherwise allThemes.first(). For example, "golden_royale" yields the theme
        // priced 700, while "Golden_Royale" or any unknown id yields the classic ivory stone
        // entry. first() would throw only if the list were empty.
        return allThemes.find { it.id == id } ?: allThemes.first()
    }
}
