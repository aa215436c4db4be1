/*
 * Controls iTunes on a Mac through the SSH service by sending osascript commands, each tagged with
 * a reason number; onCommandExecuted routes every response by that reason. A library fetch asks
 * either for every track or only for tracks added since the stored date. Its response goes to a
 * StoreSQLtask behind a progress dialog, and the fetch time is then saved in preferences. The
 * current artist and song are polled in a loop that starts in onStart, reschedules itself after
 * each song response and is cut off in onStop. The Artists and Albums labels open the list
 * fragments that read the local database.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.SshService;
import es.brivolor.remoteformac.sshthread.SshCommandExecutedCallback;
import es.brivolor.remoteformac.sshthread.SshHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItunesExFragment extends Fragment implements SshCommandExecutedCallback {

    private static final String LOG_TAG = "itunesRemote";
    /**
     * Preferences key for the time of the last finished library fetch, written in the
     * getCurrentDate format and later substituted into getLibraryUpdates.
     */
    private static final String LAST_TIME_UPDATED="LASTTIMEIUPDATED";
    //Reasons
    private int fetchLibraryReason;
    /**
     * Each reason is obtained from SshHelper in onCreate and compared in onCommandExecuted to tell
     * which request a response answers.
     */
    private int currentArtistReason;
    private int currentSongReason;

    //Ref to the service
    private SshService service;
    /**
     * Opened in onCreate; the full reload empties it, and each StoreSQLtask is handed this same
     * helper.
     */
    private SQLhelper sqlHelper;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper so the delayed poll runs on the UI thread; onStop drops every
     * pending poll from it.
     */
    private Handler handler;

    //UIViews
    private TextView currentPlayingArtist;
    private TextView currentPlayingSong;

    /**
     * %s receives the stored last-update date, and only enabled audio tracks added after it are
     * listed, podcasts excluded. Each track is logged as "name brivolor artist brivolor
     * album". osascript writes log output to stderr, so 2>&1 brings it into the response.
     */
    private static final String getLibraryUpdates="osascript -e 'tell application \"iTunes\"' " +// Start the script
                                                "-e 'set lastUpdate to date\"%s\"' " +
                                                "-e 'repeat with tr in every track in first library playlist " +
                                                    "whose enabled is true " +
                                                    "and podcast is false " +
                                                    "and kind contains \"audio\" " +
                                                    "and date added > lastUpdate' " +
                                                    "-e 'set n to name of tr' " +
                                                    "-e 'set arti to artist of tr' " +
                                                    "-e'set alb to album of tr' " +
                                                    "-e 'log n & \" brivolor \" & arti & \" brivolor \" & alb' " +
                                                "-e 'end repeat' " +
                                                "-e 'end tell' 2>&1";
    /**
     * Uses the same track filter and log format as getLibraryUpdates but has no date condition, so
     * every enabled, non-podcast audio track is listed.
     */
    private static final String getFullLibrary=    "osascript -e 'tell application \"iTunes\"' " +
                                                    "-e 'repeat with tr in every track in first library playlist " +
                                                        "whose enabled is true " +
                                                        "and podcast is false " +
                                                        "and kind contains \"audio\"' " +
                                                    "-e 'set n to name of tr' " +
                                                    "-e 'set arti to artist of tr' " +
                                                    "-e'set alb to album of tr' " +
                                                    "-e 'log n & \" brivolor \" & arti & \" brivolor \" & alb' " +
                                                    "-e 'end repeat' " +
                                                "-e 'end tell' 2>&1";
    /**
     * These two commands return the plain result on stdout, which onCommandExecuted puts straight
     * into the labels.
     */
    private static final String getCurrentSong="osascript -e 'tell application \"iTunes\" to get the name of current track'";
    private static final String getCurrentArtist="osascript -e 'tell application \"iTunes\" to get the artist of current track'";
    private static final String getPlaylists="osascript - e 'tell application \"iTunes\"' -e 'get name of every playlist'-e 'end tell'";
    /**
     * Separator placed between name, artist and album in each logged track line; it matches the
     * text both library scripts join in.
     */
    private static final String delimiter=" brivolor ";
    /**
     * Milliseconds between one song response and the next poll, so 30000 waits 30 seconds.
     */
    private static final int FETCH_DELAY=30000;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.itunes_ex,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Update fetches only newer tracks at once, while reload asks first because it empties the
        // database.
        switch (item.getItemId()){
            case R.id.update_library:
                fetchNewerSongs();
                break;
            case R.id.reload_library:
                askTofetchFullLibrary(R.string.reload_itunes_library_message);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the update and reload items.
        setHasOptionsMenu(true);
        fetchLibraryReason    = SshHelper.obtainNewUniqueReason();
        currentArtistReason   = SshHelper.obtainNewUniqueReason();
        currentSongReason     = SshHelper.obtainNewUniqueReason();
        sqlHelper = new SQLhelper(getActivity());
        // One dialog serves every fetch: indeterminate while waiting for the SSH response, then
        // switched to a bar out of 1000 while the task stores the result.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.fetching_library);
        progressDialog.setCancelable(false);

        handler = new Handler(Looper.getMainLooper());

        // An empty artist table is taken as an empty library, so the user is offered a full load.
        if(sqlHelper.getArtists().isEmpty()){
            askTofetchFullLibrary(R.string.fist_load_itunes_library_message);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup)inflater.inflate(R.layout.itunes_ex_main,container,false);

        currentPlayingSong = (TextView)mainView.findViewById(R.id.current_song);
        currentPlayingArtist = (TextView)mainView.findViewById(R.id.current_artist);

        TextView artists = (TextView)mainView.findViewById(R.id.artists);
        // Both labels swap in list fragments that read the local database directly, without
        // contacting the service.
        artists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setFragment(new ArtistListFragment(),R.string.artists_title);
            }
        });

        TextView albums = (TextView) mainView.findViewById(R.id.albums);
        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setFragment(new AlbumListFragment(),R.string.albums_title);
            }
        });

        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The service is obtained from MainActivity once the activity exists. A recreated
        // activity has none until it is bound, and once bound the flow manager replaces this
        // screen.
        service = ((MainActivity)getActivity()).getSshService();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying on screen while the fragment is paused.
        progressDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start registers again and triggers a poll. The song response then schedules the
        // next one.
        if (service != null) {
            // Registering comes first so that the responses to fetchCurrentPlay are delivered to
            // onCommandExecuted.
            service.registerCallback(this);
            fetchCurrentPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending poll, which ends the polling loop until the next
        // onStart.
        handler.removeCallbacksAndMessages(null);
        if (service != null)
            service.unregisterCallback(this);
    }

    public void askTofetchFullLibrary(int messageid){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.this_is_an_intensive_task);
        builder.setMessage(messageid);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The old rows are removed before the full fetch, so the reload starts from an
                // empty database.
                sqlHelper.deleteEverything();
                // Uses the same reason as fetchNewerSongs, so both kinds of library response go
                // through the same storing path.
                service.sendCommand(getFullLibrary,fetchLibraryReason);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.no,null);
        builder.create().show();
    }

    public void fetchNewerSongs(){
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // When no fetch has been recorded yet, the fixed default string is sent as the lower date
        // bound.
        String lastUpdate = preferences.getString(LAST_TIME_UPDATED,"1 1 70");
        // The stored text replaces %s inside the AppleScript date literal, so it must stay in a
        // form that AppleScript accepts.
        String command = String.format(getLibraryUpdates,lastUpdate);
        service.sendCommand(command,fetchLibraryReason);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void fetchCurrentPlay(){
        // The song response is the one that schedules the next poll, so without the second command
        // the loop would stop after one round.
        service.sendCommand(getCurrentArtist,currentArtistReason);
        service.sendCommand(getCurrentSong,currentSongReason);
    }

    @Override
    public void onCommandExecuted(String command, String response, int reason) {
        Log.d(LOG_TAG,"commandExecuted: reason:"+reason+"    fetchlibrary="+fetchLibraryReason+"    currentArtist"+currentArtistReason+"      currentsong"+currentSongReason);

        // A library response carries one logged line per track, so it is handed whole to a
        // background task while the dialog turns into a determinate bar.
        if(reason==fetchLibraryReason){
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(1000);

            StoreSQLtask storeSQL = new StoreSQLtask(sqlHelper){
                @Override
                protected void onProgressUpdate(Float... values) {
                    // Progress arrives as a fraction scaled onto the 1000 maximum: 0.25 becomes
                    // 250.
                    progressDialog.setProgress((int)(values[0]*1000));
                }

                @Override
                protected void onPostExecute(Integer songs) {
                    super.onPostExecute(songs);
                    progressDialog.dismiss();
                    // The songs are stored already; a fragment that has left its activity has
                    // nothing to show them in.
                    if (getActivity() == null)
                        return;
                    // The task's integer result is the count shown in the toast.
                    String addedSongs = getResources().getString(R.string.x_songs_added,songs);
                    Toast.makeText(getActivity(),addedSongs,Toast.LENGTH_SHORT).show();

                    //store the last fetch Info
                    SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                    // The time is taken after storing finishes, so the next update asks only for
                    // tracks added after this moment.
                    String lastTimeupdated = getCurrentDate();
                    preferences.edit()
                            .putString(LAST_TIME_UPDATED,lastTimeupdated)
                            .apply();

                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    progressDialog.dismiss();
                }
            };
            storeSQL.execute(response);
        }else if(reason==currentArtistReason){
            // A response of one character or fewer leaves the previous text in place.
            if(response.length()>1)
                currentPlayingArtist.setText(response);
        }else if(reason==currentSongReason){
            // Same length rule as for the artist, but the next poll is scheduled whatever the
            // response, so an empty answer does not stop the loop.
            if(response.length()>1)
                currentPlayingSong.setText(response);
            //wait for the next call
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper and sends the next pair of commands; onStop clears
                    // it if the fragment stops first.
                    fetchCurrentPlay();
                }
            },FETCH_DELAY);
        }

    }

    /**
     * Returns a String with the current date as dd MM yyyy HH:mm:ss
     */
    private String getCurrentDate(){
        // A new formatter is built on each call, and it uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        return sdf.format(new Date());
    }
}
