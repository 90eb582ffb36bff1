/*
 * Drives both activities under Robolectric and checks pitches by counting waveform cycles in each
 * buffer written to an AudioTrack. The listener records each track with its count, so tests
 * compare the hz list in write order, which matches the order in which start() runs.
 */
package org.priribex.melodeon;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.preference.ListPreference;
import android.widget.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MelodeonTest {
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final List<Integer> hz = new ArrayList<>();
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    {
        // Bytes above 127 read as negative in Java, so each period of a one-second buffer gives
        // one negative-to-non-negative step, and the count equals the frequency in Hz.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            int cycles = 0;
            for (int i = 1; i < data.length; i++)
                if (data[i - 1] < 0 && data[i] >= 0)
                    cycles++;
            tracks.add(track);
            hz.add(cycles);
        });
    }

    private void touch(int id, int action) {
        main.get().findViewById(id).dispatchTouchEvent(obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void heldButtonsSoundPushOrPullUntilReleaseOrPause() {
        touch(R.id.button_1, ACTION_DOWN);
        touch(R.id.bass_1, ACTION_DOWN);
        touch(R.id.button_10, ACTION_DOWN);
        touch(R.id.button_10, ACTION_UP);
        touch(R.id.bellows, ACTION_DOWN);
        touch(R.id.bellows, ACTION_UP);
        main.pause();
        // Pushed pitches come first: 294, 73, and 392 for button_10. The bellows then restarts the
        // two buttons still held at pull pitches 330 and 110, and back at 294 and 73. Button_10
        // was already released, so it is not replayed.
        assertEquals("[294, 73, 392, 330, 110, 294, 73]", hz.toString());
        // Each track, including ones released before the pause, must end up stopped.
        for (AudioTrack track : tracks)
            assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
    }

    @Test
    public void reverseSwitchReversesEachRow() {
        Switch reverse = main.get().findViewById(R.id.reverse);
        reverse.performClick();
        assertEquals("Buttons reversed", reverse.getText());
        touch(R.id.button_9, ACTION_DOWN);
        touch(R.id.button_17, ACTION_DOWN);
        reverse.performClick();
        assertEquals("Buttons normal", reverse.getText());
        // When reversed, button_9 and button_17 sound 294 and 392 Hz, the pitches the first
        // buttons of rows 1 and 2 give unreversed.
        assertEquals("[294, 392]", hz.toString());
    }

    @Test
    public void keyAndInstrumentChosenInSettingsApplyOnReturn() {
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
            shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((ListPreference) settings.findPreference("pref_key")).setValueIndex(0);
        ((ListPreference) settings.findPreference("pref_instrument")).setValueIndex(1);
        main.pause().stop().restart();
        // Runs the queued recreation, so the new activity reads the saved preferences before the
        // touch.
        ShadowLooper.idleMainLooper();
        touch(R.id.button_1, ACTION_DOWN);
        // 131 Hz is round(440*2^((48-69)/12)), so the chosen values add up to a key of 48.
        assertEquals("[131]", hz.toString());
    }

    @Test
    public void aboutShowsVersionAndBuildDate() {
        // A fixed time zone keeps the formatted build time the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The about entry sits at list position 2.
        Robolectric.setupActivity(SettingsActivity.class).getListView().performItemClick(null, 2, 0);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Melodeon", about.getTitle());
        assertEquals("Version 1.19, built 29 Jan 2024 09:59", ((TextView) about.getView().findViewById(R.id.built)).getText() + "");
    }
}
