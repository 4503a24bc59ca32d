/*
 * Supplies null as the content type for every item, whatever its value.
 */
package com.example.ui.screens

object LeaderboardItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
