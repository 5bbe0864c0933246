/*
 * Builds a progress dialog on HtcAlertDialog in one of two forms: style 1 is a horizontal bar
 * whose number and percent labels are refreshed through a Handler, and any other style shows a
 * spinner with a message, or uses the parent's title view when a title is set. Setters called
 * before the views exist store their values in fields, and onCreate replays them after inflating
 * the layout. setProgressStyle and setTitle must come before onCreate, because it reads them to
 * choose the layout. show records the time, and dismiss waits so the dialog stays up at least 300
 * ms.
 */
package com.htc.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;
import com.htc.widget.ShadowLinearLayout;

import java.text.NumberFormat;

public class HtcProgressDialog extends HtcAlertDialog
{
  private ProgressBar mProgress;
  private TextView mProgressNumber;
  private TextView mProgressPercent;
  /**
   * Filled with progress and max, for example 30 and 120 give "30/120".
   */
  private String mProgressNumberFormat = "%1d/%2d";
  private NumberFormat mProgressPercentFormat = NumberFormat.getPercentInstance();
  /**
   * 1 selects the horizontal bar layout; any other value selects the spinner layout.
   */
  private int mProgressStyle = 0;
  
  private Drawable mIndeterminateDrawable;
  
  private Drawable mProgressDrawable;
  
  private TextView mMessageView;
  private CharSequence mMessage;
  private boolean mIndeterminate;
  private int mProgressVal;
  private int mSecondaryProgressVal;
  private int mMax;
  /**
   * Increments made before the bar exists add up here and are replayed once in onCreate.
   */
  private int mIncrementBy;
  private int mIncrementSecondaryBy;
  /**
   * True only between onStart and onStop; setProgress applies values to the bar only while this is
   * set.
   */
  private boolean mHasStarted;
  private Handler mViewUpdateHandler;
  private boolean mHasMessage;
  private boolean mAllCaps;
  
  /**
   * Uptime when show was called, reset to 0 by dismiss.
   */
  private long mShowTime;
  private long mDismissTime;
  private boolean mHasTitle;
  
  /**
   * Runs after super.onCreate so the parent's views can be looked up. An untitled spinner gets
   * padding and caps settings, a titled spinner takes its bar and text view from the parent
   * layout, and style 1 adjusts the divider and the padding around the bar by whether a message
   * was set.
   */
  private void adjustLayout()
  {
    if ((mProgressStyle != 1) && (!mHasTitle))
    {
      View panel = findViewById(com.htc.internal.R.id.parentPanel);
      if ((panel instanceof ShadowLinearLayout)) {
        ((ShadowLinearLayout)panel).setFixedWidth(false);
      }
      if (mMessageView != null) {
        mMessageView.setAllCaps(mAllCaps);
      }
      ViewGroup messageParent = mMessageView == null ? null : (ViewGroup)mMessageView.getParent();
      if (messageParent != null)
      {
        Resources res = getContext().getResources();
        // The same top-padding dimension is used for both top and bottom.
        messageParent.setPadding(messageParent.getPaddingLeft(), res.getDimensionPixelOffset(com.htc.internal.R.dimen.htc_progressDialog_padding_paddingTop), messageParent.getPaddingRight(), res.getDimensionPixelOffset(com.htc.internal.R.dimen.htc_progressDialog_padding_paddingTop));
      }
    }
    else if ((mProgressStyle != 1) && (mHasTitle))
    {
      mProgress = ((ProgressBar)findViewById(android.R.id.progress));
      mMessageView = ((TextView)findViewById(com.htc.internal.R.id.alertTitle));
      mProgress.setVisibility(View.VISIBLE);
    }
    if (mProgressStyle == 1)
    {
      if (mHasMessage) {
        View divider = findViewById(com.htc.internal.R.id.view_divider_middle);
        if (divider != null)
        {
          ViewGroup.LayoutParams params = divider.getLayoutParams();
          if ((params instanceof LinearLayout.LayoutParams))
          {
            ((LinearLayout.LayoutParams)params).weight = 0.0F;
            divider.setLayoutParams(params);
          }
        }
      }
      if (mHasMessage) {
        findViewById(com.htc.internal.R.id.htc_progressDialog_horizontal_top_linearLayout).setMinimumHeight(0);
      } else {
        findViewById(33685604).setMinimumHeight(getDefaultListItemHeight(getContext(), false));
      }
      if (!mHasMessage)
      {
        ViewGroup progressParent = mProgress == null ? null : (ViewGroup)mProgress.getParent();
        if (progressParent != null)
        {
          Resources res = getContext().getResources();
          progressParent.setPadding(progressParent.getPaddingLeft(), res.getDimensionPixelOffset(com.htc.internal.R.dimen.htc_progressDialog_horizontal_progressBar_paddingTop), progressParent.getPaddingRight(), res.getDimensionPixelOffset(com.htc.internal.R.dimen.htc_alertDialog_divider_horizontal_middle_paddingBottom));
        }
      }
    }
  }
  
