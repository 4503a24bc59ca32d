/*
 * Reads and writes game_records; queries that return a Flow re-emit whenever the table changes,
 * while suspend queries read once.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GameRecordDao {
    /**
     * REPLACE makes a save for an existing username, level and mode overwrite that row whether or
     * not the new result is better, and it returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: GameRecord): Long

    @Query("SELECT * FROM game_records ORDER BY timestamp DESC LIMIT 50")
    fun getRecentRecords(): Flow<List<GameRecord>>

    @Query("SELECT * FROM game_records WHERE username = :username AND level = :level AND gameMode = :gameMode LIMIT 1")
    suspend fun getUserRecordForLevel(username: String, level: Int, gameMode: String = "SEQUENTIAL"): GameRecord?

    @Query("SELECT * FROM game_records WHERE level = :level AND gameMode = :gameMode ORDER BY timeMillis ASC, score DESC LIMIT 10")
    fun getBestRecordForLevel(level: Int, gameMode: String = "SEQUENTIAL"): Flow<GameRecord?>

    /**
     * Ranking puts the fastest time first and breaks ties by the higher score; the Flow and
     * one-shot variants share this order and the 20-row cap.
     */
    @Query("SELECT * FROM game_records WHERE level = :level AND gameMode = :gameMode ORDER BY timeMillis ASC, score DESC LIMIT 20")
    fun getRecordsForLevel(level: Int, gameMode: String = "SEQUENTIAL"): Flow<List<GameRecord>>

    @Query("SELECT * FROM game_records WHERE level = :level AND gameMode = :gameMode ORDER BY timeMillis ASC, score DESC LIMIT 20")
    suspend fun getRecordsForLevelOnce(level: Int, gameMode: String = "SEQUENTIAL"): List<GameRecord>

    @Query("SELECT * FROM game_records WHERE isSynced = 0")
    suspend fun getUnsyncedRecords(): List<GameRecord>

    /**
     * Marks one row as synced; an id that matches no row changes nothing.
     */
    @Query("UPDATE game_records SET isSynced = 1 WHERE id = :id")
    suspend fun markAsSynced(id: Long)
}
