/*
 * SQLite storage for saved SSH connections in one table of username, password, host address and
 * last-connected time, keyed by an integer row id. Rows are inserted, rewritten by id, deleted by
 * id, counted, or streamed back to the main thread one at a time, newest connection first. Insert
 * and update raise a RuntimeException when nothing is written, so callers learn of a missing row
 * at once.
 */
package es.brivolor.remoteformac;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import es.brivolor.remoteformac.model.ConnectionDetails;

public class ConnectionsSqlHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "ConnectionHelper";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, losing all stored
     * connections.
     */
    private static final int VERSION = 2;
    private static final String DATABASE_NAME = "accounts.db";
    private static final String TABLE_NAME = "connections";
    private static final String COL_ID = "_id";
    private static final String COL_USER = "username";
    private static final String COL_PASS = "password";
    private static final String COL_LAST_IP = "ip";
    private static final String COL_LAST_DATE = "date";
    /**
     * "INTEGER PRIMARY KEY" makes _id an alias of SQLite's rowid, so an insert that leaves it out
     * gets a new id assigned.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ( "+ COL_ID +" INTEGER PRIMARY KEY ASC, "+
                   COL_USER + " VARCHAR(30), " +
                   COL_PASS + " VARCHAR(30), " +
                   COL_LAST_IP + " VARCHAR(30), "+
                   COL_LAST_DATE + " INTEGER );";

    public ConnectionsSqlHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // No migration: the old table and its rows are discarded before the new schema is created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    public void removeConnection(final ConnectionDetails details) {
        final SQLiteDatabase sqlWritableDatabase = getWritableDatabase();
        // Matches on id only, so details must carry the id read from the database; an unknown id
        // deletes nothing and raises no error.
        sqlWritableDatabase.delete(TABLE_NAME, COL_ID + "=?", new String[] {Integer.toString(details.getId())});
    }

    public interface Callback {
        public void onConnectionObtained(ConnectionDetails details);
    }
    /**
     * Reads on a new background thread and posts each row as its own task to the main looper, so
     * the callback runs on the main thread once per stored connection, in descending
     * last-connected order. No call marks the end, and nothing is called when the table is empty.
     */
    public void getEveryConnectionDetails(final Callback callback) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor c = getReadableDatabase()
                        .query(TABLE_NAME,
                               null,//Cursor projection,
                               null,//String selection (WHERE PARAMS)
                               null,//String selectionArg (WHERE PARAMS)
                               null,//String GROUP BY,
                               null,//String HAVING
                               COL_LAST_DATE + " DESC");

                while(c.moveToNext()) {
                    final String username = c.getString(c.getColumnIndex(COL_USER));
                    final String password = c.getString(c.getColumnIndex(COL_PASS));
                    final String ip = c.getString(c.getColumnIndex(COL_LAST_IP));
                    final int id = c.getInt(c.getColumnIndex(COL_ID));
                    final long d = c.getLong(c.getColumnIndex(COL_LAST_DATE));
                    // The port is not stored in the table, so every loaded connection gets 22.
                    final int port = 22;

                    final ConnectionDetails details = new ConnectionDetails(username, password, ip, port);
                    details.setLastTimeConnected(d);
                    details.setId(id);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectionObtained(details);
                        }
                    });
                }
                c.close();
            }
        });

        t.start();
    }

    public void updateConnection(final ConnectionDetails c) {
        final ContentValues values = new ContentValues();
        values.put(COL_USER, c.getUsername());
        values.put(COL_PASS, c.getPassword());
        values.put(COL_LAST_IP, c.getIp());
        values.put(COL_LAST_DATE, c.getLastTimeConnected());
        values.put(COL_ID, c.getId());
        // Rewrites the row whose _id matches; the id is also put into the values, so it is written
        // back unchanged.
        int tryToUpdate = getWritableDatabase().update(TABLE_NAME,
                values,
                COL_ID+ "=? ",
                new String[]{Integer.toString(c.getId())});

        // Zero rows affected means no row has this id, for example a connection that was never
        // inserted or was already removed.
        if (tryToUpdate == 0) {
            throw new RuntimeException("Tried to update a non existing connection");
        }
    }

    public void addNewConnection(final ConnectionDetails c) {
        Log.d( LOG_TAG , "add: " + c.getUsername() + "@" + c.getIp());
        final ContentValues values = new ContentValues();
        values.put(COL_USER, c.getUsername());
        values.put(COL_PASS, c.getPassword());
        values.put(COL_LAST_IP, c.getIp());
        values.put(COL_LAST_DATE, c.getLastTimeConnected());
        // No id is put, so SQLite assigns one; the new row id returned by insert is only compared
        // with -1 and is not stored into c.
        long addNew = getWritableDatabase().insert(TABLE_NAME, null, values);
        if (addNew == -1) {
            throw new RuntimeException("error while adding new connection");
        }
    }

    public boolean existPreviousConnections() {
        final Cursor c = getReadableDatabase().query(TABLE_NAME,
                null, // projection
                null, //selection
                null, //selectionArg
                null, //groupby
                null, //having
                null, //orderby
                null);//limit
        // Runs synchronously on the caller's thread, and any row at all counts, whatever its
        // contents.
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }
}
