package es.brivolor.remoteformac.sshthread;

public interface SshCommandExecutedCallback {

	/*
	 * called when our ssh thread is done executing a command Reason is to be
	 * used to map a command to a specific action when you are executing
	 * different request in parallel and you want the result ordered
	 */
	void onCommandExecuted(String command, String result, int reason);

}
