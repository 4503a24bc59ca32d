/*
 * Maps a grid index to its level, then to a content type.
 */
package com.example.ui.screens

private class LevelSelectItemContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
