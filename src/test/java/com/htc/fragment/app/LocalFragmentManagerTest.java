/*
 * Checks that LocalFragmentManager keeps a host fragment's tabs in the activity's own
 * FragmentManager, tagging each one as the global id, a dot and the tab tag. It also checks that
 * the manager pauses, resumes, hides, shows, saves and removes those tabs. setUp installs the
 * plugin app, sets a FrameLayout with id 7 as the content view, adds a view-less Host fragment and
 * binds the manager to it with global id "G". The tabs are then added into container 7.
 */
package com.htc.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import device.CarouselDevice;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentManagerTest {
    public static class Host extends Fragment {
    }

    public static class Tab extends Fragment {
    }

    private Activity activity;
    private Host host;
    private LocalFragmentManager manager;

    @Before
    public void setUp() {
        Device.boot();
        CarouselDevice.installPluginApp();
        activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(7);
        activity.setContentView(container);
        host = new Host();
        // commitNow attaches the host at once, before the manager is built around it.
        activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
        manager = new LocalFragmentManager(host);
        manager.setGlobalId("G");
    }

    @Test
    public void tabsLiveInHostManagerUnderGlobalTags() {
        manager.addFragment(7, "t1", Tab.class.getName(), null);
        // The "package/class" form loads the fragment from another package; that tab's
        // packageContext then reports "com.example.tabs".
        manager.addFragment(7, "t2", "com.example.tabs/device.CarouselDevice$PluginTab", null);
        // Idling runs the pending fragment transactions before the tags are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag "G.t1" is the global id "G", a dot, and the local tag "t1".
        Fragment t1 = activity.getFragmentManager().findFragmentByTag("G.t1");
        CarouselDevice.PluginTab t2 = (CarouselDevice.PluginTab) activity.getFragmentManager().findFragmentByTag("G.t2");
        assertSame(t1, manager.getFragment("t1"));
        assertEquals("com.example.tabs", t2.packageContext.getPackageName());
        assertTrue(t1.isResumed());

        // Pause and resume take effect at once, while hide and show below are checked only after
        // the looper idles.
        manager.pauseFragment(t1);
        assertFalse(t1.isResumed());
        manager.resumeFragment(t1);
        assertTrue(t1.isResumed());

        manager.hideFragment(t1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t1.isHidden());
        manager.showFragment(t1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(t1.isHidden());

        Bundle state = new Bundle();
        manager.dispatchSaveInstanceState(state);
        // The saved tab names are read from the "Host.tabs" key, copied into a String[] and
        // sorted, since their order is not asserted.
        String[] tabs = Arrays.copyOf(state.getCharSequenceArray("Host.tabs"), 2, String[].class);
        Arrays.sort(tabs);
        assertEquals(Arrays.asList("t1", "t2"), Arrays.asList(tabs));

        // After removal and an idle, the global tag no longer finds a fragment.
        manager.removeFragment("t1", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("G.t1"));
    }

    @Test
    public void foreignFragmentNeedsSetPackageContext() {
        try {
            // A class from another package that is only a plain Fragment is rejected with a
            // RuntimeException.
            manager.addFragment(7, "t", "com.example.tabs/" + Tab.class.getName(), null);
            // Reached only if addFragment did not throw.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Pluggable fragment must implement"));
        }
    }
}
