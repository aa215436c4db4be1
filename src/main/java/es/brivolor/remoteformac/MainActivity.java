/*
 * Main screen of the remote app. It builds the navigation drawer entries, switches the content
 * fragment on drawer clicks, and mirrors the SSH connection state in the drawer header and the
 * first drawer entry. In onResume it starts and binds SshService. The binding callback registers
 * the ConnectionsFlowManager as a status listener and refreshes the header, and onPause undoes
 * both, so the service is only reliably usable between those callbacks. Clicks on PRO_FEATURE
 * entries first check PurchaseManager; other entries may show a rate-limited interstitial ad. Each
 * completed navigation is reported to Google Analytics under the toolbar title.
 */
package es.brivolor.remoteformac;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import es.brivolor.remoteformac.airfoil.AirfoilFragment;
import es.brivolor.remoteformac.browser.BrowserFragment;
import es.brivolor.remoteformac.fragments.MacAppFragment;
import es.brivolor.remoteformac.fragments.PurchaseManager;
import es.brivolor.remoteformac.fragments.SettingsFragment;
import es.brivolor.remoteformac.fragments.SystemSettingsFragment;
import es.brivolor.remoteformac.itunesRemote.ItunesExFragment;
import es.brivolor.remoteformac.model.ConnectionDetails;
import es.brivolor.remoteformac.model.MacApp;

import java.util.ArrayList;

public class MainActivity extends MaterialNavigationActivity {

    private final static String LOG_TAG = "MainActivity";
    /**
     * Drawer identifier for entries that must not trigger an interstitial; the connect entry and
     * the about entry carry it.
     */
    public static final int NO_AD_HERE = 123;
    /**
     * Drawer identifier for entries that open only for premium users; a non-premium click gets the
     * purchase dialog instead.
     */
    public static final int PRO_FEATURE = 69;

    /**
     * Loaded once in onCreate; showAd displays it only once that load has finished.
     */
    private InterstitialAd interstitial;

    /**
     * Time in milliseconds of the last interstitial actually shown. Starting at -1 makes the
     * elapsed time roughly the current epoch time, far above three minutes, so the first eligible
     * click may show an ad.
     */
    private long lastAd = -1;

    private HeaderViewWrapper headerView;
    /**
     * True from onServiceConnected until onPause or onServiceDisconnected; onPause only
     * unregisters and unbinds when it is set.
     */
    private boolean binded;
    /**
     * Null until the first binding and not cleared on unbind, so after onPause it can still
     * reference the service while no binding is held.
     */
    private SshService mSshService;
    private ArrayList<IDrawerItem> items;

    private PurchaseManager mPurchaseManager;
    /**
     * Tag under which the headless PurchaseManager fragment is registered, so onCreate can find
     * the existing instance after the activity is recreated instead of adding a second one.
     */
    private static final String PURCHASE_FRAGMENT_TAG = "what you are doing is illegal. just saying. ";

    /**
     * Tag for the SystemSettingsFragment placed in main_container, looked up the same way to avoid
     * duplicates on recreation.
     */
    private static final String SYSTEM_FRAGMENT_TAG = "dont decompile me pls :(";

    private SystemSettingsFragment systemSettingsFragment;
    private ConnectionsFlowManager flowManager;

    @Override
    protected int onCreateHeaderView() {
        return R.layout.header;
    }

