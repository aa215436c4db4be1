/*
 * Decides which screen MainActivity shows as an SSH session moves through its states. connect()
 * checks Wi-Fi, asking the user to confirm if there is none, then opens the saved-connections list
 * or, when nothing is stored, the create-new form. The SshThread status callbacks swap in the
 * connected, disconnected or error screens. The system settings button is hidden on each of these
 * screens except the connected one, which is the only place it is shown. The activity is held
 * weakly and dereferenced at each use.
 */
package es.brivolor.remoteformac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import es.brivolor.remoteformac.fragments.ConnectedFragment;
import es.brivolor.remoteformac.fragments.ConnectionDetailsFragment;
import es.brivolor.remoteformac.fragments.ConnectionsListFragment;
import es.brivolor.remoteformac.fragments.DisconnectedFragment;
import es.brivolor.remoteformac.fragments.SystemSettingsFragment;
import es.brivolor.remoteformac.model.ConnectionDetails;
import es.brivolor.remoteformac.sshthread.OnSshStatusChanged;
import es.brivolor.remoteformac.sshthread.SshThread;

import java.lang.ref.WeakReference;

public class ConnectionsFlowManager implements OnSshStatusChanged {

    private final ConnectionsSqlHelper sqlHelper;
    /**
     * Weak so this manager does not keep the activity alive; every use calls get() at the moment
     * it is needed.
     */
    private final WeakReference<MainActivity> activityRef;
    private SystemSettingsFragment systemSettings;


    public ConnectionsFlowManager(MainActivity activity, SystemSettingsFragment systemSettings) {
        Log.d("FLOW", "creating a flow manager");
        sqlHelper = new ConnectionsSqlHelper(activity);
        activityRef = new WeakReference<>(activity);
        this.systemSettings = systemSettings;
    }

    public void checkWifi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(R.string.no_wifi_title);
        builder.setMessage(R.string.no_wifi_message);
        builder.setNegativeButton(R.string.no, null);
        // "Yes" goes on to the connection screens even without Wi-Fi; "No" only dismisses the
        // dialog.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showConnectFragment(false);
            }
        });
        builder.create().show();
    }

    public void connect() {
        if (!AndroidUtils.isConnectedToWifi(activityRef.get())) {
            checkWifi();
            Log.d("FLOW", "no wifi");
        } else {
            showConnectFragment(true);
        }
    }

    private void showConnectFragment(boolean hasWifi) {
        systemSettings.hideButton();
            // The list is always set first; when the table holds no rows, the create-new form is
            // then set as well.
            activityRef.get().setFragment(new ConnectionsListFragment(), R.string.connect_to);
        if (!sqlHelper.existPreviousConnections()) {
            systemSettings.hideButton();
            activityRef.get().setFragment(ConnectionDetailsFragment.getInstance(ConnectionDetailsFragment.CREATE_NEW), R.string.create_new);
        }
    }

    @Override
    public void onError(int errorNum) {
        if (errorNum == SshThread.ERROR_WRONG_HOSTNAME) {
            Log.d("FLOW", "wrong hostname");
            systemSettings.hideButton();
            // Both error screens receive the connection that was attempted, together with a mode
            // constant telling the form which failure happened.
            activityRef.get().setFragment(ConnectionDetailsFragment.getInstance(ConnectionDetailsFragment.WRONG_HOST_NAME,
                    activityRef.get().getCurrentConnection()), R.string.wrong_host);
        } else if (errorNum == SshThread.ERROR_WRONG_CREDENTIALS) {
            Log.d("FLOW", "wrong creds");
            systemSettings.hideButton();
            activityRef.get().setFragment(ConnectionDetailsFragment.getInstance(ConnectionDetailsFragment.WRONG_HOST_CREDS,
                    activityRef.get().getCurrentConnection()), R.string.wrong_cred);
        } else if (errorNum == SshThread.ERROR_NOT_CONNECTED) {
            Log.d("FLOW", "not connected");
            // Not being connected restarts the flow, which runs the Wi-Fi check again.
            connect();
        }
    }

    @Override
    public void onConnect() {
        activityRef.get().clearBackStack();
        activityRef.get().setFragment(new ConnectedFragment(), "Mac Remote"); // TODO: extract strings
        activityRef.get().openDrawer();
        final ConnectionDetails d = activityRef.get().getCurrentConnection();
        // The connect time is saved so the stored list, read back ordered by this value
        // descending, puts this connection first; updateConnection throws if no stored row has
        // this connection's id.
        d.setLastTimeConnected(System.currentTimeMillis());
        sqlHelper.updateConnection(d);
        systemSettings.showButton();
        activityRef.get().updateConnectionStatus(true);
    }

    @Override
    public void onDisconnect() {
        activityRef.get().clearBackStack();
        activityRef.get().setFragment(new DisconnectedFragment(), "Mac Remote");
        systemSettings.hideButton();
        activityRef.get().updateConnectionStatus(false);
    }

    public void disconnect() {
        Log.d("FLOW", "disconnect");
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(R.string.are_you_sure);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when the user confirms with "Yes"; the negative button dismisses
                // without disconnecting.
                activityRef.get().getSshService().disconnect();
                activityRef.get().updateConnectionStatus(false);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }
}
