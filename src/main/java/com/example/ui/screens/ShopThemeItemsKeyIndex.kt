/*
 * Turns a per-theme key function into an index-based key for lazy lists by reading items[index].
 */
package com.example.ui.screens

import com.example.data.model.BoardThemeInfo

internal class ShopThemeItemsKeyIndex(
    private val key: (item: BoardThemeInfo?) -> Any?,
    private val items: List<BoardThemeInfo?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