    @Override
    public IDrawerItem[] onCreateDrawerItems() {

        // The order matters: onItemClick treats the first two positions as the connect toggle, and
        // updateConnectionStatus rewrites the item at position 0.
        items = new ArrayList<IDrawerItem>();

        PrimaryDrawerItem connect = (PrimaryDrawerItem) new PrimaryDrawerItem()
                .withName(R.string.connect).withIcon(R.drawable.ic_disconnected);
        connect = (PrimaryDrawerItem) connect.withIdentifier(NO_AD_HERE);
        items.add(connect);


        items.add(new DividerDrawerItem());

        // One entry per MacApp value except system, each tagged with a fragment instance;
        // onItemClick shows that tag, so the same fragment object is reused on every click of the
        // entry.
        for (MacApp mApp : MacApp.values()) {
            if (mApp != MacApp.system) {
                SecondaryDrawerItem item = (SecondaryDrawerItem) new SecondaryDrawerItem().withIcon(mApp.getIconId())
                        .withName(mApp.name());
                item = (SecondaryDrawerItem) item.withTag(MacAppFragment.getInstance(mApp));
                items.add(item);
            }
        }

        // The three entries below are marked PRO_FEATURE, so onItemClick routes them through the
        // premium check.
        SecondaryDrawerItem itunes = (SecondaryDrawerItem) new SecondaryDrawerItem().withName("Itunes Extended")
                .withIcon(R.drawable.itunes).withTag(new ItunesExFragment());
                itunes = (SecondaryDrawerItem) itunes.withIdentifier(PRO_FEATURE);
        items.add(itunes);

        SecondaryDrawerItem files = (SecondaryDrawerItem) new SecondaryDrawerItem().withName("File Browser")
                .withIcon(R.drawable.finder).withTag(new BrowserFragment());
                files = (SecondaryDrawerItem) files.withIdentifier(PRO_FEATURE);
        items.add(files);

        SecondaryDrawerItem air = (SecondaryDrawerItem) new SecondaryDrawerItem().withName("Airfoil")
                .withIcon(R.drawable.air_foil).withTag(new AirfoilFragment());
                air = (SecondaryDrawerItem) air.withIdentifier(PRO_FEATURE);
        items.add(air);

        items.add(new DividerDrawerItem());

        // About entry is marked NO_AD_HERE, so opening it never shows an interstitial.
        PrimaryDrawerItem settings = (PrimaryDrawerItem) new PrimaryDrawerItem().withName(R.string.about).withTag(new SettingsFragment());;
        settings= (PrimaryDrawerItem) settings.withIdentifier(NO_AD_HERE);

        items.add(settings);

        return items.toArray(new IDrawerItem[items.size()]);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, IDrawerItem iDrawerItem) {
        Log.d(LOG_TAG, "onItemClick: " + i);

        // Every click starts from an empty back stack, so after a drawer navigation the stack
        // holds only the entry that setFragment adds.
        clearBackStack();

        // Positions 0 and 1 toggle the connection; the direction follows the service state at
        // click time. Before the service is bound the app counts as disconnected.
        if (i <= 1) { //connect/disconnect
            if (mSshService != null && mSshService.isConnected()) {
                flowManager.disconnect();
            } else {
                flowManager.connect();
            }
        } else {
            if (iDrawerItem.getIdentifier() == PRO_FEATURE) {
                // Non-premium users only get the purchase dialog; no fragment is opened and no hit
                // is tracked.
                if (!mPurchaseManager.isPremium()) {
                    showPurchaseDialog();
                } else {
                    // show an interstitial to non-premium users, at most every few minutes
                    if (iDrawerItem.getIdentifier() != NO_AD_HERE && !mPurchaseManager.isPremium()) {
                        long ctime = System.currentTimeMillis();
                        int mins = AndroidUtils.millisToMinutes(ctime - lastAd);
                        Log.d("MACAPP", "minutes from last ad: " + mins);
                        if (mins > 3) {
                            boolean adShown = showAd();
                            if (adShown)
                                lastAd = ctime;
                        }
                    }

                    // An entry without a tag changes no fragment, yet trackHit still runs with
                    // whatever title is currently shown.
                    if (iDrawerItem.getTag() != null) {
                        Fragment frag = (Fragment) iDrawerItem.getTag();
                        // A String name is preferred as the title; when none is set, the code
                        // falls back to the entry's name resource id.
                        if (((Nameable) iDrawerItem).getName() != null) {
                            setFragment(frag, ((Nameable) iDrawerItem).getName());
                        } else {

                            setFragment(frag, ((Nameable) iDrawerItem).getNameRes());
                        }
                    }
                    trackHit();
                }
            } else {

                // show an interstitial to non-premium users, at most every few minutes
                if (iDrawerItem.getIdentifier() != NO_AD_HERE && !mPurchaseManager.isPremium()) {
                    long ctime = System.currentTimeMillis();
                    // Example: 4 minutes since the last shown ad passes the check, while 3 does
                    // not. lastAd only moves when showAd reports a shown ad, so an ad that was not
                    // loaded yet is tried again on the next eligible click.
                    int mins = AndroidUtils.millisToMinutes(ctime - lastAd);
                    Log.d("MACAPP", "minutes from last ad: " + mins);
                    if (mins > 3) {
                        boolean adShown = showAd();
                        if (adShown)
                            lastAd = ctime;
                    }
                }

                if (iDrawerItem.getTag() != null) {
                    Fragment frag = (Fragment) iDrawerItem.getTag();
                    if (((Nameable) iDrawerItem).getName() != null) {
                        setFragment(frag, ((Nameable) iDrawerItem).getName());
                    } else {

                        setFragment(frag, ((Nameable) iDrawerItem).getNameRes());
                    }
                }
                trackHit();
            }
        }
    }

