/*
 * Drives CarouselFragment and its CarouselHost against the provider that CarouselDevice installs.
 * The tests cover tabs built from provider tasks, tab switching with pause, resume and callbacks,
 * swiping, count and name updates with the memory-mode fallback, reordering and hiding in edit
 * mode, and the lifecycle. setUp installs authority "a" with the tasks "g:one" and "g:two", whose
 * intent actions name the One and Two classes, adds C to the activity content, settles twice and
 * keeps the host. The assertions read provider.updates for the URIs written and read tab labels
 * from the host's tab widget.
 */
package com.htc.fragment.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.CarouselDevice;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class CarouselFragmentTest {
    public static class One extends Fragment {
        /**
         * Count onPause and onResume calls, so a test can show which switches actually pause or
         * resume a given tab.
         */
        int pauses;
        int resumes;

        @Override
        public void onPause() {
            super.onPause();
            pauses++;
        }

        @Override
        public void onResume() {
            super.onResume();
            resumes++;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(getActivity());
        }
    }

    /**
     * A separate class, so the second task's intent names a fragment type different from the
     * first.
     */
    public static class Two extends One {
    }

    public static class C extends CarouselFragment {
        final List<String> changes = new ArrayList<String>();

        public C() {
            // Authority "a" and group "g" match the provider and tasks installed in setUp.
            super("a", "g");
        }

        @Override
        public void onCurrentTabChanged(String tag, String oldTag) {
            // Records "new,old"; the first selection gives "one,null" and a later switch gives
            // "two,one".
            changes.add(tag + "," + oldTag);
        }
    }

    private CarouselDevice provider;
    private ActivityController<Activity> controller;
    private C carousel;
    private CarouselHost host;

    @Before
    public void setUp() {
        Device.boot();
        provider = CarouselDevice.install("a");
        // The labels are the framework strings ok and cancel, which show as "OK" and "Cancel"; the
        // last argument sets the tab order 1 and 2.
        provider.addTask("g:one", "android:string/ok", "#Intent;action=" + One.class.getName() + ";end", 1);
        provider.addTask("g:two", "android:string/cancel", "#Intent;action=" + Two.class.getName() + ";end", 2);
        controller = Robolectric.buildActivity(Activity.class).setup();
        carousel = new C();
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, carousel).commit();
        // Settled twice before the host is read; the tests rely on the tabs being present by then.
        CarouselDevice.settle();
        CarouselDevice.settle();
        host = carousel.getCarouselHost();
    }

    private String label(int index) {
        // A tab's label is the TextView at the given index inside the tab widget's first child.
        return ((TextView) ((ViewGroup) host.mTabWidget.getChildAt(0)).getChildAt(index)).getText().toString();
    }

    @Test
    public void tabsComeFromProviderAndSwitchWithPauseResumeAndCallback() {
        assertEquals(2, host.getTabCount());
        assertEquals("OK", label(0));
        assertEquals("Cancel", label(1));
        assertEquals(View.VISIBLE, host.mTabWidget.getVisibility());
        assertEquals("one", host.getCurrentTabTag());
        assertTrue(host.getCurrentTabFragment() instanceof One);
        assertTrue(host.getCurrentTabFragment().isResumed());
        assertEquals(Arrays.asList("one,null"), carousel.changes);

        One left = (One) host.getCurrentTabFragment();
        host.setCurrentTabByIndex(1);
        CarouselDevice.settle();
        // The left tab has been paused once and resumed only once, by its first resume.
        assertEquals("1/1", left.pauses + "/" + left.resumes);
        assertEquals("two", host.getCurrentTabTag());
        assertTrue(host.getCurrentTabFragment() instanceof Two);
        assertTrue(host.getCurrentTabFragment().isResumed());
        assertEquals(Arrays.asList("one,null", "two,one"), carousel.changes);
        // The activity's pause, stop and restart cycles do not reach the tab that is no longer
        // current, so its counts stay 1/1.
        controller.pause().resume();
        controller.pause().stop().restart().resume();
        CarouselDevice.settle();
        assertEquals("1/1", left.pauses + "/" + left.resumes);

        host.setCurrentTabByIndex(0);
        CarouselDevice.settle();
        // Switching back resumes the left tab a second time without another pause.
        assertEquals("1/2", left.pauses + "/" + left.resumes);
        assertTrue(left.isResumed());
    }

    @Test
    public void swipeMovesToNextTab() {
        // moveToNext starts a move, and the host reports busy while it runs.
        assertTrue(host.mTabContent.moveToNext(0));
        assertTrue(host.isBusy());
        // a count set while the tabs move is applied once they stop
        host.setCount("one", 7);
        // Idling the main looper for two seconds lets the move finish, so the next tab becomes
        // current.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("two", host.getCurrentTabTag());
        assertFalse(host.isBusy());
        CarouselDevice.settle();
        // The count set during the move is written only now, as the same URI a direct setCount
        // would produce.
        assertEquals(Arrays.asList("content://a/count_text?gId=g&taskTag=g%3Aone&countText=7"), provider.updates);
    }

    @Test
    public void countUpdateGoesToProviderAndFailureFallsBackToMemoryMode() {
        host.setCount("one", 7);
        CarouselDevice.settle();
        assertEquals(Arrays.asList("content://a/count_text?gId=g&taskTag=g%3Aone&countText=7"), provider.updates);
        // The provider accepted the write, so the fragment stays out of memory mode.
        assertFalse(carousel.isMemoryMode());

        host.setAlternativeTabName("one", "Mine");
        CarouselDevice.settle();
        // The alternative name replaces the first tab's label.
        assertEquals("Mine", label(0));

        provider.removeTask("g:two");
        host.setCount("two", 3);
        CarouselDevice.settle();
        // With "g:two" removed from the provider, the count write fails and the fragment switches
        // to memory mode. The widget cursor then holds the tag "two" with count "3" in row 1.
        assertTrue(carousel.isMemoryMode());
        Cursor rows = carousel.getWidgetAdapterCursor();
        assertTrue(rows.moveToPosition(1));
        assertEquals("two", rows.getString(rows.getColumnIndexOrThrow("task_tag")));
        assertEquals("3", rows.getString(rows.getColumnIndexOrThrow("count_text")));
    }

    /** A finger pressed on row from, moved onto row to's place and lifted there. */
    private void drag(View from, View to) {
        // Events go through the decor view, so the edit panel receives them as it would receive
        // real touches.
        View window = controller.get().getWindow().getDecorView();
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationInWindow(start);
        to.getLocationInWindow(end);
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            int[] at = i == 0 ? start : end;
            // Three events at 0, 50 and 100 ms: down on the start row, then move and up on the
            // target row. Each is 5 px in from the left edge and halfway down the dragged row's
            // height.
            window.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], at[0] + 5, at[1] + from.getHeight() / 2, 0));
        }
    }

    @Test
    public void editModeMovesAndHidesTabsButKeepsOneAndWritesBack() {
        CarouselDevice.showApp(controller.get());
        carousel.edit();
        CarouselDevice.settle();
        assertTrue(carousel.isInEditMode());
        // The edit panel is the fragment tagged "CarouselEditPanel": child 0 holds the rows and
        // child 1 is clicked to leave edit mode.
        ViewGroup panel = (ViewGroup) controller.get().getFragmentManager().findFragmentByTag("CarouselEditPanel").getView();
        ViewGroup rows = (ViewGroup) panel.getChildAt(0);
        drag(rows.getChildAt(0), rows.getChildAt(1));
        panel.getChildAt(1).performClick();
        CarouselDevice.settle();
        // Dragging the first row onto the second swaps them, writing id 2 to position 1 and id 1
        // to position 2, so the labels change places.
        assertEquals(Arrays.asList("content://a/reorder_task?id=2&from=1&to=1&gId=g", "content://a/reorder_task?id=1&from=2&to=2&gId=g"), provider.updates);
        assertFalse(carousel.isInEditMode());
        assertEquals("Cancel", label(0));
        assertEquals("OK", label(1));

        provider.updates.clear();
        carousel.edit();
        CarouselDevice.settle();
        CarouselReorderAdapter adapter = carousel.mTabListAdapter;
        assertEquals(2, adapter.getCount());

        // Hiding the first tab is accepted with a warning toast; hiding the last visible tab is
        // refused with false.
        assertTrue(adapter.onVisibilityChanged(0, false));
        assertEquals("Only one tab will be shown", ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.onVisibilityChanged(1, false));
        assertEquals("At least one tab must stay visible", ShadowToast.getTextOfLatestToast());

        // Leaving with true writes a remove and then a reorder; one tab remains, and the tab
        // widget becomes GONE when only a single tab is left.
        adapter.onExit(true);
        CarouselDevice.settle();
        assertEquals(Arrays.asList("content://a/remove?gId=g", "content://a/reorder_task?id=1&from=2&to=2&gId=g"), provider.updates);
        assertFalse(carousel.isInEditMode());
        assertEquals(1, host.getTabCount());
        assertEquals("OK", label(0));
        assertEquals(View.GONE, host.mTabWidget.getVisibility());
    }

    @Test
    public void lifecycleRunsThroughWithTabs() {
        // Hiding the carousel also hides its current tab fragment, and destroying the activity
        // sets isDestroy.
        controller.get().getFragmentManager().beginTransaction().hide(carousel).commit();
        CarouselDevice.settle();
        assertTrue(host.getCurrentTabFragment().isHidden());
        controller.pause().stop().destroy();
        assertTrue(carousel.isDestroy());
    }
}
