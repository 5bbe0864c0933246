/*
 * Shows a list of entries from ProfilesAdapter under an action bar with three controls: back, a
 * button that opens the platform audio-effect control panel, and a button that empties the log and
 * reloads the list. Before it builds the list, onCreate checks that the sound enhancement package
 * is installed and enabled, and otherwise opens SettingsActivity and finishes. The list is
 * reloaded on every resume and after each clear, through refreshList.
 */
package name.calnetec.icecontrol;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.htc.widget.ActionBarItemView;
import com.htc.widget.HtcListView;

public class SonySEProfiles extends ActivityEx
{
	/**
	 * Stays null until the end of onCreate, which is why refreshList checks it.
	 */
	HtcListView profilesList = null;
	ActionBarItemView menuSettings;
	ActionBarItemView menuClear;

	/**
	 * The cast holds only because onCreate installs a ProfilesAdapter on this list.
	 */
	private void refreshList()
	{
		if (profilesList != null) ((ProfilesAdapter)profilesList.getAdapter()).refreshList();
	}

    /**
     * Used when the enhancement package can't be used: it sends the user to SettingsActivity and
     * closes this screen.
     */
    private void showToastAndFinish()
    {
        startActivity(new Intent(SonySEProfiles.this, SettingsActivity.class));
        finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.string.sonyse);
		actionBarContainer.setBackUpEnabled(true);
		actionBarContainer.setBackUpOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
				finish();
			}
		});
		
		menuSettings = new ActionBarItemView(this);
		menuSettings.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		menuSettings.setIcon(R.drawable.ic_menu_settings);
		menuSettings.setLongClickable(true);
		menuSettings.setTitle(getString(R.string.sonyse));
		menuSettings.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
                final Intent i = new Intent();
                // Standard AudioEffect control-panel request; the extras give com.android.settings
                // as the calling package and content type 0, the music type.
                i.setAction("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                i.putExtra("android.media.extra.PACKAGE_NAME", "com.android.settings");
                i.putExtra("android.media.extra.CONTENT_TYPE", 0);
                startActivity(i);
			}
		});
		actionBarContainer.addRightView(menuSettings);
		
		menuClear = new ActionBarItemView(this);
		menuClear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The icon is looked up by name in the com.htc package at runtime; getIdentifier yields 0
		// when no such drawable exists.
		menuClear.setIcon(getResources().getIdentifier("icon_btn_delete_dark", "drawable", "com.htc"));
		menuClear.setLongClickable(true);
		menuClear.setTitle(getString(R.string.clear_log));
		menuClear.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
				Helpers.emptyLog(v.getContext());
				// Reloads the list so that it shows the log that was just emptied.
				SonySEProfiles.this.refreshList();
			}
		});
		actionBarContainer.addRightView(menuClear);

		// Leave if the Sony sound enhancement package is missing or disabled
		try
        {
			PackageManager pm = getPackageManager();
			// Throws NameNotFoundException when the package is not installed, which the catch
			// below turns into leaving the screen.
			pm.getPackageInfo("com.sonyericsson.soundenhancement", PackageManager.GET_META_DATA);
			ApplicationInfo ai = pm.getApplicationInfo("com.sonyericsson.soundenhancement", 0);
			if (!ai.enabled) showToastAndFinish();
		}
		catch (Throwable t)
        {
            showToastAndFinish();
		}

        setContentView(R.layout.settings);
        profilesList = (HtcListView)findViewById(android.R.id.list);
        profilesList.setBackgroundResource(getResources().getIdentifier("common_app_bkg", "drawable", "com.htc"));
		profilesList.setDivider(null);
		profilesList.setDividerHeight(0);
		profilesList.setFooterDividersEnabled(true);
		// Must come last, since refreshList depends on this adapter being set.
		profilesList.setAdapter(new ProfilesAdapter(this));
	}
	
	@Override
	protected void onResume()
    {
		super.onResume();
		// Also runs right after onCreate, so the list is loaded on first start as well as on each
		// return.
		refreshList();
	}
	
}
