/*
 * Static helpers for the carousel widgets: a lookup from column name to index, a log wrapper for
 * the "CCLayout" tag, a general log wrapper for the "CarouselFragment" tag, and dimension and skin
 * lookups that mostly delegate to the tab bar utilities. Each log wrapper reads its enabled levels
 * once, when its class is first loaded, so later changes to log properties take effect only after
 * the process restarts.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.view.tabbar.TabBarUtils;

public final class CarouselUtil {
    static void disableGc(boolean disable) {
    }

    /**
     * Linear search using equals; returns the first matching index, or -1 when no entry matches,
     * which includes a null column as long as the entries are not null.
     */
    static int indexForTaskColumnName(String column) {
        for (int index = 0; index < CarouselSetting.TAKCOLUMNNAMES.length; index++) {
            if (CarouselSetting.TAKCOLUMNNAMES[index].equals(column)) {
                return index;
            }
        }
        return -1;
    }

    static class CCLog {
        /**
         * DEBUG gates every method here; VERBOSE additionally enables dumpLayoutPath and stack
         * traces in tw.
         */
        private static final boolean CCLOG = android.util.Log.isLoggable("CCLayout", android.util.Log.DEBUG);
        private static final boolean TRACE = android.util.Log.isLoggable("CCLayout", android.util.Log.VERBOSE);

        public static final void d(String msg) {
            if (CCLOG) {
                android.util.Log.d("CCLayout", "[Carousel] " + msg);
            }
        }

        /**
         * Logs the view and each ancestor with its layout-requested flag, bracketed by start and
         * end markers, only under verbose logging.
         */
        public static final void dumpLayoutPath(View v) {
            if (TRACE) {
                android.util.Log.w("CCLayout", "[Carousel] --- start dump ---");
                dumpLayoutPathInternal(v);
                android.util.Log.w("CCLayout", "[Carousel] ---  end dump  ---");
            }
        }

        private static final void dumpLayoutPathInternal(View v) {
            android.util.Log.d("CCLayout", "[Carousel] " + v + ": " + v.isLayoutRequested());
            // Recursion stops at the first parent that is not a View, such as the top of the
            // hierarchy.
            if (v.getParent() instanceof View) {
                dumpLayoutPathInternal((View) v.getParent());
            }
        }

        public static final void e(String msg) {
            if (CCLOG) {
                android.util.Log.e("CCLayout", "[Carousel] " + msg);
            }
        }

        /**
         * A fresh exception is attached only to record the caller's stack trace in the log;
         * nothing is thrown.
         */
        public static final void tw(String msg) {
            if (CCLOG) {
                if (TRACE) {
                    RuntimeException e = new RuntimeException();
                    android.util.Log.w("CCLayout", "[Carousel] " + msg, e);
                } else {
                    android.util.Log.w("CCLayout", "[Carousel] " + msg);
                }
            }
        }

        public static final void w(String msg) {
            if (CCLOG) {
                android.util.Log.w("CCLayout", "[Carousel] " + msg);
            }
        }
    }

    public static class Dimen {

        public static int getFooterHeight(Context context) {
            // Chooses between two dimension resources depending on whether the tab bar utilities
            // report a portrait screen.
            return TabBarUtils.checkScreen(context).portrait ? context.getResources().getDimensionPixelSize(33882554) : context.getResources().getDimensionPixelSize(33882555);
        }

        public static int getHeaderHeight(Context context, boolean flag) {
            return TabBarUtils.dimen.headerHeight(context, flag);
        }

        public static int getWidgetHeight(Context context, boolean flag) {
            return TabBarUtils.dimen.height(context, flag);
        }

    }

    static class Log {
        private static final boolean LOGV = android.util.Log.isLoggable("CarouselFragment", android.util.Log.VERBOSE);
        private static final boolean LOGD = android.util.Log.isLoggable("CarouselFragment", android.util.Log.DEBUG);
        private static final boolean LOGI = android.util.Log.isLoggable("CarouselFragment", android.util.Log.INFO);
        private static final boolean LOGW = android.util.Log.isLoggable("CarouselFragment", android.util.Log.WARN);
        private static final boolean LOGE = android.util.Log.isLoggable("CarouselFragment", android.util.Log.ERROR);
        private static final boolean LOGT = LOGV;
        /**
         * DEBUG holds when verbose logging is on or the build debug flag is set; dd also needs
         * debug-level logging.
         */
        private static final boolean DEBUG = LOGV || HtcBuildFlag.Htc_DEBUG_flag;

        public static final void d(String msg) {
            if (LOGD) {
                android.util.Log.d("CarouselFragment", msg);
            }
        }

        /**
         * Unlike the other methods, this logs under the caller's tag.
         */
        public static final void dd(String tag, String msg) {
            if (DEBUG && LOGD) {
                android.util.Log.d(tag, msg);
            }
        }

        public static final void e(String msg) {
            // Errors are written at error level only when verbose logging is on, and as warnings
            // otherwise.
            if (LOGE) {
                if (LOGV) {
                    android.util.Log.e("CarouselFragment", msg);
                } else {
                    android.util.Log.w("CarouselFragment", msg);
                }
            }
        }

        public static final void e(String msg, Throwable t) {
            if (LOGE) {
                if (LOGV) {
                    android.util.Log.e("CarouselFragment", msg, t);
                } else {
                    android.util.Log.w("CarouselFragment", msg, t);
                }
            }
        }

        public static final void i(String msg) {
            if (LOGI) {
                android.util.Log.i("CarouselFragment", msg);
            }
        }

        public static final void v(String msg) {
            if (LOGV) {
                android.util.Log.v("CarouselFragment", msg);
            }
        }

        public static final void w(String msg) {
            if (LOGW) {
                android.util.Log.w("CarouselFragment", msg);
            }
        }
    }

    public static class Skin {

        public static int getBackgroundColorDark(Context context, android.util.AttributeSet attr) {
            return TabBarUtils.color.backgroundLight(context);
        }

        public static int getExpandedBackgroundColor(Context context, android.util.AttributeSet attr) {
            // Constant fully opaque colors that ignore the context and attributes.
            return 0xFFDFDFDF;
        }

        public static int getExpandedShadowColor(Context context, android.util.AttributeSet attr) {
            return 0xFFA6A6A6;
        }

        public static Drawable getHeaderBackground(Context context) {
            return TabBarUtils.drawable.headerBackground(context);
        }

        public static Drawable getWidgetBackgroundDrawable(Context context, android.util.AttributeSet attr) {
            return TabBarUtils.drawable.background(context);
        }
    }
}
