/*
 * Concrete Room database for the single Feature table. It tells Room how to create, drop and check
 * that table at schema version 2, how to empty it, and how to hand out one shared DAO.
 * createOpenHelper wraps a RoomOpenHelper delegate in the configured SQLite open-helper factory.
 * The delegate's onCreate and onOpen forward to the callbacks added on the builder, which is how
 * FeatureDatabase's seeding callback gets reached. The identity hash stored in room_master_table,
 * and also passed to RoomOpenHelper, lets Room tell whether the file on disk matches this schema.
 */
package com.zalrefen.moviesoundeditor.feature;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.feature.FeatureDao;
import app.feature.FeatureDaoImpl;

public final class FeatureDatabase_Impl extends FeatureDatabase {
  private volatile FeatureDao _featureDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) fixes the schema version. A file stored at another version is migrated, or
    // dropped and recreated when the builder allows destructive fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // feature_icon_uri is an INTEGER column; the seed data puts drawable resource ids in it.
        // Apart from the key, only feature_group_id and feature_favorite are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Feature` (`feature_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feature_name` TEXT, `feature_description` TEXT, `feature_icon_uri` INTEGER, `feature_group_id` INTEGER NOT NULL, `feature_favorite` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps a single identity row, which INSERT OR REPLACE overwrites on each
        // create.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"54621fb56fac97751878f146060cd660\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Feature`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the entries added with addCallback and is null-checked because a
        // builder may have added none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is stored before change tracking is set up and before onOpen callbacks
        // run, so anything they trigger finds the database ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Compares the live table's column names, types, nullability and primary-key positions
      // against the expected set. Any difference, for example feature_group_id turning nullable,
      // throws and stops the database from opening.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFeature = new HashMap<String, TableInfo.Column>(6);
        // The last argument is the column's position in the primary key: 1 for feature_id and 0
        // for every other column.
        _columnsFeature.put("feature_id", new TableInfo.Column("feature_id", "INTEGER", true, 1));
        _columnsFeature.put("feature_name", new TableInfo.Column("feature_name", "TEXT", false, 0));
        _columnsFeature.put("feature_description", new TableInfo.Column("feature_description", "TEXT", false, 0));
        _columnsFeature.put("feature_icon_uri", new TableInfo.Column("feature_icon_uri", "INTEGER", false, 0));
        _columnsFeature.put("feature_group_id", new TableInfo.Column("feature_group_id", "INTEGER", true, 0));
        _columnsFeature.put("feature_favorite", new TableInfo.Column("feature_favorite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeature = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeature = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeature = new TableInfo("Feature", _columnsFeature, _foreignKeysFeature, _indicesFeature);
        final TableInfo _existingFeature = TableInfo.read(_db, "Feature");
        if (! _infoFeature.equals(_existingFeature)) {
          throw new IllegalStateException("Migration didn't properly handle Feature(com.zalrefen.moviesoundeditor.feature.Feature).\n"
                  + " Expected:\n" + _infoFeature + "\n"
                  + " Found:\n" + _existingFeature);
        }
      }
    }, "54621fb56fac97751878f146060cd660", "cd85c45d005521707c8fc74c3471c070");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the delete and the VACUUM block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Feature`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes the log back into the main file and
      // VACUUM shrinks it. VACUUM is skipped while an outer transaction is still open, because
      // SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the Feature table is tracked, so observers of it are told about writes to that table.
    return new InvalidationTracker(this, "Feature");
  }

  @Override
  public FeatureDao featureDao() {
    // Double-checked locking on the volatile field creates one FeatureDaoImpl per database object.
    // The unlocked read serves every call after the first.
    if (_featureDao != null) {
      return _featureDao;
    } else {
      synchronized(this) {
        if(_featureDao == null) {
          _featureDao = new FeatureDaoImpl(this);
        }
        return _featureDao;
      }
    }
  }
}
