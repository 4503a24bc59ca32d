/*
 * Gives every row a null content type, and the lookup still throws for an out-of-range index.
 */
package com.example.ui.screens

import com.example.data.remote.LeaderboardEntryDto

internal class LeaderboardIndexedItemContentType(
    private val items: List<LeaderboardEntryDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
