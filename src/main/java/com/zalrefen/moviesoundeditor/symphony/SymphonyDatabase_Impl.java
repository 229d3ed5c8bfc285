/*
 * Room's concrete SymphonyDatabase: it describes schema version 1 with one Symphony table, creates
 * and checks that table through a RoomOpenHelper, and hands out a single SymphonyDao. For a new
 * file, RoomOpenHelper calls createAllTables and then onCreate; it calls validateMigration after
 * migrations and onOpen on every open. onCreate and onOpen forward to the callbacks registered on
 * the builder, which is how the seeding callback in SymphonyDatabase gets run.
 */
package com.zalrefen.moviesoundeditor.symphony;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import data.SymphonyDao;
import data.SymphonyDaoImpl;

@SuppressWarnings("unchecked")
public final class SymphonyDatabase_Impl extends SymphonyDatabase {
  /**
   * volatile, so the unsynchronized first check in getSymphonyDao sees a fully constructed DAO.
   */
  private volatile SymphonyDao _symphonyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the TableInfo built in
        // validateMigration; otherwise opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Symphony` (`symphony_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `symphony_name` TEXT, `symphony_bucket` TEXT, `symphony_uri` TEXT, `symphony_locked` INTEGER NOT NULL, `symphony_downloaded` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash; RoomOpenHelper compares it with the hash passed to its
        // constructor on open to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a5877aefe911cbf1f7d75b3bc75cca3b\")");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set before the registered
        // callbacks run, so those callbacks can already issue queries.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSymphony = new HashMap<String, TableInfo.Column>(6);
        _columnsSymphony.put("symphony_id", new TableInfo.Column("symphony_id", "INTEGER", true, 1));
        _columnsSymphony.put("symphony_name", new TableInfo.Column("symphony_name", "TEXT", false, 0));
        _columnsSymphony.put("symphony_bucket", new TableInfo.Column("symphony_bucket", "TEXT", false, 0));
        _columnsSymphony.put("symphony_uri", new TableInfo.Column("symphony_uri", "TEXT", false, 0));
        _columnsSymphony.put("symphony_locked", new TableInfo.Column("symphony_locked", "INTEGER", true, 0));
        _columnsSymphony.put("symphony_downloaded", new TableInfo.Column("symphony_downloaded", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSymphony = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSymphony = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSymphony = new TableInfo("Symphony", _columnsSymphony, _foreignKeysSymphony, _indicesSymphony);
        final TableInfo _existingSymphony = TableInfo.read(_db, "Symphony");
        // Compares columns, foreign keys and indices. Any difference means a migration left the
        // table in another shape, and the thrown message shows both descriptions.
        if (! _infoSymphony.equals(_existingSymphony)) {
          throw new IllegalStateException("Migration didn't properly handle Symphony(com.zalrefen.moviesoundeditor.symphony.Symphony).\n"
                  + " Expected:\n" + _infoSymphony + "\n"
                  + " Found:\n" + _existingSymphony);
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it recreates the schema, and only the Symphony table is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `Symphony`");
      }
    }, "a5877aefe911cbf1f7d75b3bc75cca3b", "f437d2c77e4c378b177221ec09e1ef0d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Symphony`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, and VACUUM runs only when no
      // outer transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Symphony");
  }

  @Override
  public SymphonyDao getSymphonyDao() {
    if (_symphonyDao != null) {
      return _symphonyDao;
    } else {
      // The second null test inside the lock keeps two threads that both passed the first test
      // from each creating a DAO.
      synchronized(this) {
        if(_symphonyDao == null) {
          _symphonyDao = new SymphonyDaoImpl(this);
        }
        return _symphonyDao;
      }
    }
  }
}
