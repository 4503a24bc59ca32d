/*
 * Adapts a content-type function over level numbers into one a lazy list can call by position: the
 * index picks the level, then contentType maps it.
 */
package com.example.ui.screens

/**
 * Makes a content-type function from a list of level numbers.
 */
internal class LeaderboardItemContentTypeIndex(
    private val contentType: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if the index is outside items, so the item count must equal items.size.
        val item = items[index]
        return contentType(item)
    }
}