  /**
   * Only style 1 has labels to refresh. The handler is null before onCreate, so earlier calls do
   * nothing, and the hasMessages check folds a burst of changes into one pending update.
   */
  private void onProgressChanged() {
    if ((mProgressStyle == 1) && 
      (mViewUpdateHandler != null) && (!mViewUpdateHandler.hasMessages(0))) {
      mViewUpdateHandler.sendEmptyMessage(0);
    }
  }
  
  public void dismiss()
  {
    mDismissTime = SystemClock.uptimeMillis();
    long shownMs = mDismissTime - mShowTime;
    // Example: shown at 1000 ms and dismissed at 1120 ms gives a 180 ms sleep, blocking the
    // calling thread. Without a recorded show time, remainingMs is negative and there is no wait.
    long remainingMs = 300L - shownMs;
    // Keep the dialog visible for at least 300 ms
    if ((0L < shownMs) && (0L < remainingMs)) {
      try {
        Thread.sleep(remainingMs);
      }
      catch (InterruptedException e)
      {
        // An interrupted wait is only reported; the dialog is still dismissed.
        e.printStackTrace();
      }
    }
    super.dismiss();
    
    mShowTime = 0L;
    mDismissTime = 0L;
  }
  
  /**
   * Stored diffs add up, and onCreate replays the total only if it is positive: -5 then +3 leaves
   * -2, which is dropped.
   */
  public void incrementProgressBy(int diff)
  {
    if (mProgress != null)
    {
      mProgress.incrementProgressBy(diff);
      onProgressChanged();
    }
    else
    {
      mIncrementBy += diff;
    }
  }
  
