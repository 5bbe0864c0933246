/*
 * Lets the user pick an audio effect preset from a list and applies it system-wide through
 * AudioManager methods reached by reflection. A row click stores the row in currentPreset and
 * calls updateEffect. updateEffect sets the global effect id, writes srs_enabled and srs_preset
 * into Settings.Global, broadcasts an action that SRSReceiver checks for and shows a toast.
 * refreshRadios then reads the effect back and maps it to a row again, so the selection follows
 * what AudioManager reports rather than what was clicked.
 */
package name.calnetec.icecontrol;

import java.lang.reflect.Method;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings.Global;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.htc.widget.HtcListView;

public class SRS extends ActivityEx {

	HtcListView presets;
	/**
	 * Row index of the selected preset. It is static, so every instance of this activity shares it
	 * and it outlives a single activity. refreshRadios never produces rows 2 or 6.
	 */
	static int currentPreset = 0;

	/**
	 * Looks up getGlobalEffect on the AudioManager's own class by reflection. If the method is
	 * absent or throws, the exception is printed and 0 is returned, which refreshRadios treats
	 * like 800.
	 */
	private int getGlobalEffect() {
		int effect = 0;
		try {
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			Method method = audioManager.getClass().getDeclaredMethod("getGlobalEffect");
			effect = (Integer)method.invoke(audioManager);
		} catch (Exception e) { e.printStackTrace(); }
		return effect;
	}
	
	/**
	 * Maps the reported effect id to a row: 0 or 800 to row 0, 900 to row 1, and 902 to rows 3, 4,
	 * 5, 7, 8 or 9 by srs_preset 1 to 6, which defaults to 1 when unset. For example, effect 902
	 * with srs_preset 2 gives row 4. Any other id, or an srs_preset outside 1 to 6, leaves
	 * currentPreset unchanged.
	 */
	private void refreshRadios() {
		int effect = getGlobalEffect();
		if (effect == 0 || effect == 800) currentPreset = 0;
		else if (effect == 900) currentPreset = 1;
		else if (effect == 902) {
			int preset = Global.getInt(getContentResolver(),"srs_preset",1);
			if (preset == 1) currentPreset = 3;
			else if (preset == 2) currentPreset = 4;
			else if (preset == 3) currentPreset = 5;
			else if (preset == 4) currentPreset = 7;
			else if (preset == 5) currentPreset = 8;
			else if (preset == 6) currentPreset = 9;
		}
		((PresetsAdapter)presets.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Skips the reflective call when getGlobalEffect already reports the same id. Any reflection
	 * failure is printed and ignored, so callers must read the effect back to know whether it
	 * took.
	 */
	private void setGlobalEffect(int id) {
		if (getGlobalEffect() != id) { 
			try {
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				Method method = audioManager.getClass().getDeclaredMethod("setGlobalEffect",int.class,String.class);
				method.invoke(audioManager,id,"Ice Control");
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.string.srs_trumedia);

		actionBarContainer.setBackUpEnabled(true);
        actionBarContainer.setBackUpOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

		setContentView(R.layout.srs);

		presets = (HtcListView)findViewById(R.id.presets);
		// getIdentifier returns 0 when the package has no such drawable, and a resource id of 0
		// leaves the list without a background.
		presets.setBackgroundResource(getResources().getIdentifier("common_app_bkg","drawable","com.htc"));
		presets.setDivider(null);
		presets.setDividerHeight(0);
		presets.setFooterDividersEnabled(true);
		presets.setAdapter(new PresetsAdapter(this));
		presets.setScrollBarDefaultDelayBeforeFade(100);
		presets.setScrollBarFadeDuration(100);
		// A click only records the row. updateEffect does the work and may move the selection
		// again through refreshRadios.
		presets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				currentPreset = position;
				updateEffect();
			}
		});
		
		// Must run after setAdapter, because it casts the list's adapter to PresetsAdapter to
		// redraw the rows.
		refreshRadios();
	}
	
