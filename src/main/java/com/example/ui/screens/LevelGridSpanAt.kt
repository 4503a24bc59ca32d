/*
 * Resolves a grid item's span from its list index by applying the item-based span function to that
 * item.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LevelGridSpanAt<T>(
    private val span: LazyGridItemSpanScope.(item: T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        with(scope) {
            // The grid's span scope becomes the function's receiver, exposing line-span values.
            span.invoke(this, items[index])
        }
}
