package com.htc.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.app.HtcProgressDialog;
import com.htc.widget.ActionBarExt;
import com.htc.widget.ActionBarText;
import com.htc.widget.HtcFooter;
import com.htc.widget.HtcFooterTextButton;
import com.htc.widget.HtcListView;

/**
 * A wizard-like preference activity.
 * Derive your preference activity from this to get a progress bar and footer navigation buttons.
 */
public abstract class HtcWizardPreferenceActivity extends HtcPreferenceActivity implements View.OnClickListener {

	/**
	 * Uses the runtime class, so log lines carry the derived activity's name rather than this base
	 * class.
	 */
	private final String TAG = "Common_"+this.getClass().getSimpleName();

	private ActionBarExt mActionBarExt = null;
	private ActionBarText mActionBarText = null;
	private TextView mTip = null;
	private ProgressBar mProgressBar = null;
	private HtcFooter mFooter = null;
	private HtcFooterTextButton mBtnBack = null;
	private HtcFooterTextButton mBtnNext = null;
	private CharSequence mBtnBackString = null;
	private CharSequence mBtnNextString = null;
	private View.OnClickListener mBtnBackOnClickListener = null;
	private View.OnClickListener mBtnNextOnClickListener = null;
	private HtcProgressDialog mProcessingDialog = null;
	private View mContentView = null;
	private ViewGroup mBaseLayout = null;
	private ViewGroup mSubContentView = null;

	private boolean mbEnableBackBtn = true;
	private boolean mbEnableNextBtn = true;
	private boolean mbHideBackBtn = false;
	private boolean mbHideNextBtn = false;
	private boolean mbHideFooter = false;
	private boolean mbHideProgress = false;
	/**
	 * -1 means unset; setProgressBar rejects negatives, so until a subclass supplies real values
	 * the bar keeps its layout defaults.
	 */
	private int mPageIndex = -1;
	private int mProgressBarMaxNumber = -1;
	private HtcListView mListView;
	private BroadcastReceiver mBroadcastReceiver = null;
	/**
	 * Starts true so the back key is ignored until message 400 fires after the first resume, or
	 * until onPause clears it.
	 */
	private boolean mIsAnimating = true;
	/**
	 * Clears the animating state when message 400 arrives.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 400:
					mIsAnimating = false;
					break;

				default:
					break;
			}
		}
	};

	/** @hide */
	private void initUI() {
		Log.i(TAG, "initUI");
		LayoutInflater inflater1 = LayoutInflater.from(this);
		mContentView = inflater1.inflate(R.layout.htc_wizard_preference, null);

		setContentView(mContentView);

		// These guards reuse an existing action bar wrapper and title view instead of adding a
		// second center view.
		if (mActionBarExt == null) {
			mActionBarExt = new ActionBarExt(this, getActionBar());
		}

		if (mActionBarText == null) {
			mActionBarText = new ActionBarText(this);
			mActionBarExt.getCustomContainer().addCenterView(mActionBarText);
		}

		if (mFooter == null) {
			mFooter = (HtcFooter)mContentView.findViewById(R.id.footer);
			if (mFooter != null) {
				mFooter.ReverseLandScapeSequence(true);
				// Applies any hide state requested before the footer view was found.
				hideFooter(mbHideFooter);
			}
		}

		// Without a custom listener the activity itself handles clicks, so a subclass must
		// implement onClick.
		mBtnBack = (HtcFooterTextButton) mContentView.findViewById(R.id.btn_back);
		if (mBtnBack != null) {
			// Null or empty text keeps the label from the layout.
			if (!TextUtils.isEmpty(mBtnBackString)) {
				mBtnBack.setText(mBtnBackString);
			}
			if (mBtnBackOnClickListener != null) {
				mBtnBack.setOnClickListener(mBtnBackOnClickListener);
			} else {
				mBtnBack.setOnClickListener(this);
			}
		}

		mBtnNext = (HtcFooterTextButton) mContentView.findViewById(R.id.btn_next);
		if (mBtnNext != null) {
			if (!TextUtils.isEmpty(mBtnNextString)) {
				mBtnNext.setText(mBtnNextString);
			}

			if (mBtnNextOnClickListener != null) {
				mBtnNext.setOnClickListener(mBtnNextOnClickListener);
			} else {
				mBtnNext.setOnClickListener(this);
			}
		}

		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.home_progress);
		// Reapplies values stored before the bar existed; with the -1 defaults this call does
		// nothing.
		setProgressBar(mPageIndex, mProgressBarMaxNumber);
		hideProgress(mbHideProgress);

