/*
 * Lists the songs of one artist or one album from the local database, and on a tap sends an
 * osascript command through the activity's SSH service to play from that song. The command
 * rebuilds a temporary playlist of the same artist or album and starts playback at the tapped
 * song. The factory methods store the mode and name as arguments, onCreate reads them to load
 * songs and set the adapter's subtitle, onCreateView builds the list, and onStop closes the
 * helper.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.itunesRemote.model.Song;

import java.util.ArrayList;

public class SongListFragment extends Fragment {
    /**
     * Argument keys: TYPE holds this class's ARTIST or ALBUM code and DATA holds the artist or
     * album name.
     */
    public static final String TYPE = "TYPE";
    public static final String DATA = "DATA";
    /**
     * Its first %s takes the artist and its second the song title, both inside single-quoted shell
     * arguments. The script recreates the temporary playlist and copies in every track by that
     * artist. It sets i to the playlist position of the first track with the tapped title, plays
     * from the top and skips i − 1 tracks. For example, if the title is third, i is 3 and "next
     * track" runs twice.
     */
    private static final String playArtist =
            "osascript " +
                    "-e 'tell application \"iTunes\"' " +
                    "-e 'if (exists playlist \"MacRemote TempPlaylist\") then' " +
                    "-e 'delete playlist \"MacRemote TempPlaylist\"' " +
                    "-e 'end if' " +
                    "-e 'set name of (make new playlist) to \"MacRemote TempPlaylist\"' " +
                    "-e 'repeat with tr in (every track whose artist is equal to \"%s\")' " +
                    "-e 'duplicate tr to playlist \"MacRemote TempPlaylist\"' " +
                    "-e 'end repeat' " +
                    "-e 'set i to index of first track in playlist \"MacRemote TempPlaylist\" whose name is equal to \"%s\"' " +
                    "-e 'play playlist \"MacRemote TempPlaylist\"' " +
                    "-e 'repeat (i - 1) times' " +
                    "-e 'next track' " +
                    "-e 'end repeat' " +
                    "-e 'end tell'";
    /**
     * Works the same way but matches tracks by album. The two lines holding %s are double-quoted
     * shell arguments, so the values need double-quote shell escaping instead.
     */
    private static final String playAlbum =
            "osascript " +
                    "-e 'tell application \"iTunes\"' " +
                    "-e 'if (exists playlist \"MacRemote TempPlaylist\") then' " +
                    "-e 'delete playlist \"MacRemote TempPlaylist\"' " +
                    "-e 'end if' " +
                    "-e 'set name of (make new playlist) to \"MacRemote TempPlaylist\"' " +
                    "-e \"repeat with tr in (every track whose album is equal to \\\"%s\\\")\" " +
                    "-e 'duplicate tr to playlist \"MacRemote TempPlaylist\"' " +
                    "-e 'end repeat' " +
                    "-e \"set i to index of first track in playlist \\\"MacRemote TempPlaylist\\\" whose name is equal to \\\"%s\\\" \" " +
                    "-e 'play playlist \"MacRemote TempPlaylist\"' " +
                    "-e 'repeat (i - 1) times' " +
                    "-e 'next track' " +
                    "-e 'end repeat' " +
                    "-e 'end tell'";
    /**
     * These codes (1 and 2) differ from SongAdapter's (0 and 1), so onCreate maps one to the
     * other. A missing TYPE reads as 0, which matches neither code.
     */
    private static final int ARTIST = 1;
    private static final int ALBUM = 2;
    private SongAdapter adapter;
    private SQLhelper helper;
    private int type;
    private String data;

    public SongListFragment() {
    }

    /**
     * Creates a new SongListFragment with the given DATA as params
     *
     * @param whichArtist name of the artist whose songs must be shown
     */
    public static SongListFragment getInstanceForArtist(String whichArtist) {
        Bundle b = new Bundle(2);
        b.putInt(TYPE, ARTIST);
        b.putString(DATA, whichArtist);
        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Creates a new SongListFragment with the given DATA as params
     *
     * @param whichAlbum name of the album whose songs must be shown
     */
    public static SongListFragment getInstanceForAlbum(String whichAlbum) {
        Bundle b = new Bundle(2);
        b.putInt(TYPE, ALBUM);
        b.putString(DATA, whichAlbum);
        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    // escapes text placed inside an AppleScript string literal
    private static String escapeAppleScript(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, a"b becomes a\"b. A null input is returned as null.
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // escapes text placed inside a single-quoted shell argument
    private static String escapeShellSingleQuoted(String s) {
        if (s == null) {
            return null;
        }
        // Each ' becomes '\'' (close the quote, add an escaped quote, reopen the quote). For
        // example, it's becomes it'\''s.
        return s.replace("'", "'\\''");
    }

    // escapes text placed inside a double-quoted shell argument
    private static String escapeShellDoubleQuoted(String s) {
        if (s == null) {
            return null;
        }
        // Backslash goes first for the same reason as in escapeAppleScript, and then ", $ and `
        // are escaped because double quotes would otherwise expand or end on them.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment owns its helper, and onStop closes it.
        helper = new SQLhelper(getActivity());
        ArrayList<Song> songs = new ArrayList<>();
        adapter = new SongAdapter(getActivity());
        // Without arguments, or with an unknown type, the adapter keeps the empty list, so the
        // screen shows no rows.
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE);
            data = getArguments().getString(DATA);
            if (type == ARTIST) {
                songs = helper.getSongsFromArtist(data);
                adapter.setSubtitle(SongAdapter.ARTIST);
            } else if (type == ALBUM) {
                songs = helper.getSongsFromAlbum(data);
                adapter.setSubtitle(SongAdapter.ALBUM);
            }
        }
        adapter.setsongs(songs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        ListView mainView = new ListView(getActivity());
        mainView.setLayoutParams(params);
        mainView.setAdapter(adapter);
        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The item comes from the list's own adapter, which is the same adapter filled in
                // onCreate.
                Song item = ((Song) parent.getAdapter().getItem(position));
                String songName = item.getName();
                if (type == ARTIST) {
                    // AppleScript escaping is applied first and shell escaping second, because the
                    // shell removes its layer before osascript parses the string literal. A name
                    // with no quote or backslash passes through both steps unchanged.
                    String toSend = String.format(playArtist,
                            escapeShellSingleQuoted(escapeAppleScript(data)),
                            escapeShellSingleQuoted(escapeAppleScript(songName)));
                    ((MainActivity) getActivity()).getSshService().sendCommand(toSend);
                } else if (type == ALBUM) {
                    // Worked example: a"b becomes a\"b after AppleScript escaping and a\\\"b after
                    // shell escaping. Inside double quotes the shell turns that back into a\"b,
                    // which AppleScript reads as a"b.
                    String toSend = String.format(playAlbum,
                            escapeShellDoubleQuoted(escapeAppleScript(data)),
                            escapeShellDoubleQuoted(escapeAppleScript(songName)));
                    ((MainActivity) getActivity()).getSshService().sendCommand(toSend);
                }
            }
        });
        return mainView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Later queries through the same helper open the database again, so the list still works
        // after the fragment restarts.
        helper.close();
    }
}
