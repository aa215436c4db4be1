/*
 * Keeps a local SQLite catalogue of songs, artists and albums. addSong writes a song row, plus the
 * artist row and the artist-album pair it belongs to, skipping any row whose key already exists.
 * The getters read those tables back into lists of Artist, Album and Song models. Tables are built
 * in onCreate, and any version increase drops and rebuilds them empty through onUpgrade, so stored
 * data does not survive a VERSION change.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.brivolor.remoteformac.itunesRemote.model.Album;
import es.brivolor.remoteformac.itunesRemote.model.Artist;
import es.brivolor.remoteformac.itunesRemote.model.Song;

import java.util.ArrayList;

public class SQLhelper extends SQLiteOpenHelper {

    public final static String SONG_ARTIST_COL = "artist";
    public final static String SONG_ALBUM_COL = "album";
    /**
     * SONG_NAME_COL, ALBUM_NAME_COL and ARTISTS_NAME_COL all hold "name", so any query that joins
     * these tables must qualify the column with its table name, as getAlbums does with
     * albums.name.
     */
    public final static String SONG_NAME_COL = "name";
    public final static String ALBUM_NAME_COL = "name";
    public final static String ARTISTS_NAME_COL = "name";
    private final static String DATABASE_NAME = "itunesExtended";

    /**
     * Raising this number makes the open helper call onUpgrade, which drops every table and loses
     * all stored songs.
     */
    private final static int VERSION = 68;
    private static final String LOG_TAG = "SQLSongHelper";
    /**
     * Artists are keyed on name alone, so each distinct artist name has exactly one row.
     */
    public final static String createTableArtists = "CREATE TABLE IF NOT EXISTS artists ( " +
            "name varchar primary key); \n";
    /**
     * The key is (name, art), so the same album title under two artists gives two rows, while a
     * repeated title and artist pair is a duplicate.
     */
    public final static String createTableAlbums = "CREATE TABLE IF NOT EXISTS albums ( " +
            "name varchar , " +
            "art varchar, " +
            " primary key(name, art), " +
            "foreign key (art) references artists(name)" +
            ");";
    /**
     * The key is (name, artist, album), so a title that appears on two albums is stored twice. The
     * defaults only apply when an insert omits the column, and addSong always sets both columns.
     */
    private final static String createTableSongs = "CREATE TABLE IF NOT EXISTS songs ( " +
            "name varchar , " +
            "artist varchar default 'Unknown Artist'," +
            " album varchar default 'Unknown Album', " +
            " primary key(name,artist, album));" +
            " \n";
    private final static String SONGS_TABLE = "songs";
    private final static String ARTISTS_TABLE = "artists";
    private static final String ALBUMS_TABLE = "albums";
    /**
     * Artist column of the albums table; its short name keeps it distinct from the songs table's
     * artist column in unqualified SQL.
     */
    private static final String ALBUM_ARTIST_COL = "art";

    public SQLhelper(Context context) {
        // A null factory means queries use the default cursor type.
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "oncreateDB");
        // Artists is created before albums because albums references it. An SQLException is logged
        // and not rethrown, so the open carries on.
        try {
            db.execSQL(createTableArtists);
            db.execSQL(createTableAlbums);
            db.execSQL(createTableSongs);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "ERROR CREATING TABLE");
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //when updating to new version we just wipe the database
        if (oldVersion < newVersion) {
            // Data is not migrated: all three tables are dropped and then rebuilt by onCreate.
            db.execSQL("DROP TABLE IF EXISTS songs");
            db.execSQL("DROP TABLE IF EXISTS artists");
            db.execSQL("DROP TABLE IF EXISTS albums");
            Log.w(LOG_TAG, "upgrading song database to:" + newVersion + " previous tables dropped");
            onCreate(db);
        }
    }

    public void deleteEverything() {
        // Only rows are removed and the tables stay. The database is closed afterwards, and the
        // next get*Database call opens it again.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(ARTISTS_TABLE, null, null);
        db.delete(ALBUMS_TABLE, null, null);
        db.delete(SONGS_TABLE, null, null);
        db.close();
    }

    /**
     * Insert a song into the database if it doesn't exist already
     * Doesn't insert if there's a song with same name, same artist and same album
     *
     * @param name   name of the song
     * @param artist name of the artist
     * @param album  name of the album
     */
    public void addSong(String name, String artist, String album) {
        // Each of the three inserts ignores key conflicts on its own. For example, adding
        // ("Intro", "A", "X") twice leaves every table unchanged the second time, and adding
        // ("Outro", "A", "X") afterwards adds only a songs row.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues artistValues = new ContentValues(1);
        artistValues.put(ARTISTS_NAME_COL, artist);
        db.insertWithOnConflict(ARTISTS_TABLE, null, artistValues, SQLiteDatabase.CONFLICT_IGNORE);

        ContentValues albumValues = new ContentValues(2);
        albumValues.put(ALBUM_NAME_COL, album);
        albumValues.put(ALBUM_ARTIST_COL, artist);
        db.insertWithOnConflict(ALBUMS_TABLE, null, albumValues, SQLiteDatabase.CONFLICT_IGNORE);


        ContentValues songValues = new ContentValues(3);
        songValues.put(SONG_NAME_COL, name);
        songValues.put(SONG_ARTIST_COL, artist);
        songValues.put(SONG_ALBUM_COL, album);
        db.insertWithOnConflict(SONGS_TABLE, null, songValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<Artist> getArtists() {
        ArrayList<Artist> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Groups album rows by artist and counts them, ordered by artist name, so the count is
        // that artist's number of albums. For example, album rows (X,A), (Y,A) and (Z,B) give A→2
        // and B→1.
        Cursor c = db.query(false, ALBUMS_TABLE, new String[]{ALBUM_ARTIST_COL, "count(*)"}, null, null, ALBUM_ARTIST_COL, null, ALBUM_ARTIST_COL, null);
        while (c.moveToNext()) {
            Artist a = new Artist(c.getString(0));
            a.setNumberAlbums(c.getInt(1));
            result.add(a);
        }
        c.close();
        return result;
    }

    public ArrayList<Album> getAlbums() {
        ArrayList<Album> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Joins songs to albums on matching album name and artist and counts songs per (album,
        // artist), giving the columns name, art and count. The bare "album" and "artist" resolve
        // to songs, and "art" resolves to albums. An album with no matching songs drops out of the
        // inner join.
        Cursor c = db.rawQuery("SELECT albums.name, albums.art, count(*) from " +
                ALBUMS_TABLE + ", " + SONGS_TABLE + " where " + SONG_ALBUM_COL +
                " = " + ALBUMS_TABLE + "."+ALBUM_NAME_COL+" AND " +
                SONG_ARTIST_COL + " = " + ALBUMS_TABLE + "."+ALBUM_ARTIST_COL+
                " group by " + ALBUMS_TABLE + "."+ALBUM_NAME_COL+", " + ALBUM_ARTIST_COL + ";",
                null);
        while (c.moveToNext()) {
            Artist artist = new Artist(c.getString(1));
            Album a = new Album(c.getString(0), artist);
            a.setNumSongs(c.getInt(2));
            result.add(a);
        }
        c.close();
        return result;
    }

    public ArrayList<Album> getAlbumsFromArtist(String whichArtist) {
        String selection = SONG_ARTIST_COL + "=?";
        String[] args = new String[]{whichArtist};
        SQLiteDatabase db = getReadableDatabase();
        // A distinct query over songs yields one (album, artist) row per album of this artist,
        // sorted by album. The song count of the returned albums is not set.
        Cursor cursor = db.query(true, SONGS_TABLE, new String[]{SONG_ALBUM_COL, SONG_ARTIST_COL}, selection, args, null, null, SONG_ALBUM_COL, null);
        ArrayList<Album> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Artist a = new Artist(cursor.getString(cursor.getColumnIndex(SONG_ARTIST_COL)));
            Album al = new Album(cursor.getString(cursor.getColumnIndex(SONG_ALBUM_COL)), a);
            result.add(al);
        }
        cursor.close();
        return result;
    }

    public ArrayList<Song> getSongsFromAlbum(String name) {
        ArrayList<Song> result = new ArrayList<>();
        String selection = SONG_ALBUM_COL + "=?";
        String[] args = new String[]{name};
        SQLiteDatabase db = getReadableDatabase();
        // Filters on album name only, so same-titled albums by different artists are merged into
        // one list. A null projection returns every column, which are then read by name.
        Cursor c = db.query(true, SONGS_TABLE, null, selection, args, null, null, null, null);

        while (c.moveToNext()) {
            Artist a = new Artist(c.getString(c.getColumnIndex(SONG_ARTIST_COL)));
            Album al = new Album(c.getString(c.getColumnIndex(SONG_ALBUM_COL)), a);
            Song s = new Song(c.getString(c.getColumnIndex(SONG_NAME_COL)), al);
            result.add(s);
        }
        c.close();
        return result;
    }

    public ArrayList<Song> getSongsFromArtist(String whichArtist) {
        ArrayList<Song> result = new ArrayList<>();
        String selection = SONG_ARTIST_COL + "=?";
        String[] args = new String[]{whichArtist};
        SQLiteDatabase db = getReadableDatabase();
        // Returns the artist's songs across all their albums. There is no ORDER BY, so SQLite
        // decides the row order.
        Cursor c = db.query(true, SONGS_TABLE, null, selection, args, null, null, null, null);

        while (c.moveToNext()) {
            Artist a = new Artist(c.getString(c.getColumnIndex(SONG_ARTIST_COL)));
            Album al = new Album(c.getString(c.getColumnIndex(SONG_ALBUM_COL)), a);
            Song s = new Song(c.getString(c.getColumnIndex(SONG_NAME_COL)), al);
            result.add(s);
        }
        c.close();
        return result;
    }
}