		mTip = (TextView) mContentView.findViewById(R.id.tipText);

		mBaseLayout = (ViewGroup) mContentView.findViewById(R.id.base_layout);
		mListView = (HtcListView) mContentView.findViewById(android.R.id.list);
		setListViewAttributes();

	}


	private void setListViewAttributes() {
		HtcListView listView = getHtcListView();
		if (listView != null) {
			listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
	}




	/**
	 * Hide the footer of this PreferenceActivity. derive the method when you want to show/hide footer display in the runtime.
	 * @param bVisible true to hide the footer layout
	 */
	protected void hideFooter(boolean bVisible) {
		// The flag is stored even when the view is missing, so initUI applies it later. Passing
		// true hides the footer.
		mbHideFooter = bVisible;
		if (mFooter != null) mFooter.setVisibility(mbHideFooter ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hide the progress of this PreferenceActivity. derive the method when you want to control the progress display in the runtime.
	 * @param bVisible true to hide the progress bar
	 */
	protected void hideProgress(boolean bVisible) {
		mbHideProgress = bVisible;
		if (mProgressBar != null) mProgressBar.setVisibility(mbHideProgress ? View.GONE : View.VISIBLE);
	}

	protected boolean isAnimating(){
		return mIsAnimating;
	}


	/**
	 * This class implements the {@link android.app.Activity#onCreate(Bundle) onCreate} method, the default implementation of this method
	 * for PreferenceActivity is to initialize the UI (action bar, progress bar and footer). The derivation must call super.onCreate() before
	 * their own code.
	 *
	 * @param savedInstanceState The savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate");

		// Window features must be requested before super.onCreate and setContentView add content,
		// or the framework throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		initUI();

	}


	@Override
	protected void onDestroy() {
		if (null != mProcessingDialog) {
			mProcessingDialog = null;
		}

		super.onDestroy();
		// Wait briefly after the activity has been destroyed
		try {
			// Blocks the calling thread for 500 ms; an interrupt is logged and not rethrown.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d(TAG,"InterruptedException",e);
		}
	}

	/**
	 * Sets the back-button result when the device back key is pressed;
	 * the key is ignored while the activity is animating.
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	boolean bReturn;
    	switch (keyCode) {

       		case KeyEvent.KEYCODE_BACK:
   				if(!isAnimating()){
	       			// Set before super.onKeyDown, which may finish the activity, so the caller
	       			// receives result 2.
	       			setResult(2);
	       			bReturn = super.onKeyDown(keyCode, event);
   				}else{//Ignore all key event during animation state
   					// Returning true consumes the key, so no back navigation happens during the
   					// animation.
   					bReturn = true;
   				}
       			break;
       		default:
       			bReturn = super.onKeyDown(keyCode, event);
       			break;
    	}
    	return bReturn;

    }

	@Override
	protected void onPause() {
		if (mBroadcastReceiver != null) {
			// Paired with registration in onResume; nulling the field keeps the receiver from
			// being unregistered twice.
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onPause();
		// Once cleared, later resumes skip the delayed message, so the back key stays active.
		mIsAnimating = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnimating()){
			// Drops any pending message so delays don't stack; e.g. a 400 ms medium animation time
			// gives 550 ms.
			mHandler.removeMessages(400);
			mHandler.sendEmptyMessageDelayed(400,this.getResources().getInteger(android.R.integer.config_mediumAnimTime)+150);
		}
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("com.htc.intent.action.STATUS_BAR_TAP_EVENT".equals(intent.getAction())) {
						Log.i(TAG, "Tapped status bar, go to position 0");
						if (mListView != null)
							mListView.setSelection(0);
					}
				}
			};
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}



	/**
	 * Set the progress index and max of the progress bar,
	 *
	 * @param pageIndex the progress index the progress bar to be displayed.
	 * @param maxNum the max progress number of the progress bar to be displayed.
	 */
	protected void setProgressBar(int pageIndex, int maxNum) {
		// Zero is accepted; a negative index or max leaves the stored values and the bar
		// unchanged.
		if (pageIndex < 0 || maxNum < 0) {
			return;
		}

		mPageIndex = pageIndex;
		mProgressBarMaxNumber = maxNum;

		if (mProgressBar != null) {
			// Max goes first because ProgressBar clamps progress to the current max; page 5 under
			// an old max of 3 would show 3.
			mProgressBar.setMax(maxNum);
			mProgressBar.setProgress(pageIndex);
		}
	}
}
