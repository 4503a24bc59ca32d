/*
 * Maps a list index to the key computed for that item.
 */
package com.example.ui.screens

class LevelGridKeyAt<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
