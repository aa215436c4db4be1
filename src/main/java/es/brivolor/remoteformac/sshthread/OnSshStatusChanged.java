package es.brivolor.remoteformac.sshthread;

/*
 * little interface for our activities toimplement in order to be notified of status changes.
 * 
 */
public interface OnSshStatusChanged {
	/*
	 * called when the ssh has successfully connected
	 */
	public void onConnect();
	
	/*
	 * called when we disconnect or the connection is dropped
	 */
	public void onDisconnect();
	
	/*
	 * called when an error occurs during connection attempt
	 */
	public void onError(int errorNum);
}
