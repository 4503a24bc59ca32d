/*
 * Index-based contentType adapter over any list; passes items[index] to contentType.
 */
package com.example.ui.screens

internal class ShopItemsContentTypeIndex(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
