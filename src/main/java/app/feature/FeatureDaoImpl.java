/*
 * Implements the feature DAO against a Room database by hand-writing the SQL statements and the
 * column-to-field mapping. Inserts go through an insertion adapter inside a transaction. Favorites
 * are observed through a LiveData that re-runs one pre-bound query on the database's query
 * executor whenever the Feature table is invalidated. The update adapter and the two shared
 * statements are prepared in the constructor and bound to the same database.
 */
package app.feature;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class FeatureDaoImpl implements FeatureDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Feature> __insertionAdapterOfFeature;

  private final EntityDeletionOrUpdateAdapter<Feature> __updateAdapterOfFeature;

  private final SharedSQLiteStatement __preparedStmtOfClearFavorites;

  private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

  /**
   * All adapters and statements capture this same database, so they share its connection and
   * transactions.
   */
  public FeatureDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeature = new EntityInsertionAdapter<Feature>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so id 0 is stored as NULL while id 5 is stored as 5;
        // OR ABORT makes a constraint conflict throw instead of replacing the row.
        return "INSERT OR ABORT INTO `Feature`(`feature_id`,`feature_name`,`feature_description`,`feature_icon_uri`,`feature_group_id`,`feature_favorite`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      // Binds the feature's columns in the order of the insert statement.
      @Override
      public void bind(SupportSQLiteStatement statement, Feature value) {
          statement.bindLong(1, value.getId());
        if (value.getName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getDescription());
        }
        // The nullable icon is bound as NULL rather than unboxed, which would throw a
        // NullPointerException.
        if (value.getIconUri() == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, value.getIconUri());
        }
        statement.bindLong(5, value.getGroupId());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        final int _tmp = value.isFavorite() ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    this.__updateAdapterOfFeature = new EntityDeletionOrUpdateAdapter<Feature>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, as the new value in slot 1 and as the WHERE key in slot 7, so the
        // row is matched by the id the Feature already carries.
        return "UPDATE OR ABORT `Feature` SET `feature_id` = ?,`feature_name` = ?,`feature_description` = ?,`feature_icon_uri` = ?,`feature_group_id` = ?,`feature_favorite` = ? WHERE `feature_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Feature value) {
        statement.bindLong(1, value.getId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDescription());
        }
        if (value.getIconUri() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getIconUri());
        }
        statement.bindLong(5, value.getGroupId());
        statement.bindLong(6, value.isFavorite() ? 1 : 0);
        statement.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfClearFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it resets the flag on every row of the table.
        final String _query = "UPDATE Feature SET feature_favorite = 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Feature SET feature_favorite = NOT ? WHERE feature_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Feature feature) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeature.insert(feature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Feature>> observeFavorites(boolean favorite) {
    // The query is acquired and bound once here; every later recomputation reuses this same bound
    // statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Feature  WHERE feature_favorite = ? ORDER BY feature_id", 1);
    int _argIndex = 1;
    final int _tmp = favorite ? 1 : 0;
      _statement.bindLong(_argIndex, _tmp);
    // ComputableLiveData runs compute on the query executor, off the caller's thread, and
    // publishes each result to the returned LiveData.
    return new ComputableLiveData<List<Feature>>(__db.getQueryExecutor()) {
      private Observer _observer;
      @Override
      protected List<Feature> compute() {
        // Recompute whenever the Feature table changes.
        if (_observer == null) {
          // The observer is created on the first compute only, so later recomputations do not
          // register duplicates.
          _observer = new Observer("Feature") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale, which schedules another compute on the executor.
              invalidate();
            }
          };
            // A weak observer lets the tracker drop it once this LiveData is no longer reachable.
            __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("feature_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("feature_name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("feature_description");
          final int _cursorIndexOfIconUri = _cursor.getColumnIndexOrThrow("feature_icon_uri");
          final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("feature_group_id");
          final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("feature_favorite");
          // Sized by the row count; an empty table yields an empty list, never null.
          final List<Feature> _result = new ArrayList<Feature>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Feature _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Integer _tmpIconUri;
            // Checked first because getInt returns 0 for NULL, which would turn a missing icon
            // into icon 0.
            if (_cursor.isNull(_cursorIndexOfIconUri)) {
              _tmpIconUri = null;
            } else {
              _tmpIconUri = _cursor.getInt(_cursorIndexOfIconUri);
            }
            final int _tmpGroupId;
            _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            // Any nonzero value counts as favorite, so both 1 and 2 read as true.
            _tmpFavorite = _tmp != 0;
            _item = new Feature(_tmpId,_tmpName,_tmpDescription,_tmpIconUri,_tmpGroupId,_tmpFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query object to Room's pool once this computation object is garbage
        // collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
