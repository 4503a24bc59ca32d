package com.example.ui.screens

import com.example.data.model.BunnyAvatarInfo

/**
 * Gives the content type of the avatar at index. index must lie within items.
 */
private class AvatarGridContentType(
    private val contentType: (BunnyAvatarInfo) -> Any?,
    private val items: List<BunnyAvatarInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
