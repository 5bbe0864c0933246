/*
 * Exercises MfMainActivity's fragment panes on a phone-style subclass and a tablet-style subclass,
 * and checks PaneRect value equality. start takes matching arrays of fragment class names and
 * argument bundles, and F supplies a bare view for each pane. Phone counts onPrepareOptionsMenu
 * calls to show that menu invalidations are merged. Tablet calls the two-argument onCreate and
 * turns on mimicActivityTransition, so going back runs a transition during which key input is
 * consumed.
 */
package com.htc.app.mf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MfMainActivityTest {
    public static class F extends Fragment {
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle state) {
            // A plain View gives each pane content without needing a layout resource.
            return new View(getActivity());
        }
    }

    public static class Phone extends MfMainActivity {
        /**
         * Counts onPrepareOptionsMenu calls; the test resets it to 0 just before invalidating.
         */
        int prepared;

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            prepared++;
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /** A 10" tablet: two panes in landscape, one in portrait, with window transitions. */
    public static class Tablet extends MfMainActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Passes 256 as the second argument instead of using the default creation path.
            onCreate(savedInstanceState, 256);
        }

        @Override
        protected boolean mimicActivityTransition() {
            return true;
        }
    }

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void phoneStartsFragmentMergesMenuUpdatesAndFinishesOnBack() {
        ActivityController<Phone> controller = Robolectric.buildActivity(Phone.class).setup();
        Phone activity = controller.get();
        // The phone setup is expected to report -1 from getFullScreen.
        assertEquals(-1, activity.getFullScreen());

        // One class name paired with one null bundle; the two arrays are matched by index.
        activity.start(new String[] { F.class.getName() }, new Bundle[] { null });
        // The fragment is looked up by container id 922223983 and must already be resumed when
        // start returns.
        Fragment fragment = activity.getFragmentManager().findFragmentById(922223983);
        assertTrue(fragment instanceof F);
        assertTrue(fragment.isResumed());

        // This idle lets earlier menu preparation finish, so resetting the counter afterwards
        // isolates the three calls below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.prepared = 0;
        activity.invalidateOptionsMenu();
        activity.invalidateOptionsMenu();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Three invalidations inside one idle period lead to a single prepare call.
        assertEquals(1, activity.prepared);

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved state has no "android:fragments" entry, so the framework does not restore
        // these fragments itself.
        assertNull(state.get("android:fragments"));

        // With only one pane started, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paneRectsCompareByValue() {
        PaneRect rect = new PaneRect(0, 0, 480, -1, 5, 0, 0, 5);
        // The hash is expected to be fixed at 8823 for exactly these eight values.
        assertEquals(8823, rect.hashCode());
        assertEquals(rect, new PaneRect(rect));
        // Changing only the last value breaks equality, so every field takes part in the
        // comparison.
        assertNotEquals(rect, new PaneRect(0, 0, 480, -1, 5, 0, 0, 6));
        // The four-argument form equals the eight-argument form whose last four values are 5, 5,
        // 5, 5.
        assertEquals(new PaneRect(0, 0, 483, -1), new PaneRect(0, 0, 483, -1, 5, 5, 5, 5));
    }

    @Test
    @Config(qualifiers = "land")
    public void rotationShowsOnePaneAndBackReturnsToPreviousPaneAfterTransition() {
        // Under the landscape qualifier, starting two fragments shows both panes: ids 922223983
        // and 922223984.
        ActivityController<Tablet> controller = Robolectric.buildActivity(Tablet.class).setup();
        Tablet activity = controller.get();
        activity.start(new String[] { F.class.getName(), F.class.getName() }, new Bundle[] { null, null });
        View pane0 = activity.findViewById(922223983);
        View pane1 = activity.findViewById(922223984);
        assertEquals(View.VISIBLE, pane0.getVisibility());
        assertEquals(View.VISIBLE, pane1.getVisibility());

        // The qualifier is switched and the new configuration is delivered by hand; in portrait
        // only the second pane stays visible.
        RuntimeEnvironment.setQualifiers("port");
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        activity.onConfigurationChanged(portrait);
        assertEquals(View.GONE, pane0.getVisibility());
        assertEquals(View.VISIBLE, pane1.getVisibility());

        activity.onBackPressed();
        // Input is held until the snapshot window's transition ends.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // Idling lets the transition end. Afterwards the first pane is back, the second is gone,
        // the activity is not finishing, and key events are no longer consumed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pane0.getVisibility());
        assertEquals(View.GONE, pane1.getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
