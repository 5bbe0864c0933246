/*
 * Saves playback resume positions in private preferences. A local file's position is stored under
 * its path in "pref_player_position", and an LRUPreference task then records the path and evicts
 * the oldest saved one. A stream's position and URL overwrite a single slot in
 * "pref_stream_position", so only the last stream is kept.
 */
package com.htc.videowidget.videoview.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {
    public static void writeLastPositionToSharePref(Context context, int position, String videoPath) {
        if (LOG.isDebug()) {
            LOG.I("PreferenceHelper", "****[writeLastPositionToSharePref]");
            LOG.D("PreferenceHelper", "**  context = " + context);
            LOG.D("PreferenceHelper", "**  path = " + videoPath);
            LOG.D("PreferenceHelper", "**  position = " + position);
            LOG.I("PreferenceHelper", "***********************************");
        }
        // A position of 0 is accepted and saved, while any negative value is ignored.
        if ((videoPath == null) || (position < 0) || (context == null)) {
            return;
        }

        /*
         * Save the position info
         */
        final String PREFERENCE_POSITION_HISTORY = "pref_player_position";
        SharedPreferences prefs =
                context.getSharedPreferences(PREFERENCE_POSITION_HISTORY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoPath, position);
        editor.apply();

        /*
         * Check and remove least recently used key-value pair
         */
        final String LRU_PREFERENCE_FILE = "pref_player_sequence.txt";
        // Each call starts a new AsyncTask. Its static lock makes concurrent saves update the
        // sequence file one at a time.
        new LRUPreference(context, LRU_PREFERENCE_FILE).execute(videoPath);
    }

    public static void writeLastStreamPosFromSharePref(Context context, int position,
            String streamPath) {
        if (streamPath == null || position < 0) {
            return;
        }

        if (LOG.isDebug()) {
            LOG.I("PreferenceHelper", "writeLastStreamPosFromSharePref path=" + streamPath + ", pos = " + position);
        }
        String PREFERENCE_STREAM_POSITION_HISTORY = "pref_stream_position";

        SharedPreferences prefs =
                context.getSharedPreferences(PREFERENCE_STREAM_POSITION_HISTORY,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both keys are fixed, so each call replaces the previous stream's URL and position rather
        // than adding one.
        editor.putInt("perf_key_streampath", position);
        editor.putString("pref_stream_savepath", streamPath);
        editor.apply();
    }
}
