/*
 * Lists three audio-effect entries for an HTC-styled list. Each entry maps a title string id to a
 * two-element list holding a description string id and an icon drawable id. Positions index that
 * map in insertion order, so getItem, getDesc and getIcon turn its keys or values into arrays and
 * pick by position. Preferences from "ice_control" choose the second entry's description. In
 * isEnabled, those preferences plus package and global-setting checks decide which rows getView
 * draws at full opacity and which at half. notifyDataSetChanged rebuilds the map first, so
 * preference changes reach the rows.
 */
package name.calnetec.icecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemColorIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class EffectsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    /**
     * Insertion order matters: position 0 is Sony, 1 is Dolby and 2 is SRS, matching the branches
     * in isEnabled.
     */
    LinkedHashMap<Integer, ArrayList<Integer>> items = new LinkedHashMap<Integer, ArrayList<Integer>>();
    Context mContext = null;
    private SharedPreferences prefs;

	public EffectsAdapter(Context context) {
        mContext = context;
		mInflater = LayoutInflater.from(context);
        prefs = mContext.getSharedPreferences("ice_control", Context.MODE_WORLD_READABLE);
        setItems();
	}

    private void setItems() {
        items.clear();
        items.put(R.string.sonyse, new ArrayList<Integer>(Arrays.asList(R.string.profile_sonyse_desc, R.drawable.sony_se)));

        int dolbyDesc = R.string.profile_dolby_desc;
        // The first Dolby preference is checked first, and both default to true. With neither key
        // stored, the dolby1 description is chosen. With xph_key_dolby false and xph_key_dolby2
        // true, the dolby2 description is chosen. Only when both are false does the generic one
        // remain.
        if (prefs.getBoolean("xph_key_dolby", true)) dolbyDesc = R.string.profile_dolby1_desc;
        else if (prefs.getBoolean("xph_key_dolby2", true)) dolbyDesc = R.string.profile_dolby2_desc;
        items.put(R.string.dolby, new ArrayList<Integer>(Arrays.asList(dolbyDesc, R.drawable.dolby_digital)));

        items.put(R.string.srs_trumedia, new ArrayList<Integer>(Arrays.asList(R.string.trumedia_presets, R.drawable.srs_logo_dark)));
    }

	@Override
	public int getCount() {
		return items.size(); 
	}

	@Override
	public String getItem(int position) {
		// The key comes back as an Object holding an Integer; the cast unboxes it into the string
		// resource id.
		return mContext.getString((int)items.keySet().toArray()[position]);
	}
	
	public int getDesc(int position) {
		// Index 0 of each value list is the description id and index 1 is the icon id, in the
		// order setItems builds them.
		return ((ArrayList<Integer>)items.values().toArray()[position]).get(0);
	}
	
	public int getIcon(int position) {
		return ((ArrayList<Integer>)items.values().toArray()[position]).get(1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
        boolean ret;
        if (position == 0) {
            ret = prefs.getBoolean("xph_key_sonyse", true);
            try {
                // getApplicationInfo throws when the package is not installed; the catch turns
                // that into a disabled row.
                ret &= mContext.getPackageManager().getApplicationInfo("com.sonyericsson.soundenhancement", 0).enabled;
            }
            catch (Throwable e) {
                ret = false;
            }
        }
        else if (position == 1) {
            boolean bDolby1 = prefs.getBoolean("xph_key_dolby", true);
            boolean bDolby2 = prefs.getBoolean("xph_key_dolby2", true);
            // When both Dolby preferences are false, or the chosen package lookup throws, the row
            // stays disabled.
            ret = false;
            try {
                PackageManager pm = mContext.getPackageManager();
                if (bDolby1) ret = pm.getApplicationInfo("com.huawei.android.globaldolbyeffect", 0).enabled;
                else if (bDolby2) ret = pm.getApplicationInfo("com.dolby.ds1appUI", 0).enabled;
            }
            catch (Throwable e) {
            }
        }
        else if (position == 2)
            ret = "true".equals(Settings.Global.getString(mContext.getContentResolver(), "global_srs_enabled"));
        else
            ret = false;

        return ret;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it holds the list_item control; otherwise a fresh row
		// is inflated.
		if (convertView == null || convertView.findViewById(R.id.list_item) == null)
			convertView = mInflater.inflate(R.layout.simple_list_item, parent, false);

		HtcListItem2LineText control = (HtcListItem2LineText)convertView.findViewById(R.id.list_item);
		if (control != null) {
			control.setSecondaryTextVisibility(View.VISIBLE);
			control.setPrimaryText(getItem(position));
			control.setSecondaryText(getDesc(position));
			FrameLayout layout = (FrameLayout)convertView.findViewById(R.id.list_item_separator);
			// The divider drawable is looked up by name in the com.htc package, so it follows that
			// package's resources.
			layout.setBackground(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("inset_list_divider", "drawable", "com.htc")));
		}

		HtcListItemColorIcon icon = (HtcListItemColorIcon)convertView.findViewById(R.id.list_item_img);
		if (parent != null) {
			icon.setColorIconImageResource(getIcon(position));
		}

		// Disabled rows are still built and filled, only drawn at half opacity.
		if (isEnabled(position)) 
			convertView.setAlpha(1f);
		else
			convertView.setAlpha(0.5f);

		return convertView;
	}

    @Override
    public void notifyDataSetChanged() {
        setItems();
        super.notifyDataSetChanged();
    }
}
