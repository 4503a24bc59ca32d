/*
 * Stores and reads finished game records in the game_records table. Inserts go through an insert
 * adapter and the synced flag through a prepared UPDATE. One-shot reads go through
 * performSuspending, and observable reads go through createFlow, which Room re-runs after any
 * write to game_records. Every SELECT passes through the private query helper, which binds the
 * arguments, finds the column positions by name and maps each row back into a GameRecord.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * GameRecordDao as Room 2.8 generates it: each call runs the query that GameRecordDao declares on
 * a connection of the database, and the Flow queries run again whenever game_records changes.
 */
@Suppress("ClassNaming", "LocalVariableName", "RedundantVisibilityModifier", "UNCHECKED_CAST")
public class GameRecordDao_Impl(
  private val __db: RoomDatabase,
) : GameRecordDao {
  /**
   * nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. Any other id,
   * combined with OR REPLACE, overwrites the existing row that has that id.
   */
  private val __insertAdapterOfGameRecord: EntityInsertAdapter<GameRecord> = object : EntityInsertAdapter<GameRecord>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `game_records` (`id`,`username`,`level`,`gameMode`,`timeMillis`,`accuracy`,`score`,`timestamp`,`isSynced`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GameRecord) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.username)
      statement.bindLong(3, entity.level.toLong())
      statement.bindText(4, entity.gameMode)
      statement.bindLong(5, entity.timeMillis)
      statement.bindDouble(6, entity.accuracy.toDouble())
      statement.bindLong(7, entity.score.toLong())
      statement.bindLong(8, entity.timestamp)
      // Booleans are stored as 1 or 0, and query reads any non-zero value back as true.
      statement.bindLong(9, if (entity.isSynced) 1L else 0L)
    }
  }

  /**
   * Runs as a write inside a transaction and returns the row id: the newly assigned one for an id
   * of 0, otherwise the id that was written.
   */
  public override suspend fun insertRecord(record: GameRecord): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameRecord.insertAndReturnId(_connection, record)
  }

  /**
   * Returns the newest 50 records by timestamp, and emits a fresh list after every change to
   * game_records.
   */
  public override fun getRecentRecords(): Flow<List<GameRecord>> =
      createFlow(__db, false, arrayOf("game_records")) { _connection ->
        query(_connection, "SELECT * FROM game_records ORDER BY timestamp DESC LIMIT 50") {}
      }

  /**
   * LIMIT 1 has no ORDER BY, so when several rows match, SQLite decides which one returns. The
   * result is null when none match.
   */
  public override suspend fun getUserRecordForLevel(username: String, level: Int, gameMode: String): GameRecord? =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM game_records WHERE username = ? AND level = ? AND gameMode = ? LIMIT 1") {
          it.bindText(1, username)
          it.bindLong(2, level.toLong())
          it.bindText(3, gameMode)
        }.firstOrNull()
      }

  /**
   * The best record has the fastest time, with the higher score breaking ties. Only the first of
   * up to ten rows is emitted, and the value is null when the level and mode have no records.
   */
  public override fun getBestRecordForLevel(level: Int, gameMode: String): Flow<GameRecord?> =
      createFlow(__db, false, arrayOf("game_records")) { _connection ->
        query(_connection, "SELECT * FROM game_records WHERE level = ? AND gameMode = ? ORDER BY timeMillis ASC, score DESC LIMIT 10") {
          it.bindLong(1, level.toLong())
          it.bindText(2, gameMode)
        }.firstOrNull()
      }

  /**
   * Uses the same ranking as getBestRecordForLevel, but returns the top 20 as a Flow;
   * getRecordsForLevelOnce runs the same query a single time.
   */
  public override fun getRecordsForLevel(level: Int, gameMode: String): Flow<List<GameRecord>> =
      createFlow(__db, false, arrayOf("game_records")) { _connection ->
        query(_connection, "SELECT * FROM game_records WHERE level = ? AND gameMode = ? ORDER BY timeMillis ASC, score DESC LIMIT 20") {
          it.bindLong(1, level.toLong())
          it.bindText(2, gameMode)
        }
      }

  public override suspend fun getRecordsForLevelOnce(level: Int, gameMode: String): List<GameRecord> =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM game_records WHERE level = ? AND gameMode = ? ORDER BY timeMillis ASC, score DESC LIMIT 20") {
          it.bindLong(1, level.toLong())
          it.bindText(2, gameMode)
        }
      }

  /**
   * isSynced = 0 matches the 0 that bind writes for false.
   */
  public override suspend fun getUnsyncedRecords(): List<GameRecord> = performSuspending(__db, true, false) { _connection ->
    query(_connection, "SELECT * FROM game_records WHERE isSynced = 0") {}
  }

  /**
   * Runs as a write. An id with no row updates nothing and does not throw.
   */
  public override suspend fun markAsSynced(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE game_records SET isSynced = 1 WHERE id = ?")
    try {
      _stmt.bindLong(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /** Runs one SELECT of game_records with its arguments bound, and maps every row it returns. */
  private fun query(_connection: SQLiteConnection, _sql: String, bindArgs: (SQLiteStatement) -> Unit): List<GameRecord> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindArgs(_stmt)
      // Column positions are looked up by name once per query, and a missing column throws before
      // any row is read.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
      val _cursorIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
      val _cursorIndexOfGameMode: Int = getColumnIndexOrThrow(_stmt, "gameMode")
      val _cursorIndexOfTimeMillis: Int = getColumnIndexOrThrow(_stmt, "timeMillis")
      val _cursorIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _cursorIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
      val _result: MutableList<GameRecord> = mutableListOf()
      // step returns false after the last row, so an empty result gives an empty list.
      while (_stmt.step()) {
        // Integer columns come back as Long and are narrowed with toInt for level and score.
        // accuracy comes back as Double and is narrowed to Float, matching the bindDouble in the
        // adapter.
        _result.add(
          GameRecord(
            id = _stmt.getLong(_cursorIndexOfId),
            username = _stmt.getText(_cursorIndexOfUsername),
            level = _stmt.getLong(_cursorIndexOfLevel).toInt(),
            gameMode = _stmt.getText(_cursorIndexOfGameMode),
            timeMillis = _stmt.getLong(_cursorIndexOfTimeMillis),
            accuracy = _stmt.getDouble(_cursorIndexOfAccuracy).toFloat(),
            score = _stmt.getLong(_cursorIndexOfScore).toInt(),
            timestamp = _stmt.getLong(_cursorIndexOfTimestamp),
            isSynced = _stmt.getLong(_cursorIndexOfIsSynced).toInt() != 0,
          )
        )
      }
      return _result
    } finally {
      // The statement is closed in finally, so it is freed even when binding or mapping throws.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every column is a primitive or a String, so no type converter is
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
