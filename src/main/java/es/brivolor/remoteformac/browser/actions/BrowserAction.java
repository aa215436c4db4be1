package es.brivolor.remoteformac.browser.actions;

/**
 * This represents the interface for the actions to be saved into
 * the BrowserItem
 */
public interface BrowserAction {

    /**
     * returns the command to be sent
     *
     * @return the command
     */
    public String Action();
}
