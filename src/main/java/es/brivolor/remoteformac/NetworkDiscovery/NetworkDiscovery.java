/*
 * Finds SSH services advertised over mDNS on the local network and passes each resolved one to a
 * listener on the main thread as a Host. The constructor builds a worker thread that takes a Wi-Fi
 * multicast lock and registers a JmDNS listener. discover() starts that thread, and dispose()
 * joins it, closes JmDNS and releases the lock. serviceAdded only asks for resolution;
 * serviceResolved builds the Host and posts the callback. Hosts resolved while no listener is set
 * are dropped.
 */
package es.brivolor.remoteformac.NetworkDiscovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class NetworkDiscovery {
	/**
	 * discover hosts over mDNS and hand them back to a given listener
	 */
	private static final String TAG = "NetBiosTask", SERVICE_TYPE = "_ssh._tcp.local.";
	private JmDNS jmdns;
	private Thread discoveryThread;
	private final Context context;
	private HostListener hostListener;
	private Handler mainHandler;
	private WifiManager.MulticastLock lock;
	public NetworkDiscovery(Context context){
		this.context = context;
		setUp();
	}
	/**
	 * Builds a new, unstarted thread. A Thread can be started only once, so calling discover() a
	 * second time needs setUp() to run again first.
	 */
	public void setUp(){
		mainHandler = new Handler(Looper.getMainLooper());

		discoveryThread =  new Thread(new Runnable() {
				@Override public void run() {
					WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					lock = wifi.createMulticastLock("MacRemote Lock");
					// With reference counting on, each acquire needs its own release, and
					// dispose() releases once.
					lock.setReferenceCounted(true);
					lock.acquire();
					try {
						discoverWithNetwork();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
	}
	public void discover(){
		discoveryThread.start();
		Log.d("DISCOVERY","discovery Started");
	}
	private void discoverWithNetwork() throws IOException{
		// run() returns once the listener is registered; the service callbacks arrive later from
		// JmDNS, not from this thread.
		jmdns = JmDNS.create();
		jmdns.addServiceListener(SERVICE_TYPE, new ServiceListener() {

		        @Override public void serviceResolved(ServiceEvent ev) {
		            Log.d("DISCOVERY","serviceResolved :"+ev.getInfo().getName());
		            final Host host = new Host(ev.getInfo().getName(),ev.getInfo().getHostAddress());
		            // The listener is read when a service resolves, so it can be set after
		            // discover(), but earlier hosts are not replayed.
		            if(hostListener != null){
		            	// Posting to the main looper lets the listener touch views, such as adding
		            	// the host to the list adapter.
		            	mainHandler.post(new Runnable() {
						@Override public void run() {
							hostListener.onHostDiscovered(host);
						}
		            	});
		            }

		        }

		        @Override public void serviceRemoved(ServiceEvent ev) {
		            Log.d(TAG, "Service removed: " + ev.getName());
		        }

		        @Override public void serviceAdded(ServiceEvent event) {
		        	Log.d("TASK","service added");
		            // request resolution so that serviceResolved gets called
		            jmdns.requestServiceInfo(event.getType(), event.getName(), 1);
		        }
		    });
	}
	public void dispose(){
		try {
			// Waits for the discovery thread, which sets jmdns and the lock; jmdns stays null if
			// its creation failed.
			discoveryThread.join();
			if (jmdns != null)
				jmdns.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If discover() was never called, join returns at once, and jmdns and the lock are still
		// null.
		if (lock != null)
			lock.release();
	}
	public void setHostListener(HostListener hostListener){
		this.hostListener = hostListener;
	}
	public static interface HostListener {
		void onHostDiscovered(Host host);

	}

}
