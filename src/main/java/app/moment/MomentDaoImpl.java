/*
 * Data access for the Moment table. The constructor builds statement holders that bind
 * MomentEntity fields to SQL parameters. insert runs the insertion adapter inside a transaction.
 * getAllMoments returns LiveData that queries the whole table on the database's query executor.
 * That LiveData registers an invalidation observer on its first computation, so each later change
 * to Moment recomputes the list.
 */
package app.moment;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MomentDaoImpl implements MomentDao {

    private final RoomDatabase database;

    /**
     * Binds an entity to the INSERT below. Parameters 1 to 5 follow the column list in
     * createQuery, so adding a column means changing both bind and the SQL.
     */
    private final EntityInsertionAdapter<MomentEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<MomentEntity> updateAdapter;

    private final SharedSQLiteStatement markDownloadedQuery;

    private final SharedSQLiteStatement updateStatusQuery;

    /**
     * Sets moment_locked on every row whose moment_id is greater than the bound value, not on a
     * single row.
     */
    private final SharedSQLiteStatement lockQuery;

    public MomentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MomentEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, MomentEntity value) {
                stmt.bindLong(1, value.getId());

                // Null strings have to go through bindNull; the other branch binds the text.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getUri() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUri());
                }
                // Booleans are stored as the integers 1 and 0, and getAllMoments reads any nonzero
                // value back as true.
                stmt.bindLong(4, value.isLocked() ? 1L : 0L);
                stmt.bindLong(5, value.isDownloaded() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) inserts NULL for moment_id when the entity's id is 0, which leaves
                // the key to the table definition; any nonzero id is stored as given. OR ABORT
                // makes a conflicting row fail the statement with an exception.
                return "INSERT OR ABORT INTO `Moment`(`moment_id`,`moment_name`,`moment_uri`,`moment_locked`,`moment_downloaded`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MomentEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, MomentEntity value) {
                stmt.bindLong(1, value.getId());

                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getUri() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUri());
                }
                stmt.bindLong(4, value.isLocked() ? 1L : 0L);
                stmt.bindLong(5, value.isDownloaded() ? 1L : 0L);
                // Parameter 6 fills the WHERE clause with the same id, so the row is matched by
                // its id, and parameter 1 writes that id back unchanged.
                stmt.bindLong(6, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Moment` SET `moment_id` = ?,`moment_name` = ?,`moment_uri` = ?,`moment_locked` = ?,`moment_downloaded` = ? WHERE `moment_id` = ?";
            }
        };
        this.markDownloadedQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE Moment SET moment_downloaded=? WHERE moment_id = ?";
                return query;
            }
        };
        this.updateStatusQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE Moment SET moment_downloaded=?, moment_locked=? WHERE moment_id = ?";
                return query;
            }
        };
        this.lockQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE Moment SET moment_locked=? WHERE moment_id > ?";
                return query;
            }
        };
    }

    @Override
    public LiveData<List<MomentEntity>> getAllMoments() {
        final String sql = "SELECT * FROM Moment ORDER BY moment_id";
        // Acquired with zero arguments because the query binds none. Every recomputation reuses
        // this statement, and finalize releases it.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // The computation runs on the database's query executor, and getLiveData exposes its
        // results to observers.
        return new ComputableLiveData<List<MomentEntity>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<MomentEntity> compute() {
                // The observer is created on the first compute and kept in a field.
                // addWeakObserver holds it only weakly, so without this strong reference it could
                // be collected and updates would stop.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("Moment") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the data stale, which makes ComputableLiveData run compute
                            // again and post the fresh list.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The finally block closes the cursor even when a column lookup or row read
                // throws.
                final Cursor cursor = database.query(statement);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks
                    // one of these columns, for example after the table changes without this
                    // mapping being updated.
                    final int cursorMomentIdColumnIndex = cursor.getColumnIndexOrThrow("moment_id");
                    final int cursorMomentNameColumnIndex = cursor.getColumnIndexOrThrow("moment_name");
                    final int cursorMomentUriColumnIndex = cursor.getColumnIndexOrThrow("moment_uri");
                    final int cursorMomentLockedColumnIndex = cursor.getColumnIndexOrThrow("moment_locked");
                    final int cursorMomentDownloadedColumnIndex = cursor.getColumnIndexOrThrow("moment_downloaded");
                    // Presized to the row count. An empty table yields an empty list, not null.
                    final List<MomentEntity> result = new ArrayList<MomentEntity>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final int temporaryId = cursor.getInt(cursorMomentIdColumnIndex);
                        final String temporaryName = cursor.getString(cursorMomentNameColumnIndex);
                        // getString returns null for NULL columns, so name and uri may be null in
                        // the entity.
                        final String temporaryUri = cursor.getString(cursorMomentUriColumnIndex);

                        final boolean temporaryLocked;
                        final int tmpLocked = cursor.getInt(cursorMomentLockedColumnIndex);
                        // Any nonzero stored value counts as true: 1 gives true and 0 gives false.
                        temporaryLocked = tmpLocked != 0;

                        final boolean temporaryDownloaded;
                        final int tmpDownloaded = cursor.getInt(cursorMomentDownloadedColumnIndex);
                        temporaryDownloaded = tmpDownloaded != 0;

                        MomentEntity temporary = new MomentEntity(temporaryId, temporaryName, temporaryUri, temporaryLocked, temporaryDownloaded);

                        result.add(temporary);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query to RoomSQLiteQuery once this LiveData source is
                // garbage-collected.
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public void insert(MomentEntity moment) {
        // The single insert runs in a transaction, so a failure commits nothing.
        database.beginTransaction();
        try {
            insertionAdapter.insert(moment);
            // Reached only when insert did not throw; without this call endTransaction rolls the
            // insert back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
