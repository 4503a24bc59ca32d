/*
 * Holds no mutable state, so repeated clicks all select the same level through onSelectLevel.
 */
package com.example.ui.screens

/**
 * Same binding as LevelSelectCardClick: each invoke passes the captured levelNum.
 */
internal class LevelSelectPost100Click(private val onSelectLevel: (Int) -> Unit, private val levelNum: Int) : () -> Unit {
    override fun invoke() {
        onSelectLevel(levelNum)
    }
}
