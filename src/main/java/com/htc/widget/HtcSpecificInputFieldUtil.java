/*
 * Supplies pixel sizes, margins and colours for the buttons and character counter of an input
 * field, and applies text and tint styling to those views. Each size is read once from resources,
 * the theme or the default display and then kept in a static field, with -1 meaning not yet
 * loaded, so the first Context passed in fixes the value for the whole process. The width getters
 * derive from the shorter screen side and add the cached margins, while the appearance and colour
 * methods restyle a view and tint its left compound drawable.
 */
package com.htc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

final class HtcSpecificInputFieldUtil {
    /**
     * Every int cache below starts at -1, and its getter reloads the value while it still holds
     * -1.
     */
    private static int sImageButtonWidth = -1;
    private static int sTextButtonWidth = -1;
    private static int sPortraitScreenWidth = -1;
    private static int sTextButtonSpacing = -1;
    private static int sVerticalMargin = -1;
    private static int sLargeMargin = -1;
    private static int sDrawablePadding = -1;
    private static int sLargeSpacing = -1;
    private static Rect sEditorPadding = null;
    private static Rect sAuxilaryPadding = null;
    private static Rect sBackgroundDrawablePadding = null;
    private static int sEditorTopDividerHeight = -1;
    private static int sMinEditorHeightNoButton = -1;
    private static int sSipShowThreshold = -1;
    private static int sOverlayColor = -1;
    private static Drawable sDividerDrawable = null;
    private static int sImageButtonHeight = -1;
    private static final int[] backgroundAttr = {android.R.attr.entries, 33620040};
    private static final int[] buttonAttr = {33620053};

    static int getButtonBottomMargin(Context context) {
        return getM2(context);
    }

    static int getCounterBottomMargin(Context context, boolean z) {
        return z ? getM3(context) : getM4(context);
    }

    static int getCounterTopMargin(Context context) {
        return getM2(context);
    }

    static int getEditorMinHeightNoButton(Context context) {
        if (sMinEditorHeightNoButton == -1) {
            sMinEditorHeightNoButton = context.getResources().getDimensionPixelOffset(33882649);
        }
        return sMinEditorHeightNoButton;
    }

    static int getImageButtonHeight(Context context) {
        if (sImageButtonHeight == -1) {
            // The raw dimension loses one M2 margin at the top and one at the bottom, so a
            // dimension of 144px with M2 of 12px gives 120px.
            sImageButtonHeight = context.getResources().getDimensionPixelOffset(33882650) - (getM2(context) * 2);
        }
        return sImageButtonHeight;
    }

    static int getImageButtonWidth(Context context) {
        if (sImageButtonWidth == -1) {
            // For example, a portrait width of 1080px gives 1080 × 0.147 = 158.76, which rounds to
            // 159px.
            sImageButtonWidth = Math.round(((float) getPortraitScreenWidth(context)) * 0.147f);
        }
        return sImageButtonWidth;
    }

    static int getM1(Context context) {
        if (sTextButtonSpacing == -1) {
            sTextButtonSpacing = context.getResources().getDimensionPixelOffset(33882112);
        }
        return sTextButtonSpacing;
    }

    static int getM2(Context context) {
        if (sVerticalMargin == -1) {
            sVerticalMargin = context.getResources().getDimensionPixelOffset(33882113);
        }
        return sVerticalMargin;
    }

    static int getM3(Context context) {
        if (sLargeMargin == -1) {
            sLargeMargin = context.getResources().getDimensionPixelOffset(33882114);
        }
        return sLargeMargin;
    }

    static int getM4(Context context) {
        if (sDrawablePadding == -1) {
            sDrawablePadding = context.getResources().getDimensionPixelOffset(33882115);
        }
        return sDrawablePadding;
    }

    static int getM6(Context context) {
        if (sLargeSpacing == -1) {
            sLargeSpacing = context.getResources().getDimensionPixelOffset(33882125);
        }
        return sLargeSpacing;
    }

