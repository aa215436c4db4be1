/*
 * Checks the main activity's drawer, per-app buttons, system panel, paid tools, ads, analytics and
 * About screen through AppHarness. Button presses are matched against the commands asRun builds
 * from each MacApp's command list. Ads and analytics are checked by reading back, with ShadowLog
 * by tag, what their classes write to the Android log. Paid tools at drawer positions 12 to 14
 * stay closed until ownPremium is called, and a cancelled purchase keeps them closed.
 */
package es.brivolor.remoteformac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

import es.brivolor.remoteformac.airfoil.AirfoilFragment;
import es.brivolor.remoteformac.browser.BrowserFragment;
import es.brivolor.remoteformac.fragments.ConnectedFragment;
import es.brivolor.remoteformac.fragments.MacAppFragment;
import es.brivolor.remoteformac.fragments.SettingsFragment;
import es.brivolor.remoteformac.itunesRemote.ItunesExFragment;
import es.brivolor.remoteformac.model.MacApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RemoteTest extends AppHarness {

    /**
     * Drawer position that opens SettingsFragment, the About screen.
     */
    private static final int ABOUT = 16;

    private List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in logged order: InterstitialAd writes "load …" and "show …", and the
        // tracker writes "screen <name> <hit map>".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private List<String> pressAll(View view, MacApp app) {
        List<String> expected = new ArrayList<>();
        // Ids and commands pair up by index, so button i must send command i; the next logged
        // commands must equal the expected list exactly and in order.
        for (int i = 0; i < app.getIds().size(); i++) {
            view.findViewById(app.getIds().get(i)).performClick();
            expected.add(asRun(app.getCmds().get(i)));
        }
        assertEquals(expected, awaitLog(expected.size()));
        return expected;
    }

    @Test
    public void startShowsTheDrawerAndKeepsTheScreenOn() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < StartApp.drawerList(activity).getCount(); i++) {
            String name = StartApp.drawerName(activity, i);
            // drawerName returns null for the header and dividers, so only named entries are
            // compared.
            if (name != null) {
                names.add(name);
            }
        }
        assertEquals(List.of("Connect", "iTunes", "VLC", "Spotify", "Quicktime", "MplayerX", "Iphoto",
                "Powerpoint", "Preview", "Keynote", "Itunes Extended", "File Browser", "Airfoil", "About"), names);
        assertTrue(activity.isDrawerOpened());
        assertEquals("Disconnected", ((TextView) activity.getHeaderView().findViewById(R.id.status_h)).getText());

        CheckBox keepScreenOn = (CheckBox) activity.getHeaderView().findViewById(R.id.keep_screen_on);
        keepScreenOn.performClick();
        // Two clicks set and then clear FLAG_KEEP_SCREEN_ON on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        keepScreenOn.performClick();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void eachAppsButtonsSendItsCommands() {
        connect();
        for (MacApp app : MacApp.values()) {
            // system is skipped because its buttons sit in the gear's panel; every other app opens
            // at drawer position 3 plus its ordinal.
            if (app != MacApp.system) {
                clickDrawer(3 + app.ordinal());
                assertTrue(current() instanceof MacAppFragment);
                assertEquals(app.name(), activity.getToolbarTitle());
                pressAll(current().getView(), app);
            }
        }
    }

    @Test
    public void gearOpensTheSystemPanelWhileConnected() {
        assertEquals(View.INVISIBLE, gear().getVisibility());
        connect();
        assertEquals(View.VISIBLE, gear().getVisibility());
        // The panel is reached as the parent of its sleep button.
        View systemPanel = (View) activity.findViewById(R.id.sleep_btn).getParent();
        assertEquals(View.INVISIBLE, systemPanel.getVisibility());

        gear().performClick();
        assertEquals(View.VISIBLE, systemPanel.getVisibility());
        pressAll(systemPanel, MacApp.system);
        gear().performClick();
        // Hiding is only checked after a second of main-looper time has passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, systemPanel.getVisibility());
    }

    @Test
    public void paidToolsAskForThePurchaseUntilItIsOwned() {
        connect();
        // Without premium each paid entry raises the purchase dialog and shows no fragment.
        for (int item = 12; item <= 14; item++) {
            clickDrawer(item);
            assertEquals(activity.getString(R.string.purchase_dialog_message), shadowOf(latestDialog()).getMessage());
            assertEquals(null, current());
        }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult buy =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppBilling.ACTION_BUY, buy.intent.getAction());
        // A cancelled buy result must not unlock the tool.
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_CANCELED, InAppBilling.buyResult());
        clickDrawer(12);
        assertEquals(null, current());

        ownPremium();
        clickDrawer(12);
        assertTrue(current() instanceof ItunesExFragment);
        clickDrawer(13);
        assertTrue(current() instanceof BrowserFragment);
        clickDrawer(14);
        assertTrue(current() instanceof AirfoilFragment);
    }

    @Test
    public void turningTheDeviceWithAPaidToolOpenReturnsToTheConnectedScreen() {
        ownPremium();
        connect();
        for (int item = 12; item <= 14; item++) {
            clickDrawer(item);
            // recreate replaces the activity instance, so the field is read again before waiting
            // for ConnectedFragment.
            controller.recreate();
            activity = controller.get();
            waitFor("the connected screen", () -> current() instanceof ConnectedFragment);
        }
    }

    @Test
    public void interstitialShowsAtMostOnceEveryThreeMinutes() {
        clickDrawer(ABOUT);
        // The About screen shows no ad; two app screens in a row give exactly one "show" line.
        assertEquals(0, logged("InterstitialAd").stream().filter(m -> m.startsWith("show")).count());
        clickDrawer(3);
        clickDrawer(4);
        assertEquals(1, logged("InterstitialAd").stream().filter(m -> m.startsWith("show")).count());
    }

    @Test
    public void eachScreenSendsOneHitNamedByItsTitle() {
        clickDrawer(4);
        clickDrawer(ABOUT);
        // Each visit logs one screenview hit named by the screen's title, in visit order.
        assertEquals(List.of("screen VLC {&t=screenview}", "screen About {&t=screenview}"), logged("Analytics"));
    }

    @Test
    public void aboutOpensAndBackReturnsThenOpensTheDrawer() {
        clickDrawer(ABOUT);
        assertTrue(current() instanceof SettingsFragment);
        assertEquals("Mac Remote, version 1.0", ((TextView) current().getView()).getText().toString());

        clickDrawer(1);
        assertEquals("Create new", activity.getToolbarTitle());
        // The drawer is closed and settled first, so the first back press is handled with the
        // drawer shut and returns to "Connect to"; a second back press then opens the drawer.
        activity.closeDrawer();
        StartApp.settleDrawer(activity);
        activity.onBackPressed();
        idle();
        assertEquals("Connect to", activity.getToolbarTitle());
        activity.onBackPressed();
        StartApp.settleDrawer(activity);
        assertTrue(activity.isDrawerOpened());
    }
}
