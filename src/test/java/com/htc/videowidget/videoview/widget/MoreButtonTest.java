/*
 * Exercises the overflow MoreButton inside a real activity. A click opens a ListPopupWindow that
 * lists only the visible menu items. Taps on rows, taps on toggles and volume keys are reported
 * through IOnMoreListener into the shared events list. Each test gets a fresh button and an empty
 * list, and calls the item setters before open() so the popup is built with that state. Rows are
 * inspected by building them from the popup's adapter.
 */
package com.htc.videowidget.videoview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.videowidget.res.R;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcToggleButtonLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MoreButtonTest {
    private MoreButton button;
    /**
     * Records each listener callback as a string in call order, so tests can compare the exact
     * sequence of button, item and volume reports.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Device.boot();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new MoreButton(activity);
        activity.setContentView(button);
        button.setListener(new MoreButton.IOnMoreListener() {
            public void onMoreButtonClick() { events.add("button"); }
            public void onMoreListItemClick(int id, boolean toggle) { events.add(id + "," + toggle); }
            public void onVolumeClick(int keycode) { events.add("volume " + keycode); }
        });
    }

    /**
     * Idles the main looper after the click so posted work that shows the popup runs before its
     * list view is fetched.
     */
    private ListView open() {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The label sits in the first child of the row's two-line text view.
        return ((TextView) ((HtcListItem2LineText) row.findViewById(R.id.txt_menu)).getChildAt(0)).getText().toString();
    }

    @Test
    public void clickShowsVisibleItemsAndTapReportsAndCloses() {
        // the overflow icon has the vendor art's own width
        assertEquals(32, button.getDrawable().getIntrinsicWidth());
        ListView list = open();
        assertTrue(button.isBubbleWindowShow());
        // With default settings only item 0 is visible, so the popup has one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Display mode", rowText(list, 0));

        // Tapping row 0 closes the popup and reports the button click followed by item 0 with
        // toggle false.
        list.performItemClick(null, 0, 0);
        assertFalse(button.isBubbleWindowShow());
        assertEquals(List.of("button", "0,false"), events);
    }

    @Test
    public void shownToggledItemFlipsAndUnknownIdThrows() {
        button.setListItemVisibility(1, true);
        // Item 1 is hidden by default; making it visible and toggled on adds a second row whose
        // toggle shows checked.
        button.setListItemToggleState(1, true);
        // Text set on item 0 replaces its default label in the built row.
        button.setListItemText(0, "Zoom");
        ListView list = open();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Zoom", rowText(list, 0));
        // the adapter gives each toggle its row position as id
        HtcToggleButtonLight toggle = (HtcToggleButtonLight) list.getAdapter().getView(1, null, list).findViewById(1);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertTrue(toggle.isChecked());

        // Tapping the checked row reports item 1 with false, the flipped state.
        list.performItemClick(null, 1, 1);
        assertEquals("1,false", events.get(events.size() - 1));
        // An id outside the known items throws IllegalArgumentException rather than being ignored.
        assertThrows(IllegalArgumentException.class, () -> button.setListItemEnable(99, false));
    }

    @Test
    public void openingReportsNothingAndATappedToggleReportsItsItem() {
        button.setListItemVisibility(1, true);
        button.setListItemToggleState(1, true);
        ListView list = open();
        // Opening reports only the button click; building the checked toggle fires no item report.
        assertEquals(List.of("button"), events);
        // Clicks the toggle in the laid-out child rather than a freshly built adapter view, so the
        // listener attached in the live list handles it.
        list.getChildAt(1).findViewById(1).performClick();
        assertEquals(List.of("button", "1,false"), events);
    }

    @Test
    public void volumeKeysGoToListener() {
        ListView list = open();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The popup itself is the key listener. It consumes volume up and forwards the key code,
        // which lands after the "button" entry recorded on opening.
        assertTrue(((View.OnKeyListener) popup).onKey(list, KeyEvent.KEYCODE_VOLUME_UP, down));
        assertEquals("volume " + KeyEvent.KEYCODE_VOLUME_UP, events.get(1));
    }
}
