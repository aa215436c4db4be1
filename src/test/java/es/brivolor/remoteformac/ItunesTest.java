/*
 * Drives the extended iTunes screen through AppHarness: each test owns premium, connects and opens
 * it with open(). It then answers the dialogs the screen raises and waits for toasts or logged
 * commands. Results are checked on the screen and in the SQLhelper database. Now-playing is read
 * from the current track file under MAC_HOME, and read again after a restart. The library is
 * loaded, reloaded and updated from the library file, including a load that finishes after leaving
 * the screen. Browsing and song taps use rows the test writes to the database before opening.
 */
package es.brivolor.remoteformac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.brivolor.remoteformac.itunesRemote.ItunesExFragment;
import es.brivolor.remoteformac.itunesRemote.SQLhelper;
import es.brivolor.remoteformac.itunesRemote.SongListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItunesTest extends AppHarness {

    /**
     * Drawer position that opens ItunesExFragment; open() casts current() to that type, so a wrong
     * position fails with a ClassCastException.
     */
    private static final int ITUNES_EXTENDED = 12;

    private ItunesExFragment open() {
        // Premium is owned before the drawer click, since without it the paid entry shows the
        // purchase dialog and no fragment (see RemoteTest).
        ownPremium();
        connect();
        clickDrawer(ITUNES_EXTENDED);
        return (ItunesExFragment) current();
    }

    private void answerDialog(int button) {
        // The click alone may only post work, so idle() is called before the caller checks
        // results.
        latestDialog().getButton(button).performClick();
        idle();
    }

    private void awaitToast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match keeps a later wait for the same text, such as the second "4
        // songs added", from being met by the old toast.
        ShadowToast.reset();
    }

    private List<String> rows(int id) {
        ListView list = (ListView) current().getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh row is built for each adapter position (null convertView), so rows off
            // screen are included; each entry reads "title / text of the given view id".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.ii_title)).getText() + " / "
                    + ((TextView) row.findViewById(id)).getText());
        }
        return rows;
    }

    private void tap(int position) {
        ListView list = (ListView) current().getView();
        // A null view and id 0 are enough to fire the list's item-click listener for the position.
        list.performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void nowPlayingShowsTheCurrentTrack() throws IOException {
        open();
        // Declining the library dialog leaves only the now-playing part to check.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        TextView song = (TextView) activity.findViewById(R.id.current_song);
        TextView artist = (TextView) activity.findViewById(R.id.current_artist);
        waitFor("the current track", () -> song.getText().toString().trim().equals("Harvest Moon"));
        assertEquals("Neil Young", artist.getText().toString().trim());

        // The file holds the title line then the artist line; the pause, stop and restart mean the
        // new title must be read again when the activity comes back.
        Files.write(MAC_HOME.resolve("data/current_track"), "Old Man\nNeil Young\n".getBytes(StandardCharsets.UTF_8));
        controller.pause().stop().restart();
        waitFor("the track after the app comes back", () -> song.getText().toString().trim().equals("Old Man"));
    }

    @Test
    public void libraryIsLoadedReloadedAndUpdated() throws IOException {
        open();
        assertEquals(activity.getString(R.string.fist_load_itunes_library_message), shadowOf(latestDialog()).getMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Answering yes shows a progress dialog until the toast reports the count.
        assertTrue(latestDialog() instanceof android.app.ProgressDialog && latestDialog().isShowing());
        awaitToast("4 songs added");
        assertEquals(2, new SQLhelper(activity).getArtists().size());

        shadowOf(activity).clickMenuItem(R.id.reload_library);
        idle();
        assertEquals(activity.getString(R.string.reload_itunes_library_message), shadowOf(latestDialog()).getMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Reloading the unchanged file reports the same 4 songs again.
        awaitToast("4 songs added");

        // One day ahead (86400000 ms) dates the appended tab-separated row after now; the update
        // is expected to add only this row, and its new artist takes the count from 2 to 3.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000));
        Files.write(MAC_HOME.resolve("data/library"), (tomorrow + "\tNew Song\tNew Artist\tNew Album\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        shadowOf(activity).clickMenuItem(R.id.update_library);
        awaitToast("1 songs added");
        assertEquals(3, new SQLhelper(activity).getArtists().size());
    }

    @Test
    public void libraryStoredAfterLeavingTheScreenIsKept() {
        // AsyncTask work is held in a paused executor so the screen can be left (drawer entry 3)
        // while the store is queued; run afterwards, it must still fill the database.
        PausedExecutorService storing = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(storing);
        open();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the library", storing::hasQueuedTasks);
        clickDrawer(3);
        storing.runAll();
        idle();
        assertFalse(new SQLhelper(activity).getArtists().isEmpty());
    }

    @Test
    public void artistsAndAlbumsAreBrowsed() {
        // The expected lists are sorted by name, so "Harvest" comes before "Harvest Moon", and
        // album counts are pluralised ("2 Albums", "1 Album").
        SQLhelper library = new SQLhelper(RuntimeEnvironment.getApplication());
        library.addSong("Harvest Moon", "Neil Young", "Harvest Moon");
        library.addSong("Unknown Legend", "Neil Young", "Harvest Moon");
        library.addSong("Old Man", "Neil Young", "Harvest");
        library.addSong("The Weight", "The Band", "Music from Big Pink");
        open();

        activity.findViewById(R.id.artists).performClick();
        idle();
        assertEquals(List.of("Neil Young / 2 Albums", "The Band / 1 Album"), rows(R.id.ii_subtitle));
        tap(0);
        assertEquals("Neil Young", activity.getToolbarTitle());
        assertEquals(List.of("Harvest / Neil Young", "Harvest Moon / Neil Young"), rows(R.id.ii_subtitle));
        // Position 1 of Neil Young's albums is Harvest Moon, which holds two songs.
        tap(1);
        assertEquals(List.of("Harvest Moon / Neil Young", "Unknown Legend / Neil Young"), rows(R.id.ii_subtitle));

        activity.popBackStack();
        activity.popBackStack();
        activity.popBackStack();
        idle();
        activity.findViewById(R.id.albums).performClick();
        idle();
        assertEquals(List.of("Harvest / Neil Young", "Harvest Moon / Neil Young", "Music from Big Pink / The Band"),
                rows(R.id.ii_subtitle));
    }

    @Test
    public void tappingASongPlaysItsAlbumOrArtist() {
        SQLhelper library = new SQLhelper(RuntimeEnvironment.getApplication());
        // Quotes and backslashes must each gain a backslash inside the command's double-quoted
        // strings, while the apostrophe passes unchanged.
        library.addSong("Say \"Hi\" \\ Bye", "The Band's", "Live \"At\" Home");
        open();
        awaitLog(2);

        String song = "whose name is equal to \"Say \\\"Hi\\\" \\\\ Bye\"";
        activity.findViewById(R.id.albums).performClick();
        idle();
        // The first tap opens the only album and the second plays its only song, which must log a
        // command naming both album and song.
        tap(0);
        tap(0);
        String album = awaitLog(1).get(0);
        assertTrue(album, album.contains("whose album is equal to \"Live \\\"At\\\" Home\")") && album.contains(song));

        // The artist path is opened straight from SongListFragment, and the command must then name
        // the artist instead of the album.
        activity.setFragment(SongListFragment.getInstanceForArtist("The Band's"), "The Band's");
        idle();
        tap(0);
        String artist = awaitLog(1).get(0);
        assertTrue(artist, artist.contains("whose artist is equal to \"The Band's\")") && artist.contains(song));
    }
}
