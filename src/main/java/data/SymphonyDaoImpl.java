/*
 * Maps Symphony objects to and from the Symphony table by hand. insert binds a track's fields into
 * a prepared INSERT inside a transaction. getSymphonies binds a filtered SELECT once and wraps it
 * in a LiveData that reruns it on the query executor whenever Room reports a change to the table.
 */
package data;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * DAO for the Symphony table, in the shape of MomentDaoImpl.
 */
public final class SymphonyDaoImpl implements SymphonyDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Symphony> insertionAdapter;

    public SymphonyDaoImpl(RoomDatabase database) {
        this.database = database;
        // Parameter indexes 1 to 6 follow the column order in createQuery, and null strings need
        // bindNull.
        this.insertionAdapter = new EntityInsertionAdapter<Symphony>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Symphony value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getBucket() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBucket());
                }
                if (value.getUri() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUri());
                }
                stmt.bindLong(5, value.isLocked() ? 1L : 0L);
                stmt.bindLong(6, value.isDownloaded() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL. OR ABORT makes a conflicting row fail the
                // insert with an exception.
                return "INSERT OR ABORT INTO `Symphony`(`symphony_id`,`symphony_name`,`symphony_bucket`,`symphony_uri`,`symphony_locked`,`symphony_downloaded`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
    }

    @Override
    public LiveData<List<Symphony>> getSymphonies(String bucket, boolean downloadedOnly) {
        // A NULL bucket makes the first test true for every row, and 0 in the third parameter
        // drops the downloaded test. The bucket is bound twice because it fills two placeholders.
        final String sql = "SELECT * FROM Symphony WHERE (? IS NULL OR symphony_bucket = ?) AND (? = 0 OR symphony_downloaded = 1) ORDER BY symphony_id";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 3);
        if (bucket == null) {
            statement.bindNull(1);
            statement.bindNull(2);
        } else {
            statement.bindString(1, bucket);
            statement.bindString(2, bucket);
        }
        statement.bindLong(3, downloadedOnly ? 1L : 0L);
        // compute runs on the query executor rather than the calling thread, and every rerun
        // reuses the same bound statement.
        return new ComputableLiveData<List<Symphony>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<Symphony> compute() {
                // The observer is created on the first compute only and is held in this field,
                // since the tracker keeps only a weak reference to it.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("Symphony") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any write to Symphony marks the list stale, so the query runs again.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor cursor = database.query(statement);
                try {
                    final int idIndex = cursor.getColumnIndexOrThrow("symphony_id");
                    final int nameIndex = cursor.getColumnIndexOrThrow("symphony_name");
                    final int bucketIndex = cursor.getColumnIndexOrThrow("symphony_bucket");
                    final int uriIndex = cursor.getColumnIndexOrThrow("symphony_uri");
                    final int lockedIndex = cursor.getColumnIndexOrThrow("symphony_locked");
                    final int downloadedIndex = cursor.getColumnIndexOrThrow("symphony_downloaded");
                    final List<Symphony> result = new ArrayList<Symphony>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new Symphony(cursor.getInt(idIndex), cursor.getString(nameIndex),
                                cursor.getString(bucketIndex), cursor.getString(uriIndex),
                                cursor.getInt(lockedIndex) != 0, cursor.getInt(downloadedIndex) != 0));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement serves every rerun, so it returns to Room's pool only when this
                // object is collected.
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public void insert(Symphony symphony) {
        database.beginTransaction();
        try {
            insertionAdapter.insert(symphony);
            database.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran; a failed insert rolls back and its
            // exception propagates.
            database.endTransaction();
        }
    }
}
