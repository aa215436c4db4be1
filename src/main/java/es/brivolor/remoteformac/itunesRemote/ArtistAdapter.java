/*
 * Feeds a list view with artist rows: setArtists supplies the list, and getView fills a recycled
 * two-line row with the artist name and an album count. Each row is inflated once and keeps a
 * Holder in its tag, so rebinding skips the view lookups.
 */
package es.brivolor.remoteformac.itunesRemote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.itunesRemote.model.Artist;

import java.util.ArrayList;

public class ArtistAdapter extends BaseAdapter{
    ArrayList<Artist> artists;
    LayoutInflater inflater;

    public ArtistAdapter(Context c){
        inflater = LayoutInflater.from(c);
    }

    /**
     * Must run before the list asks for rows, because getCount reads this list without a null
     * check.
     */
    public void setArtists(ArrayList<Artist> artists){
        this.artists = artists;
    }

    @Override
    public int getCount() {
        return artists.size();
    }

    @Override
    public Artist getItem(int position) {
        return artists.get(position);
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
            h.title = (TextView)v.findViewById(R.id.ii_title);
            h.subtitle = (TextView)v.findViewById(R.id.ii_subtitle);
            v.setTag(h);
        }else{
            v = convertView;
            h = (Holder)v.getTag();
        }

        Artist artist = getItem(position);
        h.title.setText(artist.getName().isEmpty()?"Unknown Artist":artist.getName());
        int albums =  artist.getNumberAlbums();
        // Only counts above one get the plural: 3 gives "3 Albums", while 1 and 0 both get the
        // singular, as in "0 Album".
        h.subtitle.setText(albums+(albums>1?" Albums":" Album"));
        return v;
    }

    private static class Holder{
        TextView title;
        TextView subtitle;
    }
}
