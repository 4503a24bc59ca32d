/*
 * One finished level per row: player, level, mode, time, accuracy, score, save time and sync flag,
 * with at most one row per username, level and mode.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "game_records",
    indices = [Index(value = ["username", "level", "gameMode"], unique = true)]
)
data class GameRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val username: String,
    val level: Int,
    val gameMode: String = "SEQUENTIAL",
    val timeMillis: Long,
    val accuracy: Float,
    val score: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false
)
