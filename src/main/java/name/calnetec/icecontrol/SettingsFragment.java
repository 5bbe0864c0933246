/*
 * Preference screen backed by the "ice_control" shared preferences, which Settings also reads.
 * Three switches choose among mutually exclusive effect packages: turning one on clears the other
 * two, and every change calls Helpers.refreshPackages with the three states. Two checkboxes only
 * warn that a reboot is needed. The SRS checkbox writes Settings.Global flags and broadcasts an
 * action for SRSReceiver; when it is turned off, it also resets the global effect by reflection.
 */
package name.calnetec.icecontrol;

import java.lang.reflect.Method;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings.Global;
import android.view.MenuItem;
import android.widget.Toast;

import com.htc.preference.HtcCheckBoxPreference;
import com.htc.preference.HtcPreference;
import com.htc.preference.HtcPreferenceFragment;
import com.htc.preference.HtcPreferenceManager;
import com.htc.preference.HtcSwitchPreference;

public class SettingsFragment extends HtcPreferenceFragment
{
    /**
     * Static so other code can read the same preferences. It stays null until onCreate has run.
     */
    public static SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The name and mode are set before the preferences are added, so the screen reads and
        // writes the "ice_control" file.
        getPreferenceManager().setSharedPreferencesName("ice_control");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);
        HtcPreferenceManager.setDefaultValues(getActivity(),R.xml.pref_general,false);
        addPreferencesFromResource(R.xml.pref_general);
        prefs = getPreferenceManager().getSharedPreferences();
        
        final HtcSwitchPreference sonyse_toggle = (HtcSwitchPreference) findPreference("xph_key_sonyse");
        final HtcSwitchPreference dolby_toggle = (HtcSwitchPreference) findPreference("xph_key_dolby");
        final HtcSwitchPreference dolby2_toggle = (HtcSwitchPreference) findPreference("xph_key_dolby2");
        
        // newValue is the proposed state, so it is passed for this switch while the other two come
        // from prefs. Returning true accepts the change. Turning a switch off clears nothing else,
        // so all three can end up off.
        sonyse_toggle.setOnPreferenceChangeListener(new HtcPreference.OnPreferenceChangeListener() {
    		public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
    			if ((Boolean)newValue) {
    				dolby_toggle.setChecked(false);
    				dolby2_toggle.setChecked(false);
    	            Toast.makeText(getActivity(),R.string.toast_reboot_rec,Toast.LENGTH_LONG).show();
    			}
    			// The fallback defaults differ here: xph_key_sonyse falls back to true, and both
    			// other keys to false.
    			Helpers.refreshPackages(getActivity(),(Boolean)newValue,prefs.getBoolean("xph_key_dolby",false),prefs.getBoolean("xph_key_dolby2",false));
    			return true;
    		}
    	});
        
        dolby_toggle.setOnPreferenceChangeListener(new HtcPreference.OnPreferenceChangeListener() {
    		public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
    			if ((Boolean)newValue) {
    				sonyse_toggle.setChecked(false);
    				dolby2_toggle.setChecked(false);
    			}
    			Helpers.refreshPackages(getActivity(),prefs.getBoolean("xph_key_sonyse",true),(Boolean)newValue,prefs.getBoolean("xph_key_dolby2",false));
    			return true;
    		}
    	});
        
        dolby2_toggle.setOnPreferenceChangeListener(new HtcPreference.OnPreferenceChangeListener() {
    		public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
    			if ((Boolean)newValue) {
    				sonyse_toggle.setChecked(false);
    				dolby_toggle.setChecked(false);
    			}
    			Helpers.refreshPackages(getActivity(),prefs.getBoolean("xph_key_sonyse",true),prefs.getBoolean("xph_key_dolby",false),(Boolean)newValue);
    			return true;
    		}
    	});
        
        // Enforces the exclusivity on the stored states at start-up: when the first switch is
        // checked, it wins over the other two.
        if (sonyse_toggle.isChecked()) {
        	if (dolby_toggle.isChecked()) dolby_toggle.setChecked(false);
        	if (dolby2_toggle.isChecked()) dolby2_toggle.setChecked(false);
        }
        
    	((HtcCheckBoxPreference)findPreference("xph_key_gaps")).setOnPreferenceChangeListener(new HtcPreference.OnPreferenceChangeListener() {
    		// Only shows a reboot notice and accepts the change.
    		public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
	            Toast.makeText(getActivity(),R.string.toast_reboot,Toast.LENGTH_LONG).show();
	            return true;
    		}
    	});
		
		((HtcCheckBoxPreference)findPreference("xph_key_walkman")).setOnPreferenceChangeListener(new HtcPreference.OnPreferenceChangeListener() {
    		public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
	            Toast.makeText(getActivity(),R.string.toast_reboot,Toast.LENGTH_LONG).show();
	            return true;
    		}
    	});
        
        ((HtcCheckBoxPreference)findPreference("xph_key_srs")).setOnPreferenceChangeListener(new HtcPreference.OnPreferenceChangeListener() {
    		// Turning the checkbox on only writes global_srs_enabled and asks SRSReceiver to
    		// re-apply the preset, which it does only if srs_enabled is already "true". Turning it
    		// off writes both flags as "false", broadcasts DISABLE_SRS_FOR_ALL and sets effect
    		// 800, as SRS.updateEffect does for row 0.
    		public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
    			Intent intent = new Intent();
    			if ((Boolean)newValue) {
    				Global.putString(getActivity().getContentResolver(),"global_srs_enabled","true");
    				intent.setAction("name.calnetec.icecontrol.UPDATE_SRS_PRESET");
    				Toast.makeText(getActivity(),R.string.toast_srs,Toast.LENGTH_LONG).show();
    			} else
    				try {
    					Global.putString(getActivity().getContentResolver(),"global_srs_enabled","false");
    					Global.putString(getActivity().getContentResolver(),"srs_enabled","false");
    					// The action is set before the reflective call, so the disable broadcast
    					// still goes out if AudioManager has no setGlobalEffect.
    					intent.setAction("name.calnetec.icecontrol.DISABLE_SRS_FOR_ALL");
                        // disable global effect
    					AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
    					Method method = audioManager.getClass().getDeclaredMethod("setGlobalEffect",int.class,String.class);
    					method.invoke(audioManager,800,"Ice Control");
    				} catch (Exception e) { e.printStackTrace(); }
				getActivity().sendBroadcast(intent);
	            return true;
    		}
    	});
    }

    /**
     * The home item acts like the back key; other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
            	getActivity().onBackPressed();
            	consumed = true;
                break;
            default:
            	consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

}
