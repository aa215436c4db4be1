package es.brivolor.remoteformac.browser;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.browser.actions.BrowserAction;

/**
 * One row of the browser: the path, its displayed title, an icon resource id and the command run
 * on click.
 */
public class BrowserItem {

    private String PATH;
    private BrowserAction action;
    private int icon;
    private String title = "error..";

    public String getPATH() {
        return PATH;
    }

    public void setPATH(String PATH) {
        this.PATH = PATH;
        // The title becomes the text after the last '/' that is not the final character, without
        // its '/'. Example: "/Users/bob/" gives "bob". With no such '/', or with an empty path, the
        // title keeps its previous value, which starts as "error..". A null path throws.
        if (!this.PATH.isEmpty()) {
            if (this.PATH.substring(0, this.PATH.length() - 1).contains("/"))
                this.title = this.PATH.substring(this.PATH.substring(0, this.PATH.length() - 1).lastIndexOf("/") + 1);

        }

        this.title = this.title.replace("/", "");

    }

    public void setTitle(String text) {
        this.title = text;
    }

    /**
     * Requires setAction to have been called first.
     */
    public void executeAction(MainActivity parent) {
        parent.getSshService().sendCommand(action.Action());
    }

    public BrowserAction getAction() {
        return action;
    }

    public void setAction(BrowserAction action) {
        this.action = action;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
