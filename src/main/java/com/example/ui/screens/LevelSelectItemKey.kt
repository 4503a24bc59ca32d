/*
 * Maps a grid index to its level before computing the key.
 */
package com.example.ui.screens

private class LevelSelectItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
