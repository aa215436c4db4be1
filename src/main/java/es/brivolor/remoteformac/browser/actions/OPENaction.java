package es.brivolor.remoteformac.browser.actions;

/**
 * Opens a file, folder or application on the Mac with its default program.
 */
public class OPENaction implements BrowserAction {

    private final String path;

    public OPENaction(String path) {
        this.path = path;
    }

    @Override
    public String Action() {
        return "open " + CDaction.quote(path);
    }
}
