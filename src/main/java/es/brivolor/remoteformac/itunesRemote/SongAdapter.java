/*
 * Feeds a ListView with Song rows, each showing the title and a subtitle chosen by setSubtitle:
 * the artist name for album lists and the album name for artist lists. setsongs must be given a
 * list before the ListView asks for getCount.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.itunesRemote.model.Song;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter {
    /**
     * ARTIST is 0, which is also the default value of type, so an adapter whose setSubtitle was
     * never called shows album names.
     */
    public static final int ARTIST = 0;
    public static final int ALBUM = 1;
    ArrayList<Song> songs;
    LayoutInflater inflater;
    private int type;

    public SongAdapter(Context c) {
        inflater = LayoutInflater.from(c);
    }

    public void setsongs(ArrayList<Song> s) {
        songs = s;
    }

    public void setSubtitle(int what) {
        type = what;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder h;
        // Recycled rows carry their Holder in the view tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            v = inflater.inflate(R.layout.itunes_item_layout, parent, false);
            h = new Holder();
            h.title = (TextView) v.findViewById(R.id.ii_title);
            h.subtitle = (TextView) v.findViewById(R.id.ii_subtitle);
            v.setTag(h);
        } else {
            v = convertView;
            h = (Holder) v.getTag();
        }
        Song item = getItem(position);
        h.title.setText(item.getName());
        // A type other than ALBUM or ARTIST leaves the subtitle with whatever text a recycled row
        // last held.
        if (type == ALBUM) {
            h.subtitle.setText(item.getAlbum().getArtist().getName());
        } else if (type == ARTIST) {
            h.subtitle.setText(item.getAlbum().getName());
        }
        return v;
    }

    private static class Holder {
        TextView title;
        TextView subtitle;
    }
}
