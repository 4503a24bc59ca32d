/*
 * Immutable record of id, title, message, type and createdAt; equality compares all five fields.
 */
package com.example.notification

data class BroadcastNotif(
    val id: Int,
    val title: String,
    val message: String,
    val type: String,
    val createdAt: Long
)
