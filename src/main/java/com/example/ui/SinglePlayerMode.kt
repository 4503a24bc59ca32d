/*
 * Lists the single-player game modes, each with a Persian and an English display title.
 */
package com.example.ui

enum class SinglePlayerMode(
    val titleFa: String,
    val titleEn: String
) {
    SEQUENTIAL("ترتیبی ۱ تا پایان 🏁", "Sequential (1 to N) 🏁"),
    RANDOM_HUNT("شکار عدد تصادفی 🎯", "Random Hunt 🎯"),
    ENDLESS_SURVIVAL("بقاء نامحدود (مرگ ناگهانی) ⚡", "Endless Survival (Sudden Death) ⚡")
}
