package com.example.ui.screens

// Default content type: every item shares the same (null) type.
object LevelGridDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
