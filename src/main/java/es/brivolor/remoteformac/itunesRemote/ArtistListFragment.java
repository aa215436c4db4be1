/*
 * Shows every artist from the local database as a full-size list and, on a tap, opens an album
 * list limited to that artist. The artists are read once in onCreate and handed to the adapter,
 * onCreateView attaches that adapter to a new list, and the database helper is closed in onStop.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.itunesRemote.model.Artist;

import java.util.ArrayList;

public class ArtistListFragment extends Fragment{
    private static final String ARTIST="ARTIST";
    private ArtistAdapter adapter;

    SQLhelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SQLhelper(getActivity());
        // The whole list is loaded here, so the helper is not read again afterwards, and closing
        // it in onStop leaves the rows already in memory intact.
        ArrayList<Artist> artists = helper.getArtists();

        Log.d("ALBUMS","we have "+artists.size()+" albums to show");

        adapter = new ArtistAdapter(getActivity());
        adapter.setArtists(artists);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        );
        ListView mainView = new ListView(getActivity());
        mainView.setLayoutParams(params);
        mainView.setAdapter(adapter);

        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The artist name both filters the album list and becomes the title passed to the
                // activity.
                String artistName = ((ArtistAdapter)parent.getAdapter()).getItem(position).getName();
                AlbumListFragment fragment = AlbumListFragment.getInstance(artistName);
                ((MainActivity) getActivity()).setFragment(fragment,artistName);
            }
        });

        return mainView;
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.close();
    }
}
