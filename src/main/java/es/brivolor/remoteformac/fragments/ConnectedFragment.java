package es.brivolor.remoteformac.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.brivolor.remoteformac.AndroidUtils;
import es.brivolor.remoteformac.R;

/**
 * Shown once connected: says what to do next.
 */
public class ConnectedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return message(this, getString(R.string.connected_message));
    }

    /**
     * A plain page of text, as the connection screens and the about page show.
     */
    static TextView message(Fragment fragment, String text) {
        TextView view = new TextView(fragment.getActivity());
        int padding = (int) AndroidUtils.pxFromDp(fragment.getActivity(), 16);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }
}
