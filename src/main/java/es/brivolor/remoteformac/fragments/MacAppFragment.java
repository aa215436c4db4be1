package es.brivolor.remoteformac.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.model.MacApp;

/**
 * The remote of one MacApp: its layout, each button sending the command the MacApp pairs with it.
 */
public class MacAppFragment extends Fragment {

    private static final String APP = "app";

    public static MacAppFragment getInstance(MacApp app) {
        Bundle args = new Bundle(1);
        args.putSerializable(APP, app);
        MacAppFragment fragment = new MacAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MacApp app = (MacApp) getArguments().getSerializable(APP);
        View view = inflater.inflate(app.getLayout(), container, false);
        bindCommands(this, view, app);
        return view;
    }

    /**
     * The view with the id at index i of getIds() sends the command at index i of getCmds().
     */
    static void bindCommands(final Fragment fragment, View view, MacApp app) {
        for (int i = 0; i < app.getIds().size(); i++) {
            final String command = app.getCmds().get(i);
            view.findViewById(app.getIds().get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) fragment.getActivity()).getSshService().sendCommand(command);
                }
            });
        }
    }
}
