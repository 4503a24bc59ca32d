/*
 * A content-type function that returns null for every item.
 */
package com.example.ui.screens

object ChallengesItemsDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
