package es.brivolor.remoteformac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import es.brivolor.remoteformac.browser.BrowserAdapter;
import es.brivolor.remoteformac.browser.BrowserFragment;
import es.brivolor.remoteformac.browser.BrowserItem;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BrowserTest extends AppHarness {

    private static final int FILE_BROWSER = 13;
    private BrowserAdapter adapter;

    @Before
    public void makeFiles() throws IOException {
        Path home = MAC_HOME;
        Files.createDirectories(home.resolve("Bob's Music"));
        Files.createDirectories(home.resolve("Demo.app"));
        if (!Files.exists(home.resolve("Link"), java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(home.resolve("Link"), home.resolve("Bob's Music"));
        }
        for (String file : List.of("Bob's Music/song.mp3", "hello.scpt", "notes.txt", "clip.mp4", "pic.png")) {
            Files.write(home.resolve(file), new byte[0]);
        }
        Files.createDirectories(Paths.get("/Volumes/USB Disk"));
        ownPremium();
        connect();
        clickDrawer(FILE_BROWSER);
        adapter = ((BrowserFragment) current()).adapter;
        waitFor("the home listing", () -> !adapter.isEmpty());
    }

    /**
     * Each row's title and icon.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).getTitle() + " " + activity.getResources().getResourceEntryName(adapter.getItem(i).getIcon()));
        }
        return rows;
    }

    private void click(String path) {
        ListView list = (ListView) current().getView();
        for (int i = 0; i < adapter.getCount(); i++) {
            BrowserItem item = adapter.getItem(i);
            if (path.equals(item.getPATH())) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(path + " not in " + rows());
    }

    private void open(String folder) {
        click(folder);
        waitFor(folder, () -> adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1).getPATH().startsWith(folder));
    }

    @Test
    public void homeListsFoldersAppsScriptsAndFiles() {
        List<String> rows = rows();
        rows.sort(null);
        assertEquals(List.of("Bob's Music folder_icon", "Demo.app genericapp", "Link folder_icon",
                "clip.mp4 video_file_icon", "data folder_icon", "hello.scpt genericapp", "notes.txt file_icon",
                "pic.png image_file_icon", "stand-in.log file_icon"), rows);
    }

    @Test
    public void foldersOpenAndGoBackUp() {
        open("/home/mac/Bob's Music/");
        assertEquals(List.of("/.. up_icon", "song.mp3 music_file_icon"), rows());
        click("/home/mac");
        waitFor("the folder above", () -> rows().contains("notes.txt file_icon"));
        open("/home/mac/Link/");
        assertEquals(List.of("/.. up_icon", "song.mp3 music_file_icon"), rows());
    }

    @Test
    public void filesAndAppsOpenAndScriptsRun() {
        mark();
        click("/home/mac/notes.txt");
        click("/home/mac/Demo.app/");
        click("/home/mac/hello.scpt");
        assertEquals(List.of("open /home/mac/notes.txt", "open /home/mac/Demo.app/",
                "osascript /home/mac/hello.scpt"), awaitLog(3));
    }

    @Test
    public void externalDevicesListsVolumes() {
        adapter.setCurrentPath("/Volumes/");
        shadowOf(activity).clickMenuItem(R.id.br_external_devices);
        waitFor("/Volumes", () -> adapter.getItem(adapter.getCount() - 1).getPATH().startsWith("/Volumes/"));
        assertEquals("/Volumes/USB Disk/", adapter.getItem(adapter.getCount() - 1).getPATH());
        assertEquals("/", adapter.getItem(0).getPATH());
    }
}
