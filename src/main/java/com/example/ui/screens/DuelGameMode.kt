/*
 * Lists the two duel rule sets. Each carries a bilingual title and a bilingual description for
 * display.
 */
package com.example.ui.screens

/**
 * Arguments run Persian title, English title, Persian description, English description.
 */
enum class DuelGameMode(val titleFa: String, val titleEn: String, val descFa: String, val descEn: String) {
    SHARED_TARGET("شکار هدف تصادفی 🎯", "Target Hunt 🎯", 
        "یک عدد مشخص در وسط نمایش داده می‌شود؛ هرکس زودتر پیدایش کند امتیاز می‌گیرد.", "A shared target appears in center. First to find it scores!"),
    SEQUENTIAL_CLEAR("سبک بازی اصلی (ترتیبی از ۱ تا پایان) 🏁", "Sequential Race 🏁",
        "هر بازیکن باید از عدد ۱ تا آخرین عدد را به ترتیب بزند؛ هرکس زودتر همه را پاک کند برنده است!", "Each player finds 1, 2, 3... to the end. First to clear all wins!")
}
