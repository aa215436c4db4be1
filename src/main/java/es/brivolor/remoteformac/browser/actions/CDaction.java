package es.brivolor.remoteformac.browser.actions;

/**
 * Lists a folder on the Mac, one entry a line as its full path, marked by ls -F: folders end in
 * '/', links in '@'. The path "$PWD" is left for the shell to expand.
 */
public class CDaction implements BrowserAction {

    private final String path;

    public CDaction(String path) {
        this.path = path;
    }

    /**
     * Wraps a path in single quotes for the shell.
     */
    static String quote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    @Override
    public String Action() {
        String folder = path.equals("$PWD") ? "\"$PWD\"" : quote(path);
        return "cd " + folder + " && ls -1dF \"$PWD\"/*";
    }
}
