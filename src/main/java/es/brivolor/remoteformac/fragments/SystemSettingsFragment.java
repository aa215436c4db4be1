package es.brivolor.remoteformac.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import es.brivolor.remoteformac.FabManager;
import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.model.MacApp;

/**
 * The system panel (MacApp.system), kept along the bottom of main_container and hidden until the
 * gear button opens it. The gear shows only while connected.
 */
public class SystemSettingsFragment extends Fragment {

    private View panel;
    private FloatingActionButton gear;

    public static SystemSettingsFragment getInstance() {
        return new SystemSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = inflater.inflate(MacApp.system.getLayout(), container, false);
        MacAppFragment.bindCommands(this, panel, MacApp.system);
        return panel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gear = FabManager.initSystemSettingsFAB((MainActivity) getActivity(), panel);
    }

    public void showButton() {
        gear.setVisibility(View.VISIBLE);
    }

    public void hideButton() {
        gear.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.INVISIBLE);
    }
}
