/*
 * Turns a per-avatar key function into an index-based key for lazy lists by reading items[index].
 */
package com.example.ui.screens

import com.example.data.model.BunnyAvatarInfo

internal class ShopAvatarItemsKeyIndex(
    private val key: (item: BunnyAvatarInfo?) -> Any?,
    private val items: List<BunnyAvatarInfo?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
