package es.brivolor.remoteformac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import es.brivolor.remoteformac.NetworkDiscovery.NetworkDiscovery;
import es.brivolor.remoteformac.fragments.ConnectedFragment;
import es.brivolor.remoteformac.fragments.ConnectionDetailsFragment;
import es.brivolor.remoteformac.fragments.ConnectionsListFragment;
import es.brivolor.remoteformac.fragments.DisconnectedFragment;
import es.brivolor.remoteformac.sshthread.OnSshStatusChanged;
import es.brivolor.remoteformac.sshthread.SshThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class ConnectionsTest extends AppHarness {

    private View form(int id) {
        return current().getView().findViewById(id);
    }

    private void fillForm(String user, String password, String host) {
        ((EditText) form(R.id.login_username)).setText(user);
        ((EditText) form(R.id.login_password)).setText(password);
        ((EditText) form(R.id.login_ip)).setText(host);
        form(R.id.login_submit).performClick();
        idle();
    }

    private String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean marked(int id) {
        return form(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void noWifiAsksBeforeTheConnectScreens() {
        setWifi(false);
        clickDrawer(1);
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.no_wifi_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(null, current());

        clickDrawer(1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current() instanceof ConnectionDetailsFragment);
    }

    @Test
    public void firstLoginIsCheckedSavedAndListed() {
        clickDrawer(1);
        assertTrue(current() instanceof ConnectionDetailsFragment);
        assertEquals("Create new", activity.getToolbarTitle());

        fillForm("", PASSWORD, HOST);
        assertTrue(marked(R.id.wrong_username));
        fillForm(USER, PASSWORD, "");
        assertTrue(!marked(R.id.wrong_username) && marked(R.id.wrong_ip));
        assertTrue(!new ConnectionsSqlHelper(activity).existPreviousConnections());

        fillForm(USER, PASSWORD, HOST);
        assertTrue(current() instanceof ConnectionsListFragment);
        assertEquals("Connect to", activity.getToolbarTitle());
        ListView list = (ListView) current().getView();
        waitFor("the new login", () -> list.getCount() == 2);
        assertEquals("mac@127.0.0.1", row(list, 1, R.id.connection_title));
    }

    @Test
    public void discoveredHostFillsTheHostField() throws Exception {
        JmDNS jmdns = JmDNS.create(InetAddress.getByName(HOST));
        try {
            jmdns.registerService(ServiceInfo.create("_ssh._tcp.local.", "Test Mac", 22, ""));
            clickDrawer(1);
            ListView hosts = (ListView) form(R.id.network_discovery_listview);
            waitFor("the discovered host", () -> hosts.getCount() > 0);
            assertEquals("Test Mac", row(hosts, 0, R.id.hostname_tv));
            hosts.performItemClick(null, 0, 0);
            assertEquals(HOST, ((EditText) form(R.id.login_ip)).getText().toString());
        } finally {
            jmdns.close();
        }
    }

    @Test
    public void discoveryStoppedAtOnceEndsCleanly() {
        NetworkDiscovery discovery = new NetworkDiscovery(activity);
        discovery.discover();
        discovery.dispose();
    }

    @Test
    public void connectItemTappedBeforeTheServiceIsBoundOpensTheConnectScreens() {
        ActivityController<MainActivity> starting = Robolectric.buildActivity(MainActivity.class).create().start();
        ListView drawer = StartApp.drawerList(starting.get());
        drawer.performItemClick(null, 1, drawer.getItemIdAtPosition(1));
        starting.resume();
        idle();
        assertTrue(starting.get().getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)
                instanceof ConnectionDetailsFragment);
    }

    /**
     * Connects SshThread as SshService does, to a port of this machine, and returns its answer.
     */
    private int connectThread(String password, int port) {
        SshThread thread = new SshThread();
        int[] answer = {-1};
        thread.addOnStatusChangedListener(new OnSshStatusChanged() {
            @Override public void onConnect() { answer[0] = SshThread.ERROR_NO_ERROR; }
            @Override public void onDisconnect() { }
            @Override public void onError(int errorNum) { answer[0] = errorNum; }
        });
        Bundle login = new Bundle();
        login.putString(SshThread.USER_KEY, USER);
        login.putString(SshThread.PASSWORD_KEY, password);
        login.putString(SshThread.HOSTNAME_KEY, HOST);
        login.putInt(SshThread.PORT_KEY, port);
        Message message = Message.obtain(thread.getHandler(), SshThread.MSG_STATUS_UPDATE);
        message.setData(login);
        message.sendToTarget();
        waitFor("the connect answer", () -> answer[0] != -1);
        thread.quit();
        return answer[0];
    }

    @Test
    public void connectTakesThePortAndTellsAWrongPasswordFromAWrongHost() {
        // nothing listens on port 2; the stand-in on 2222 asks for plain passwords
        assertEquals(SshThread.ERROR_WRONG_HOSTNAME, connectThread(PASSWORD, 2));
        assertEquals(SshThread.ERROR_WRONG_CREDENTIALS, connectThread("wrong", 2222));
    }

    @Test
    public void tappingALoginConnects() {
        connect();
        assertEquals("Mac Remote", activity.getToolbarTitle());
        assertTrue(activity.isDrawerOpened());
        assertEquals("mac@127.0.0.1", ((TextView) activity.getHeaderView().findViewById(R.id.status_h)).getText());
        assertEquals(R.string.click_to_disconnect, ((PrimaryDrawerItem) activity.getItemAt(0)).getNameRes());
        assertEquals(View.VISIBLE, gear().getVisibility());
        activity.getSshService().disconnect();
        waitFor("the disconnected screen", () -> current() instanceof DisconnectedFragment);
        ListView list = openConnections(1);
        assertEquals("Just now", row(list, 1, R.id.connection_last_time));
    }

    @Test
    public void lastConnectionTimesReadAsTheyAge() {
        long now = System.currentTimeMillis();
        long minute = 60000;
        List<String> times = new ArrayList<>();
        for (long ago : new long[] {0, 5 * minute, 60 * minute, 180 * minute, 1440 * minute, 4320 * minute}) {
            times.add(AndroidUtils.getReadableTime(now - ago, activity.getResources()));
        }
        assertEquals(List.of("Just now", "5 minutes ago", "An hour ago", "3 hours ago", "Yesterday", "3 days ago"), times);
    }

    @Test
    public void wrongPasswordReopensTheFormThatConnects() {
        saveLogin(USER, "wrong", HOST);
        openConnections(1).performItemClick(null, 1, 0);
        waitFor("the wrong credentials form", () -> current() instanceof ConnectionDetailsFragment);
        assertTrue(marked(R.id.wrong_username) && marked(R.id.wrong_password) && !marked(R.id.wrong_ip));
        assertEquals("Connect", ((Button) form(R.id.login_submit)).getText().toString());

        fillForm(USER, PASSWORD, HOST);
        waitFor("the connection", () -> current() instanceof ConnectedFragment);
    }

    @Test
    public void unknownHostReopensTheFormWithTheHostMarked() {
        saveLogin(USER, PASSWORD, "no-such-mac.invalid");
        openConnections(1).performItemClick(null, 1, 0);
        waitFor("the wrong host form", () -> current() instanceof ConnectionDetailsFragment);
        assertTrue(marked(R.id.wrong_ip) && !marked(R.id.wrong_password));
        assertEquals("Wrong host", activity.getToolbarTitle());
    }

    @Test
    public void loginsAreEditedAndDeletedFromTheList() {
        saveLogin(USER, PASSWORD, HOST);
        saveLogin("bob", "secret", "old-host");
        ListView list = openConnections(2);
        list.getAdapter().getView(2, null, list).findViewById(R.id.connection_edit).performClick();
        idle();
        assertEquals("old-host", ((EditText) form(R.id.login_ip)).getText().toString());
        fillForm("bob", "secret", "new-host");

        ListView edited = (ListView) current().getView();
        waitFor("the edited list", () -> edited.getCount() == 3);
        assertEquals("bob@new-host", row(edited, 2, R.id.connection_title));
        edited.getAdapter().getView(2, null, edited).findViewById(R.id.connection_delete).performClick();
        assertEquals(2, edited.getCount());
        openConnections(1);
    }

    @Test
    public void disconnectAsksThenShowsTheDisconnectedScreen() {
        connect();
        clickDrawer(1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the disconnected screen", () -> current() instanceof DisconnectedFragment);
        assertEquals("Disconnected", ((TextView) activity.getHeaderView().findViewById(R.id.status_h)).getText());
        assertEquals(R.string.connect, ((PrimaryDrawerItem) activity.getItemAt(0)).getNameRes());
        assertEquals(View.INVISIBLE, gear().getVisibility());
    }

    @Test
    public void commandWhileNotConnectedStartsTheConnectFlow() {
        activity.getSshService().sendCommand("ls");
        waitFor("the connect flow", () -> current() instanceof ConnectionDetailsFragment);
    }

    @Test
    public void unboundServiceStaysConnectedInTheForeground() {
        connect();
        SshService service = activity.getSshService();
        controller.pause();
        service.onUnbind(new Intent(activity, SshService.class));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("mac@127.0.0.1", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.resume();
        idle();
        assertTrue(service.isConnected());
        assertEquals("mac@127.0.0.1", ((TextView) activity.getHeaderView().findViewById(R.id.status_h)).getText());
    }
}
