/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.example.ui.screens

class LevelGridContentTypeAt<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
