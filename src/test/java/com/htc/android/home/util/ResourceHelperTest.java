/*
 * Tests ResourceHelper's lookups of weather timelines, icons, condition text and shared home
 * resources. Most tests install the weather resources with WeatherDevice.installResources, and the
 * last runs without them. setUp clears the statics in which both classes cache what they found, so
 * a package found in one test does not leak into the next. Icons are compared by ColorDrawable
 * colour, and condition text against the package's string array.
 */
package com.htc.android.home.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.htc.android.animation.timeline.weather.Clear;
import com.htc.android.animation.timeline.weather.Sunny;
import com.htc.android.home.R;
import com.htc.weather.StateResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;
import device.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        ctx = RuntimeEnvironment.getApplication();
        // Both classes keep the packages they found in statics; each test starts from a fresh device.
        setStatic(ResourceHelper.class, "sSharedResContext", null);
        setStatic(StateResources.class, "mRes", null);
        setStatic(StateResources.class, "conditions", null);
    }

    /**
     * Writes a static field by reflection, private ones included; throws NoSuchFieldException if
     * the class has no field of that name.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Loads a drawable id from the application's own resources and returns its colour, the
     * reference value for an icon.
     */
    private int colorOf(int weatherResId) {
        return ((ColorDrawable) ctx.getResources().getDrawable(weatherResId)).getColor();
    }

    @Test
    public void conditionCodesGiveTheirTimelines() {
        WeatherDevice.installResources();
        // Code 1 gives a Sunny timeline, 33 a Clear one, and 9 none.
        assertTrue(ResourceHelper.getWeatherTimeline(ctx, 1) instanceof Sunny);
        assertTrue(ResourceHelper.getWeatherTimeline(ctx, 33) instanceof Clear);
        assertNull(ResourceHelper.getWeatherTimeline(ctx, 9));
    }

    @Test
    public void conditionIconAndTextComeFromTheWeatherPackage() {
        WeatherDevice.installResources();
        // Code 1 uses the _01 drawable but code 9 the _07 drawable, so the icon number is not
        // always the code.
        assertEquals(colorOf(com.htc.weather.res.R.drawable.weather_vectorgraphic_dark_l_01),
                ((ColorDrawable) ResourceHelper.getWeatherIcon(ctx, 1)).getColor());
        assertEquals(colorOf(com.htc.weather.res.R.drawable.weather_vectorgraphic_dark_l_07),
                ((ColorDrawable) ResourceHelper.getWeatherIcon(ctx, 9)).getColor());
        String[] names = ctx.getResources().getStringArray(com.htc.weather.res.R.array.htc_weather_conditions);
        // Text comes from the conditions array at an index that differs from the code: code 11
        // reads index 8 and code 54 index 43.
        assertEquals(names[8], ResourceHelper.getWeatherText(ctx, 11));
        assertEquals(names[43], ResourceHelper.getWeatherText(ctx, 54));
        // Code 9 has no text and returns an empty string, not null.
        assertEquals("", ResourceHelper.getWeatherText(ctx, 9));
    }

    @Test
    public void sharedResourcesResolveInTheHomePackage() {
        WeatherDevice.installResources();
        // The shared width resolves to 133 px and the left padding to 10.
        assertEquals(133, ResourceHelper.getSharedDimensionPixelSize(ctx, R.dimen.weather_display_width));
        assertEquals(10f, ResourceHelper.getSharedDimension(ctx, R.dimen.weather_display_padding_left), 0);
        assertEquals(ctx.getString(R.string.settings), ResourceHelper.getSharedString(ctx, R.string.settings));
        assertNotNull(ResourceHelper.inflateSharedLayout(ctx, R.layout.simple_list_item, null, false));
        // Id 0 gives size 0, and an id with its low 16 bits set to ffff names no string, so it
        // returns null.
        assertEquals(0, ResourceHelper.getSharedDimensionPixelSize(ctx, 0));
        assertNull(ResourceHelper.getSharedString(ctx, R.dimen.weather_display_width | 0xffff));
    }

    @Test(expected = Resources.NotFoundException.class)
    public void anUnknownDimensionThrows() {
        WeatherDevice.installResources();
        // Unlike the string lookup, an unknown dimension is not caught but thrown as
        // NotFoundException.
        ResourceHelper.getSharedDimension(ctx, R.dimen.weather_display_width | 0xffff);
    }

    @Test
    public void withoutThePackagesEverythingFallsBack() {
        // Without installResources every lookup falls back: null for timeline, string, layout and
        // icon, 0 for a size, and an empty string for text.
        assertNull(ResourceHelper.getWeatherTimeline(ctx, 1));
        assertEquals(0, ResourceHelper.getSharedDimensionPixelSize(ctx, R.dimen.weather_display_width));
        assertNull(ResourceHelper.getSharedString(ctx, R.string.settings));
        assertNull(ResourceHelper.inflateSharedLayout(ctx, R.layout.simple_list_item, null, false));
        assertNull(ResourceHelper.getWeatherIcon(ctx, 1));
        assertEquals("", ResourceHelper.getWeatherText(ctx, 1));
    }
}
