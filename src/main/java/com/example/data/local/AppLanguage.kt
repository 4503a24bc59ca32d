/*
 * Pairs each supported language with its code and its native display name.
 */
package com.example.data.local

enum class AppLanguage(val code: String, val displayName: String) {
    FA("fa", "فارسی"),
    EN("en", "English")
}
