/*
 * Shows albums from the local database as a full-size list and opens a song list when one is
 * tapped. getInstance stores an artist name in the arguments, and onCreate reads it back to load
 * only that artist's albums, or loads every album when the fragment was created without arguments.
 * The adapter is built and filled in onCreate, before onCreateView attaches it to a new list. The
 * database helper opened in onCreate is closed in onStop.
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
import es.brivolor.remoteformac.itunesRemote.model.Album;

import java.util.ArrayList;

public class AlbumListFragment extends Fragment{
    private static final String ARTIST="ARTIST";
    private AlbumAdapter adapter;

    SQLhelper helper;


    /**
     * The returned fragment carries the artist under the ARTIST key, which onCreate reads back.
     */
    public static AlbumListFragment getInstance(String whichArtist){
        Bundle b = new Bundle(1);
        b.putString(ARTIST, whichArtist);
        AlbumListFragment fragment = new AlbumListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SQLhelper(getActivity());
        ArrayList<Album> albums;
        // The plain constructor leaves no arguments, so this check decides between one artist's
        // albums and the whole library.
        if(getArguments()!=null){
            String artist = getArguments().getString(ARTIST);
            albums = helper.getAlbumsFromArtist(artist);
        }else{
           albums = helper.getAlbums();
        }

        Log.d("ALBUMS","we have "+albums.size()+" albums to show");

        adapter = new AlbumAdapter(getActivity());
        adapter.setAlbums(albums);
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
                // The tapped album's name both selects the songs and becomes the title passed to
                // the activity.
                String albumName = ((AlbumAdapter)parent.getAdapter()).getItem(position).getName();
                SongListFragment fragment = SongListFragment.getInstanceForAlbum(albumName);
                ((MainActivity) getActivity()).setFragment(fragment,albumName);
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
