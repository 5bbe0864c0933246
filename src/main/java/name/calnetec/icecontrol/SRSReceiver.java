/*
 * Keeps one SoundEffectHelperEx per audio session in a static map and drives the helpers from
 * broadcasts. REQUEST_SRS creates a helper for a new session, and REMOVE_SRS deinitialises and
 * drops one. DISABLE_SRS_FOR_ALL deinitialises every helper, and UPDATE_SRS_PRESET re-inits all of
 * them with the stored preset. The srs_enabled and srs_preset values in Settings.Global decide
 * whether helpers start and with which preset.
 */
package name.calnetec.icecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings.Global;
import android.util.Log;
import android.util.SparseArray;

public class SRSReceiver extends BroadcastReceiver {
	/**
	 * Keyed by audio session id. It is static, so entries outlive each receiver instance and are
	 * shared within the process.
	 */
	public static SparseArray<SoundEffectHelperEx> helpers = new SparseArray<SoundEffectHelperEx>();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Read once per broadcast. Only the exact string "true" counts as enabled; null, when the
		// value was never written, counts as off.
		String srs_toggle = Global.getString(context.getContentResolver(),"srs_enabled");
		if (intent.getAction().equals("name.calnetec.icecontrol.REMOVE_SRS") && helpers.size() > 0) {
			// A missing extra gives session 0, which normally finds no helper.
			int mediaPlayerId = intent.getIntExtra("name.calnetec.icecontrol.AUDIO_SESSION",0);
			SoundEffectHelperEx helper = helpers.get(mediaPlayerId);
			if (helper == null) Log.d("Ice Control","No SRS to release for audio session "+String.valueOf(mediaPlayerId));
			else
				try {
					Log.d("Ice Control","Releasing SRS for audio session "+String.valueOf(mediaPlayerId));
					helper.deinit();
					helpers.remove(mediaPlayerId);
				} catch (Exception e) { e.printStackTrace(); }
		}
		// Helpers are deinitialised but kept in the map, so a later UPDATE_SRS_PRESET can init
		// them again. Each try sits inside the loop, so one failing helper does not stop the rest.
		if (intent.getAction().equals("name.calnetec.icecontrol.DISABLE_SRS_FOR_ALL") && helpers.size() > 0) {
			for (int i = 0; i < helpers.size(); i++)
				try {
					int mediaPlayerId = helpers.keyAt(i);
					SoundEffectHelperEx helper = helpers.valueAt(i);
					if (helper != null) {
						Log.d("Ice Control","Disabling SRS for audio session "+String.valueOf(mediaPlayerId));
						helper.deinit();
					} else Log.d("Ice Control","No SRS to disable for audio session "+String.valueOf(mediaPlayerId));
				} catch (Exception e) { e.printStackTrace(); }
		}
		if (srs_toggle != null && srs_toggle.equals("true") && intent.getAction().equals("name.calnetec.icecontrol.UPDATE_SRS_PRESET") && helpers.size() > 0) {
			for (int i = 0; i < helpers.size(); i++)
				try {
					int mediaPlayerId = helpers.keyAt(i);
					SoundEffectHelperEx helper = helpers.valueAt(i);
					if (helper != null) {
						Log.d("Ice Control","Updating SRS preset for audio session "+String.valueOf(mediaPlayerId));
						helper.setDefaultHtcEnhancer(Global.getInt(context.getContentResolver(),"srs_preset",1));
						helper.init();
						helper.updateSoundEffect();
					} else Log.d("Ice Control","No SRS to change for audio session "+String.valueOf(mediaPlayerId));
				} catch (Exception e) { e.printStackTrace(); }
		}
		if (intent.getAction().equals("name.calnetec.icecontrol.REQUEST_SRS")) {
			int mediaPlayerId = intent.getIntExtra("name.calnetec.icecontrol.AUDIO_SESSION",0);
			SoundEffectHelperEx helper = helpers.get(mediaPlayerId);
			// Session 0 and sessions already in the map are skipped. The helper is stored even
			// when SRS is off, so a later UPDATE_SRS_PRESET can start it.
			if (mediaPlayerId > 0 && helper == null) {
				try {
					int preset = Global.getInt(context.getContentResolver(),"srs_preset",1);
					Log.d("Ice Control","Applying SRS preset "+String.valueOf(preset)+" for audio session "+String.valueOf(mediaPlayerId));
					helper = new SoundEffectHelperEx(context,mediaPlayerId);
					helper.setDefaultHtcEnhancer(preset);
					if (srs_toggle != null && srs_toggle.equals("true")) {
						helper.init();
						helper.updateSoundEffect();
					}
					helpers.append(mediaPlayerId,helper);
				} catch (Exception e) { e.printStackTrace(); }
			} else Log.d("Ice Control","SRS is already applied to audio session "+String.valueOf(mediaPlayerId)+" or session is 0");
		}
	}
}
