/*
 * Two ways to mark found cells, each labeled in English and Persian.
 */
package com.example.data.local

enum class FoundCellStyle(val labelEn: String, val labelFa: String) {
    DARKEN_CELL("Darken Cell", "سیاه شدن خانه"),
    NUMBER_ONLY("Number Only (Hard)", "فقط تغییر رنگ عدد (سخت‌تر)")
}
