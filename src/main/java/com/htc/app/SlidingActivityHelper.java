package com.htc.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the content views of a {@link SlidingActivity}. Only the view above exists; there is no
 * behind view, so lookups and keys that would go to it find nothing.
 */
public class SlidingActivityHelper
{
  private final Activity mActivity;
  private View mViewAbove;
  private ViewGroup.LayoutParams mViewAboveParams;

  public SlidingActivityHelper(Activity activity)
  {
    mActivity = activity;
  }

  public void onCreate(Bundle savedInstanceState) {}

  public void onPostCreate(Bundle savedInstanceState) {}

  public void onSaveInstanceState(Bundle outState) {}

  /** Views not in the activity's own hierarchy would be in the behind view, which does not exist. */
  public View findViewById(int id)
  {
    return null;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return false;
  }

  public void registerAboveContentView(View v, ViewGroup.LayoutParams params)
  {
    mViewAbove = v;
    mViewAboveParams = params;
  }
}
