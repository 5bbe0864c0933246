/*
 * Tests StrokeTextView, a caption container whose first child is the StrokeTextViewImp that holds
 * the text and shadow. Setting text shows the container, and hiding it clears the text.
 * Presentation style 2 reveals the text over time on the main looper, and edge settings change the
 * shadow. A cue with layout is added to the root given by setRoot at a position derived from
 * origin, scale, margin and extent, and it is removed again on hide.
 */
package com.htc.videowidget.videoview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.videowidget.videoview.utilities.subtitle.CloseCaptionUISettingData;
import com.htc.videowidget.videoview.utilities.subtitle.parser.smpte.TextCC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class StrokeTextViewTest {
    private Application app;
    private StrokeTextView view;
    private StrokeTextViewImp text;

    @Before
    public void setUp() {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        view = new StrokeTextView(app);
        // All text and shadow assertions read this inner view, not the container.
        text = (StrokeTextViewImp) view.getChildAt(0);
    }

    @Test
    public void captionIsShownWithDarkShadow() {
        // A new view stays hidden until a caption is set.
        assertEquals(View.GONE, view.getVisibility());
        view.setTextCC("Hello");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Hello", text.getText().toString());
        assertEquals(2f, text.getShadowDx(), 0f);
        assertEquals(0xbf000000, text.getShadowColor());
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void paintOnRevealsOneCharacterPer50ms() {
        // Style 2 paints the caption on gradually; 160 ms shows only "He", and 400 ms in total
        // shows all of "Hello".
        view.setPresentationStyle(2);
        view.setTextCC("Hello");
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        looper.idleFor(Duration.ofMillis(160));
        assertEquals("He", text.getText().toString());
        looper.idleFor(Duration.ofMillis(240));
        assertEquals("Hello", text.getText().toString());
    }

    @Test
    public void edgeTypesStyleTheText() {
        CloseCaptionUISettingData setting = new CloseCaptionUISettingData();
        setting.miEdgeColor = Color.RED;
        // Edge type 2 uses the framework's subtitle shadow radius together with the setting's edge
        // colour.
        setting.miCharacterEdge = 2;
        view.setEdgeType(setting);
        assertEquals(app.getResources().getDimensionPixelSize(com.android.internal.R.dimen.subtitle_shadow_radius),
                text.getShadowRadius(), 0f);
        assertEquals(Color.RED, text.getShadowColor());
        // Edge type 4 gives a horizontal shadow offset of -3 px.
        setting.miCharacterEdge = 4;
        view.setEdgeType(setting);
        assertEquals(-3f, text.getShadowDx(), 0f);
        // Edge type 0 removes the shadow, leaving radius 0.
        setting.miCharacterEdge = 0;
        view.setEdgeType(setting);
        assertEquals(0f, text.getShadowRadius(), 0f);
    }

    @Test
    public void cueIsPlacedByOriginScaleMarginAndExtent() {
        RelativeLayout root = new RelativeLayout(app);
        view.setRoot(root);
        view.setOrigin(100, 40);
        view.setScale(1.5f);
        view.setMargin(10, 20);
        // The expected width 960 is this extent width of 640 times the scale 1.5.
        view.setExtent(640, 90);
        TextCC cue = new TextCC("Hi");
        cue.setBackgroundColor(Color.BLUE);
        view.setTextCCAndLayout(cue);
        // setTextCCAndLayout attaches the view to the root passed to setRoot.
        assertSame(root, view.getParent());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(160, lp.leftMargin);
        assertEquals(80, lp.topMargin);
        assertEquals(960, lp.width);
        view.hide();
        // hide also detaches the view from that root.
        assertNull(view.getParent());
    }
}
