package com.example.ui.screens

/**
 * Same binding as SelectLevelAction: each invoke passes the captured levelNum.
 */
internal class SelectLevelActionSecond(private val onSelectLevel: (Int) -> Unit, private val levelNum: Int) : () -> Unit {
    override fun invoke() {
        onSelectLevel(levelNum)
    }
}
