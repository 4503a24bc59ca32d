/*
 * Turns a key function that takes an index and an entry into an index-only key lookup for a lazy
 * list.
 */
package com.example.ui.screens

import com.example.data.remote.LeaderboardEntryDto

internal class LeaderboardIndexedItemKey(
    private val key: (Int, LeaderboardEntryDto) -> Any,
    private val items: List<LeaderboardEntryDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
