/*
 * Adapts a per-theme contentType function into the index-based form a lazy list takes, by reading
 * items[index].
 */
package com.example.ui.screens

import com.example.data.model.BoardThemeInfo

internal class ShopThemeItemsContentTypeIndex(
    private val contentType: (item: BoardThemeInfo?) -> Any?,
    private val items: List<BoardThemeInfo?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
