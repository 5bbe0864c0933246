/*
 * Draws a six-row, seven-column month grid for a RemoteViews widget, where each day cell shows its
 * date number, an optional holiday string, an all-day marker and bars for timed events placed by
 * minute of day, and today gets a frame and a current-time bar. Drawing sizes and colors arrive
 * through setDrawingResources and the event service intent through setRemoteService. Binding the
 * service triggers reloadEvents, which fetches 42 days of events on a worker thread and posts them
 * back to the main looper for extractEvents, which fills per-cell MultiEvent buckets and requests
 * a redraw. The service is unbound by a delayed handler message 5000 ms after the last bind or
 * load, and a later forced reload binds it again. Gesture callbacks highlight the pressed cell and
 * open a day view on tap, while a runnable posted on attach refreshes the current time at each
 * hour boundary.
 */
package com.htc.util.calendar.widget;

import static com.htc.htcjavaflag.HtcBuildFlag.Htc_DEBUG_flag;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DayOfMonthCursor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.RemoteViews;

import com.htc.util.calendar.EventInstance;
import com.htc.util.calendar.holidays.HolidayManager;
import com.htc.util.calendar.holidays.HolidayUtils;
import com.htc.util.calendar.service.IEventService;
import com.htc.wrap.android.provider.HtcWrapSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RemoteViews.RemoteView
public class MonthView extends View implements Handler.Callback, MonthViewSwitcher.MonthViewGestureListener
{
	/**
	 * First launch target tried. launchDayActivity appends the tapped time in millis as the last
	 * path segment and uses this URI if any activity resolves it.
	 */
	private static final Uri CONTENT_URI_HTC = Uri.parse("content://com.android.calendar/day-events-list");
    private static final Uri CONTENT_URI_GOOGLE = Uri.parse("content://com.android.calendar/time");
    /**
     * Order matters: launchDayActivity tries these in array order and stops at the first one that
     * some activity can handle.
     */
    private static final Uri[] LAUNCH_URI = new Uri[]{CONTENT_URI_HTC, CONTENT_URI_GOOGLE};

	/**
	 * Shadow values are static, so each setDrawingResources call overwrites them for every
	 * MonthView instance in the process.
	 */
	private static float sShadow_dx = 0;
	private static float sShadow_dy_light = 2;
	private static float sShadow_radius = 0.1f;
	private static int sShadow_color_light;

    /**
     * Events touching one grid cell, plus flags telling drawEvents which of the all-day strip, the
     * background bar and the timed bars to draw. The same EventInstance object is added to every
     * cell its day span covers.
     */
    private static class MultiEvent
    {
        private ArrayList<EventInstance> mEventList = new ArrayList<EventInstance>();
        private boolean mHasAlldayEvent = false; // has allday event
        private boolean mHasNormalEvent = false; // has normal event
        private int mJulianDay = 0;

        public MultiEvent()
        {
        }

        /**
         * Null events are ignored. Each accepted event sets exactly one of the two flags according
         * to isAllday, and the flags stay set until clear or init.
         */
        public void add(EventInstance event)
        {
            if (mEventList != null && event != null)
            {
                mEventList.add(event);
                if (event.isAllday())
                {
                    mHasAlldayEvent = true;
                }
                else
                {
                    mHasNormalEvent = true;
                }
            }
        }

        /**
         * Empties the bucket and returns mJulianDay to 0 until init assigns the cell's day.
         */
        public void clear()
        {
            if (mEventList != null)
            {
                mEventList.clear();
            }
            mHasAlldayEvent = false;
            mHasNormalEvent = false;
            mJulianDay = 0;
        }

        public int getCount()
        {
            return mEventList != null ? mEventList.size() : 0;
        }

        /**
         * Returns the live list rather than a copy; drawEvents indexes it directly, using getCount
         * as the bound.
         */
        public ArrayList<EventInstance> getEventList()
        {
            return mEventList;
        }

        public int getJulianDay()
        {
            return mJulianDay;
        }

        public boolean hasAllDayEvent()
        {
            return mHasAlldayEvent;
        }

        /**
         * True once any event has been added, because every add sets one of the two flags.
         */
        public boolean hasEvent()
        {
            return mHasAlldayEvent || mHasNormalEvent;
        }

        public boolean hasNormalEvent()
        {
            return mHasNormalEvent;
        }

        /**
         * extractEvents calls this for all 42 cells before adding events, so events from a
         * previously shown month never stay in a cell.
         */
        public void init(int julianDay)
        {
            clear();
            mJulianDay = julianDay;
        }
    }

