/*
 * Feeds a list view with album rows: setAlbums supplies the list, getCount and getItem read it,
 * and getView fills one two-line row per position with the album name and its artist's name. Each
 * row is inflated once and then recycled, with a Holder kept in the view's tag so later binds skip
 * the view lookups.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.itunesRemote.model.Album;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter{
    ArrayList<Album> albums;
    LayoutInflater inflater;

    public AlbumAdapter(Context c){
        inflater = LayoutInflater.from(c);
    }

    /**
     * Must be called before the list asks for rows, because getCount reads this list directly and
     * has no null check.
     */
    public void setAlbums(ArrayList<Album> albums){
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder h;
        if(convertView == null){
            v = inflater.inflate(R.layout.itunes_item_layout,parent,false);
            h = new Holder();
            h.album = (TextView)v.findViewById(R.id.ii_title);
            h.artist = (TextView)v.findViewById(R.id.ii_subtitle);
            v.setTag(h);
        }else{
            v = convertView;
            h = (Holder)v.getTag();
        }

        Album album = getItem(position);
        // An empty album name shows the placeholder text instead of a blank line.
        h.album.setText(album.getName().isEmpty()?"Unknown Album":album.getName());
        h.artist.setText(album.getArtist().getName());
        return v;
    }

    private static class Holder{
        TextView album;
        TextView artist;
    }
}
