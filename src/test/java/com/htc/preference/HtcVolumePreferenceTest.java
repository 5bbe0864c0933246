/*
 * Drives the volume preference dialog on a booted device model. Each test sets a starting stream
 * volume, opens the dialog through open, and moves its seek bar with key events. It then checks
 * the resulting AudioManager stream volume, ringer mode and broadcasts. open sets the shared pref
 * field, so it must run before any test touches pref. Cancel is pressed through the dialog's
 * negative button to check that the starting state is put back.
 */
package com.htc.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HtcVolumePreferenceTest {
    private Activity activity;
    private AudioManager audio;
    private HtcVolumePreference pref;

    @Before
    public void setUp() {
        Device.boot();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        audio = activity.getSystemService(AudioManager.class);
    }

    /**
     * Builds the preference from an attribute set carrying android:streamType, such as "music" or
     * "ring". It attaches the preference to a preference screen so performClick can show its
     * dialog, then returns the dialog's platform seekbar view.
     */
    private SeekBar open(String streamType) {
        pref = new HtcVolumePreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.streamType, streamType).build());
        pref.setKey("volume");
        PreferenceScreen screen = new PreferenceManager(activity, 100).createPreferenceScreen(activity);
        screen.addPreference(pref);
        pref.performClick(screen);
        // Idled so the dialog is shown and its view is bound before the seek bar is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = pref.getDialog().findViewById(com.android.internal.R.id.seekbar);
        assertNotNull(seekBar);
        return seekBar;
    }

    /**
     * Sends a key-down straight to the seek bar, then drains the main looper so any posted volume
     * change is applied before the caller asserts.
     */
    private void key(SeekBar seekBar, int keyCode) {
        seekBar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekBarKeysSetTheVolumeAndCancelRevertsIt() {
        // Worked path: volume starts at 5, DPAD_RIGHT moves the bar to 6, VOLUME_UP sent through
        // the preference's onKey raises it to 7, and cancel returns the stream to the starting 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        SeekBar seekBar = open("music");
        assertEquals(5, seekBar.getProgress());
        key(seekBar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // This volume key goes through the preference's own key listener rather than the seek bar,
        // so both entry points are covered.
        pref.onKey(seekBar, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void raisingMutedMusicBroadcastsTheUnmute() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SeekBar seekBar = open("music");
        // The mute flag is set after the dialog opens, so the stream reads as muted only when the
        // key arrives.
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
        key(seekBar, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The newest broadcast must be the music-mute intent with new_state 0, and the volume must
        // still rise from 3 to 4.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent unmute = sent.get(sent.size() - 1);
        assertEquals("com.htc.view.music_mute", unmute.getAction());
        assertEquals(0, unmute.getIntExtra("new_state", -1));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ringStreamAtZeroSilencesTheRinger() {
        // From ring volume 1 with the ringer normal, one DPAD_LEFT to 0 switches the ringer to
        // silent, and one DPAD_RIGHT afterwards returns it to normal.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SeekBar seekBar = open("ring");
        key(seekBar, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // a zero is never written to the ring stream; the ringer mode carries the silence
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        key(seekBar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void cancelOnADeviceWithoutVoiceRestoresTheRingerThatMusicAtZeroSilenced() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SeekBar seekBar = open("music");
        // mVoiceCapable is set by reflection after open so the no-voice path runs; the string must
        // match the declared field name or getDeclaredField throws.
        Field voiceCapable = HtcVolumePreference.class.getDeclaredField("mVoiceCapable");
        voiceCapable.setAccessible(true);
        voiceCapable.set(pref, false); // a tablet
        // Music going from 1 to 0 silences the ringer on this path, and cancel must restore both
        // the music volume of 1 and the normal ringer.
        key(seekBar, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
