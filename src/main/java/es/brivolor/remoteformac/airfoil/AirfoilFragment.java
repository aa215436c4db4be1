/*
 * Remote-controls Airfoil on the Mac by sending osascript commands through the activity's SSH
 * service and parsing the replies. When created, the fragment registers as a callback, and init()
 * sends two queries, each tagged with a fresh reason number. onCommandExecuted routes each reply
 * by its reason, either to rebuild the speaker list or to rebuild the application-source spinner.
 * The view wires a master checkbox and a volume slider that act on every speaker, plus a spinner
 * that switches the audio source. speakerList and applicationNames back the two adapters and are
 * cleared and refilled in place.
 */
package es.brivolor.remoteformac.airfoil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.R;
import es.brivolor.remoteformac.sshthread.SshCommandExecutedCallback;
import es.brivolor.remoteformac.sshthread.SshHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirfoilFragment extends Fragment implements
		SshCommandExecutedCallback {
	private static final String LOG_TAG = "AirFoil_Fragment";
	/**
	 * The same string separates fields in the logged speaker lines and builds the reply pattern in
	 * onCommandExecuted, so both must use this one value.
	 */
	private static String delimiter = "brivolor";
	SpeakerAdapter speakerAdapter;
	ArrayList<String> applicationNames;
	/**
	 * AppleScript log writes to stderr, so 2>&1 brings each "name, volume, connected" line into
	 * the response.
	 */
	private String updateSpeakerLIstCommand = "osascript -e 'tell application \"Airfoil\"'"
			+ " -e 'repeat with aSpeaker in every speaker'"
			+ " -e 'set n to name of aSpeaker'"
			+ " -e 'set v to volume of aSpeaker'"
			+ " -e 'set e to connected of aSpeaker'"
			+ " -e 'log n & \""
			+ delimiter
			+ "\" & v & \""
			+ delimiter
			+ "\" & e'"
			+ " -e 'end repeat'"
			+ " -e 'end tell' 2>&1 ";

	/**
	 * The %s gets a float from 0 to 1. Formatting a float with %s uses Float.toString, so the
	 * decimal point is a dot whatever the locale.
	 */
	private String changeAllVolumeCommand = "osascript -e 'tell application \"Airfoil\" to set (volume of every speaker) to %s'";
	private String disconnectAllSpeakersCommand = "osascript -e 'tell application \"Airfoil\" to disconnect from every speaker'";
	private String connectAllSpeakersCommand = "osascript -e 'tell application \"Airfoil\" to connect to every speaker'";
	/**
	 * The %s gets the name after escapeName, so quotes in it cannot break the AppleScript string
	 * or the shell argument.
	 */
	private String setCurrentApplication = "osascript -e 'tell application \"Airfoil\" to set current audio source to first application source whose name is \"%s\"'";
	/**
	 * The reply is a comma-separated list of names, split in onCommandExecuted.
	 */
	private String getApplicationSources = "osascript -e 'tell application \"Airfoil\" to get name of every application source'";
	View view;
	SeekBar volumeAll;
	CheckBox enableAll;
	LinkedList<Speaker> speakerList;
	ArrayAdapter<String> applicationsAdapter;

	/**
	 * Holds the slider progress at the last volume sent, reset on each touch start, and drives the
	 * more-than-5 throttle.
	 */
	float last_change;
	/**
	 * These are filled by init() with values from SshHelper. Replies with any other reason are
	 * ignored here.
	 */
	private int speakerListReason;
	private int applicationSourcesReason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		speakerList = new LinkedList<Speaker>();
		applicationNames = new ArrayList<String>();
		applicationsAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.simple_spinner_item, applicationNames);

		speakerAdapter = new SpeakerAdapter(getActivity(),
				R.layout.airfoil_item_layout, speakerList);
		// A recreated activity has no service until it is bound, and once bound the flow manager
		// replaces this screen.
		if (((MainActivity) getActivity()).getSshService() == null)
			return;
		((MainActivity) getActivity()).getSshService().registerCallback(this);

		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity) getActivity()).getSshService().unregisterCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.airfoil_layout, container, false);

		// setup stuff
		ListView lv = (ListView) view.findViewById(R.id.speaker_lv);
		lv.setAdapter(speakerAdapter);

		enableAll = (CheckBox) view.findViewById(R.id.all_speakers_cb);
		enableAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The command is sent with no reason, so its reply does not touch either
						// list.
						if (isChecked) {
							((MainActivity) getActivity()).getSshService()
									.sendCommand(connectAllSpeakersCommand);
						} else {
							((MainActivity) getActivity()).getSshService()
									.sendCommand(disconnectAllSpeakersCommand);
						}
						// Local flags are set before the rows rebind. Each row's checkbox listener
						// then finds its speaker already matching and sends no per-speaker
						// command.
						for (Speaker s : speakerList) {
							s.setEnabled(isChecked);
						}
						speakerAdapter.notifyDataSetChanged();
					}
				});

		volumeAll = (SeekBar) view.findViewById(R.id.all_speakers_sb);
		volumeAll.setProgress(50);
		volumeAll
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						String formatedCMD = String.format(
								changeAllVolumeCommand, progress / 100f);

						// Example: the slider was at 50 when touched; moving to 54 sends nothing,
						// while 56 sends volume 0.56 and moves the baseline to 56.
						if ((fromUser && Math.abs(last_change - progress) > 5)) {
							((MainActivity) getActivity()).getSshService()
									.sendCommand(formatedCMD);
							last_change = progress;
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						last_change = seekBar.getProgress();
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The final position is always sent, so the remote ends at the released
						// value even when the last step was under the threshold.
						String formatedCMD = String.format(
								changeAllVolumeCommand,
								seekBar.getProgress() / 100f);
						((MainActivity) getActivity()).getSshService()
								.sendCommand(formatedCMD);

						// When the rows rebind, setProgress fires each row's listener with
						// fromUser false, and the row sliders send no commands of their own.
						for (Speaker s : speakerList) {
							s.setVolume(seekBar.getProgress() / 100f);
						}
						speakerAdapter.notifyDataSetChanged();
					}
				});

		// setup spinner for applications
		Spinner sourcesSpinner = (Spinner) view.findViewById(R.id.airfoil_app_spinner);
		sourcesSpinner.setAdapter(applicationsAdapter);
		sourcesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String appname = applicationNames.get(position);
				String command = String
						.format(setCurrentApplication, SpeakerLayoutListeners.escapeName(appname));
				((MainActivity) getActivity()).getSshService().sendCommand(
						command);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return view;
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}

	void init() {
		MainActivity activity = (MainActivity) getActivity();

		speakerListReason = SshHelper.obtainNewUniqueReason();
		applicationSourcesReason = SshHelper.obtainNewUniqueReason();
		activity.getSshService().registerCallback(this);
		// Replies are matched by reason, not by order, so it does not matter which of the two
		// queries answers first.
		activity.getSshService().sendCommand(getApplicationSources,
				applicationSourcesReason);
		activity.getSshService().sendCommand(updateSpeakerLIstCommand,
				speakerListReason);

	}

	/**
	 * get airfoil applications from remote and set adapter accordingly
	 * read out all speakers and set them in the adapter
	 */
	@Override
	public void onCommandExecuted(String command, String response, int reason) {
		// Trimming drops the trailing newline, so the split gives no empty final line.
		String s = response.trim();
		if (reason == speakerListReason) {
			speakerList.clear();
			String[] lines = s.split("\\n");
			// The groups are greedy. Example: a line "Den", delimiter, "0,75", delimiter, "true"
			// gives the name Den, the volume 0.75 after the comma becomes a dot, and enabled true.
			Pattern p = Pattern.compile("(.*)" + delimiter + "(.*)" + delimiter
					+ "(.*)"); // 1 name 2 volume 3 enabled

			for (String line : lines) {
				Matcher m = p.matcher(line);
				Speaker speaker = new Speaker();
				// Lines that do not match are only logged, so error text merged in by 2>&1 never
				// becomes a speaker.
				if (m.matches()) {
					speaker.setName(m.group(1));
					String vol = m.group(2);
					vol = vol.replace(',', '.');
					speaker.setVolume(Float.valueOf(vol));
					speaker.setEnabled(m.group(3).equals("true"));
					speakerList.add(speaker);
				}
				else{
					Log.wtf(LOG_TAG, "doesnt match; ."+line+".");
				}
			}
			speakerAdapter.notifyDataSetChanged();
		}
		else if(reason == applicationSourcesReason){
			Log.d(LOG_TAG, "getting application sources");
			applicationNames.clear();
			// Example: the reply "Music, Radio" splits to "Music" and " Radio", which is trimmed
			// to "Radio". An empty reply yields one empty name.
			String[] applications = s.split(",");
			for(String app : applications){
				applicationNames.add(app.trim());
			}
			applicationsAdapter.notifyDataSetChanged();
		}
	}

}
