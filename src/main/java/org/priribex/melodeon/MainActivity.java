/*
 * Turns the screen into a button accordion. Touching a button in one of three rows starts a
 * looping sine tone, and lifting it stops the tone. The pitch depends on the row, the button's
 * position, the bellows direction and the key read from preferences. Held tones are kept in the
 * tracks map, keyed by their view. Pressing or releasing the bellows flips push and pull and
 * restarts every held tone at its new pitch, while pausing releases all tones.
 */
package org.priribex.melodeon;

import android.app.Activity;
import android.content.*;
import android.media.*;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import java.util.*;

public class MainActivity extends Activity implements View.OnTouchListener {
    /**
     * Semitone offsets from the key for the nine treble positions; row 2 adds 5 to these.
     */
    private static final int[] PUSH = {0, 4, 7, 12, 16, 19, 24, 28, 31};
    private static final int[] PULL = {2, 5, 9, 11, 14, 17, 21, 23, 26};
    /**
     * Bass offsets for row 3 have only two entries, so a row 3 index past 1 would throw.
     */
    private static final int[] BASS_PUSH = {-24, -19};
    private static final int[] BASS_PULL = {-17, -22};
    /**
     * Sample rate and also the buffer length in bytes, so each buffer holds one second of mono
     * 8-bit sound.
     */
    private static final int RATE = 22050;

    /**
     * Insertion order is kept, so a bellows change restarts held tones in the order they were
     * pressed.
     */
    private final Map<View, AudioTrack> tracks = new LinkedHashMap<>();
    private int key;
    private boolean pull, reversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        setContentView(R.layout.activity_main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Note number of the first push button, where 69 is 440 Hz; a non-numeric stored string
        // makes parseInt throw.
        key = Integer.parseInt(prefs.getString("pref_key", "62"))
            + Integer.parseInt(prefs.getString("pref_instrument", "0"));
        findViewById(R.id.bellows).setOnTouchListener(this);
        for (int id : new int[] {R.id.row_1, R.id.row_2, R.id.row_3}) {
            ViewGroup row = findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++)
                row.getChildAt(i).setOnTouchListener(this);
        }
        ((Switch) findViewById(R.id.reverse)).setOnCheckedChangeListener((button, checked) -> {
            reversed = checked;
            button.setText(checked ? R.string.buttons_reversed : R.string.buttons_normal);
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean down = event.getActionMasked() == MotionEvent.ACTION_DOWN;
        // Only down and up count; moves, cancels and extra pointers are ignored.
        if (!down && event.getActionMasked() != MotionEvent.ACTION_UP)
            return false;
        if (v.getId() == R.id.bellows) {
            pull = down;
            // Putting a new value under an existing key is not a structural change, so start() may
            // write to the map during this loop.
            for (View held : tracks.keySet()) {
                tracks.get(held).release();
                start(held);
            }
        } else if (down) {
            start(v);
        } else if (tracks.containsKey(v)) {
            // An up with no tone playing for that view does nothing.
            tracks.remove(v).release();
        }
        return false;
    }

    private void start(View v) {
        ViewGroup row = (ViewGroup) v.getParent();
        int i = row.indexOfChild(v);
        // Mirrors the position, e.g. in a nine-button row index 0 becomes 8; tones already held
        // keep their pitch until restarted.
        if (reversed)
            i = row.getChildCount() - 1 - i;
        int note = key + (row.getId() == R.id.row_3 ? (pull ? BASS_PULL : BASS_PUSH)[i]
            : (row.getId() == R.id.row_2 ? 5 : 0) + (pull ? PULL : PUSH)[i]);
        // Whole Hz, e.g. key 62 on the first push button gives 440*2^(-7/12)≈293.7, so 294; a
        // whole number of cycles per one-second buffer lets the loop join without a jump.
        long cycles = Math.round(440 * Math.pow(2, (note - 69) / 12.0));
        byte[] data = new byte[RATE];
        for (int s = 0; s < RATE; s++)
            data[s] = (byte) (128 + 127 * Math.sin(2 * Math.PI * cycles * s / RATE));
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, RATE, AudioTrack.MODE_STATIC);
        track.write(data, 0, RATE);
        // A loop count of -1 repeats the buffer until the track is released.
        track.setLoopPoints(0, RATE, -1);
        track.play();
        tracks.put(v, track);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AudioTrack track : tracks.values())
            track.release();
        tracks.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recreating reruns onCreate, which rereads the key and instrument preferences changed in
        // settings.
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the settings.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
