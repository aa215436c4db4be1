package es.brivolor.remoteformac.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.brivolor.remoteformac.R;

/**
 * Shown after disconnecting: says how to connect again.
 */
public class DisconnectedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ConnectedFragment.message(this, getString(R.string.disconnected_message));
    }
}
