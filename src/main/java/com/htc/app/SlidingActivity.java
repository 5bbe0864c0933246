/*
 * Hands sliding behaviour to a SlidingActivityHelper: lifecycle, key-up and state-saving calls are
 * forwarded to it, and each content view is registered with it. At creation it also applies a font
 * scale and records the scale that results. On each resume it checks that value against the
 * current setting and recreates the activity if the check reports a change. mHelper is created in
 * onCreate, so the forwarding methods need onCreate to have run first.
 */
package com.htc.app;

import android.app.Activity;
import android.content.res.HtcConfiguration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.htcjavaflag.HtcBuildFlag;

public class SlidingActivity
  extends Activity
{
  private float mAfterFontScale;
  private SlidingActivityHelper mHelper;
  
  public SlidingActivity() {}
  
  protected void applyHtcFontscale()
  {
    boolean applied = HtcConfiguration.applyHtcFontscale(this);
    mAfterFontScale = getResources().getConfiguration().fontScale;
    if (HtcBuildFlag.Htc_DEBUG_flag) {
      Log.d("SlidingActivity", "applyHtcFontscale: applied=" + applied + " mAfterFontScale=" + mAfterFontScale);
    }
  }
  
  protected void checkHtcFontscaleChanged() {
    boolean changed = HtcConfiguration.checkHtcFontscaleChanged(this, mAfterFontScale);
    if (changed) {
      // Recreation is posted to the next animation frame rather than done inside onResume.
      getWindow().getDecorView().postOnAnimation(new Runnable()
      {
        public void run() {
          if (HtcBuildFlag.Htc_DEBUG_flag) {
            Log.d("SlidingActivity", "checkHtcFontscaleChanged: recreating...");
          }
          recreate();
        }
      });
    }
  }
  
  public View findViewById(int id)
  {
    View v = super.findViewById(id);
    // Falls back to the helper's views when the activity's own hierarchy has no view with this id.
    if (v == null) {
      return mHelper.findViewById(id);
    }
    return v;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    applyHtcFontscale();
    mHelper = new SlidingActivityHelper(this);
    mHelper.onCreate(savedInstanceState);
  }
  
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // The helper gets the first chance at the key; the default handling runs only if it declines.
    boolean handled = mHelper.onKeyUp(keyCode, event);
    if (!handled) {
      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }
  
  public void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    mHelper.onPostCreate(savedInstanceState);
  }
  
  protected void onResume()
  {
    super.onResume();
    checkHtcFontscaleChanged();
  }
  
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    mHelper.onSaveInstanceState(outState);
  }
  
  public void setContentView(int id)
  {
    // Inflated with no parent, so the root's XML layout params are dropped and it gets the
    // match-parent params below.
    setContentView(getLayoutInflater().inflate(id, null));
  }
  
  public void setContentView(View v)
  {
    // -1 is MATCH_PARENT, so the view fills the window in both directions.
    setContentView(v, new ViewGroup.LayoutParams(-1, -1));
  }
  
  public void setContentView(View v, ViewGroup.LayoutParams params)
  {
    super.setContentView(v, params);
    mHelper.registerAboveContentView(v, params);
  }
}
