package es.brivolor.remoteformac.browser.actions;

/**
 * Runs an AppleScript file on the Mac.
 */
public class AppleScriptAction implements BrowserAction {

    private final String path;

    public AppleScriptAction(String path) {
        this.path = path;
    }

    @Override
    public String Action() {
        return "osascript " + CDaction.quote(path);
    }
}
