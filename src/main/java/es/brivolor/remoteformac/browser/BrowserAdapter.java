package es.brivolor.remoteformac.browser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.browser.actions.AppleScriptAction;
import es.brivolor.remoteformac.browser.actions.CDaction;
import es.brivolor.remoteformac.browser.actions.OPENaction;

import java.util.ArrayList;

/**
 * Keeps its own list in items and overrides getItem and getCount, so the storage inherited from
 * ArrayAdapter is never read; rows added through ArrayAdapter methods would not show.
 */
public class BrowserAdapter extends ArrayAdapter<BrowserItem> {

    private String currentPath = "";
    private ArrayList<BrowserItem> items = new ArrayList<>();
    private Context context;
    private int layoutResourceId = R.layout.browser_item_layout;


    public BrowserAdapter(Context context) {
        super(context, R.layout.browser_item_layout);
        this.context = context;
        // "$PWD" holds no '/', so the first listing gets no up entry (indexOf and lastIndexOf are
        // both -1).
        currentPath = "$PWD";
    }

    public void setCurrentPath(String path) {
        currentPath = path;

    }

    /**
     * Receives the response of an ls command and separates the results in
     * an array of String objects.
     *
     * @param lsresult an ls command response
     * @return String[] each file or folder that was in the command
     */
    private String[] separateLS(String lsresult) {
        // String.split drops trailing empty strings, but an empty result still yields one empty
        // entry, which becomes one item with an empty path.
        return lsresult.split("\\n");
    }

    /**
     * for an item with specified possition it returns it
     *
     * @param i the index of the element
     * @return the BrowserItem object of the specified element
     */
    @Override
    public BrowserItem getItem(int i) {
        return items.get(i);
    }

    /**
     * Generates the list of items for a folder, with an entry to go up
     * when the current path is not the root
     *
     * @param lsresult each of the items contained in a folder
     * @return an array of BrowserItems
     */
    private ArrayList<BrowserItem> generateItems(String[] lsresult) {
        ArrayList<BrowserItem> generatedItems = new ArrayList<>();

        // An up entry is added only when the path has at least two '/'. This block overwrites
        // currentPath with the parent, so afterwards getCurrentPath returns the parent rather than
        // the listed folder.
        if (!(currentPath.lastIndexOf('/') == currentPath.indexOf('/'))) {
            BrowserItem pathUp = new BrowserItem();
            // Drops the last character, taken to be a trailing '/'; then, if two '/' remain, cuts
            // at the last one, else the parent is the root. Example: "/Users/bob/" becomes
            // "/Users/bob" and then "/Users"; "/Users/" becomes "/".
            currentPath = currentPath.substring(0, currentPath.length() - 1);
            if (!(currentPath.indexOf("/") == currentPath.lastIndexOf("/")))
                currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
            else
                currentPath = "/";
            pathUp.setPATH(currentPath);
            pathUp.setAction(new CDaction(currentPath));
            pathUp.setIcon(R.drawable.up_icon);
            pathUp.setTitle("/..");
            generatedItems.add(pathUp);
        }

        for (String aLsresult : lsresult) {
            BrowserItem currentItem;
            // A trailing '@' (a link) becomes '/', so it falls into the branches below that test
            // for a trailing '/'.
            if (aLsresult.endsWith("@"))
                aLsresult = aLsresult.substring(0, aLsresult.length() - 1) + "/";
            currentItem = new BrowserItem();
            currentItem.setPATH(aLsresult);

            // The ".app/" test must come before the plain "/" test, or an application bundle would
            // be entered as a folder instead of opened.
            if (aLsresult.endsWith(".app/")) {
                currentItem.setIcon(R.drawable.genericapp);
                currentItem.setAction(new OPENaction(aLsresult));
            } else if (aLsresult.endsWith(".scpt")) {
                currentItem.setIcon(R.drawable.genericapp);
                currentItem.setAction(new AppleScriptAction(aLsresult));
            } else if (aLsresult.endsWith("/")) /* Directory. */ {
                currentItem.setIcon(R.drawable.folder_icon);
                currentItem.setAction(new CDaction(aLsresult));
            } else {
                // The extension picks only the icon; every file in this branch gets the same
                // OPENaction.
                if (aLsresult.endsWith(".mp3") || aLsresult.endsWith(".ogg")) {
                    currentItem.setIcon(R.drawable.music_file_icon);
                } else if (aLsresult.endsWith(".mp4") || aLsresult.endsWith(".avi") || aLsresult.endsWith(".mkv")) {
                    currentItem.setIcon(R.drawable.video_file_icon);
                } else if (aLsresult.endsWith(".jpg") || aLsresult.endsWith(".gif") || aLsresult.endsWith(".png")) {
                    currentItem.setIcon(R.drawable.image_file_icon);
                } else {
                    currentItem.setIcon(R.drawable.file_icon);
                }
                currentItem.setAction(new OPENaction(aLsresult));
            }

            generatedItems.add(currentItem);
        }
        return generatedItems;
    }


    /**
     * Replaces the items of the adapter with the result of a new ls command
     *
     * @param lsCommand the result of the command
     */
    public void setItems(String lsCommand) {
        String[] separated = separateLS(lsCommand);
        // Replaces the whole list, and notifyDataSetChanged must follow so the ListView drops rows
        // it built from the old list.
        items = generateItems(separated);
        notifyDataSetChanged();
    }


    /**
     * Returns the number of items that the BrowserAdapter contains
     *
     * @return number of items
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Overriden method that returns the view that represents an item in certain position
     *
     * @param position the position of the item to be written
     * @param row      the view to reuse, if any
     * @param parent   the parent view
     * @return specified row of items
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        DataHolder dataHolder;
        if (row == null) {
            // The cast requires the adapter to have been built with an Activity as its context;
            // any other Context throws ClassCastException on the first row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            dataHolder = new DataHolder();
            dataHolder.title = (TextView) row.findViewById(R.id.browser_item_text);
            dataHolder.icon = (ImageView) row.findViewById(R.id.browser_item_image);
            dataHolder.anim = AnimationUtils.loadAnimation(context, R.anim.browser_item_anim);

            row.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) row.getTag();
        }

        BrowserItem item = items.get(position);
        String text = item.getTitle();
        // If the title has a '/' before its last character, only the part from that '/' onward is
        // shown. Examples: "a/b/" shows "/b/"; "/.." has '/' at index 0 and is shown unchanged.
        if (!text.isEmpty()) {
            if (text.substring(0, text.length() - 1).contains("/"))
                text = text.substring(text.substring(0, text.length() - 1).lastIndexOf('/'));
        }

        dataHolder.title.setText(text);

        dataHolder.icon.setImageDrawable(context.getResources().getDrawable(item.getIcon()));
        // The animation is set and restarted every time a row is bound, including recycled rows
        // during scrolling.
        row.setAnimation(dataHolder.anim);
        row.startAnimation(dataHolder.anim);
        return row;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    /**
     * The Holder is used to save each of the items from a view into the adapter
     */
    static class DataHolder {
        TextView title;
        ImageView icon;
        Animation anim;
    }
}
