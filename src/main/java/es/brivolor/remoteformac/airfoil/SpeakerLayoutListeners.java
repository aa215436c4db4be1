/*
 * Turns per-speaker slider and checkbox events into Airfoil AppleScript commands, sent through the
 * activity's SSH service. Each handler reads its target Speaker from the widget's tag, which
 * SpeakerAdapter sets. The slider path holds back small mid-drag changes and always sends the
 * final value. The checkbox path sends only when the new state differs from the Speaker's, then
 * records it. last_change is shared by every row and reset on each touch start.
 */
package es.brivolor.remoteformac.airfoil;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import es.brivolor.remoteformac.MainActivity;

public class SpeakerLayoutListeners implements
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private static final String LOG_TAG = "speakerLayoutListeners";

	int last_change;
	String formatedCMD;
	private final MainActivity activity;
	/**
	 * item 1 picks the first speaker with that name when several share it.
	 */
	private String changeVolumeCommand = "osascript -e 'tell application \"Airfoil\"' -e 'set aSpeaker to every speaker whose name is \"%s\"' -e 'set (volume of item 1 of aSpeaker) to %s' -e 'end tell'";
	private String disconnectSpeakerCommand = "osascript -e 'tell application \"Airfoil\" to disconnect from (every speaker whose name is \"%s\")'";
	private String ConnectSpeakerCommand = "osascript -e 'tell application \"Airfoil\" to connect to (every speaker whose name is \"%s\")'";

	public SpeakerLayoutListeners(MainActivity activity) {
		this.activity = activity;
	}

	// escape a name for an AppleScript string inside a single-quoted shell argument
	static String escapeName(String name) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. Example: "Den" becomes \"Den\", and the single quote in Bob's
		// becomes '\'' (close, escaped quote, reopen).
		String appleScript = name.replace("\\", "\\\\").replace("\"", "\\\"");
		return appleScript.replace("'", "'\\''");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		last_change = seekBar.getProgress();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Speaker sp = (Speaker) seekBar.getTag();
		String SpeakerName = sp.getName();
		// The command is built on every event, including events from the adapter's setProgress
		// with fromUser false, but sending depends on the check below.
		formatedCMD = String.format(changeVolumeCommand, escapeName(SpeakerName),
				progress / 100f);
		if ((fromUser && Math.abs(last_change - progress) > 5)) {
			// only send a command when the user moved the slider
			// and the change is significant (>5)
			activity.getSshService().sendCommand(formatedCMD);
			last_change = progress;
			// The Speaker keeps the value just sent, so a later rebind shows it.
			sp.setVolume(progress / 100f);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The final position of this slider is sent, so it reaches the remote even below the
		// threshold.
		Speaker sp = (Speaker) seekBar.getTag();
		activity.getSshService().sendCommand(String.format(changeVolumeCommand, escapeName(sp.getName()),
				seekBar.getProgress() / 100f));
		last_change = seekBar.getProgress();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Speaker sp = (Speaker) buttonView.getTag();
		String SpeakerName = sp.getName();
		// When the states are equal, nothing is sent; this keeps the adapter's setChecked during
		// binding, and the master checkbox's local updates, from sending commands.
		if (isChecked && !sp.isEnabled()) {
			// connect speaker
			activity.getSshService().sendCommand(String.format(ConnectSpeakerCommand, escapeName(SpeakerName)));
		} else if (!isChecked && sp.isEnabled()) {
			// disconnect speaker
			activity.getSshService().sendCommand(String.format(disconnectSpeakerCommand, escapeName(SpeakerName)));
		}
		sp.setEnabled(isChecked);
	}

}
