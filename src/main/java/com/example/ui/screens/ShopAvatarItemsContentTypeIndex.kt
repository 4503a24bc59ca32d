/*
 * Adapts a per-avatar contentType function into the index-based form a lazy list takes, by reading
 * items[index].
 */
package com.example.ui.screens

import com.example.data.model.BunnyAvatarInfo

internal class ShopAvatarItemsContentTypeIndex(
    private val contentType: (item: BunnyAvatarInfo?) -> Any?,
    private val items: List<BunnyAvatarInfo?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
