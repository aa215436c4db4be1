/*
 * Android service that owns an SshThread and exposes it to bound activities through SshBinder.
 * Connect, disconnect and command requests become Messages with Bundle data posted to the thread's
 * handler. Status callbacks from the thread keep isConnected current, and the service registers
 * itself for them in onCreate. When a client unbinds while connected, the service moves to the
 * foreground with a notification that reopens MainActivity. Binding again removes that
 * notification, and unbinding while disconnected stops the service.
 */
package es.brivolor.remoteformac;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import es.brivolor.remoteformac.model.ConnectionDetails;
import es.brivolor.remoteformac.sshthread.OnSshStatusChanged;
import es.brivolor.remoteformac.sshthread.SshCommandExecutedCallback;
import es.brivolor.remoteformac.sshthread.SshThread;

public class SshService extends Service implements OnSshStatusChanged {


    private static final String LOG_TAG = "sshService";
    /**
     * Identifies the foreground notification that onUnbind posts.
     */
    private static final int NOTIFICATION_ID = 666;
    /**
     * Changed only by the status callbacks below, so it stays false after connectTo until the
     * thread reports a connection.
     */
    private boolean isConnected;
    /**
     * Set by connectTo as soon as the request is posted, before the thread confirms it; onUnbind
     * uses it for the notification text.
     */
    private ConnectionDetails connectedDetails;

    public class SshBinder extends Binder {
        public SshService getSshService() {
            return SshService.this;
        }
    }

    private SshThread sshThread;
    private IBinder mBinder = new SshBinder();


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        // Removes the foreground notification that onUnbind may have posted.
        stopForeground(true);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(LOG_TAG, "onRebind, cancelling notification");
        // Reached instead of onBind on a later bind after onUnbind returned true.
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "on create");
        sshThread = new SshThread();
        sshThread.addOnStatusChangedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds arrive through onRebind while the service stays in the
        // foreground.
        boolean rebind = true;
        Log.d(LOG_TAG, "onUnbind");

        if (isConnected) {
            Log.d(LOG_TAG, "we are connected so, lets go foreground");

            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("Mac Remote");
            String useremail = getResources().getString(R.string.connected_username, connectedDetails.getUsername(), connectedDetails.getIp());
            builder.setContentText(useremail);
            // Tapping the notification reopens MainActivity, which binds again and clears the
            // foreground state.
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            builder.setContentIntent(pi);
            builder.setSmallIcon(R.drawable.notification_ic);
            Notification notification = builder.getNotification();

            startForeground(NOTIFICATION_ID, notification);
        } else {
            // With no connection there is nothing to keep alive, so the service stops itself.
            stopSelf();
            rebind = super.onUnbind(intent);
        }
        return rebind;
    }

    @Override
    public void onDestroy() {
        if (isConnected) {
            // Only posts a disconnect message to the thread; it is not awaited here.
            disconnect();
        }
        // Detaches the service's own listener, which was added in onCreate.
        sshThread.removetOnStatusChangedListener(this);
        Log.d(LOG_TAG, "service destroyed");
    }

    public void registerCallback(SshCommandExecutedCallback callback) {
        sshThread.registerCallback(callback);
    }


    public void unregisterCallback(SshCommandExecutedCallback callback) {
        sshThread.unregisterCallback(callback);
    }

    public void registerStatusListener(OnSshStatusChanged status) {
        sshThread.addOnStatusChangedListener(status);
    }

    public void unregisterStatusListener(OnSshStatusChanged status) {
        sshThread.removetOnStatusChangedListener(status);
    }


    //Command handling
    ////////////////////////////////////////////

    public void sendCommand(String command, int reason) {
        // The command text and reason travel in the Message data under the keys command and
        // reason; the overload without a reason sends 0.
        Bundle b = new Bundle(2);
        b.putString("command", command);
        b.putInt("reason", reason);
        Message msg = Message.obtain(sshThread.getHandler());
        // message code for executing a command
        msg.what = SshThread.MSG_EXECUTE;
        msg.setData(b);
        msg.sendToTarget();
    }

    public void sendCommand(String command) {
        sendCommand(command, 0);
    }

    public void connectTo(ConnectionDetails c) {
        // The connection data travels under the keys user, password, host and port, and the port
        // is always 22.
        Bundle up = new Bundle(4);
        up.putString("user", c.getUsername());
        up.putString("password", c.getPassword());
        up.putString("host", c.getIp());
        up.putInt("port", 22);
        Message message = Message.obtain(sshThread.getHandler());
        // message code for connecting
        message.what = SshThread.MSG_STATUS_UPDATE;
        message.setData(up);
        message.sendToTarget();
        this.connectedDetails = c;
    }

    public void disconnect() {
        // message code for disconnecting
        Message message = Message.obtain(sshThread.getHandler(), SshThread.MSG_DISCONNECT);
        message.sendToTarget();
    }




    public ConnectionDetails getConnectionDetails() {
        return connectedDetails;
    }

    @Override
    public void onError(int errorNum) {
        isConnected = false;
        Log.d(LOG_TAG, "service onError called");
    }

    @Override
    public void onConnect() {
        isConnected = true;
        Log.d(LOG_TAG, "service onConnect called");
    }

    @Override
    public void onDisconnect() {
        isConnected = false;
        Log.d(LOG_TAG, "service onDisconnect called");
    }

    public boolean isConnected() {
        return isConnected;
    }


}
