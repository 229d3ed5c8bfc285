/*
 * Concrete Room database for the single Moment table. It gives Room the SQL to create and drop
 * that table at schema version 2, a check that an existing table matches the expected columns, a
 * way to empty the table, and one lazily made DAO. createOpenHelper builds a RoomOpenHelper around
 * that delegate and passes it to the configured open-helper factory. The delegate's onCreate and
 * onOpen relay to callbacks registered on the builder, which is how MomentDatabase's seeding task
 * is started. The identity hash is written into room_master_table and also handed to
 * RoomOpenHelper, so a file built from another schema can be recognised.
 */
package com.zalrefen.moviesoundeditor.moment;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.moment.MomentDao;
import app.moment.MomentDaoImpl;

public final class MomentDatabase_Impl extends MomentDatabase {
  private volatile MomentDao _momentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version. A stored file at another version goes through migration, or
    // through drop and recreate under destructive fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // moment_locked and moment_downloaded are NOT NULL integers holding the two flags, while
        // name and address may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Moment` (`moment_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `moment_name` TEXT, `moment_uri` TEXT, `moment_locked` INTEGER NOT NULL, `moment_downloaded` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is reused, so INSERT OR REPLACE always leaves exactly one identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8d129c8d9b1a20c469a33bb0746d4c21\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Moment`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // A null check is needed because mCallbacks is null when the builder added no callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is saved and change tracking set up before onOpen callbacks run, so work
        // those callbacks start sees a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Rebuilds the expected table description and compares it with the one read from the file. A
      // mismatch, such as moment_locked losing NOT NULL, throws an IllegalStateException listing
      // both versions.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMoment = new HashMap<String, TableInfo.Column>(5);
        // A primary-key position of 1 marks moment_id as the only key column; 0 means a column is
        // not part of the key.
        _columnsMoment.put("moment_id", new TableInfo.Column("moment_id", "INTEGER", true, 1));
        _columnsMoment.put("moment_name", new TableInfo.Column("moment_name", "TEXT", false, 0));
        _columnsMoment.put("moment_uri", new TableInfo.Column("moment_uri", "TEXT", false, 0));
        _columnsMoment.put("moment_locked", new TableInfo.Column("moment_locked", "INTEGER", true, 0));
        _columnsMoment.put("moment_downloaded", new TableInfo.Column("moment_downloaded", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMoment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMoment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMoment = new TableInfo("Moment", _columnsMoment, _foreignKeysMoment, _indicesMoment);
        final TableInfo _existingMoment = TableInfo.read(_db, "Moment");
        if (! _infoMoment.equals(_existingMoment)) {
          throw new IllegalStateException("Migration didn't properly handle Moment(com.zalrefen.moviesoundeditor.moment.Moment).\n"
                  + " Expected:\n" + _infoMoment + "\n"
                  + " Found:\n" + _existingMoment);
        }
      }
    }, "8d129c8d9b1a20c469a33bb0746d4c21", "7755d1a5edcca90ce38eb583944f9c5c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Not allowed on the main thread because the delete and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Moment`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the delete is committed, a full WAL checkpoint flushes the log and VACUUM reclaims
      // space. VACUUM is skipped when an enclosing transaction is still open, because SQLite
      // cannot run it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches only the Moment table, so queries observing it are refreshed after writes.
    return new InvalidationTracker(this, "Moment");
  }

  @Override
  public MomentDao momentDao() {
    // Double-checked locking on the volatile field guarantees one MomentDaoImpl per database
    // object, with no lock taken once it exists.
    if (_momentDao != null) {
      return _momentDao;
    } else {
      synchronized(this) {
        if(_momentDao == null) {
          _momentDao = new MomentDaoImpl(this);
        }
        return _momentDao;
      }
    }
  }
}
