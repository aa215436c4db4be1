/*
 * Runs SSH work on its own background looper so that network calls never block the main thread.
 * Callers send messages to getHandler(): a connect request carrying credentials under
 * MSG_STATUS_UPDATE, MSG_EXECUTE with a command and a reason, or MSG_DISCONNECT. The worker
 * handler performs the request against the shared JSch session and output buffer, then posts the
 * outcome to a second handler on the main looper. That handler calls the status listeners or the
 * command callbacks on the main thread.
 */
package es.brivolor.remoteformac.sshthread;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class SshThread extends HandlerThread {

	/**
	 * The same codes serve both directions: MSG_STATUS_UPDATE is a connect request when sent to
	 * the worker and a connect result when it comes back to the main handler.
	 */
	public static final int MSG_STATUS_UPDATE = 1;
	public static final int MSG_EXECUTE = 2;
	public static final int MSG_DISCONNECT = 3;
	public static final int MSG_RESULT = 4;
	
	/**
	 * Bundle keys a connect request must carry; a missing port reads as 0 through getInt.
	 */
	public static final String USER_KEY = "user";
	public static final String PASSWORD_KEY = "password";
	public static final String HOSTNAME_KEY = "host";
	public static final String PORT_KEY = "port";
	public static final String ERROR_NUM_KEY = "err";
	
	public static final String COMMAND_KEY = "command";
	public static final String RESULT_KEY = "result";
	public static final String REASON_KEY = "reason";
	
	/**
	 * Values carried under ERROR_NUM_KEY; only ERROR_NO_ERROR leads to onConnect, and every other
	 * value is passed to onError.
	 */
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_WRONG_CREDENTIALS = 1;
	public static final int ERROR_WRONG_HOSTNAME = 2;
	public static final int ERROR_NOT_CONNECTED = 3;	
	
	/**
	 * Handled by the worker handler to stop its looper; unlike the other codes it is not public.
	 */
	private static final int MSG_QUIT = 5;
	protected static final String LOG_TAG = "MyThread";
	private JSch mSsh;
	/**
	 * Holds the standard output of a command; execute() reuses it for each command, MSG_DISCONNECT
	 * closes it and sets it to null, and connect() creates it again.
	 */
	private ByteArrayOutputStream mOutputstream;
	/**
	 * Null before the first connect and after a disconnect; MSG_EXECUTE checks this before running
	 * anything.
	 */
	private Session session;
	private Handler mainHandler;

	private ArrayList<SshCommandExecutedCallback> mCallbackList = new ArrayList<SshCommandExecutedCallback>();
	private ArrayList<OnSshStatusChanged> mStatusListeners = new ArrayList<OnSshStatusChanged>();

	public SshThread() {
		super("sshThread");
			
		// Creates the JSch instance and the first buffer before the handler exists, so no message
		// can arrive before they are ready.
		init();
	
		// The thread must be started before getLooper() below, because HandlerThread.getLooper
		// returns null for a thread that is not alive.
		start();
		// for now this is the handler where we are waiting for commands
		mHandler = new Handler(this.getLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				Log.d(LOG_TAG, "we got a message(" + msg.what + ") at "
						+ Thread.currentThread().getName());

				switch (msg.what) {
				case MSG_STATUS_UPDATE:
					String username = msg.getData().getString(USER_KEY);
					String password = msg.getData().getString(PASSWORD_KEY);
					String hostname = msg.getData().getString(HOSTNAME_KEY);
					int port = msg.getData().getInt(PORT_KEY);

					// connect() blocks only this worker thread until the SSH handshake succeeds or
					// fails.
					int connectResult = connect(username, password, hostname,
							port);

					// send a MSG_STATUS_UPDATE with the result
					Bundle b = new Bundle(1);
					b.putInt(ERROR_NUM_KEY, connectResult);
					Message r = Message.obtain(mainHandler);
					r.what = MSG_STATUS_UPDATE;
					r.setData(b);
					r.sendToTarget();

					break;
				case MSG_EXECUTE:
					String cmd = msg.getData().getString(COMMAND_KEY);
					// A missing reason reads as 0, which SshHelper.obtainNewUniqueReason does not
					// hand out because its counter starts at 1.
					int reason = msg.getData().getInt(REASON_KEY, 0);
					// same as before we post a message to the UI thread with
					// the result. The "reason" is returned so the app can know
					// the circumstances under which the command was sent
					Message response = Message.obtain(mainHandler);
					// With no live session the command is dropped rather than queued, and
					// listeners get onError(ERROR_NOT_CONNECTED) instead of a result callback.
					if ((session==null) || (!session.isConnected())){
						response.what=MSG_STATUS_UPDATE;
						b = new Bundle(1);
						b.putInt(ERROR_NUM_KEY, ERROR_NOT_CONNECTED);
						response.setData(b);
						
					}else{
						// Blocks until the remote command finishes; messages that arrive meanwhile
						// wait in this looper's queue, so commands run one at a time, in order.
						String result = execute(cmd);
	
						Bundle b1 = new Bundle(3);
						b1.putString(COMMAND_KEY, cmd);
						b1.putString(RESULT_KEY, result);
						b1.putInt(REASON_KEY, reason);
	
						response.what = MSG_RESULT;
						response.setData(b1);
						
					}
					response.sendToTarget();
					break;
					
				// Listeners are told of the disconnect even when no session existed.
				case MSG_DISCONNECT:
					if (session!=null){
						session.disconnect();
						session=null;
					}
					if (mOutputstream!=null){
						try {
							// Closing a ByteArrayOutputStream has no effect, so the ignored
							// IOException does not change the outcome.
							mOutputstream.close();
						} catch (IOException e) {						}
						mOutputstream=null;
					}
					Message callback = Message.obtain(mainHandler, MSG_DISCONNECT);
					callback.sendToTarget();
					break;

				case MSG_QUIT:
					// Ends the looper and so the thread; messages sent to mHandler after this are
					// not handled.
					getLooper().quit();
				}
				return true;
			}
		});

		// Bound to the main looper, so every listener and callback below runs on the UI thread and
		// may update views.
		mainHandler = new Handler(Looper.getMainLooper(),
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						Log.d(LOG_TAG, "we got a message(" + msg.what
								+ ") at " + Thread.currentThread().getName());

						switch (msg.what) {
						
						case MSG_DISCONNECT:
							for (OnSshStatusChanged listener: mStatusListeners){
								listener.onDisconnect();
							}
							break;
						case MSG_STATUS_UPDATE:
							int errorNum = msg.getData().getInt(ERROR_NUM_KEY);
							if (errorNum!=ERROR_NO_ERROR){
								Log.d(LOG_TAG,"error, let's notify listener");
								for (OnSshStatusChanged listener: mStatusListeners){
									listener.onError(errorNum);
								}
							}
							if (errorNum==ERROR_NO_ERROR){
								Log.d(LOG_TAG,"connected, let's notify listeners ( "+mStatusListeners.size()+" listeners)");
								for (OnSshStatusChanged listener: mStatusListeners)
									listener.onConnect();	
							}
							break;
						case MSG_RESULT:
							// we have our response! let's notify:
							String cmd = msg.getData().getString(COMMAND_KEY);
							String result = msg.getData().getString(RESULT_KEY);
							int reason = msg.getData().getInt(REASON_KEY);
							// Every registered callback receives every result; each one uses the
							// reason to pick out its own commands.
							notifyCallbacks(cmd, result, reason);
						}
						return true;

					}

				});
	}

	private void notifyCallbacks(String command, String result, int reason) {
		for (SshCommandExecutedCallback sshCallback : mCallbackList) {
			sshCallback.onCommandExecuted(command, result, reason);
		}
	}

	private void init() {
		mSsh = new JSch();
		mOutputstream = new ByteArrayOutputStream();

	}

	/**
	 * Returns one of the ERROR_ constants. The status starts as ERROR_WRONG_HOSTNAME, so any
	 * JSchException whose message mentions neither the host nor the authentication also reports a
	 * wrong hostname; for example, a message containing "Auth fail" yields
	 * ERROR_WRONG_CREDENTIALS, which is 1. Any previous session is disconnected before the new one
	 * replaces it.
	 */
	private int connect(String username, String password, String hostname,
			int port) {
		int status = ERROR_WRONG_HOSTNAME; // assumed by default
		Log.d(LOG_TAG, "about to connect");
		// a previous disconnect releases the output buffer
		if (mOutputstream == null) {
			mOutputstream = new ByteArrayOutputStream();
		}
		try {
			if (session!=null){
				session.disconnect();
			}
			session = mSsh.getSession(username, hostname, port);
			session.setPassword(password);
			Properties prop = new Properties();
			prop.put("StrictHostKeyChecking", "no");
			session.setConfig(prop);
			session.connect();
			status = ERROR_NO_ERROR;
		} catch (JSchException e) {
			Log.d(LOG_TAG, "error connecting!");

			Log.d(LOG_TAG, "." + e.getMessage() + ".");

			if (e.getMessage().contains("EHOSTUNREACH")) {
				status = ERROR_WRONG_HOSTNAME;
			} else if (e.getMessage().contains("Auth cancel") || e.getMessage().contains("Auth fail")) {
				status = ERROR_WRONG_CREDENTIALS;
			}

		}
		return status;
	}

	/**
	 * Resets the shared buffer, opens an exec channel that writes only standard output into it,
	 * then polls every 500 ms until the channel closes. A command that takes 1.2 s therefore
	 * returns after about 1.5 s. On an exception it returns whatever was collected, possibly an
	 * empty string.
	 */
	private String execute(String cmd) {
		Log.d(LOG_TAG, "we are executing: " + cmd);

		// Without the reset, the result would also contain the output of the previous command.
		mOutputstream.reset();
		ChannelExec channel;
		try {
			channel = (ChannelExec) session.openChannel("exec");

			channel.setOutputStream(mOutputstream);
			channel.setCommand(cmd);
			channel.connect();

			while (!channel.isClosed()) {
				Thread.sleep(500);

			}
			Log.d(LOG_TAG, "EOF!");
			Log.d(LOG_TAG, "size:" + mOutputstream.size());

			channel.disconnect();
		} catch (JSchException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return mOutputstream.toString();

	}

	/**
	 * Worker-side handler created in the constructor; callers reach it through getHandler().
	 */
	private Handler mHandler;

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice and stays until it
	 * has been removed twice.
	 */
	public void addOnStatusChangedListener(OnSshStatusChanged listener) {
		mStatusListeners.add(listener);
		Log.d(LOG_TAG,"addStatus listener :"+mStatusListeners.size());
	}

	public void removetOnStatusChangedListener(OnSshStatusChanged listener) {
		mStatusListeners.remove(listener);
		Log.d(LOG_TAG,"removeStatus listener :"+mStatusListeners.size());
	}

	/**
	 * Unlike status listeners, a callback already in the list (by equals) is not added again, so
	 * it is never notified twice for one result.
	 */
	public void registerCallback(SshCommandExecutedCallback calback) {
		if (!mCallbackList.contains(calback))
			mCallbackList.add(calback);
	}

	public void unregisterCallback(SshCommandExecutedCallback callback) {
		mCallbackList.remove(callback);
	}
}
