/*
 * Shows SettingsFragment under an action bar whose back-up button finishes the activity.
 */
package name.calnetec.icecontrol;

import android.os.Bundle;
import android.view.View;

public class SettingsActivity extends ActivityEx
{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.string.settings);
        
        actionBarContainer.setBackUpEnabled(true);
        actionBarContainer.setBackUpOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

		setContentView(R.layout.settings);
        // Replace, not add, keeps a single fragment in the container when onCreate runs again
        // after recreation.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container,new SettingsFragment()).commit();
    }

}
