/*
 * Shows a form for host, username and password, and fills a list below it with hosts found by a
 * network discovery task; tapping a found host copies it into the host field. The mode passed to
 * getInstance travels in the fragment arguments and decides which error icons show, whether the
 * fields are prefilled and how the button is labelled. On submit, onClick checks the input,
 * updates or inserts the record through ConnectionsSqlHelper, connects through the activity's SSH
 * service in the two error modes only, then pops the back stack. onDestroy disposes of the
 * discovery task on a background thread.
 */
package es.brivolor.remoteformac.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.brivolor.remoteformac.ConnectionsSqlHelper;
import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.NetworkDiscovery.Host;
import es.brivolor.remoteformac.NetworkDiscovery.NetworkDiscovery;
import es.brivolor.remoteformac.NetworkDiscovery.NetworkDiscoveryAdapter;
import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.model.ConnectionDetails;

/**
 * A fragment that takes the IP/hostname and credentials from the user input, saves them and
 * connects when the fragment was opened to retry a connection
 */
public class ConnectionDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Modes stored under the MODE argument; the mode is read in onCreateView to set up the screen
     * and read again in onClick to choose between updating and inserting.
     */
    public static final int CREATE_NEW = 0;
    public static final int WRONG_HOST_CREDS = 1;
    public static final int WRONG_HOST_NAME = 2;
    public static final int EDIT = 3;

    /**
     * Keys into the arguments bundle built by getInstance.
     */
    private static final String DETAILS = "details";
    private static final String MODE = "mode";


    /**
     * In every mode except CREATE_NEW this comes from the DETAILS argument; in CREATE_NEW, onClick
     * creates it when the form is submitted.
     */
    private ConnectionDetails connectionDetails;

    private EditText usernameET;
    private EditText passwordET;
    private EditText hostET;

    /**
     * Started in onCreateView and disposed of in onDestroy.
     */
    private NetworkDiscovery task;

    private ImageView wrongIP;
    private ImageView wrongPassword;
    private ImageView wrongUsername;

    /**
     * True only in WRONG_HOST_CREDS and WRONG_HOST_NAME; when true, submitting connects right
     * after saving.
     */
    private boolean connectOnClick;

    /**
     * Generates a new ConnectionDetailsFragment with empty content.
     *
     * @param mode the mode of the fragment
     * @return an empty ConnectionDetailsFragment
     */
    public static ConnectionDetailsFragment getInstance(int mode) {
        // Holds only the mode; CREATE_NEW is the one mode whose setup reads no details.
        Bundle args = new Bundle(1);
        args.putInt(MODE, mode);
        ConnectionDetailsFragment fragment = new ConnectionDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Generates a new ConnectionDetailsFragment with content from the activity
     *
     * @param connection details about the connection to show
     * @param mode one of the modes of the fragment (wrong ip, wrong username, edit, etc.)
     *
     * @return the generated ConnectionDetailsFragment
     */
    public static ConnectionDetailsFragment getInstance(int mode, ConnectionDetails connection) {
        Bundle args = new Bundle(2);
        // The details travel as a Serializable and are read back with getSerializable in
        // onCreateView.
        args.putSerializable(DETAILS, connection);
        args.putInt(MODE, mode);
        ConnectionDetailsFragment fragment = new ConnectionDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        ViewGroup mDynamicLayout = (ViewGroup) inflater.inflate(R.layout.connection_details_input, container, false);
        Button submit = (Button) mDynamicLayout.findViewById(R.id.login_submit);
        usernameET = (EditText) mDynamicLayout.findViewById(R.id.login_username);
        passwordET = (EditText) mDynamicLayout.findViewById(R.id.login_password);
        hostET = (EditText) mDynamicLayout.findViewById(R.id.login_ip);
        final ListView discoveredHosts = (ListView) mDynamicLayout.findViewById(R.id.network_discovery_listview);
        wrongUsername = (ImageView) mDynamicLayout.findViewById(R.id.wrong_username);
        wrongPassword = (ImageView) mDynamicLayout.findViewById(R.id.wrong_password);
        wrongIP = (ImageView) mDynamicLayout.findViewById(R.id.wrong_ip);

        submit.setOnClickListener(this);

        final NetworkDiscoveryAdapter adapter = new NetworkDiscoveryAdapter(getActivity());

        task = new NetworkDiscovery(getActivity());

        // The listener is set before discover() starts, so each host the task reports is added to
        // the list adapter.
        task.setHostListener(new NetworkDiscovery.HostListener() {
            @Override
            public void onHostDiscovered(Host host) {
                adapter.add(host);
            }
        });
        task.discover();
        discoveredHosts.setAdapter(adapter);
        discoveredHosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a host only fills the host field; nothing is saved until the button is
                // pressed.
                Host item = (Host) parent.getAdapter().getItem(position);
                hostET.setText(item.getHost());
            }
        });

        TextView helpTv = (TextView) mDynamicLayout.findViewById(R.id.help_btn);

        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.remote-app.example/#help";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        // With no arguments the switch is skipped and connectOnClick keeps its default of false.
        Bundle args = getArguments();
        if (args != null) {
            int mode = args.getInt(MODE);
            // For example, WRONG_HOST_NAME shows the host error icon, prefills the three fields,
            // labels the button "connect" and sets connectOnClick; any mode not listed throws a
            // RuntimeException.
            switch (mode) {
                case CREATE_NEW:
                    connectOnClick = false;
                    break;
                case WRONG_HOST_CREDS:
                    wrongUsername.setVisibility(View.VISIBLE);
                    wrongPassword.setVisibility(View.VISIBLE);
                    connectionDetails = (ConnectionDetails) args
                                    .getSerializable(DETAILS);
                    submit.setText(R.string.connect);
                    // updateData reads connectionDetails, so it is called only after the details
                    // have been taken from the arguments.
                    updateData();
                    connectOnClick = true;
                    break;
                case WRONG_HOST_NAME:
                    wrongIP.setVisibility(View.VISIBLE);
                    connectionDetails = (ConnectionDetails) args.getSerializable(DETAILS);
                    updateData();
                    submit.setText(R.string.connect);
                    connectOnClick = true;
                    break;
                case EDIT:
                    connectionDetails = (ConnectionDetails) args.getSerializable(DETAILS);
                    updateData();
                    submit.setText(R.string.save);
                    connectOnClick = false;
                    break;
                default:
                    throw new RuntimeException("You screwed somewhere");
            }
        }

        return mDynamicLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        String ip = hostET.getText().toString();
        String username = usernameET.getText().toString();
        String password = passwordET.getText().toString();
        // The password icon is hidden on every click, because only username and host are tested
        // for emptiness. The username is tested first, so with an empty username the host icon
        // keeps whatever state it had.
        wrongPassword.setVisibility(View.INVISIBLE);
        if (username.isEmpty()) {
            wrongUsername.setVisibility(View.VISIBLE);
        } else {
            wrongUsername.setVisibility(View.INVISIBLE);
            if (ip.isEmpty()) {
                wrongIP.setVisibility(View.VISIBLE);
            } else {
                wrongIP.setVisibility(View.INVISIBLE);
                ConnectionsSqlHelper mSqlHelper = new ConnectionsSqlHelper(getActivity());
                // Read from the arguments again instead of being kept in a field.
                int mode = getArguments().getInt(MODE);

                // Every mode other than CREATE_NEW edits the object taken from the arguments and
                // updates that stored record.
                if (mode != CREATE_NEW) {
                    connectionDetails.setIp(ip);
                    connectionDetails.setUsername(username);
                    connectionDetails.setPassword(password);
                    mSqlHelper.updateConnection(connectionDetails);
                } else {
                    // A new record is built from the typed values, with 23 as the fourth argument,
                    // and then inserted.
                    connectionDetails = new ConnectionDetails(username, password, ip, 23);
                    mSqlHelper.addNewConnection(connectionDetails);
                }
                // The connection uses the same object that was just saved, so it carries the
                // values just typed.
                if (connectOnClick) {
                    ((MainActivity) getActivity()).getSshService().connectTo(connectionDetails);
                }
                ((MainActivity) getActivity()).popBackStack();
            }
        }
    }

    /**
     * Copies the stored values into the three text fields; it needs the views found in
     * onCreateView and a non-null connectionDetails.
     */
    public void updateData() {
        usernameET.setText(connectionDetails.getUsername());
        passwordET.setText(connectionDetails.getPassword());
        hostET.setText(connectionDetails.getIp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing the discovery task may block, so it runs off the main thread
        Thread destroyer = new Thread(new Runnable() {
            @Override
            public void run() {
                task.dispose();
                Log.d("ConnectionDetails", "task disposed successfully");
            }
        });
        // onDestroy returns without waiting for this thread, so the log line below can appear
        // before the one written after dispose.
        destroyer.setPriority(Thread.MIN_PRIORITY);
        destroyer.start();

        Log.d("ConnectionDetails", "onDestroy Returned");
    }
}
