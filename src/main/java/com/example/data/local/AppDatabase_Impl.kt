/*
 * Supplies the concrete Room database for the game_records table: it creates and drops the table
 * and its unique index, checks on open that the stored schema matches the expected columns and
 * index, and hands out a single GameRecordDao. Room calls createOpenDelegate when opening a
 * connection, and the hash written into room_master_table lets it tell whether the on-disk schema
 * is the one expected at version 3. The invalidation tracker watches game_records so Flow queries
 * re-emit after writes, and clearAllTables empties that same table.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("ClassNaming", "LocalVariableName", "MagicNumber", "LargeClass", "LongMethod", "PrivatePropertyName", "RedundantVisibilityModifier", "UnusedImport", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first call to gameRecordDao and then reused, so every caller shares one DAO bound
   * to this database.
   */
  private val _gameRecordDao: Lazy<GameRecordDao> = lazy {
    GameRecordDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 3 matches the @Database declaration; the first hash is the same value stored into
    // room_master_table in createAllTables, and Room compares the stored value with it on open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "5966e2797faeb6b0a5f12794629dbb99", "39f2b5188367caa185ed0bbd883e8494") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `game_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `level` INTEGER NOT NULL, `gameMode` TEXT NOT NULL, `timeMillis` INTEGER NOT NULL, `accuracy` REAL NOT NULL, `score` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL)")
        // The unique index makes a second row with the same username, level and gameMode conflict,
        // and the REPLACE insert in GameRecordDao resolves that conflict by removing the old row.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_game_records_username_level_gameMode` ON `game_records` (`username`, `level`, `gameMode`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps only one identity row even if table creation runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5966e2797faeb6b0a5f12794629dbb99')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `game_records`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking for this connection so observers of game_records are notified
        // after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected shape of game_records (nine non-null columns, id as primary key, and
      // the unique ascending index) and compares it with what SQLite reports; any difference fails
      // validation, with both descriptions in the message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsGameRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGameRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("level", TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("gameMode", TableInfo.Column("gameMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("timeMillis", TableInfo.Column("timeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("accuracy", TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("score", TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRecords.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGameRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGameRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGameRecords.add(TableInfo.Index("index_game_records_username_level_gameMode", true, listOf("username", "level", "gameMode"), listOf("ASC", "ASC", "ASC")))
        val _infoGameRecords: TableInfo = TableInfo("game_records", _columnsGameRecords, _foreignKeysGameRecords, _indicesGameRecords)
        val _existingGameRecords: TableInfo = read(connection, "game_records")
        if (!_infoGameRecords.equals(_existingGameRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |game_records(com.example.data.local.GameRecord).
              | Expected:
              |""".trimMargin() + _infoGameRecords + """
              |
              | Found:
              |""".trimMargin() + _existingGameRecords)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no shadow or view tables, so only game_records is tracked.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "game_records")
  }

  /**
   * The false argument matches the empty foreign-key set checked in onValidateSchema; only
   * game_records is emptied.
   */
  public override fun clearAllTables() {
    super.performClear(false, "game_records")
  }

  /**
   * Maps the DAO to the converter classes it reports needing, so Room can check them against the
   * converters given to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GameRecordDao::class, GameRecordDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared, so this set and the list below stay empty and version changes
   * rely on the destructive fallback.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun gameRecordDao(): GameRecordDao = _gameRecordDao.value
}
