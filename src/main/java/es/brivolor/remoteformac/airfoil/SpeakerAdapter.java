/*
 * Binds each Speaker to a row holding its name, a connected checkbox and a volume slider, over the
 * list that the fragment passes in and refills. One SpeakerLayoutListeners instance serves every
 * row. Each bind stores the row's Speaker as the tag of its checkbox and slider, so the shared
 * listener knows which speaker an event belongs to. The constructor casts its context to
 * MainActivity.
 */
package es.brivolor.remoteformac.airfoil;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import es.brivolor.remoteformac.MainActivity;
import es.brivolor.remoteformac.R;

import java.util.List;

public class SpeakerAdapter extends ArrayAdapter<Speaker> {
	private static final String LOG_TAG = "Speaker Adapter";
	private SpeakerLayoutListeners listeners;
	private int resource_id;
	private List<Speaker> list;
	private Context context;

	public SpeakerAdapter(Context context, int textViewResourceId,
			List<Speaker> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resource_id = textViewResourceId;
		list = objects;
		listeners = new SpeakerLayoutListeners((MainActivity) context);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		//inflate layout and save stuff in fast access object
		DataHolder h;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resource_id, null, true);

			h = new DataHolder();

			h.volumeBar = (SeekBar) row.findViewById(R.id.speaker_sb);
			h.speakerName = (TextView) row.findViewById(R.id.speaker_name);
			h.enabled = (CheckBox) row.findViewById(R.id.enabled_speaker_cb);
			
			// Listeners are attached only when a row is inflated; reused rows keep them.
			h.volumeBar.setOnSeekBarChangeListener(listeners);
			h.enabled.setOnCheckedChangeListener(listeners);

			row.setTag(h);
		} else {

			h = (DataHolder) row.getTag();
		}

		Speaker sp = getItem(position);
		h.speakerName.setText(sp.getName());

		// Tags are set before setChecked and setProgress, because those calls can fire the
		// listeners. The events must then point at this speaker, whose state already matches, so
		// no command is sent.
		h.enabled.setTag(sp);
		h.enabled.setChecked(sp.isEnabled());

		h.volumeBar.setTag(sp);
		// Volume is stored from 0.0 to 1.0 and the slider uses 0 to 100. For example, 0.75 becomes
		// 75; any extra fraction is truncated.
		h.volumeBar.setProgress((int) (sp.getVolume() * 100));

		return row;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Speaker getItem(int position) {
		// Reads the list passed to the constructor, which is the same list that super uses to
		// count rows.
		return list.get(position);
	}

	static class DataHolder {
		CheckBox enabled;
		TextView speakerName;
		SeekBar volumeBar;
	}
}
