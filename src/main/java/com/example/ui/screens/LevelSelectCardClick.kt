/*
 * Each card builds one instance; invoking it calls onSelectLevel once with that card's levelNum.
 */
package com.example.ui.screens

/**
 * Captures levelNum so the click handler needs no arguments.
 */
internal class LevelSelectCardClick(private val onSelectLevel: (Int) -> Unit, private val levelNum: Int) : () -> Unit {
    override fun invoke() {
        onSelectLevel(levelNum)
    }
}
