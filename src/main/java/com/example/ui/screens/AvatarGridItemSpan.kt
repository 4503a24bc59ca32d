/*
 * Turns a per-avatar span rule into the index-based form a lazy grid asks for, looking up
 * items[index] and calling span within the grid's scope.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.example.data.model.BunnyAvatarInfo

private class AvatarGridItemSpan(
    private val span: LazyGridItemSpanScope.(BunnyAvatarInfo) -> GridItemSpan,
    private val items: List<BunnyAvatarInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
