/*
 * Index-based key adapter whose key result, unlike the others, is non-null.
 */
package com.example.ui.screens

internal class ShopItemsKeyIndex(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