  public void incrementSecondaryProgressBy(int diff)
  {
    if (mProgress != null)
    {
      mProgress.incrementSecondaryProgressBy(diff);
      onProgressChanged();
    }
    else
    {
      mIncrementSecondaryBy += diff;
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    if (mProgressStyle == 1)
    {
      mViewUpdateHandler = new Handler()
      {
        public void handleMessage(Message msg)
        {
          super.handleMessage(msg);
          
          if (HtcProgressDialog.this.mProgressNumberFormat != null)
          {
            int progress = HtcProgressDialog.this.mProgress != null ? HtcProgressDialog.this.mProgress.getProgress() : 0;
            int max = HtcProgressDialog.this.mProgress != null ? HtcProgressDialog.this.mProgress.getMax() : 100;
            String str = HtcProgressDialog.this.mProgressNumberFormat;
            HtcProgressDialog.this.mProgressNumber.setText(String.format(str, new Object[] { Integer.valueOf(progress), Integer.valueOf(max) }));
            // Percent is progress over max as a fraction, e.g. 30/120 = 0.25, shown by the percent
            // formatter as 25%.
            str = HtcProgressDialog.this.mProgressPercentFormat.format((double) progress / max);
            SpannableString percent = new SpannableString(str);
            StyleSpan style = new StyleSpan(Typeface.NORMAL);
            // A normal-style span across the whole percent text.
            percent.setSpan(style, 0, percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            HtcProgressDialog.this.mProgressPercent.setText(percent);
          }
          else
          {
            HtcProgressDialog.this.mProgressNumber.setText("");
            HtcProgressDialog.this.mProgressPercent.setText("");
          }
        }
      };
      View view = inflater.inflate(com.htc.internal.R.layout.htc_simple_dialog_progress, null);
      mProgress = ((ProgressBar)view.findViewById(com.htc.internal.R.id.htc_progressDialog_horizontal_progressBar));
      mProgressNumber = ((TextView)view.findViewById(android.R.id.text2));
      mProgressPercent = ((android.widget.TextView)view.findViewById(com.htc.internal.R.id.htc_progressDialog_horizontal_progress_percent));
      setView(view);
    } else if (!mHasTitle)
    {
      View view = inflater.inflate(com.htc.internal.R.layout.htc_simple_dialog_progress2, null);
      mProgress = ((ProgressBar)view.findViewById(android.R.id.progress));
      mMessageView = ((TextView)view.findViewById(android.R.id.message));
      setView(view);
    }
    else
    {
      mProgress = null;
      mMessageView = null;
    }
    // Only positive stored values are replayed, so a stored 0 or negative max, progress or
    // increment is skipped.
    if (mMax > 0) {
      setMax(mMax);
    }
    if ((mProgressVal > 0) && (mProgress != null)) {
      // The bar is set directly because onStart has not run yet, so setProgress would only store
      // the value again.
      mProgress.setProgress(mProgressVal);
    }
    if (mSecondaryProgressVal > 0) {
      setSecondaryProgress(mSecondaryProgressVal);
    }
    if (mIncrementBy > 0) {
      incrementProgressBy(mIncrementBy);
    }
    if (mIncrementSecondaryBy > 0) {
      incrementSecondaryProgressBy(mIncrementSecondaryBy);
    }
    if (mProgressDrawable != null) {
      setProgressDrawable(mProgressDrawable);
    }
    if (mIndeterminateDrawable != null) {
      setIndeterminateDrawable(mIndeterminateDrawable);
    }
    if (mMessage != null) {
      setMessage(mMessage);
    }
    // Always applied, even when false, unlike the values above.
    setIndeterminate(mIndeterminate);
    // Fills the style 1 labels with the starting values.
    onProgressChanged();
    // setView must come first so the parent builds its layout with this view, and adjustLayout
    // must come after, as it looks up views the parent created.
    super.onCreate(savedInstanceState);
    
    adjustLayout();
  }
  
  public void onStart()
  {
    super.onStart();
    mHasStarted = true;
  }
  
  protected void onStop()
  {
    super.onStop();
    mHasStarted = false;
  }
  
  public void setIndeterminate(boolean indeterminate)
  {
    if (mProgress != null) {
      mProgress.setIndeterminate(indeterminate);
    } else {
      mIndeterminate = indeterminate;
    }
  }
  
  public void setIndeterminateDrawable(Drawable d)
  {
    if (mProgress != null) {
      mProgress.setIndeterminateDrawable(d);
    } else {
      mIndeterminateDrawable = d;
    }
  }
  
  public void setMax(int max)
  {
    if (mProgress != null)
    {
      mProgress.setMax(max);
      onProgressChanged();
    }
    else
    {
      mMax = max;
    }
  }
  
  /**
   * Any non-null message sets mHasMessage, and nothing here clears it. An untitled spinner shows
   * the text in its own message view, or stores it until onCreate; the other cases pass it to the
   * parent.
   */
  public void setMessage(CharSequence message)
  {
    if (message != null) {
      mHasMessage = true;
    }
    if ((mProgressStyle != 1) && (!mHasTitle)) {
      if (mMessageView != null) {
        mMessageView.setText(message);
      } else {
        mMessage = message;
      }
    } else {
      super.setMessage(message);
    }
  }
  
  /**
   * Before onStart, or after onStop, the value is only stored for onCreate to replay.
   */
  public void setProgress(int value)
  {
    if (mHasStarted)
    {
      if (mProgress != null) {
        mProgress.setProgress(value);
      }
      onProgressChanged();
    }
    else
    {
      mProgressVal = value;
    }
  }
  
  public void setProgressDrawable(Drawable d)
  {
    if (mProgress != null) {
      mProgress.setProgressDrawable(d);
    } else {
      mProgressDrawable = d;
    }
  }
  
  public void setSecondaryProgress(int secondaryProgress)
  {
    if (mProgress != null)
    {
      mProgress.setSecondaryProgress(secondaryProgress);
      onProgressChanged();
    }
    else
    {
      mSecondaryProgressVal = secondaryProgress;
    }
  }
  
  public void setTitle(CharSequence title)
  {
    super.setTitle(title);
    // A null or empty title clears the flag; a non-empty one also forces the inverse background.
    mHasTitle = (!TextUtils.isEmpty(title));
    if (mHasTitle) {
      setInverseBackgroundForced(true);
    }
  }
  
  public void show()
  {
    mShowTime = SystemClock.uptimeMillis();
    super.show();
  }
  
  public HtcProgressDialog(Context c)
  {
    super(c);
  }
  
  /**
   * Takes effect only if called before onCreate, which reads it to pick the layout.
   */
  public void setProgressStyle(int s)
  {
    mProgressStyle = s;
  }
}
