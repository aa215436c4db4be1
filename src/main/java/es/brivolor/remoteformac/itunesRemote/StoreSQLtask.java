package es.brivolor.remoteformac.itunesRemote;

import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An extension of asynctask that stores the contents of a response to get songs (title,artist,album) into the song database
 * <p/>
 * Params <String , Float, Integer>: String -> input string, contains the response
 * Float -> progress
 * Integer -> result of the operation: number of inserted songs
 */
public abstract class StoreSQLtask extends AsyncTask<String, Float, Integer> {
    private final SQLhelper helper;

    public StoreSQLtask(SQLhelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected abstract void onProgressUpdate(Float... values);

    @Override
    protected Integer doInBackground(String... strings) {
        int totalsongs = 0;
        for (String string : strings) {
            // The first group is greedy, so any extra " brivolor " separators end up in the
            // title. Lines that do not match are skipped.
            Pattern p = Pattern.compile("(.*) brivolor (.*) brivolor (.*)");
            String[] lines = string.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Progress is i / lines.length, so 200 lines report 0.0 up to 0.995 and never
                // reach 1.0. It restarts at 0 for each input string.
                publishProgress((float) i / lines.length);

                Matcher m = p.matcher(lines[i]);
                if (m.matches()) {
                    String title = m.group(1);
                    String artist = m.group(2);
                    String album = m.group(3);
                    // An empty title is still stored. The count includes lines the database
                    // ignored as duplicates.
                    if (!album.isEmpty() && !artist.isEmpty()) {
                        //title, artist, album
                        helper.addSong(title, artist, album);
                        totalsongs++;
                    }
                }
            }
        }
        return totalsongs;
    }
}
