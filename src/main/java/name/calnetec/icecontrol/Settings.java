/*
 * Main screen with two action bar items and a list of effects. One item shows an info dialog and
 * the other opens SettingsActivity. Row 0 of the list opens SonySEProfiles and row 2 opens SRS.
 * Row 1 starts a helper and opens an external component, chosen from the stored switches. The list
 * is redrawn on every resume, so it shows changes made on other screens.
 */
package name.calnetec.icecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.htc.widget.ActionBarItemView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;

public class Settings extends ActivityEx
{
	ActionBarItemView menuInfo, menuSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.string.ice_control);
		
		menuInfo = new ActionBarItemView(this);
        menuInfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        menuInfo.setIcon(R.drawable.ic_menu_about);
        menuInfo.setLongClickable(true);
        menuInfo.setTitle(getString(R.string.info_title));
        menuInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				HtcAlertDialog dlg = new HtcAlertDialog.Builder(Settings.this).create();
				dlg.setTitle(R.string.info_title);
				dlg.setView(Helpers.createCenteredText(Settings.this,R.string.info_text));
				dlg.setIcon(R.drawable.icecontrol);
				// The listener is empty, so the button carries no action of its own.
				dlg.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.info_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dlg.show();
			}
        });
        actionBarContainer.addRightView(menuInfo);
        
        menuSettings = new ActionBarItemView(this);
        menuSettings.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        menuSettings.setIcon(R.drawable.icon_btn_settings_dark);
        menuSettings.setLongClickable(true);
        menuSettings.setTitle(getString(R.string.settings));
        menuSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Settings.this,SettingsActivity.class));
			}
        });
        actionBarContainer.addRightView(menuSettings);
		
		setContentView(R.layout.settings);

		HtcListView effects = (HtcListView)findViewById(android.R.id.list);
		// A missing drawable gives resource id 0, which leaves the list without a background.
		effects.setBackgroundResource(getResources().getIdentifier("common_app_bkg","drawable","com.htc"));
		EffectsAdapter adapter = new EffectsAdapter(this);
		effects.setDivider(null);
		effects.setDividerHeight(0);
		effects.setFooterDividersEnabled(true);
		effects.setAdapter(adapter);
		effects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Positions are matched by index against the adapter's rows; any other position
				// does nothing.
				if (position == 0)
					startActivity(new Intent(Settings.this,SonySEProfiles.class));
				else if (position == 2)
					startActivity(new Intent(Settings.this,SRS.class));
				else if (position == 1) {
					Intent intent = new Intent();
					// Reads the same "ice_control" preferences that SettingsFragment writes. The
					// first key is checked first and both keys default to true, so with neither
					// stored the first branch wins. If both are false, no component is set and
					// nothing is started.
					SharedPreferences prefs = getSharedPreferences("ice_control",Context.MODE_WORLD_READABLE);
					if (prefs.getBoolean("xph_key_dolby",true)) {
						Helpers.startDolby(Settings.this);
						intent.setComponent(new ComponentName("com.huawei.android.globaldolbyeffect","com.huawei.android.globaldolbyeffect.GlobalDolbyEffectActivity"));
					} else if (prefs.getBoolean("xph_key_dolby2",true)) {
						Helpers.startDolby2(Settings.this);
						intent.setComponent(new ComponentName("com.dolby.ds1appUI","com.dolby.ds1appUI.MainActivity"));
					}
					if (intent.getComponent() != null)
						startActivity(intent);
				}
			}
		});
		
		refreshList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows whenever the screen returns, for example after SettingsActivity changes
		// a switch.
		refreshList();
	}
	
	public void refreshList() {
		HtcListView effects = (HtcListView)findViewById(android.R.id.list);
		((EffectsAdapter)effects.getAdapter()).notifyDataSetChanged();
	}
	
}