    private static int getPortraitScreenWidth(Context context) {
        if (sPortraitScreenWidth == -1) {
            // The display size is read on first use only, so rotating the screen later does not
            // change the cached width.
            Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Taking the smaller side gives the same value in portrait and landscape, for example
            // 1080 from either 1080×1920 or 1920×1080.
            sPortraitScreenWidth = Math.min(point.x, point.y);
        }
        return sPortraitScreenWidth;
    }

    static int getSIPShowThreshold(Context context) {
        if (sSipShowThreshold == -1) {
            sSipShowThreshold = context.getResources().getDimensionPixelOffset(33882651);
        }
        return sSipShowThreshold;
    }

    static int getTextButtonOverlayColor(Context context) {
        if (sOverlayColor == -1) {
            TypedArray tArray = context.obtainStyledAttributes(buttonAttr);
            // The fallback of 0 is returned when the theme does not define the attribute.
            sOverlayColor = tArray.getColor(0, 0);
            // A TypedArray must be recycled once its value has been read.
            tArray.recycle();
        }
        return sOverlayColor;
    }

    static int getTextButtonWidth(Context context) {
        if (sTextButtonWidth == -1) {
            // For example, 1080 × 0.19 = 205.2 rounds to 205, and the M2 and M1 margins are then
            // added to it.
            sTextButtonWidth = (Math.round(((float) getPortraitScreenWidth(context)) * 0.19f) + getM2(context)) + getM1(context);
        }
        return sTextButtonWidth;
    }

    static void setImageButtonAppearance(ImageButton mButton) {
    }

    static void setTextButtonAppearance(Button mButton, boolean z, int customOverlayColor) {
        Context context = mButton.getContext();
        mButton.setGravity(19);
        mButton.setEllipsize(TextUtils.TruncateAt.END);
        mButton.setSingleLine();
        if (z) {
            mButton.setTextAppearance(context, 33751214);
            // A custom colour of 0 means none was given, so the colour from the theme is used
            // instead.
            if (customOverlayColor == 0) {
                customOverlayColor = getTextButtonOverlayColor(context);
            }
            mButton.setTextColor(customOverlayColor);
            Drawable[] d = mButton.getCompoundDrawables();
            // Index 0 of the compound drawables is the left drawable, which may be null when the
            // button has none.
            if (d[0] != null) {
                // Calling mutate first means the filter changes only this button's drawable and
                // not other drawables that share its state.
                d[0].mutate().setColorFilter(customOverlayColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            mButton.setTextAppearance(context, 33751214);
            Drawable[] d2 = mButton.getCompoundDrawables();
            if (d2[0] != null) {
                // The dark branch removes any tint a previous call set, so toggling z back and
                // forth restores the plain icon.
                d2[0].clearColorFilter();
            }
        }
        // The drawable padding is set on both branches, so it holds whatever z was.
        mButton.setCompoundDrawablePadding(getM4(context));
    }

    static void setTextCounterAppearance(TextView mCounter, boolean z) {
        mCounter.setGravity(5);
        mCounter.setTextAppearance(mCounter.getContext(), 33751334);
    }

    /**
     * The colors array needs at least three entries: index 1 is the overlay colour and index 2 the
     * category colour. The view has to be an HtcImageButton when isImageButton is true and an
     * HtcButton otherwise, or the cast fails.
     */
    static void updateColor(int[] colors, View view, boolean isImageButton, boolean isColorText) {
        if (isImageButton) {
            HtcImageButton imageButton = (HtcImageButton) view;
            imageButton.setCustomOverlayColor(colors[1]);
            imageButton.setCustomCategoryColor(colors[2]);
            return;
        }
        HtcButton button = (HtcButton) view;
        button.setCustomOverlayColor(colors[1]);
        button.setCustomCategoryColor(colors[2]);
        if (isColorText) {
            // Only text buttons with isColorText set get the category colour on their text and
            // left drawable. Image buttons return before this step.
            button.setTextColor(colors[2]);
            Drawable[] d = button.getCompoundDrawables();
            if (d[0] != null) {
                d[0].mutate().setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
