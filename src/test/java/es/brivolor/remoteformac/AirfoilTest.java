package es.brivolor.remoteformac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AirfoilTest extends AppHarness {

    private static final int AIRFOIL = 14;
    private ListView speakers;

    @Before
    public void openAirfoil() {
        ownPremium();
        connect();
        clickDrawer(AIRFOIL);
        speakers = (ListView) activity.findViewById(R.id.speaker_lv);
        waitFor("the speakers", () -> speakers.getCount() == 3);
        // the sources, the speakers, and the spinner's first source, picked as it is laid out
        assertTrue(awaitLog(3).get(2).endsWith("source whose name is \"iTunes\""));
    }

    private View speaker(int position) {
        return speakers.getAdapter().getView(position, null, speakers);
    }

    private void slide(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void speakersAndSourcesAreListed() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = speaker(i);
            rows.add(((TextView) row.findViewById(R.id.speaker_name)).getText() + " "
                    + ((SeekBar) row.findViewById(R.id.speaker_sb)).getProgress() + " "
                    + ((CheckBox) row.findViewById(R.id.enabled_speaker_cb)).isChecked());
        }
        assertEquals(List.of("Living Room 50 true", "Kitchen 25 false", "Bob's \"Den\" 100 false"), rows);
        Spinner sources = (Spinner) activity.findViewById(R.id.airfoil_app_spinner);
        assertEquals(3, sources.getCount());
        assertEquals("Bob's \"Radio\"", sources.getItemAtPosition(2));
    }

    @Test
    public void eachSpeakerIsConnectedAndItsVolumeSet() {
        ((CheckBox) speaker(2).findViewById(R.id.enabled_speaker_cb)).performClick();
        ((CheckBox) speaker(0).findViewById(R.id.enabled_speaker_cb)).performClick();
        slide((SeekBar) speaker(2).findViewById(R.id.speaker_sb), 40);
        // a move of 5 or less sends nothing while dragging, only on release
        slide((SeekBar) speaker(2).findViewById(R.id.speaker_sb), 43);
        String den = "every speaker whose name is \"Bob's \\\"Den\\\"\"";
        assertEquals(List.of(
                "osascript -e tell application \"Airfoil\" to connect to (" + den + ")",
                "osascript -e tell application \"Airfoil\" to disconnect from (every speaker whose name is \"Living Room\")",
                "osascript -e tell application \"Airfoil\" -e set aSpeaker to " + den + " -e set (volume of item 1 of aSpeaker) to 0.4 -e end tell",
                "osascript -e tell application \"Airfoil\" -e set aSpeaker to " + den + " -e set (volume of item 1 of aSpeaker) to 0.4 -e end tell",
                "osascript -e tell application \"Airfoil\" -e set aSpeaker to " + den + " -e set (volume of item 1 of aSpeaker) to 0.43 -e end tell"),
                awaitLog(5));
    }

    @Test
    public void allSpeakersAndTheSourceAreSet() {
        CheckBox all = (CheckBox) activity.findViewById(R.id.all_speakers_cb);
        all.performClick();
        all.performClick();
        slide((SeekBar) activity.findViewById(R.id.all_speakers_sb), 80);
        Spinner sources = (Spinner) activity.findViewById(R.id.airfoil_app_spinner);
        sources.getOnItemSelectedListener().onItemSelected(sources, null, 2, 2);
        assertEquals(List.of(
                "osascript -e tell application \"Airfoil\" to connect to every speaker",
                "osascript -e tell application \"Airfoil\" to disconnect from every speaker",
                "osascript -e tell application \"Airfoil\" to set (volume of every speaker) to 0.8",
                "osascript -e tell application \"Airfoil\" to set (volume of every speaker) to 0.8",
                "osascript -e tell application \"Airfoil\" to set current audio source to first application source whose name is \"Bob's \\\"Radio\\\"\""),
                awaitLog(5));
    }
}
