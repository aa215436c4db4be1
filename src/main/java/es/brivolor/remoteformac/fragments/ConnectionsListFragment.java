package es.brivolor.remoteformac.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.brivolor.remoteformac.AndroidUtils;
import es.brivolor.remoteformac.ConnectionsSqlHelper;
import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.model.ConnectionDetails;

/**
 * The saved logins, newest connection first, under a "create new" entry. Tapping a login connects
 * to it; each row can also be edited or deleted.
 */
public class ConnectionsListFragment extends Fragment implements ConnectionsSqlHelper.Callback {

    private ConnectionsSqlHelper sqlHelper;
    private ArrayAdapter<ConnectionDetails> adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sqlHelper = new ConnectionsSqlHelper(getActivity());
        final MainActivity activity = (MainActivity) getActivity();
        ListView list = new ListView(activity);

        TextView createNew = (TextView) inflater.inflate(R.layout.simple_spinner_item, list, false);
        createNew.setText(R.string.create_new);
        list.addHeaderView(createNew);

        adapter = new ArrayAdapter<ConnectionDetails>(activity, R.layout.connection_item_layout) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = inflater.inflate(R.layout.connection_item_layout, parent, false);
                }
                final ConnectionDetails details = getItem(position);
                ((TextView) row.findViewById(R.id.connection_title)).setText(
                        getString(R.string.connected_username, details.getUsername(), details.getIp()));
                ((TextView) row.findViewById(R.id.connection_last_time)).setText(details.getLastTimeConnected() == 0
                        ? getString(R.string.never_connected)
                        : AndroidUtils.getReadableTime(details.getLastTimeConnected(), getResources()));
                row.findViewById(R.id.connection_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setFragment(ConnectionDetailsFragment.getInstance(
                                ConnectionDetailsFragment.EDIT, details), R.string.edit);
                    }
                });
                row.findViewById(R.id.connection_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sqlHelper.removeConnection(details);
                        remove(details);
                    }
                });
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    activity.setFragment(ConnectionDetailsFragment.getInstance(
                            ConnectionDetailsFragment.CREATE_NEW), R.string.create_new);
                } else {
                    activity.getSshService().connectTo((ConnectionDetails) parent.getItemAtPosition(position));
                }
            }
        });
        sqlHelper.getEveryConnectionDetails(this);
        return list;
    }

    @Override
    public void onConnectionObtained(ConnectionDetails details) {
        adapter.add(details);
    }
}
