/*
 * Two ways to split the screen between players, each titled in Persian and English.
 */
package com.example.ui.screens

enum class DuelSplitLayout(val titleFa: String, val titleEn: String) {
    TOP_BOTTOM("روبرو (بالا و پایین)", "Facing (Top & Bottom)"),
    SIDE_BY_SIDE("کنار هم (چپ و راست)", "Side-by-Side (Left & Right)")
}