    /**
     * The positive button hands off to PurchaseManager.startPurchaseProcess, whose outcome returns
     * through onActivityResult. The negative button only dismisses the dialog.
     */
    private void showPurchaseDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.purchase_dialog_title)
                .setMessage(R.string.purchase_dialog_message)
                .setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPurchaseManager.startPurchaseProcess();

                    }
                })
                .setNegativeButton(R.string.no_thanks, null)
                .create().show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Possible here because super.onCreate has already built the drawer and its header.
        headerView = new HeaderViewWrapper(getHeaderView());

        CheckBox c = (CheckBox) getHeaderView().findViewById(R.id.keep_screen_on);
        // Keeps the display awake only while the box is checked, by adding or clearing the window
        // flag.
        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        interstitial.loadAd(adRequest);


        FragmentManager fragmentManager = getSupportFragmentManager();

        // A PurchaseManager kept by the fragment manager across recreation is reused. Otherwise a
        // new one is added without a container, since it has no view of its own.
        mPurchaseManager = (PurchaseManager) fragmentManager.findFragmentByTag(PURCHASE_FRAGMENT_TAG);
        if (mPurchaseManager == null) {
            mPurchaseManager = new PurchaseManager();
            FragmentTransaction tr = fragmentManager.beginTransaction();
            tr = tr.add(mPurchaseManager, PURCHASE_FRAGMENT_TAG);
            tr.commit();
        }


        // Same reuse pattern, but this fragment is placed in main_container.
        systemSettingsFragment = (SystemSettingsFragment) fragmentManager.findFragmentByTag(SYSTEM_FRAGMENT_TAG);
        if (systemSettingsFragment == null) {
            systemSettingsFragment = SystemSettingsFragment.getInstance();
            FragmentTransaction tr = fragmentManager.beginTransaction();
            tr = tr.add(R.id.main_container, systemSettingsFragment, SYSTEM_FRAGMENT_TAG);
            tr.commit();
        }


        // Built only after systemSettingsFragment is resolved, because it receives that instance.
        // It becomes an SSH status listener once the service binds.
        flowManager = new ConnectionsFlowManager(this, systemSettingsFragment);


        // The drawer opens by itself only on a fresh start, not when the activity is restored.
        if (savedInstanceState == null) {
            openDrawer();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starting the service before binding keeps it running after onPause unbinds. Binding with
        // flag 0 would not create the service on its own.
        Intent i = new Intent(this, SshService.class);
        startService(i);
        bindService(new Intent(this, SshService.class), serviceConnection, 0);
    }

    /**
     * Returns true only when a loaded interstitial was shown; onItemClick uses this to decide
     * whether to reset lastAd.
     */
    public boolean showAd(){

        Log.d(LOG_TAG, "showing intersitial AD : " + (interstitial.isLoaded() ? "is loaded, cool!" : "not loaded yet"));
        boolean loaded = false;
        if(interstitial.isLoaded()){
            interstitial.show();
            loaded = true;
        }
        return loaded;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (binded) {
            // The flow manager is removed from the service before unbinding, so it receives no
            // status callbacks while the activity is paused.
            this.mSshService.unregisterStatusListener(flowManager);
            unbindService(serviceConnection);
            this.binded = false;
            Log.d(LOG_TAG, "unbinded!");
        }
    }



    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "we are binded");
            binded = true;
            // The cast holds because SshService.onBind returns its SshBinder.
            SshService.SshBinder binder = (SshService.SshBinder) service;
            mSshService = binder.getSshService();
            mSshService.registerStatusListener(flowManager);

            // A service that is already connected will send no new connect event, so the flow
            // manager is told directly here.
            if (mSshService.isConnected()) {
                Log.d(LOG_TAG, "flow manager says we are connected");
                flowManager.onConnect();
            }

            // Brings the header and the connect entry in line with the service state on every
            // bind.
            updateConnectionStatus(mSshService.isConnected());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "we are not binded anymore");
            // Only the flag is reset; mSshService keeps its last reference.
            binded = false;
        }
    };

    public SshService getSshService() {
        return mSshService;
    }

    /**
     * Needs a service that has been bound once; returns the details last passed to
     * SshService.connectTo.
     */
    public ConnectionDetails getCurrentConnection() {
        return mSshService.getConnectionDetails();
    }

    /**
     * Also reads mSshService for its log line, so it must only run after a bind. The entry at
     * position 0 is edited in place and then pushed back into the drawer with updateDrawerItem,
     * which makes the change visible.
     */
    public void updateConnectionStatus(boolean connected) {
        Log.d(LOG_TAG, "updateConnectionStatus " + (mSshService.isConnected() ? "connected" : "not connected"));
        PrimaryDrawerItem connect = (PrimaryDrawerItem) getItemAt(0);
        if (connected) {
            ConnectionDetails det = getCurrentConnection();
            // The header text is built from the stored user name and host of the current
            // connection.
            String useremail = getResources().getString(R.string.connected_username, det.getUsername(), det.getIp());
            headerView.setStatus(useremail);
            connect.setNameRes(R.string.click_to_disconnect);
            connect.setIconRes(R.drawable.ic_connected);
            headerView.setStatusImage(R.drawable.connected);
        } else {
            headerView.setStatus(R.string.disconnected);
            connect.setNameRes(R.string.connect);
            connect.setIconRes(R.drawable.ic_disconnected);
            headerView.setStatusImage(R.drawable.disconnected);
        }
        updateDrawerItem(connect, 0);
    }

    public PurchaseManager getPurchaseManager() {
        return mPurchaseManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results are forwarded to PurchaseManager.
        mPurchaseManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created lazily on the first hit and reused for all later hits.
     */
    Tracker mTracker;

    /**
     * The screen name is the toolbar title, which setFragment has just set, so this must run after
     * the fragment switch to report the new screen.
     */
    synchronized public void trackHit() {
        String name = getSupportActionBar().getTitle().toString();
        Log.d("ANALYTICS", "hit: " + name);
        if (mTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            mTracker = ga.newTracker(R.xml.app_tracker);
        }
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
