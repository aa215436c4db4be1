package es.brivolor.remoteformac.sshthread;

public class SshHelper {

	private static int lastReasonGiven = 1;

	/*
	 * little helper so this class garantees it generates unique reasons per
	 * command executed
	 */
	public static int obtainNewUniqueReason() {
		return lastReasonGiven++;
	}

}
