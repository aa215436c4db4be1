package es.brivolor.remoteformac.browser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.browser.actions.CDaction;
import es.brivolor.remoteformac.sshthread.SshCommandExecutedCallback;

/**
 * Shows a remote folder listing and rebuilds it from every SSH result whose command looks like an
 * ls.
 */
public class BrowserFragment extends Fragment implements SshCommandExecutedCallback {

    private static final String BUNDLE_PAUSE_BROWSER_F = "currentPATH";
    private static final String LOG_TAG = "BROWESERFRAGMENT";

    /**
     * Every time an item is clicked it looks for its corresponding path so each time it's needed
     * it can be regenerated
     */
    public BrowserAdapter adapter;

    private String lastcommand;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registration needs the host activity to be a MainActivity; it is undone in onDetach. A
        // recreated activity has no service until it is bound, and once bound the flow manager
        // replaces this screen.
        super.onActivityCreated(savedInstanceState);
        if (((MainActivity) getActivity()).getSshService() != null)
            ((MainActivity) getActivity()).getSshService().registerCallback(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.browser_fragment, optionsMenu);
        super.onCreateOptionsMenu(optionsMenu, inflater);
    }

    /**
     * Creates the list that shows the contents of the current folder
     *
     * @param savedInstanceState the saved state, which may hold the path to restore
     * @return the list view of the browser
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        final ListView listView = new ListView(this.getActivity());
        listView.setLayoutParams(params);
        // A new, empty adapter is made for every view, so onResume below asks for a listing again.
        adapter = new BrowserAdapter(this.getActivity());

        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // Defining events on items clicked
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BrowserItem item = (BrowserItem) listView.getItemAtPosition(position);
                // The action's command is sent first; the adapter path is then set to the clicked
                // item's path, and the up entry of the following listing is derived from it.
                item.executeAction((MainActivity) getActivity());
                adapter.setCurrentPath(item.getPATH());
                // Scrolls back to the top so a new folder is not shown at the old scroll position.
                listView.setSelection(0);
            }
        });

        // The adapter's current path is stored under this key, and it is given back to the new
        // adapter.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_PAUSE_BROWSER_F)) {
            Log.i(LOG_TAG, "RESTORING INSTANCE");
            adapter.setCurrentPath(savedInstanceState.getString(BUNDLE_PAUSE_BROWSER_F));
        }

        return listView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.br_external_devices:
                // /Volumes/ is where macOS mounts external drives.
                CDaction action = new CDaction("/Volumes/");
                ((MainActivity) getActivity()).getSshService().sendCommand(action.Action());
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_PAUSE_BROWSER_F, adapter.getCurrentPath());
        Log.i(LOG_TAG, "SAVING INSTANCE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "ONRESUMEEEE");
        CDaction action = new CDaction("$PWD"); // If you enter from background regenerate command
        // A listing of "$PWD" is requested only while the adapter holds no rows and the service is
        // bound.
        if (adapter.isEmpty() && ((MainActivity) getActivity()).getSshService() != null)
            ((MainActivity) getActivity()).getSshService().sendCommand(action.Action());
        super.onResume();
    }

    @Override
    public void onPause() {
        // The bundle is local, so what onSaveInstanceState writes into it is not kept after this
        // method returns.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PAUSE_BROWSER_F, lastcommand);
        onSaveInstanceState(bundle);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).getSshService().unregisterCallback(this);

    }

    @Override
    public void onCommandExecuted(String command, String commandResult, int reason) {
        // Any command whose text contains "ls" counts as a listing; results of all other commands
        // are ignored.
        if (command.contains("ls")) {
            this.lastcommand = command;
            this.adapter.setItems(commandResult);
        }
    }
}