	/**
	 * Builds the effect, message and toast for the selected row, then refreshes the rows, sends
	 * the broadcast and shows the toast, in that order.
	 */
	public void updateEffect() {
		int effect = 800;		// Disabled
		String message = getString(R.string.srs_on);
		String toast = getString(R.string.srs_fail);

		Intent intent = new Intent();
		// Rows with no case here, such as 2 or 6, set no effect and keep the srs_fail toast. They
		// also broadcast an Intent that has no action.
		switch (currentPreset) {
			// Rows 0 and 1 set their effect without reading it back. They mark srs_enabled false
			// and tell SRSReceiver to deinit every session helper.
			case 0:
				effect = 800;		// Disabled
				message = getString(R.string.all_off);
				toast = message;
				setGlobalEffect(effect);
				Global.putString(getContentResolver(),"srs_enabled","false");
				intent.setAction("name.calnetec.icecontrol.DISABLE_SRS_FOR_ALL");
				break;
				
			case 1:				// Beats Audio
				effect = 900;
				message = getString(R.string.beats_on);
				toast = message;
				setGlobalEffect(effect);
				Global.putString(getContentResolver(),"srs_enabled","false");
				intent.setAction("name.calnetec.icecontrol.DISABLE_SRS_FOR_ALL");
				break;
				
			// Each SRS row reads the effect back after setting it. Only when 902 is reported are
			// srs_enabled and srs_preset written and the update action set; otherwise the toast is
			// srs_fail and the broadcast carries no action. The srs_preset values 1 to 6 written
			// here are the inverse of the mapping in refreshRadios.
			case 3:				// SRS Music Preset
				effect = 902;
				message = message+" - "+getString(R.string.preset_music);
				setGlobalEffect(effect);
				if (getGlobalEffect() == effect) {
					Global.putString(getContentResolver(),"srs_enabled","true");
					Global.putInt(getContentResolver(),"srs_preset",1);
					intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
					toast = message;
				} else toast = getString(R.string.srs_fail);
				break;
				
			case 4:				// SRS Movie Preset
				effect = 902;
				message = message+" - "+getString(R.string.preset_movie);
				setGlobalEffect(effect);
				if (getGlobalEffect() == effect) {
					Global.putString(getContentResolver(),"srs_enabled","true");
					Global.putInt(getContentResolver(),"srs_preset",2);
					intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
					toast = message;
				} else toast = getString(R.string.srs_fail);
				break;
				
			case 5:				// SRS Focus Preset
				effect = 902;
				message = message+" - "+getString(R.string.preset_focus);
				setGlobalEffect(effect);
				if (getGlobalEffect() == effect) {
					Global.putString(getContentResolver(),"srs_enabled","true");
					Global.putInt(getContentResolver(),"srs_preset",3);
					intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
					toast = message;
				} else toast = getString(R.string.srs_fail);
				break;
				
			case 7:				// SRS Power Preset
				effect = 902;
				message = message+" - "+getString(R.string.preset_power);
				setGlobalEffect(effect);
				if (getGlobalEffect() == effect) {
					Global.putString(getContentResolver(),"srs_enabled","true");
					Global.putInt(getContentResolver(),"srs_preset",4);
					intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
					toast = message;
				} else toast = getString(R.string.srs_fail);
				break;
				
			case 8:				// SRS Wide Preset
				effect = 902;
				message = message+" - "+getString(R.string.preset_wide);
				setGlobalEffect(effect);
				if (getGlobalEffect() == effect) {
					Global.putString(getContentResolver(),"srs_enabled","true");
					Global.putInt(getContentResolver(),"srs_preset",5);
					intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
					toast = message;
				} else toast = getString(R.string.srs_fail);
				break;
				
			case 9:				// SRS Clear Preset
				effect = 902;
				message = message+" - "+getString(R.string.preset_clear);
				setGlobalEffect(effect);
				if (getGlobalEffect() == effect) {
					Global.putString(getContentResolver(),"srs_enabled","true");
					Global.putInt(getContentResolver(),"srs_preset",6);
					intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
					toast = message;
				} else toast = getString(R.string.srs_fail);
				break;
		}
		// Rereads the effect, so a rejected change moves the selection back to the row matching
		// the actual effect.
		refreshRadios();
		sendBroadcast(intent);
		Toast.makeText(this,toast,Toast.LENGTH_SHORT).show();
	}

}