    /**
     * Bridges the asynchronous bind. On connection it stores the stub, marks the service bound,
     * forces a reload and schedules the auto-unbind.
     */
    private class RemoteEventServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            if (Htc_DEBUG_flag) Log.v(TAG, "[" + hashCode() + "]onServiceConnected");
            mService = IEventService.Stub.asInterface(iBinder);
            mIsServiceBound = true;
            // With mIsServiceBound now true and a non-null service, reloadEvents starts the fetch
            // thread instead of binding again.
            reloadEvents(true);
            // auto unbind service when exist
            enqueueUnbindServiceMessage();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            if (Htc_DEBUG_flag) Log.v(TAG, "[" + hashCode() + "]onServiceDisconnected");
            // Clearing both fields makes the next forced reload call bindService instead of using
            // the lost binder.
            mService = null;
            mIsServiceBound = false;
        }
    }

    /**
     * Holds the view through a WeakReference, so a runnable still queued does not strongly
     * reference the view.
     */
    private static class UpdateCurrentTimeRunnable implements Runnable
    {
        private WeakReference<MonthView> mRefMonthView;

        public UpdateCurrentTimeRunnable(MonthView view)
        {
            mRefMonthView = new WeakReference<MonthView>(view);
        }

        @Override
        public void run()
        {
            MonthView view = mRefMonthView.get();
            if (view == null)
            {
                Log.w(TAG, "mRefMonthView is null");
            }
            else
            {
                try
                {
                    long currentTime = System.currentTimeMillis();
                    view.mCurrentTime.set(currentTime);
                    // Delay to the next whole hour of epoch time. For example, when currentTime %
                    // 3,600,000 is 600,000, the delay is 3,000,000 ms, so the time bar moves once
                    // per hour.
                    int postDelay = (int) (AlarmManager.INTERVAL_HOUR - (currentTime % AlarmManager.INTERVAL_HOUR));
                    // Re-posts itself, forming a chain that onDetachedFromWindow ends with
                    // removeCallbacks.
                    view.postDelayed(view.mUpdateCurrentTimeRunnable, postDelay);
                    view.invalidate();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "UpdateCurrentTime failed!", e);
                }
            }
        }
    }

	/**
	 * Handler message code for the delayed unbind. handleMessage consumes only this code.
	 */
	private static final int MSG_UNBIND_SERVICE = 257;

	private static final String TAG = "MonthView"; // Tag for logging.

	/**
	 * Static, so the holiday source stored by any instance's initHolidayType is shared by all
	 * instances.
	 */
	private static HolidayManager mHtcLunar = null;

	private int mAllDayEventBottomMargin; // all day event bottom margin
    private int mAllDayEventColor;
	private int mAllDayEventLeftMargin; // all day event left margin
    private int mAllDayEventTopMargin; // all day event top margin
    private int mAllDayEventWidth;
    private boolean mAnimating;
    private int mBoxFrameWidth; // today rect width

    private int mCellHeight; // height of each day cell
	private int mCellWidth; // width of each day cell
	private int mCurrentTimeWidth;
    private int mCurrentTimeWidthShort;
    private int mDateNumberRightMargin;
	private int mDateNumberTopMargin; // date number top margin
    private int mEventBackgroundColor;

	private int mEventColor; // Event color
    /**
     * Refreshed from HolidayUtils on every onDraw. 0 disables holiday strings and uses the full
     * time-bar width. 2 selects its own colors, text sizes and bottom margin. Any other nonzero
     * value uses the default holiday sizes with the short time bar.
     */
    private int mHolidayType = 0; // 0: none, 2: japan
    private int mHorizontalDividerHeight;
	private int mJapanHolidayColor; // holiday text color in japan
    private int mJapanHolidayTextSize;
	private int mJapanHolidayTextSizeSmall;
    private int mJapanLunarBottomMargin;
	private int mJapanOtherMonthHolidayColor; // holiday text color in other month
    private int mJapanOtherMonthSaturdayColor;
	private int mJapanSaturdayColor; // saturday text color in japan
    private int mLandHolidayStringMarginRight;
    private int mLunarBottomMargin;

	private int mLunarRightMargin; // lunar right margin
    private int mLunarTextSize; // lunar text size
    private int mLunarTextSizeSmall;
	private int mMaxJapanHolidayTextSize;
    private int mMaxJapanHolidayTextSizeSmall;
    private int mMaxLunarTextSize; // max lunar text size
    private int mMonthDayNumberColor; // date number color
    private int mMonthDayTextSize; // date number text size
    private int mMonthOtherMonthDayNumberColor; // date number color of other month

    private int mNormalEventLeftMargin;
    private int mNormalEventWidth; // width of each event
    private int mPressDayBoxColor;

    private int mTodayBackgroundColor;

    private int mTodayRectColor; // today rect color
	/**
	 * Added to every row top by getRowTop and subtracted in getRow, so drawing and hit-testing
	 * share one vertical origin.
	 */
	private int mTopOffset = 0; // Offset for Horizontal Divider
    private int mVerticalDividerWidth;
    private int mViewHeight;
    private int mViewWidth;
    private int mWidgetId;
    /**
     * 0 means no cell is highlighted. onDown sets it to 1, and scroll, ACTION_UP or ACTION_CANCEL
     * set it back to 0.
     */
    private int mSelectionMode = 0;
    private Time mTempTime = new Time();
    private Rect mRect = new Rect();
    private Rect mTempRect = new Rect();
    private RemoteEventServiceConnection mServiceConnection = new RemoteEventServiceConnection();
    private boolean mIsServiceBound = false;

    private IEventService mService = null;
    private Intent mIntent = null;
	private boolean mIsScrolling = false;
	private boolean mIsPortrait = true;

	/**
	 * Runs on the main looper with this view as its callback. It carries the unbind message and
	 * the event results posted back from the fetch thread.
	 */
	private Handler mMainQueue = new Handler(Looper.getMainLooper(), this);

	/**
	 * The displayed month. The constructor and adjustTimezone force day 1, while setSelectedTime
	 * leaves the given day in it after computing mFirstJulianDay.
	 */
	private Time mViewCalendar = null;

	/**
	 * Julian day of day 1 of the displayed month. Together with the cursor it gives the first grid
	 * cell's day, and the fetch result is checked against it before use.
	 */
	private int mFirstJulianDay = -1;

	private Time mCurrentTime = null;

	private DayOfMonthCursor mCursor = null;

	private Drawable mHorizontalDivider;
	private Drawable mVerticalDivider;

	/**
	 * One bucket per grid cell, indexed row * 7 + col, so 6 rows of 7 columns give 42.
	 */
	private MultiEvent[] mEventDay = null;

	private UpdateCurrentTimeRunnable mUpdateCurrentTimeRunnable;

	public MonthView(Context context)
	{
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MonthView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mViewCalendar = new Time();
		mViewCalendar.setToNow();
		mViewCalendar.monthDay = 1;
		// normalize returns the millis of the 1st, and together with gmtoff they give that day's
		// Julian number.
		mFirstJulianDay = Time.getJulianDay(mViewCalendar.normalize(true), mViewCalendar.gmtoff);

        mCurrentTime = new Time();
        mCurrentTime.setToNow();

		// Week start comes from a system setting with default 1. Later cursor rebuilds carry it
		// over through getWeekStartDay.
		int weekStartDay = HtcWrapSettings.System.getInt(context.getContentResolver(), "calendar_start_weekday", 1);
		mCursor = new DayOfMonthCursor(mViewCalendar.year, mViewCalendar.month, mViewCalendar.monthDay, weekStartDay);
        Resources res = context.getResources();
        mHorizontalDivider = res.getDrawable(R.drawable.divider);
        mVerticalDivider = res.getDrawable(R.drawable.divider);
        int orientation = res.getConfiguration().orientation;
        mIsPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		// All 42 buckets are allocated once, so extractEvents and drawEvents never meet a null
		// cell.
		mEventDay = new MultiEvent[42];
		for (int i = 0; i < 42; i++)
		{
			mEventDay[i] = new MultiEvent();
		}
	}

	/**
	 * Moves the three Time objects onto the device's current zone. mViewCalendar is changed only
	 * when its zone differs, and then mFirstJulianDay and the cursor are rebuilt, because the
	 * first day's Julian number depends on gmtoff. mCurrentTime is reset to now every time, so
	 * each forced reload or setSelectedTime also refreshes today's highlight.
	 */
	private void adjustTimezone()
	{
		String tz = Time.getCurrentTimezone();

        if (Htc_DEBUG_flag)
        {
            Log.d(TAG, "current timezone: " + tz);
        }

		// mViewCalendar
		if (!mViewCalendar.timezone.equals(tz))
		{
			Log.i(TAG, "mViewCalendar.timezone: " + mViewCalendar.timezone);
			mViewCalendar.switchTimezone(tz);

			// switchTimezone keeps the instant and rewrites the wall-clock fields, which can
			// change the date. Forcing day 1 again keeps mFirstJulianDay on the first of the
			// month.
			mViewCalendar.monthDay = 1;
			mFirstJulianDay = Time.getJulianDay(mViewCalendar.normalize(true), mViewCalendar.gmtoff);

			mCursor = new DayOfMonthCursor(mViewCalendar.year, mViewCalendar.month, mViewCalendar.monthDay, mCursor.getWeekStartDay());
		}

		// mTempTime
		if (!mTempTime.timezone.equals(tz))
		{
			Log.i(TAG, "mTempTime.timezone: " + mTempTime.timezone);
			mTempTime.switchTimezone(tz);
			mTempTime.normalize(true);
		}

		// mCurrentTime
		if (!mCurrentTime.timezone.equals(tz))
		{
			Log.i(TAG, "mCurrentTime.timezone: " + mCurrentTime.timezone);
			mCurrentTime.switchTimezone(tz);
		}
		mCurrentTime.setToNow();
	}

	/**
	 * Binds only when not yet bound and a service intent exists; the load itself happens in
	 * onServiceConnected. Removing any pending unbind message keeps the countdown from running
	 * while a bind is in progress.
	 */
	private void bindService()
    {
        if (Htc_DEBUG_flag) Log.v(TAG, "[" + hashCode() + "]bindService, mIsServiceBound: " + mIsServiceBound
                + ", mIntent: " + mIntent);
        if (!mIsServiceBound && mIntent != null)
        {
            getContext().bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // auto unbind service when exist
        removeUnbindServiceMessage();
    }

    /**
     * Recomputes the three holiday text sizes from the maximum sizes kept by setDrawingResources,
     * so the holiday text fits between the event bars and the date number. It needs mCellWidth and
     * mCellHeight, which is why drawingCalc calls it last.
     */
    private void calculateHolidayFontSize()
    {
        int maxWidth = calculateMaxHolidayTextWidth();
        int maxHeight = calculateMaxHolidayTextHeight();

        TextPaint p = new TextPaint();
        p.setStyle(Style.FILL);
        p.setAntiAlias(true);
        p.setTextAlign(Align.RIGHT);
        p.setTypeface(Typeface.DEFAULT);

        mLunarTextSize = calculateMaxHolidayFontSize(p, mMaxLunarTextSize, maxWidth, maxHeight, false);
        mJapanHolidayTextSize = calculateMaxHolidayFontSize(p, mMaxJapanHolidayTextSize, maxWidth, maxHeight, false);
        mJapanHolidayTextSizeSmall = calculateMaxHolidayFontSize(p, mMaxJapanHolidayTextSizeSmall, maxWidth, maxHeight, true);

        if (Htc_DEBUG_flag)
        {
            Log.d(TAG, "[" + hashCode() + "] mLunarTextSize: " + mLunarTextSize
                    + ", mJapanHolidayTextSize: " + mJapanHolidayTextSize + ", mJapanHolidayTextSizeSmall: "
                    + mJapanHolidayTextSizeSmall);
        }
    }

    /**
     * Steps down from fontSize by 2 while the size stays above fontSize/2, measuring the fixed
     * three-character sample string, and doubles the height when the text will take two lines. If
     * no size fits, the loop exits one step lower without measuring it. Example: 20 gives
     * lowerBound 10, sizes 20, 18 … 12 are tried, and if none fits 10 is returned. An input of 0
     * or less returns 0.
     */
    private int calculateMaxHolidayFontSize(Paint p, int fontSize, int maxWidth, int maxHeight, boolean isLimitLength)
    {
        int resultFontSize = 0;

        if (Htc_DEBUG_flag)
        {
            Log.d(TAG, "[" + hashCode() + "] maxTextAreaWidth: " + maxWidth + ", maxTextAreaHeight: " + maxHeight);
        }

        final String largestText = "\u4E2D\u79CB\u7BC0";
        int width = 0;
        int height = 0;
        if (fontSize > 0)
        {
            int lowerBound = fontSize / 2;
            int i;
            // shrink the font by 2 until the text fits; if nothing fits, the size below the last one tried is used
            for (i = fontSize;i >= lowerBound + 1; i -= 2)
            {
                p.setTextSize(i);
                width = (int) p.measureText(largestText);
                height = getTextBoundsHeight(p, largestText);
                if (isLimitLength)
                    height *= 2;

                if (Htc_DEBUG_flag)
                {
                    Log.d(TAG, "[" + hashCode() + "] fontSize: " + i + ", width: " + width + ", height: " + height);
                }

                if (width <= maxWidth && height <= maxHeight)
                {
                    break;
                }
            }
            resultFontSize = i;
        }
        return resultFontSize;
    }

    /**
     * In portrait the holiday text sits below the date number, so the number's height and the
     * holiday bottom margin are removed. In landscape it sits beside the number, so only the top
     * margin twice is removed. Example: cell 100, top margin 8, digit height 20, bottom margin 6
     * gives 66 in portrait and 84 in landscape.
     */
    private int calculateMaxHolidayTextHeight()
    {
        TextPaint p = new TextPaint();
        p.setStyle(Style.FILL);
        p.setAntiAlias(true);
        p.setTextAlign(Align.RIGHT);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(mMonthDayTextSize);

        return mIsPortrait ? mCellHeight - mDateNumberTopMargin
                - getTextBoundsHeight(p, "1") - getLunarBottomMargin() : mCellHeight
                - mDateNumberTopMargin * 2;
    }

    /**
     * Cell width minus the wider of the event-bar block and today's time bar, minus the holiday
     * right margin. In landscape, the width of "30" plus its margin is also removed, because the
     * holiday text then sits left of the number. Example: cell 150, bars 4+6+4+10=24, time bar 30,
     * margin 5, extra 40 gives 150-30-5-40=75.
     */
    private int calculateMaxHolidayTextWidth()
    {
        // calculate allday and event bar
        int eventBarWidth = mAllDayEventLeftMargin + mAllDayEventWidth + mNormalEventLeftMargin + mNormalEventWidth;
        // consider current time bar
        int timeBarWidth = mHolidayType == 0 ? mCurrentTimeWidth : mCurrentTimeWidthShort;

        // calculate the maximum width of the day of month
        int extraWidth = 0;
        if (!mIsPortrait)
        {
            TextPaint p = new TextPaint();
            p.setStyle(Style.FILL);
            p.setAntiAlias(true);
            p.setTextAlign(Align.RIGHT);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextSize(mMonthDayTextSize);
            extraWidth = (int) p.measureText("30") + mLandHolidayStringMarginRight;
        }

        if (Htc_DEBUG_flag)
        {
            Log.d(TAG, "[" + hashCode() + "] mCellWidth: " + mCellWidth
                    + ", eventAreaWidth: " + eventBarWidth
                    + ", timeBarWidth: " + timeBarWidth
                    + ", extraWidth: " + extraWidth
                    + ", mLunarRightMargin: " + mLunarRightMargin);
        }
        return mCellWidth - Math.max(eventBarWidth, timeBarWidth) - mLunarRightMargin - extraWidth;
    }

    /**
     * Draws the day number right-aligned at the cell's top right, then any holiday string. A
     * string longer than 3 characters is split at half its length: the second half goes on the
     * lower baseline lunar_y2 and the first half one text height above it. Example: 5 characters
     * give position 2, so 2 characters go on top and the trimmed last 3 below.
     */
    private void drawDateText(Time time, boolean isToday, boolean isThisMonth, boolean isSelected, Rect rect,
            Canvas canvas, Paint p)
    {
        p.setStyle(Style.FILL);
        p.setAntiAlias(true);
        p.setTextAlign(Align.RIGHT);
        p.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        int dayOfMonth = time.monthDay;

        final String lunarText = getLunarString(time);
        final int lunarTextLen = lunarText.length();
        final boolean hasLunarString = !lunarText.isEmpty();

        // The color is chosen once so the number and the holiday string share it. In mode 2, the
        // presence of a holiday string itself changes the color.
        final int textColor = getDateTextColor(time.weekDay, hasLunarString, isSelected, isThisMonth);
        p.setColor(textColor);
        p.setTextSize(mMonthDayTextSize);
        int x1 = rect.right - mDateNumberRightMargin;
        // Baseline is the top margin plus the bounds height of "1", so the top of the digits lands
        // on the margin.
        int y1 = rect.top + mDateNumberTopMargin + getTextBoundsHeight(p, "1");
        int width30 = (int) p.measureText("30");
        canvas.drawText(String.valueOf(dayOfMonth), x1, y1, p);

        if (!TextUtils.isEmpty(lunarText))
        {
            final int lunarTextSize = getLunarTextSize(lunarTextLen);
            p.setColor(textColor);
            p.setTextSize(lunarTextSize);
            p.setTypeface(Typeface.DEFAULT);
            // More than 3 characters means two lines, the same case calculateMaxHolidayFontSize
            // covers by doubling the height.
            boolean isLimitLength = lunarTextLen > 3;
            int height = getTextBoundsHeight(p, "\u4E2D\u79CB\u7BC0");

            // lunar_x and lunar_y; lunar_y2 is the baseline of the second line
            int lunar_x = 0;
            int lunar_y = 0;
            // Defaults to the number's baseline. It is only drawn to when the string takes two
            // lines.
            int lunar_y2 = y1;
            if (mIsPortrait)
            {
                lunar_x = rect.right - mLunarRightMargin;
                lunar_y2 = rect.bottom - getLunarBottomMargin();

                // if lunar string is two-line, the first line goes one line higher
                lunar_y = isLimitLength ? lunar_y2 - height : lunar_y2;
            }
            else
            {
                // In landscape the holiday text's right edge sits left of the reserved "30" width
                // plus its margin, so it never overlaps the day number.
                lunar_x = x1 - width30 - mLandHolidayStringMarginRight;
                lunar_y = y1;

                // Mode 2 in landscape places the text from the cell top rather than on the
                // number's baseline.
                if (mHolidayType == 2)
                {
                    int dateTop = rect.top + mDateNumberTopMargin;
                    // if lunar string is two-line, add some space
                    if (isLimitLength)
                    {
                        lunar_y2 = dateTop + height * 2;
                        lunar_y = lunar_y2 - height;
                    }
                    else
                    {
                        lunar_y = dateTop + height;
                    }
                }
            }

            if (isLimitLength)
            {
                final int position = lunarTextLen / 2;
                String substring1 = lunarText.substring(position).trim();
                String substring2 = lunarText.substring(0, position);
                canvas.drawText(substring1, lunar_x, lunar_y2, p);
                canvas.drawText(substring2, lunar_x, lunar_y, p);
            }
            else
            {
                canvas.drawText(lunarText, lunar_x, lunar_y, p);
            }
        }
    }

    /**
     * Visits all 42 cells. For each, it sets mTempTime to the cell's real date and builds its
     * rectangle, then paints in layers: pressed highlight, today frame, events, date text, and the
     * time bar last so it stays on top. Row 0 is stretched to y 0, row 5 to the view bottom and
     * column 6 to the view width, which covers the rounding remainder.
     */
    private void drawDayBox(Canvas canvas)
    {
        Rect r = mRect;
        Paint p = new Paint();
        for (int row = 0; row < 6; row++)
        {
            for (int col = 0; col < 7; col++)
            {
                boolean selected = false;
                if (mSelectionMode != 0)
                {
                    selected = mCursor.isSelected(row, col);
                }
                boolean isThisMonth = mCursor.isWithinCurrentMonth(row, col);
                boolean isToday = false;

                int year = mCursor.getYear();
                final int month = mCursor.getMonth();
                final int dayOfMonth = mCursor.getDayAt(row, col);
                Time time = mTempTime;
                if (!isThisMonth)
                {
                    // Out-of-month cells in row 0 belong to the previous month and those in later
                    // rows to the next. A month of -1 or 12 is carried into the adjacent year by
                    // normalize.
                    time.month = row == 0 ? (month-1) : (month+1);
                }
                else
                {
                    time.month = month;
                }
                time.year = year;
                time.monthDay = dayOfMonth;
                time.normalize(true);

                // The in-month check is needed because the cursor's year and month are compared.
                // Without it, a next-month cell with today's day number would also count as today.
                if (year == mCurrentTime.year &&
                    month == mCurrentTime.month &&
                    dayOfMonth == mCurrentTime.monthDay
                    && isThisMonth)
                {
                    isToday = true;
                }

                int top = getRowTop(row);
                int x = col * (mCellWidth + mVerticalDividerWidth);
                r.left = x;
                r.top = top;
                r.right = r.left + mCellWidth;
                r.bottom = r.top + mCellHeight;
                // Example: width 1000 with 2 px dividers gives cells of (1000-12)/7 = 141, and a
                // row then spans 999, so the last column absorbs the spare pixel.
                if (col == 6)
                {
                    r.right = mViewWidth;
                }
                if (row == 0)
                {
                    r.top = 0;
                }
                if (row == 5)
                {
                    r.bottom = mViewHeight;
                }
                if (selected)
                {
                    // highlight background of target day
                    drawPressBayBoxBackground(r, canvas, p);
                }

                if (isToday)
                {
                    drawTodayBackground(r, canvas, p);
                }

                // Event drawing errors are logged, so the date text still draws and one bad cell
                // does not stop the rest of the frame.
                try
                {
                    drawEvents(canvas, p, r, row, col, isThisMonth, selected);
                }
                catch (Exception e)
                {
                    Log.w(TAG, "draw event exception.", e);
                }
                drawDateText(mTempTime, isToday, isThisMonth, selected, r, canvas, p);
                if (isToday)
                {
                    drawTodayTimeBar(r, canvas, p);
                }
            }
        }

    }

    /**
     * Lays out, left to right, the all-day strip, then a background bar whose height stands for 24
     * hours, with timed events drawn as slices of that bar. Example: a 144 px bar gives 0.1 px per
     * minute, and an event from 540 to 550 minutes is stretched to the 30-minute minimum, 540 to
     * 570, so it is drawn 54 to 57 px below rectTop.
     */
    private void drawEvents(Canvas canvas, Paint p, Rect r, int row, int col, boolean isThisMonth, boolean isSelected)
    {
    	// event area
        int index = row * 7 + col;
        int rectTop = r.top + mAllDayEventTopMargin;
        int rectLeft1 = r.left + mAllDayEventLeftMargin;
        int rectBottom = r.bottom - mAllDayEventBottomMargin;
		// draw all day event cubes and event rect
        if (mEventDay[index].hasAllDayEvent())
        {
            p.setColor(mAllDayEventColor);
            canvas.drawRect(rectLeft1, rectTop, rectLeft1 + mAllDayEventWidth, rectBottom, p);
        }
        int rectLeft2 = r.left + mAllDayEventLeftMargin
                + mAllDayEventWidth + mNormalEventLeftMargin;

		// event background rect
        if (mEventDay[index].hasEvent())
        {
            p.setColor(mEventBackgroundColor);
            canvas.drawRect(rectLeft2, rectTop, rectLeft2 + mNormalEventWidth, rectBottom, p);
        }
		// event cubes
        if (mEventDay[index].hasNormalEvent())
        {
            final int count = mEventDay[index].getCount();
			final int julianDay = mEventDay[index].getJulianDay();
            final float pixelDensity = (float) (rectBottom - rectTop) / (24*60);
            p.setColor(mEventColor);
            for (int i = 0; i < count; i++)
            {
                EventInstance curEvent = mEventDay[index].getEventList().get(i);
				int startDay = curEvent.getStartDay();
                int endDay = curEvent.getEndDay();
                final boolean isCurEventAllDay = curEvent.isAllday();
                // All-day events share the list but are skipped here, as is any event whose day
                // span does not cover this cell.
                if (!isCurEventAllDay && startDay <= julianDay && endDay >= julianDay)
                {
                    int startMinute = curEvent.getStartTime();
                    int endMinute = curEvent.getEndTime();
					// An event that starts on an earlier day begins at midnight here, and one that
					// ends on a later day runs to 1440 minutes.
					startMinute = startDay < julianDay ? 0 : startMinute;
					endMinute = endDay > julianDay ? 24*60 : endMinute;
					// Draw a minimum of 30 minutes
					if (endMinute < startMinute + 30)
					{
						endMinute = startMinute + 30;
						endMinute = endMinute > 24*60 ? 24*60 : endMinute;
					}

                    float startY = pixelDensity * startMinute + rectTop;
                    float endY = pixelDensity * endMinute + rectTop;
                    canvas.drawRect(rectLeft2, startY, rectLeft2 + mNormalEventWidth, endY, p);
                }
            }
        }
    }

    /**
     * Horizontal dividers end at the tops of rows 1 to 5, and a sixth is drawn at the view bottom
     * only while scrolling. Vertical dividers fill the gap to the right of columns 0 to 5.
     */
    private void drawGrid(Canvas canvas)
    {
    	int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        for (int i = 1; i < 7; i++)
        {
    		int y;
    		if (i == 6)
    		{
    			// the bottom divider is only drawn while scrolling
    			if (!mIsScrolling)
    				break;
    			y = height;
    		}
    		else
    		{
    			y = getRowTop(i);
    		}
			int mHorizontalDividerY = mHorizontalDividerHeight;
            // The divider occupies the pixels just above y, which is the gap that getRowTop counts
            // after the previous row's cell.
            mHorizontalDivider.setBounds(0, y - mHorizontalDividerY, width, y);
            mHorizontalDivider.draw(canvas);
        }

        for (int i = 1; i < 7; i++)
        {
            // i*(cell+divider)-divider is the right edge of column i-1's cell, where its divider
            // gap begins.
            int x = i * (mCellWidth + mVerticalDividerWidth) - mVerticalDividerWidth;
            mVerticalDivider.setBounds(x, 0, x + mVerticalDividerWidth, height);
            mVerticalDivider.draw(canvas);
        }
    }

    private void drawPressBayBoxBackground(Rect rect, Canvas canvas, Paint p)
    {
    	p.setColor(mPressDayBoxColor);
    	canvas.drawRect(rect, p);
    }

    /**
     * Four strips of mBoxFrameWidth form an outline rather than a fill, so the events inside stay
     * visible.
     */
    private void drawTodayBackground(Rect rect, Canvas canvas, Paint p)
    {
        p.setColor(mTodayRectColor);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.top + mBoxFrameWidth, p);
        canvas.drawRect(rect.left, rect.top, rect.left + mBoxFrameWidth, rect.bottom, p);
        canvas.drawRect(rect.left, rect.bottom - mBoxFrameWidth, rect.right, rect.bottom, p);
        canvas.drawRect(rect.right - mBoxFrameWidth, rect.top, rect.right, rect.bottom, p);
    }

    /**
     * Uses the same 24-hour scale and margins as the event bars, with mBoxFrameWidth as the line
     * thickness. A non-positive width, such as the -1 default from setDrawingResources, draws the
     * bar across the cell's left half. Example: cell height 160 with margins 8+8 gives 0.1 px per
     * minute, so 14:30 (870 minutes) sits 87 px below the top margin.
     */
    private void drawTodayTimeBar(Rect rect, Canvas canvas, Paint p)
    {
        // draw current time bar for today
        float pixelDensity = (float) (rect.bottom - rect.top - mAllDayEventTopMargin
                - mAllDayEventBottomMargin) / (24 * 60);
        float startY = pixelDensity * (mCurrentTime.hour * 60 + mCurrentTime.minute);
        int timeBarWidth = mHolidayType == 0 ? mCurrentTimeWidth : mCurrentTimeWidthShort;
        p.setColor(mTodayRectColor);
        canvas.drawRect(rect.left, rect.top + mAllDayEventTopMargin + startY,
                timeBarWidth > 0 ? rect.left + timeBarWidth : (rect.left + rect.right) / 2,
                rect.top + mAllDayEventTopMargin + startY + mBoxFrameWidth, p);
    }

    /**
     * Returns early for sizes of 0 or less, since setDrawingResources passes getWidth and
     * getHeight, which are 0 before layout; onSizeChanged repeats the calculation with real sizes.
     * Width rounds down and height to nearest. Example: 720 x 600 with 2 px dividers gives
     * (720-12)/7 = 101 and round(590/6) = 98.
     */
    private void drawingCalc(int w, int h)
    {
    	if (w <= 0 || h <= 0)
    		return;
		mViewHeight = h;
		mViewWidth = w;
		mCellWidth = (w - (mVerticalDividerWidth * 6)) / 7;
        mCellHeight = Math.round((h - (mHorizontalDividerHeight * 5)) / (float) 6);
		if (Htc_DEBUG_flag)
		{
			Log.v(TAG, "[" + hashCode() + "]mViewWidth : " + mViewWidth + ", mCellWidth : "+ mCellWidth);
			Log.v(TAG, "[" + hashCode() + "]mViewHeight : " + mViewHeight + ", mCellHeight : "+ mCellHeight);
			Log.v(TAG, "[" + hashCode() + "]mVerticalDividerWidth : " + mVerticalDividerWidth);
			Log.v(TAG, "[" + hashCode() + "]mHorizontalDividerHeight : " + mHorizontalDividerHeight + ", mTopOffset : " + mTopOffset);
		}

        calculateHolidayFontSize();
    }

	private void enqueueUnbindServiceMessage()
    {
		// Removing first keeps at most one pending message, so the 5000 ms countdown restarts from
		// the latest call.
		removeUnbindServiceMessage();
		mMainQueue.sendEmptyMessageDelayed(MSG_UNBIND_SERVICE, 5000);
	}

    /**
     * The grid starts at day 1's Julian number minus its column. Each event is added to every cell
     * from its start day to its end day inclusive, clipped to 0..42. Example: grid start 100 and
     * an event on days 98 to 102 give indices -2→0 and 3, so cells 0, 1 and 2. A null list leaves
     * every cell empty but still repaints.
     */
    private void extractEvents(List<EventInstance> retVal)
    {
        int columnOfFirstDay = mCursor.getColumnOf(1);
        int startJulianDay = mFirstJulianDay - columnOfFirstDay;
        if (Htc_DEBUG_flag)
        {
            Log.d(TAG, "[" + hashCode() + "]mFirstJulianDay: " + mFirstJulianDay + ", columnDay1: " + columnOfFirstDay);
        }
        for (int i = 0; i < 42; i++)
        {
            mEventDay[i].init(startJulianDay + i);
        }
        if (retVal != null)
        {
            final int size = retVal.size();
            for (int i = 0; i < size; i++)
            {
                EventInstance event = retVal.get(i);
                int startIndex = event.getStartDay() - startJulianDay;
				int endIndex = event.getEndDay() - startJulianDay + 1;
                // if the run range is not at calendar, pass it
                if (startIndex >= 42 || endIndex < 0)
                {
					continue;
                }
				if (startIndex < 0) startIndex = 0;
				if (startIndex > 42) startIndex = 42;
				if (endIndex < 0) endIndex = 0;
				if (endIndex > 42) endIndex = 42;
				for (int j=startIndex; j<endIndex; j++)
				{
					mEventDay[j].add(event);
				}
            }
        }
        // This runs on the main thread, posted from the worker thread started in reloadEvents.
        postInvalidate();
    }

    /**
     * Integer division by the cell pitch, so an x inside the divider after a cell maps to that
     * cell. Callers clamp results above 6.
     */
    private int getColumn(int x)
    {
        return x / (mCellWidth + mVerticalDividerWidth);
    }

    /**
     * Mode 2 uses weekday- and holiday-aware colors; every other mode only distinguishes in-month
     * from out-of-month days.
     */
    private int getDateTextColor(int weekDay, boolean hasLunarString, boolean isSelected, boolean isThisMonth)
    {
        return mHolidayType == 2
                ? getJapanTextColor(weekDay, hasLunarString, isThisMonth) : getNormalTextColor(isThisMonth);
    }

    /**
     * In mode 2 the small size applies to strings longer than 2 characters, a lower limit than the
     * 3 that splits text onto two lines.
     */
    private int getLunarTextSize(int textLength)
    {
    	int textSize;
        if (mHolidayType == 2)
        {
        	textSize = textLength > 2 ? mJapanHolidayTextSizeSmall : mJapanHolidayTextSize;
    	}
    	else
    	{
    		textSize = mLunarTextSize;
    	}
    	return textSize;
    }

    private int getLunarBottomMargin()
    {
    	return mHolidayType == 2 ? mJapanLunarBottomMargin : mLunarBottomMargin;
    }

    /**
     * Returns an empty string when holidays are off or no manager is set, so drawDateText can test
     * its length.
     */
    private String getLunarString(Time time)
    {
        return (mHolidayType != 0) && (mHtcLunar != null) ?
                mHtcLunar.getHoliday(time.year, time.month, time.monthDay) : "";
    }

    private int getNormalTextColor(boolean isThisMonth)
    {
        return isThisMonth ? mMonthDayNumberColor : mMonthOtherMonthDayNumberColor;
    }

    /**
     * Priority is Sunday or holiday string, then Saturday, then the normal color, with a parallel
     * set of colors for days outside the month.
     */
    private int getJapanTextColor(int weekDay, boolean hasLunarString, boolean isThisMonth)
    {
        // display holiday and saturday color
        return isThisMonth ? (weekDay == Time.SUNDAY || hasLunarString ? mJapanHolidayColor :
                (weekDay == Time.SATURDAY ? mJapanSaturdayColor : mMonthDayNumberColor)) :
                (weekDay == Time.SUNDAY || hasLunarString ? mJapanOtherMonthHolidayColor :
                        (weekDay == Time.SATURDAY ? mJapanOtherMonthSaturdayColor :
                                mMonthOtherMonthDayNumberColor));
    }

    /**
     * The argument is a y coordinate; both callers pass ev.getY(). The row pitch includes the
     * divider below each cell.
     */
    private int getRow(int x)
    {
        return (x - mTopOffset) / (mCellHeight + mHorizontalDividerHeight);
    }

    private int getRowTop(int row)
    {
        return mTopOffset + (mCellHeight + mHorizontalDividerHeight) * row;
    }

    /**
     * Maps the touch to a clamped cell, then turns the cell index row*7+col, minus the cursor
     * offset, plus 1 into a day of month. It keeps mViewCalendar's time of day. Example: offset 3
     * and row 0, column 1 give -1, which normalize turns into the second-to-last day of the
     * previous month. Cells past the month's end roll into the next month.
     */
    private long getSelectedMillisFor(int x, int y)
    {
        int row = getRow(y);
        int column = getColumn(x);
        if (Htc_DEBUG_flag) Log.d(TAG,
                "[" + hashCode() + "]getSelectedMillisFor, row :" + row + ", col : " + column);
        if (row > 5)
        {
            row = 5;
        }
        if (column > 6)
        {
            column = 6;
        }
        column = column + row * 7 - mCursor.getOffset() + 1;
        Time time = mTempTime;
        time.set(mViewCalendar);
        time.monthDay = column;
        return time.normalize(true);
    }

    /**
     * Null or empty text gives 0. This is the glyph bounds height, not the font's line height, and
     * it reuses mTempRect to avoid allocating during onDraw.
     */
    private int getTextBoundsHeight(Paint p, String text)
	{
		int height = 0;
		if (!TextUtils.isEmpty(text))
		{
			Rect r = mTempRect;
			p.getTextBounds(text, 0, text.length(), r);
			height = r.height();
		}
		return height;
	}

	/**
	 * Tries each launch URI with the millis appended and keeps the first that some activity
	 * resolves. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
	 * Activity.
	 */
	private void launchDayActivity(long timeMillis)
    {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Builder builder = null;
		boolean isValidUri = false;
		for (Uri uri : LAUNCH_URI)
		{
			builder = uri.buildUpon();
			ContentUris.appendId(builder, timeMillis);
			intent.setData(builder.build());
		    if (Htc_DEBUG_flag) Log.d(TAG, "Uri: " + builder.build());

		    List<ResolveInfo> resolveInfo = getContext().getPackageManager().
		    		queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    if (resolveInfo.size() > 0)
		    {
		    	if (Htc_DEBUG_flag) Log.d(TAG, "Uri matched!");
		    	isValidUri = true;
		    	break;
		    }
		}

		if (isValidUri)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
    	}
		else
		{
			Log.w(TAG, "No activity found!!");
        }
    }

	private void removeUnbindServiceMessage()
    {
		mMainQueue.removeMessages(MSG_UNBIND_SERVICE);
	}

	/**
	 * Clamps the cell like getSelectedMillisFor and stores it in the cursor; drawDayBox reads it
	 * through isSelected only while mSelectionMode is nonzero.
	 */
	private void setSelectedCell(int x, int y) {
		int row = getRow(y);
		int column = getColumn(x);

		row = row > 5 ? 5 : row;
		column = column > 6 ? 6 : column;
		mCursor.setSelectedRowColumn(row, column);
	}

    /**
     * Invalidates only on a real change, so repeated ACTION_UP events do not force redraws.
     */
    private void setSelectionMode(int mode)
    {
        if (mode != mSelectionMode)
        {
            mSelectionMode = mode;
            invalidate();
        }
    }

    public void animationFinished() {
		mAnimating = false;
        invalidate();
	}

    public void animationStarted() {
		mAnimating = true;
	}

    public MonthViewSwitcher.MonthViewGestureListener getMonthViewOnGestureListener()
	{
		return this;
	}

	public Time getTime()
	{
		return mViewCalendar;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		boolean retVal = false;

		switch (msg.what)
		{
			case MSG_UNBIND_SERVICE:
				if (Htc_DEBUG_flag) Log.v(TAG,
				        "[" + hashCode() + "]MSG_UNBIND_SERVICE , mIsServiceBound:" + mIsServiceBound);
				if (mIsServiceBound)
				{
					getContext().unbindService(mServiceConnection);
					mService = null;
					mIsServiceBound = false;
				}
				retVal = true;
				break;

			default:
				break;
		}

		return retVal;
	}

	/**
	 * Called at the start of every onDraw, so a changed holiday setting shows on the next frame.
	 * The manager goes into the static field shared by all instances.
	 */
	public void initHolidayType()
	{
	    mHolidayType = HolidayUtils.getHolidayType(getContext());
		mHtcLunar = HolidayManager.getInstance(getContext());

        if (Htc_DEBUG_flag)
        {
            Log.d(TAG, "[" + hashCode() + "]mHolidayType: " + mHolidayType);
        }
	}

	/* (non-Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (Htc_DEBUG_flag) Log.d(TAG, "[" + hashCode() + "]onAttachedToWindow");

        // A new runnable is made on each attach, and its first delay runs to the next hour
        // boundary, as in run.
        mUpdateCurrentTimeRunnable = new UpdateCurrentTimeRunnable(this);
        long currentTime = System.currentTimeMillis();
        postDelayed(mUpdateCurrentTimeRunnable,
                AlarmManager.INTERVAL_HOUR - (currentTime % AlarmManager.INTERVAL_HOUR));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Only the flag is updated here. The holiday sizes that depend on it are recalculated when
		// drawingCalc next runs.
		mIsPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (Htc_DEBUG_flag) Log.d(TAG, "[" + hashCode() + "]onDetachedFromWindow");

        // Ends the hourly refresh chain started in onAttachedToWindow.
        removeCallbacks(mUpdateCurrentTimeRunnable);
    }

	@Override
	public boolean onDoubleTap(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onDown(MotionEvent ev)
    {
		// Highlights the pressed cell at once; onScroll, ACTION_UP or ACTION_CANCEL clear it.
		setSelectedCell((int) ev.getX(), (int) ev.getY());
		setSelectionMode(1);
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
		if (Htc_DEBUG_flag) Log.v(TAG, "[" + hashCode() + "]onDraw");

		initHolidayType();

        // The grid is drawn first so the cells paint over it.
        drawGrid(canvas);
        drawDayBox(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	return false;
    }

    @Override
    public void onLongPress(MotionEvent ev)
    {

    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
		// Makes drawGrid add the bottom divider until ACTION_UP or ACTION_CANCEL clears the flag.
		mIsScrolling = true;
    	if (mSelectionMode != 0)
    		setSelectionMode(0);
    	return false;
    }

    @Override
    public void onShowPress(MotionEvent ev)
    {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev)
    {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev)
    {
		// Out-of-month cells give dates in the adjacent months, so tapping one opens that day.
		long timeMillis = getSelectedMillisFor((int) ev.getX(), (int) ev.getY());
        Time time = new Time();
        time.set(timeMillis);
		launchDayActivity(timeMillis);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (Htc_DEBUG_flag) Log.v(TAG, "[" + hashCode() + "]onSizeChanged");

		drawingCalc(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
    {
		// Ends the scroll state and the press highlight when the finger lifts or the gesture is
		// cancelled.
		if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
			mIsScrolling = false;
        setSelectionMode(0);
		}
        return super.onTouchEvent(ev);
	}

    /**
     * Does nothing unless force is true. A forced reload cancels the pending unbind and realigns
     * time zones, then either fetches 42 days starting at the grid's first Julian day or binds, in
     * which case onServiceConnected calls back here. A failed call leaves the result null, so
     * extractEvents empties every cell.
     */
    public void reloadEvents(boolean force)
    {
        if (Htc_DEBUG_flag) Log.d(TAG, "[" + hashCode() + "]reloadEvents, reload: " + force
                + ", mIsServiceBound:" + mIsServiceBound + ", mService: " + mService);
        if (force)
        {
            removeUnbindServiceMessage();
            adjustTimezone();

            if (mIsServiceBound && mService != null)
            {
                final int startDay = mFirstJulianDay - mCursor.getOffset();
                new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                List<EventInstance> retVal = null;
                                try
                                {
                                    // The service call runs off the main thread, and its result is
                                    // handed back through mMainQueue, so the buckets are only
                                    // touched on the main thread.
                                    retVal = mService.getEventsByDay(startDay, startDay
                                                    + 42, mViewCalendar.normalize(true),
                                            mWidgetId);
                                }
                                catch (RemoteException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (NullPointerException e)
                                {
                                    e.printStackTrace();
                                }
                                final List<EventInstance> result = retVal;
                                mMainQueue.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Drops the result if the grid has moved to another month
                                        // since the fetch started.
                                        if (startDay == mFirstJulianDay - mCursor.getOffset())
                                        {
                                            extractEvents(result);
                                        }
                                    }
                                });
                            }
                        }).start();
                // Unbinding is scheduled 5000 ms after each load; a newer reload or bind cancels
                // it first.
                enqueueUnbindServiceMessage();
            }
            else
            {
                bindService();
            }
        }
    }

    /**
     * Reads every size, color and margin from intent extras. The requested holiday sizes are kept
     * as maxima, so calculateHolidayFontSize can shrink from them again after each resize. Mode-2
     * sizes default to the general holiday sizes, the short time bar defaults to the full one, and
     * margins default to dimension resources. It ends with drawingCalc.
     */
    @RemotableViewMethod
    public void setDrawingResources(Intent intent)
    {
        if (Htc_DEBUG_flag) Log.v(TAG, "setDrawingResources, intent: " + intent);
        mMonthDayTextSize = intent.getIntExtra("month_font_size", 0);

        mLunarTextSize = intent.getIntExtra("holiday_font_size", 0);
        // calculateHolidayFontSize overwrites mLunarTextSize, while mMaxLunarTextSize keeps the
        // requested size as its starting point.
        mMaxLunarTextSize = mLunarTextSize;
        mLunarTextSizeSmall = intent.getIntExtra("holiday_font_size_small", 0);
        mJapanHolidayTextSize = intent.getIntExtra("holiday_japan_font_size", mLunarTextSize);
        mMaxJapanHolidayTextSize = mJapanHolidayTextSize;
        mJapanHolidayTextSizeSmall = intent.getIntExtra("holiday_japan_font_size_small",
                mLunarTextSizeSmall);
        mMaxJapanHolidayTextSizeSmall = mJapanHolidayTextSizeSmall;

        mMonthDayNumberColor = intent.getIntExtra("month_current_font_color", 0);
        mMonthOtherMonthDayNumberColor = intent.getIntExtra("month_other_font_color", 0);

        // japan holiday and saturday color
        mJapanHolidayColor = intent.getIntExtra("japan_holiday_font_color", 0);
        mJapanSaturdayColor = intent.getIntExtra("japan_holiday_saturday_font_color", 0);
        mJapanOtherMonthHolidayColor = intent.getIntExtra("japan_holiday_other_font_color", 0);
        mJapanOtherMonthSaturdayColor = intent.getIntExtra(
                "japan_holiday_other_saturday_font_color", 0);

		// divider
        mHorizontalDividerHeight = intent.getIntExtra("horizontal_divider_height", 0);
        mVerticalDividerWidth = intent.getIntExtra("vertical_divider_width", 0);

        // allday & event
        mAllDayEventWidth = intent.getIntExtra("allday_event_width", 0);
        mNormalEventWidth = intent.getIntExtra("normal_event_width", 0);
        mNormalEventLeftMargin = intent.getIntExtra("normal_event_margin_left", 0);
        mEventBackgroundColor = intent.getIntExtra("event_background_color", 0);
        mEventColor = intent.getIntExtra("event_color", 0);
        mAllDayEventColor = intent.getIntExtra("allday_event_color", 0);

        // today rect color
        mTodayBackgroundColor = intent.getIntExtra("today_background_color", 0xffdfdfdf);
        mBoxFrameWidth = intent.getIntExtra("box_frame_width", 0);

        // current time bar
        mCurrentTimeWidth = intent.getIntExtra("current_time_width", -1);
        mCurrentTimeWidthShort = intent.getIntExtra("current_time_width_short", mCurrentTimeWidth);

        // font shadow
        sShadow_dx = intent.getFloatExtra("font_shadow_x", 0.0f);
        sShadow_dy_light = intent.getFloatExtra("font_shadow_y", 0.0f);
        sShadow_radius = intent.getFloatExtra("font_shadow_radius", 0.0f);
        sShadow_color_light = intent.getIntExtra("font_shadow_color", 0);

        // text
        Context ctx = getContext();
        Resources res = ctx.getResources();
        mAllDayEventTopMargin = intent.getIntExtra("allday_event_top_margin", (int) res.getDimension(R.dimen.per_day_h));
        mAllDayEventLeftMargin = intent.getIntExtra("allday_event_left_margin", (int) res.getDimension(R.dimen.per_day_w));
        mAllDayEventBottomMargin = intent.getIntExtra("allday_event_bottom_margin", (int) res.getDimension(R.dimen.per_day_h));
        mDateNumberTopMargin = intent.getIntExtra("date_number_top_margin", (int) res.getDimension(R.dimen.per_day_h));
        mDateNumberRightMargin = intent.getIntExtra("date_number_right_margin", (int) res.getDimension(R.dimen.per_day_h));
        mLunarRightMargin = intent.getIntExtra("lunar_right_margin", (int) res.getDimension(R.dimen.per_day_h));
        mLunarBottomMargin = intent.getIntExtra("lunar_bottom_margin", (int) res.getDimension(R.dimen.per_day_h));
        mJapanLunarBottomMargin = intent.getIntExtra("japan_lunar_bottom_margin", mLunarBottomMargin);
        mLandHolidayStringMarginRight = intent.getIntExtra("land_holiday_right_margin", (int) res.getDimension(R.dimen.per_day_w));

        // box color of today and press
        mTodayRectColor = intent.getIntExtra("today_rect_color", 0);
        mPressDayBoxColor = intent.getIntExtra("press_day_box_color", 0);

        int w = getWidth();
        int h = getHeight();
        drawingCalc(w, h);
    }

    @RemotableViewMethod
    public void setRemoteService(Intent intent)
    {
        if (Htc_DEBUG_flag) Log.d(TAG, "[" + hashCode() + "]setRemoteService, intent: " + intent + ", mIntent: " + mIntent);

        // filterEquals ignores extras, so pushing the same service intent again does not rebind;
        // only a new or different intent does.
        if (intent != null && (mIntent == null || !mIntent.filterEquals(intent)))
        {
            mIntent = intent;
            bindService();
        }
    }

	/**
	 * Takes mFirstJulianDay from the 1st of the given month, then restores the full time and
	 * rebuilds the cursor with the same week start. It only redraws; events change through
	 * reloadEvents.
	 */
	void setSelectedTime(Time time) {
		mViewCalendar.set(time);
		mViewCalendar.monthDay = 1;
		mFirstJulianDay = Time.getJulianDay(mViewCalendar.normalize(true),
				mViewCalendar.gmtoff);
        mViewCalendar.set(time);
        int weekStartDay = mCursor.getWeekStartDay();
        mCursor = new DayOfMonthCursor(time.year, time.month, time.monthDay, weekStartDay);
		adjustTimezone();
		invalidate();
	}

    @RemotableViewMethod
    public void setWidgetId(int id)
    {
        if (Htc_DEBUG_flag) Log.v(TAG, "setWidgetId, id: " + id);
        // Passed to the service with every getEventsByDay request.
        mWidgetId = id;
    }
}
