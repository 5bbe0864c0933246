/*
 * Builds a PIN pad by inflating a layout from the com.htc.lockscreen package and turns its button
 * clicks into key events for a target view. initView tries one layout name, then a fallback. It
 * looks up the digit, ok, cancel and backspace buttons by id name in that package and registers
 * this view as their click and touch listener. Clicks become either characters run through the key
 * character map or raw down/up key code pairs. These are dispatched through the target's view root
 * as if from an input method, so setTargetView must be called first or each send is dropped with a
 * log. Touch-downs play an optional vibration pattern chosen through the setVibrate methods.
 */
package com.htc.lockscreen.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.LinearLayout;

import com.htc.lockscreen.LSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Deprecated
public class HtcPinKeyboard extends LinearLayout
  implements View.OnClickListener, View.OnTouchListener
{
  /**
   * One above the largest platform key code, so it cannot equal any existing key code.
   */
  public static final int KEYCODE_CANCEL = KeyEvent.getMaxKeyCode() + 1;
  /**
   * Extra buttons mapped to key codes. onClick scans this map under its own lock and sends a
   * down/up pair for a matching view.
   */
  private Map<View, Integer> mExtraButtonMap = new HashMap();
  private View[] mNumberButtons;
  /**
   * Index i holds the character code of digit i (48 cast to char is '0'), matching the order of
   * mNumberButtons built in initView.
   */
  private int[] mKeyMapCode = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
  private Vibrator mVibrator;
  /**
   * Null means touches do not vibrate; otherwise it is played once, since the repeat index is -1.
   */
  private long[] mVibratePattern;
  private View mDel;
  private View mOk;
  private View mTargetView;

  public HtcPinKeyboard(Context context)
  {
    super(context);
    this.mVibrator = ((Vibrator)context.getSystemService("vibrator"));
    initView();
  }

  public HtcPinKeyboard(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mVibrator = ((Vibrator)context.getSystemService("vibrator"));
    initView();
  }

  /**
   * Returns 0 when the name is unknown, since getIdentifier returns 0 then, and also when the
   * lookup throws.
   */
  public static int getIdFromRes(Resources res, String name) {
    int ret = 0;
    try {
      ret = res.getIdentifier(name, "id", "com.htc.lockscreen"); } catch (Exception e) {
      LSLog.e("HtcPinKeyboard", "getIdFromRes " + name + " e:" + e.getMessage());
    }
    return ret;
  }

  /**
   * Returns null if the package cannot be found or the lookup throws; initView stops early in that
   * case.
   */
  public static Resources getLockscreenPackageRes(Context ctx) {
    Resources res = null;
    try
    {
      PackageManager pm = ctx.getPackageManager();
      res = pm.getResourcesForApplication("com.htc.lockscreen");
    }
    catch (Exception e) {
      LSLog.e("HtcPinKeyboard", "getLockscreenPackageRes e:" + e.getMessage()); }
    return res;
  }

  private void handleCharacter(int keyCode)
  {
    sendKeyEventsToTarget(keyCode);
  }

  private void initView()
  {
    // The specific layout wins when present. With neither layout, the keyboard stays empty and no
    // button is wired.
    View view = retrieveLayoutFromLockScreen(this.mContext, "specific_lockscreen_pin_keyboard");

    if (view == null) {
      view = retrieveLayoutFromLockScreen(this.mContext, "pin_keyboard");
    }
    if (view != null) {
      addView(view);
    } else {
      LSLog.w("HtcPinKeyboard", "initView not pin keyboard layout");
      return;
    }
    Resources res = getLockscreenPackageRes(this.mContext);
    if (res == null) {
      LSLog.w("HtcPinKeyboard", "initView not res");
      return;
    }
    // A button id that resolves to no view throws here; the catch logs it and leaves every later
    // button unwired. For example, a missing "ok" leaves backspace without listeners.
    try {
      this.mNumberButtons = new View[] { findViewById(getIdFromRes(res, "zero")), findViewById(getIdFromRes(res, "one")), findViewById(getIdFromRes(res, "two")), findViewById(getIdFromRes(res, "three")), findViewById(getIdFromRes(res, "four")), findViewById(getIdFromRes(res, "five")), findViewById(getIdFromRes(res, "six")), findViewById(getIdFromRes(res, "seven")), findViewById(getIdFromRes(res, "eight")), findViewById(getIdFromRes(res, "nine")) };

      for (int i = 0; i < this.mNumberButtons.length; i++) {
        this.mNumberButtons[i].setOnClickListener(this);
        this.mNumberButtons[i].setOnTouchListener(this);
      }
      this.mOk = findViewById(getIdFromRes(res, "ok"));

      this.mOk.setOnClickListener(this);
      this.mOk.setOnTouchListener(this);
      // The cancel button is optional and hidden when present.
      View cancelBtn = findViewById(getIdFromRes(res, "cancel"));
      if (cancelBtn != null) {
        cancelBtn.setVisibility(View.GONE);
      }
      this.mDel = findViewById(getIdFromRes(res, "backspace"));

      this.mDel.setVisibility(View.VISIBLE);
      this.mDel.setOnClickListener(this);
      this.mDel.setOnTouchListener(this);
    } catch (Exception e) {
      LSLog.e("HtcPinKeyboard", "initView ex:" + e);
    }
  }

  /**
   * Inflates through a context of the lockscreen package so the layout's own resources resolve. An
   * unknown name gives id 0, the inflate throws, and null is returned, as for any other failure.
   */
  public static View retrieveLayoutFromLockScreen(Context context, String layoutName)
  {
    View rtnView = null;
    try
    {
      Resources res = context.getPackageManager().getResourcesForApplication("com.htc.lockscreen");

      Context lockscreenContext = context.createPackageContext("com.htc.lockscreen", 2);

      LayoutInflater inflater = LayoutInflater.from(lockscreenContext);
      int layoutId = res.getIdentifier(layoutName, "layout", "com.htc.lockscreen");
      rtnView = inflater.inflate(layoutId, null);
    }
    catch (Exception e)
    {
    }

    return rtnView;
  }

  private void sendKeyEventsToTarget(int character)
  {
    if (this.mTargetView == null) {
      Log.w("HtcPinKeyboard", "sendKeyEventsToTarget no target");
      return;
    }

    // A null handler means the target is not attached to a window, so there is no view root to
    // dispatch to.
    if (this.mTargetView.getHandler() == null) {
      Log.w("HtcPinKeyboard", "sendKeyEventsToTarget no target handler");

      return;
    }

    ViewRootImpl viewRootImpl = this.mTargetView.getViewRootImpl();
    if (viewRootImpl == null) {
      Log.w("HtcPinKeyboard", "sendKeyEventsToTarget no viewRootImpl");
      return;
    }

    // getEvents returns null when the character cannot be typed with this map, and then nothing is
    // sent.
    KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(-1);
    char[] chars = { (char)character };
    KeyEvent[] keyEvents = keyCharacterMap.getEvents(chars);
    int flags;
    if (keyEvents != null)
      for (KeyEvent event : keyEvents) {
        // Adds flags 0x2 and 0x4 to each event, the same combination as the value 6 used in
        // sendDownUpKeyEvents.
        flags = event.getFlags() | 0x4 | 0x2;
        event = KeyEvent.changeFlags(event, flags);

        viewRootImpl.dispatchKeyFromIme(event);
      }
  }

  public void handleKeyDown()
  {
    if (this.mVibratePattern != null) {
      this.mVibrator.vibrate(this.mVibratePattern, -1);
    }
  }

  /**
   * Ok sends character 10, a line feed, through the character map. Backspace sends key code 67 as
   * a raw down/up pair. Digits are matched by position in mNumberButtons, and any other view is
   * looked up in the extra-button map.
   */
  public void onClick(View v)
  {
    if (v == this.mOk) {
      handleCharacter(10);
    } else if (v == this.mDel) {
      sendDownUpKeyEvents(67);
    } else {
      for (int i = 0; i < this.mNumberButtons.length; i++) {
        if (v == this.mNumberButtons[i]) {
          handleCharacter(this.mKeyMapCode[i]);
          return;
        }
      }
      synchronized (this.mExtraButtonMap) {
        Iterator<View> it = this.mExtraButtonMap.keySet().iterator();

        while (it.hasNext()) {
          View vKey = (View)it.next();
          if (vKey == v) {
            int keyCode = ((Integer)this.mExtraButtonMap.get(vKey)).intValue();
            sendDownUpKeyEvents(keyCode);
            return;
          }
        }
      }
    }
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      handleKeyDown();
    }
    // Returning false leaves the touch unconsumed, so the click listener still fires after the
    // vibration starts.
    return false;
  }

  public void sendDownUpKeyEvents(int keyEventCode) {
    if (this.mTargetView == null) {
      Log.w("HtcPinKeyboard", "sendDownUpKeyEvents no target");
      return;
    }

    // Down and up share one timestamp, so the pair reads as an instant press.
    long eventTime = SystemClock.uptimeMillis();

    if (this.mTargetView.getHandler() == null) {
      Log.w("HtcPinKeyboard", "sendDownUpKeyEvents no target handler");

      return;
    }

    ViewRootImpl viewRootImpl = this.mTargetView.getViewRootImpl();

    // The arguments are down time, event time, action 0 for down, key code, repeat 0, meta state
    // 0, device -1, scan code 0 and flags 6.
    KeyEvent downEvent = new KeyEvent(eventTime, eventTime, 0, keyEventCode, 0, 0, -1, 0, 6);

    viewRootImpl.dispatchKeyFromIme(downEvent);

    KeyEvent upEvent = new KeyEvent(eventTime, eventTime, 1, keyEventCode, 0, 0, -1, 0, 6);

    viewRootImpl.dispatchKeyFromIme(upEvent);
  }

  /**
   * Acts only when the ok button is an instance of the named widget class, loaded by reflection,
   * and then applies the three drawables to it. Otherwise it returns silently, and a missing class
   * or method is logged.
   */
  public void setButtomBackground(View button, Drawable selectedDrawable, Drawable disableDrawable, Drawable normalDrawable)
  {
    try
    {
      Class htcNumericKeyboardViewClass = Class.forName("com.htc.widget.HtcRimButton");
      if ((htcNumericKeyboardViewClass == null) || (!htcNumericKeyboardViewClass.isInstance(this.mOk)))
        return;
      htcNumericKeyboardViewClass.getMethod("setButtonBackgroundDrawable", new Class[] { Drawable.class, Drawable.class, Drawable.class }).invoke(this.mOk, new Object[] { selectedDrawable, disableDrawable, normalDrawable });
    } catch (ClassNotFoundException e) {
      LSLog.e("HtcPinKeyboard", "setButtomBackground ex:" + e);
    } catch (Exception e) {
      LSLog.e("HtcPinKeyboard", "setButtomBackground ex:" + e);
    }
  }

  public void setTargetView(View target)
  {
    this.mTargetView = target;
  }

  /**
   * Reads the system haptic feedback setting and treats a missing or unreadable value as off.
   */
  public void setVibrate()
  {
    boolean targetVibrate = false;
    try {
      if (Settings.System.getInt(this.mContext.getContentResolver(), "haptic_feedback_enabled", 0) != 0)
      {
        targetVibrate = true;
      }
    }
    catch (Exception e)
    {
      LSLog.w("HtcPinKeyboard", "setVibrate e:" + e.getMessage());
    }

    setVibrate(targetVibrate);
  }

  public void setVibrate(boolean vibrate) {
    // Passing 0 when off makes the lookup in setVibratePattern fail, which clears the pattern.
    setVibratePattern(vibrate ? com.android.internal.R.array.config_virtualKeyVibePattern : 0);
  }

  /**
   * With resid 0, getIntArray throws NotFoundException, which goes unlogged because 0 means off,
   * and the pattern becomes null. A found array such as {0, 10, 20} is widened to longs {0, 10,
   * 20}.
   */
  public void setVibratePattern(int resid)
  {
    int[] pattern = null;
    try {
      pattern = this.mContext.getResources().getIntArray(resid);
    } catch (Resources.NotFoundException e) {
      if (resid != 0) {
        Log.w("HtcPinKeyboard", "Vibrate pattern missing" + e);
      }
    }
    if (pattern == null) {
      this.mVibratePattern = null;
    } else {
      this.mVibratePattern = new long[pattern.length];
      for (int i = 0; i < pattern.length; i++)
        this.mVibratePattern[i] = pattern[i];
    }
  }

  /**
   * Stores the given array itself, so later changes by the caller alter the vibration, and null
   * turns it off.
   */
  public void setVibratePattern(long[] pattern)
  {
    this.mVibratePattern = pattern;
  }
}
