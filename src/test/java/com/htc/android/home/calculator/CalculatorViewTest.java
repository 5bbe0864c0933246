/*
 * Drives the calculator widget under Robolectric. It inflates the widget's layout into an
 * activity, clicks its buttons one character at a time, and reads the text of the display's
 * current child. setUp must boot the device before the activity is built, and must apply the skin
 * style before inflation so that themed colours resolve. The shared helpers attach, type, display
 * and shown back every calculator test. The tests cover editing and evaluation, a themed result
 * colour and its animation, state kept across detach and reattach, and fitting results to 13
 * characters. A separate test checks that the rim button's divider drawable paints its edges and a
 * press overlay.
 */
package com.htc.android.home.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorViewTest {
    /**
     * Expected colour of a result under the skin theme; the first test compares it with the result
     * text colour after equal.
     */
    private static final int CATEGORY_COLOR = 0xff2e7d32;
    private Activity activity;
    private FrameLayout root;
    private CalculatorView calculator;

    @Before
    public void setUp() {
        Device.boot();
        // setup() drives the activity through its full lifecycle, so the content view can be set
        // at once.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The skin style sets the theme's SkinColor attributes.
        activity.getTheme().applyStyle(activity.getResources().getIdentifier("HomeWidgetsSkin", "style", "com.htc"), true);
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // The calculator under test is inflated into root, so it is attached before any key is
        // typed.
        calculator = attach();
    }

    /**
     * Inflates a new calculator into root and returns the last child, which is the view just
     * added; the state test calls it again after removal to see the restored state.
     */
    private CalculatorView attach() {
        View.inflate(activity, R.layout.homewidgets_calculator, root);
        return (CalculatorView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Maps each character of keys to a button: "=", "<" and "C" pick the equal, back and clear
     * buttons by id, and any other character finds the button whose tag is that character. For
     * example "5÷0=" clicks the buttons tagged "5", "÷" and "0", then equal. A character with no
     * matching tag leaves button null and the click throws.
     */
    private void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.substring(i, i + 1);
            View button = key.equals("=") ? calculator.findViewById(R.id.calculator_equal)
                    : key.equals("<") ? calculator.findViewById(R.id.calculator_back)
                    : key.equals("C") ? calculator.findViewById(R.id.calculator_clear)
                    : calculator.findViewWithTag(key);
            button.performClick();
        }
    }

    private CalculatorDisplay display() {
        return calculator.findViewById(R.id.calculator_display);
    }

    /**
     * Reads whichever child the display currently shows; child 0 holds the input and child 1 the
     * result, as the first test checks.
     */
    private String shown() {
        return ((TextView) display().getCurrentView()).getText().toString();
    }

    @Test
    public void keysEditAndEqualShowsTheResult() {
        // Input is grouped with commas as it is typed, so 12345 shows as 12,345.
        type("12345+6789");
        assertEquals("12,345+6,789", shown());
        assertEquals(0, display().getDisplayedChild());
        type("=");
        assertEquals(1, display().getDisplayedChild());
        assertEquals("19,134", shown());
        assertEquals(CATEGORY_COLOR, ((TextView) display().getCurrentView()).getCurrentTextColor());
        // Back on a shown result removes its last digit, turning 19,134 into 1,913, and the text
        // turns white again, so the shortened value is input once more.
        type("<");
        assertEquals("1,913", shown());
        assertEquals(Color.WHITE, ((TextView) display().getCurrentView()).getCurrentTextColor());
        type("C");
        assertEquals("", shown());
        // A non-zero number divided by zero shows the infinity sign, while 0÷0 in the next step
        // shows Error.
        type("5\u00f70=");
        assertEquals("\u221e", shown());
        type("C0\u00f70=");
        assertEquals("Error", shown());
        // Two operators in a row also end in Error, and back on Error empties the display.
        type("5\u00d7\u00f72=");
        assertEquals("Error", shown());
        type("<");
        assertEquals("", shown());
    }

    @Test
    public void resultScrollsInInTheDeviceThemesColour() {
        // Inflated without a parent through a theme wrapper over the application context, so the
        // result colour comes from that theme instead of the skin style.
        calculator = (CalculatorView) View.inflate(new ContextThemeWrapper(activity.getApplication(), 0x02030069),
                R.layout.homewidgets_calculator, null);
        activity.setContentView(calculator);
        type("6\u00d77=");
        assertEquals("42", shown());
        assertEquals(0xff1f6fb2, ((TextView) display().getCurrentView()).getCurrentTextColor());
        assertNotNull(display().getInAnimation());
        // The current child's animation is the display's in-animation, so the result scrolls in.
        assertSame(display().getInAnimation(), display().getCurrentView().getAnimation());
    }

    @Test
    public void stateSurvivesDetachAndAttach() {
        type("12345+6789=");
        // After removal, the stored string holds two flags and the raw result 19134 without
        // grouping.
        root.removeView(calculator);
        assertEquals("true;false;19134", new PreferenceManager(activity).getInputAndResultFlag());
        // A fresh calculator inflated into root shows the saved result, and back edits it as
        // before.
        calculator = attach();
        assertEquals("19,134", shown());
        type("<");
        assertEquals("1,913", shown());
    }

    @Test
    public void resultsAreFittedTo13Characters() {
        // 1÷3 fills 13 characters: "0." followed by eleven 3s.
        type("1\u00f73=");
        assertEquals("0.33333333333", shown());
        // 99999999×99999999 is 9999999800000001, too long for 13 characters, so it is shown in
        // exponent form.
        type("C99999999\u00d799999999=");
        assertEquals("9.9999998e15", shown());
        // 12345678912÷100 is 123456789.12; grouping takes four characters, so only one decimal
        // fits in "123,456,789.1".
        type("C12345678912\u00f7100=");
        assertEquals("123,456,789.1", shown());
        // The minus key is U+2212, and a negative result is shown with the same sign.
        type("C2\u22125=");
        assertEquals("\u22123", shown());
        // Equal does nothing on a plain number or on a shown result.
        type("C42");
        // Remembers the shown child to prove that equal switches nothing on a plain number.
        int child = display().getDisplayedChild();
        type("=");
        assertEquals(child, display().getDisplayedChild());
        assertEquals("42", shown());
        type("+1=");
        child = display().getDisplayedChild();
        type("=");
        assertEquals(child, display().getDisplayedChild());
        assertEquals("43", shown());
    }

    @Test
    public void rimButtonDrawsEdgesAndPressOverlay() {
        // The config's colours and sizes go to the divider drawable together with a grey wrapped
        // drawable.
        DividerDrawable.DividerConfig config = new DividerDrawable.DividerConfig();
        config.brightColor = 0xffffff00;
        config.shadowColor = 0xff000080;
        config.overlayColor = 0xffff0000;
        config.brightSize = 4;
        config.shadowSize = 4;
        CalculatorRimImageButton button = new CalculatorRimImageButton(activity, null);
        button.setClickable(true);
        button.setBackground(new DividerDrawable(new ColorDrawable(0xff808080), config, 6));
        root.addView(button, new FrameLayout.LayoutParams(40, 40));
        button.layout(0, 0, 40, 40);

        // On the 40x40 button, the bright colour shows on the top edge (y 1) and the shadow colour
        // on the right edge (x 38); left, bottom and centre show the grey base.
        Bitmap idle = draw(button);
        assertEquals(0xffffff00, idle.getPixel(20, 1));
        assertEquals(0xff000080, idle.getPixel(38, 20));
        assertEquals(0xff808080, idle.getPixel(1, 20));
        assertEquals(0xff808080, idle.getPixel(20, 38));
        assertEquals(0xff808080, idle.getPixel(20, 20));
        // A press draws an overlay over the centre; moving to 200,200 leaves the bounds and drops
        // the press, and a down followed by up ends with no overlay either.
        touch(button, MotionEvent.ACTION_DOWN, 20);
        assertNotEquals(0xff808080, draw(button).getPixel(20, 20));
        touch(button, MotionEvent.ACTION_MOVE, 200);
        assertEquals(0xff808080, draw(button).getPixel(20, 20));
        touch(button, MotionEvent.ACTION_DOWN, 20);
        touch(button, MotionEvent.ACTION_UP, 20);
        assertEquals(0xff808080, draw(button).getPixel(20, 20));

        // An unset (-1) config value leaves only the wrapped drawable.
        config.shadowSize = -1;
        // The top edge, bright before, now shows the grey base, so the drawable reads its config
        // when it draws.
        assertEquals(0xff808080, draw(button).getPixel(20, 1));
    }

    /**
     * Renders a view into a new ARGB bitmap of its current size; the view must be laid out first,
     * because createBitmap throws on a zero width or height.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sends one event at (xy, xy) through dispatchTouchEvent so the view's full touch handling
     * runs, then recycles it.
     */
    private static void touch(View view, int action, float xy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xy, xy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
