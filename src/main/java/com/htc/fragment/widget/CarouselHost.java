/*
 * Hosts a carousel of tabs. It builds a header strip, a tab bar (CarouselWidget), a paging content
 * gallery and a hidden hook layout, and it switches tabs by pausing the old fragment and resuming
 * the new one through a LocalFragmentManager. Tab order comes from the "task_tag" column of the
 * content adapter's cursor, with the group prefix stripped. Each tag maps to a TabSpec in the
 * carousel's model, whose IntentContentStrategy adds the fragment from an intent only when its
 * content is first requested. initHostLayout must run before setup, and setup before any tab is
 * selected; layout and tab changes requested while the carousel pauses are replayed by
 * requestLayoutIfRequired.
 */
package com.htc.fragment.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.htc.fragment.app.LocalFragmentManager;
import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.util.res.HtcResUtil;
import com.htc.widget.ActionBarExt;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * This container holds a tab bar widget, an instance of
 * {@link CarouselWidget} and a content widget, an instance
 * of {@link CarouselContentGallery}.
 * <p>
 * The usual steps in setting up a host are as follows:
 * <ul>
 * <li>Create the host View</li>
 * <li>Call {@link #setup(CarouselFragment, LocalFragmentManager, CarouselContentAdapter, CarouselReorderAdapter)}</li>
 * <li>Call {@link #setOnTabChangedListener(OnTabChangeListener)} if need callback</li>
 * <li>Create tabs using {@link #newTabSpec(String)}</li>
 * <li>Call {@link #setCurrentTabByTag(String)} to choose init tab</li>
 * </ul>
 * 
 * The standard behavior is that when the tab is changed:
 * <ul>
 * <li>The current {@link Fragment}'s onPause will be invoked</li>
 * <li>The UI of the new tab will bring to front</li>
 * <li>The expected {@link Fragment}'s onCreate will be invoked (If this fragment is added to the tab for the first time)</li>
 * <li>The current {@link Fragment}'s onResume will be invoked</li>
 * </ul>
 * 
 * @see CarouselFragment
 */
public class CarouselHost extends FrameLayout implements ViewTreeObserver.OnTouchModeChangeListener {

	/**
	 * Owning fragment. Its isPausing, isAdded, isRemoving and isDetached states gate layout and
	 * tab switching, and its model holds the tag-to-TabSpec table.
	 */
	private CarouselFragment mCarousel;
	/**
	 * Unprefixed tag of the selected tab; null before the first selection and cleared again on
	 * detach.
	 */
	protected String mCurrentTabTag;
	/**
	 * Last tag passed to setCurrentTabByTag, kept even when that tag is not in the cursor and tab
	 * 0 was chosen instead.
	 */
	protected String mBackupCurrentTag;
	/**
	 * Set in setup to the carousel's group id plus ":"; cursor tags that start with it are
	 * stripped before any lookup.
	 */
	private String mTabPrefix;
	private View mCurrentView = null;

	private OnTabChangeListener mOnTabChangeListener;
	/**
	 * Set when requestLayout is refused during pause; requestLayoutIfRequired consumes it and
	 * performs the deferred layout.
	 */
	private boolean mRequestLayoutWhenResuming;
	private LocalFragmentManager mLocalFragmentManager;
	private boolean mIsProviderAP;
	View mHeader;
	public CarouselContentGallery mTabContent;
	CarouselWidget mTabWidget;
	HookFrameLayout mTabHook;

	// for debug
	static boolean BACKGROUND_DEBUG = Log.isLoggable("TabBackground", Log.VERBOSE);
	
	boolean mLayoutDebug = false;
	/**
	 * Cached lazily by every method that needs orientation; rotation 0 or 180 is treated as
	 * portrait, anything else as landscape.
	 */
	private Display display = null;
	/**
	 * Holds either a String tag or an Integer index of a selection made while the activity was not
	 * resumed; requestLayoutIfRequired replays it by type.
	 */
	private Object setCurrentTabBeforeResumed = null;
	/**
	 * Bit 4 of the initHostLayout flags; when set the header is shown and the tab bar and content
	 * are pushed down by headerHeight.
	 */
	private boolean reserveHeaderSpacing = false;
	// The map of HashMap<Tagname, ContentBackground>
	private HashMap<String, Drawable> mTabBackground = new HashMap<String, Drawable>();
	/* package */Resources eresources = null;
	private View mFooter = null;
	private boolean mIsAutomotiveMode = false;
	private ActionBarExt mActionBar = null;
	/**
	 * The three footer flags form a small state machine: each Pre step sets its "doing" flag and
	 * clears the opposite one, and each Post step acts only while its own flag is still set, so a
	 * superseded show or hide finishes as a no-op.
	 */
	private boolean isDoingFooterShowAnimation = false;
	private boolean isDoingFooterHideAnimation = false;
	private boolean isFooterShowing = false;
	private boolean isDoingTabBarAnimation = false;
	/**
	 * -1 means the dimensions are not loaded; onMeasure reloads all three sizes while this is
	 * negative or the orientation changed.
	 */
	private int headerHeight = -1;
	/**
	 * Status-bar height added above the header, non-zero only when setup found header spacing
	 * reserved and a translucent status bar.
	 */
	private int translucentReserve = 0;
	private int widgetHeight = -1;
	private int footerSize = -1;
	private boolean isCurrentPortrait = true;
	/* package */OnScrollListener mScrollListener = null;
	/**
	 * Toggled by setTabBackgroundEnabled and read in checkFakeScreen to decide whether a new fake
	 * screen also gets a background.
	 */
	private boolean usingBackground = true;
	private OnStateChangedListener mOnStateChangedListener = null;

	public CarouselHost(Context context) {
		super(context);
		initCarouselHost();
		mBackupCurrentTag = null;
	}

	public CarouselHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCarouselHost();
		mBackupCurrentTag = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Cancels a running footer animation and drops its listener so its end callback cannot fire,
	 * then frees the footer's margins and either removes the footer at once or after a 150 ms
	 * slide.
	 */
	private void hideFooter(boolean isPortrait, boolean animated) {
		if(mFooter.getAnimation() != null) {
			Animation anim = mFooter.getAnimation();
			if(mFooter.getAnimation().hasStarted() && !mFooter.getAnimation().hasEnded()) {
				anim.cancel();
				anim.setAnimationListener(null);
				mFooter.clearAnimation();
			}
		}
		hideFooterPre();
		if(!animated) {
			hideFooterPost();
		} else {
			TranslateAnimation ta = null;
			if(isPortrait) {
				// The footer rests at the bottom in portrait and at the right edge in landscape
				// (see showFooterPre), so it slides out by footerSize pixels down or right
				// respectively.
				ta= new TranslateAnimation(0, 0, 0, footerSize);
			} else {
				ta= new TranslateAnimation(0, footerSize, 0, 0);
			}
			ta.setDuration(150);
			ta.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					hideFooterPost();
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});
			mFooter.setAnimation(ta);
			// A layout request on the footer reaches this host, so the margins cleared in
			// hideFooterPre take effect while the footer slides out.
			mFooter.requestLayout();
		}
	}

	/**
	 * Acts only if no show started since hideFooterPre; detaches the footer from this host and
	 * marks it GONE.
	 */
	private void hideFooterPost() {
		if(isDoingFooterHideAnimation) {
			if(mFooter.getParent() == this) {
				removeView(mFooter);
			}
			mFooter.setVisibility(View.GONE);
				
			isDoingFooterHideAnimation = false;
		}
	}
	
	/**
	 * Flags are updated first so a pending show completion becomes a no-op; the right and bottom
	 * margins that made room for the footer are zeroed so the tab bar and content expand.
	 */
	private void hideFooterPre() {
		isFooterShowing = false;
		isDoingFooterShowAnimation = false;
		isDoingFooterHideAnimation = true;
		((FrameLayout.LayoutParams)mTabWidget.getLayoutParams()).rightMargin = 0;
		((FrameLayout.LayoutParams)mTabContent.getLayoutParams()).rightMargin = 0;
		((FrameLayout.LayoutParams)mTabContent.getLayoutParams()).bottomMargin = 0;
		mTabContent.needRelayout = true;		
	}
	
	private void initCarouselHost() {
		mCurrentTabTag = null;
		mCurrentView = null;
	}

	private void invokeOnTabChangeListener() {
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(getCurrentTabTag());
		}
	}

	/**
	 * Mirror of the hide path. The non-animated case skips the extra layout request because
	 * addView and the margin changes in showFooterPre already lead to layout, while the animated
	 * case re-requests layout at the end.
	 */
	private void showFooter(final boolean isPortrait, boolean animated) {
		if(mFooter.getAnimation() != null) {
			Animation anim = mFooter.getAnimation();
			if(mFooter.getAnimation().hasStarted() && !mFooter.getAnimation().hasEnded()) {
				anim.cancel();
				anim.setAnimationListener(null);
				mFooter.clearAnimation();
			}
		}
		showFooterPre(isPortrait);
		if(!animated) {
			showFooterPost(isPortrait, false);
		} else {
			TranslateAnimation ta = null;
			if(isPortrait) {
				// The footer starts footerSize pixels below (portrait) or right of (landscape) its
				// resting place and slides back to offset zero.
				ta= new TranslateAnimation(0, 0, footerSize, 0);
			} else {
				ta= new TranslateAnimation(footerSize, 0, 0, 0);
			}
			ta.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					showFooterPost(isPortrait, true);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});
			ta.setDuration(150);
			mFooter.setAnimation(ta);
		}
	}

	/**
	 * Runs only if no hide started since showFooterPre; shrinks the content by footerSize from the
	 * bottom in portrait or from the right (tab bar included) in landscape, then marks the footer
	 * as showing.
	 */
	private void showFooterPost(boolean isPortrait, boolean needRequest) {
		if(isDoingFooterShowAnimation) {
			if(isPortrait) {				
				((FrameLayout.LayoutParams)mTabWidget.getLayoutParams()).rightMargin = 0;
				((FrameLayout.LayoutParams)mTabContent.getLayoutParams()).rightMargin = 0;
				((FrameLayout.LayoutParams)mTabContent.getLayoutParams()).bottomMargin = footerSize;				
			} else {
				((FrameLayout.LayoutParams)mTabWidget.getLayoutParams()).rightMargin = footerSize;
				((FrameLayout.LayoutParams)mTabContent.getLayoutParams()).rightMargin = footerSize;
				((FrameLayout.LayoutParams)mTabContent.getLayoutParams()).bottomMargin = 0;
			}
			if(needRequest) {
				mTabWidget.requestLayout();
				mTabContent.requestLayout();
			}
			isDoingFooterShowAnimation = false;
			isFooterShowing = true;
		}
	}
	
	/**
	 * Places the footer with margins, not gravity: in portrait its top margin is host height minus
	 * footerSize, e.g. 1920 - 144 = 1776; in landscape its left margin is width minus footerSize
	 * and its top sits under the header when spacing is reserved.
	 */
	private void showFooterPre(boolean isPortrait) {
		isDoingFooterHideAnimation = false;
		isDoingFooterShowAnimation = true;
		mFooter.setVisibility(VISIBLE);
		if(mFooter.getParent() == null) {
			addView(mFooter);
		}
		if(isPortrait) {
			((FrameLayout.LayoutParams)mFooter.getLayoutParams()).topMargin = getHeight() - footerSize;
			((FrameLayout.LayoutParams)mFooter.getLayoutParams()).leftMargin = 0;
		} else {
			if(reserveHeaderSpacing) {
				((FrameLayout.LayoutParams)mFooter.getLayoutParams()).topMargin = headerHeight + translucentReserve;
			} else {
				((FrameLayout.LayoutParams)mFooter.getLayoutParams()).topMargin = 0;
			}
			((FrameLayout.LayoutParams)mFooter.getLayoutParams()).leftMargin = getWidth() - footerSize;
		}
		
	}

	String getBackUpCurrentTag () {
		return mBackupCurrentTag;
	}

	public CarouselFragment getCarousel() {
		return mCarousel;
	}

	/**
	 * @return The index position of current tab.
	 */
	public int getCurrentTab() {
		// Returns -1 when no tab is selected or the tag is not present in the cursor.
		return getPositionForTag(mCurrentTabTag);
	}

	/**
	 * @return The {@link Fragment} associated with current tab tag
	 */
	public Fragment getCurrentTabFragment() {
		// The manager's current fragment is reported only once a tab tag has been set.
		return mCurrentTabTag != null ? mLocalFragmentManager.getCurrentFragment() : null;
	}

	/**
	 * @return The tag of current tab
	 */
	public String getCurrentTabTag() {
		return mCurrentTabTag;
	}

	OnStateChangedListener getOnStateChangedListener() {
		return mOnStateChangedListener;
	}
	
	/**
	 * Linear scan of the cursor rows. Each task_tag has the group prefix removed and is compared
	 * with the given tag, and the index of the first match is returned. With prefix "3:", the row
	 * "3:mail" matches tag "mail". A null or empty tag, a null cursor or no match gives -1, and
	 * the cursor is left on the matched or last row.
	 */
	int getPositionForTag(String tag) {
		int result = -1;

		if (tag == null || tag.length() == 0)
			return -1;

		int position = 0;
		Cursor cursor = ((CarouselContentAdapter) mTabContent.getAdapter())
				.getCursor();
		if (cursor != null) {
			int taskTagIndex = cursor.getColumnIndexOrThrow("task_tag");
			cursor.moveToFirst();
			do {
				// Checked inside the loop so an empty cursor, where moveToFirst fails, exits
				// before reading a column.
				if (cursor.getCount() == 0)
					break;
				String currentTag = cursor.getString(taskTagIndex);
				if (currentTag.startsWith(mTabPrefix)) {
					currentTag = currentTag.substring(mTabPrefix.length());
				}
				if (currentTag.equals(tag)) {
					result = position;
					break;
				}
				position++;
			} while (cursor.moveToNext());
		}
		return result;
	}

	/**
	 * @return The count of tab
	 */
	public int getTabCount() {
		// setup gives the tab bar and the gallery the same adapter, so this count matches the
		// gallery's cursor rows.
		return mTabWidget.getAdapter().getCount();
	}

	/**
	 * Use the position to get the information of tab
	 * 
	 * @param position
	 * @return The TabSpec at given position
	 */
	TabSpec getTabSpec(int position) {
		TabSpec spec = null;

		if (position >= 0) {
			Cursor cursor = ((CarouselContentAdapter) mTabContent.getAdapter())
					.getCursor();
			if (cursor != null) {
				// Reads the task_tag at the given row, strips the prefix and looks the tag up in
				// the model's table; a negative position, a null cursor or an unknown tag yields
				// null.
				cursor.moveToPosition(position);

				String name = cursor.getString(cursor
						.getColumnIndexOrThrow("task_tag"));
				if (name.startsWith(mTabPrefix)) {
					name = name.substring(mTabPrefix.length());
				}

				// Rewinds the cursor after reading the row it moved to.
				cursor.moveToFirst();

				spec = ((CarouselFragment) mCarousel).getModel()
						.getTabSpecTable().get(name);
			}
		}

		return spec;
	}

	/**
	 * Use the tag name to get the information of tab
	 * 
	 * @param tag
	 * @return The TabSpec with given tag name
	 */
	TabSpec getTabSpec(String tag) {
		// Accepts both prefixed cursor tags and plain tags, because both reduce to the same key in
		// the table.
		if (tag.startsWith(mTabPrefix)) {
			tag = tag.substring(mTabPrefix.length());
		}

		return ((CarouselFragment) mCarousel).getModel().getTabSpecTable()
				.get(tag);
	}

	/**
	 * Hide the tab content footer
	 */
	public void hideFooter (boolean animated) {
		// No-op until a footer is set; hides only when the footer is showing or on its way in,
		// using the current display rotation for direction.
		if(mFooter != null) {
			if (display == null) {
				display = ((WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
			}
			int rotate = display.getRotation();
			boolean isCurPortrait = (rotate == Surface.ROTATION_0 ? true : (rotate == Surface.ROTATION_180 ? true : false));
			if(isFooterShowing || isDoingFooterShowAnimation) {
				hideFooter(isCurPortrait, animated);
			}
		}
	}
	
	/**
	 * Hide TabWidget
	 */
	public void hideTabWidget(boolean animated) {
		// Stops a tab bar slide already in progress so the new request starts from a settled
		// state.
		if (isDoingTabBarAnimation) {
			isDoingTabBarAnimation = false;
			mTabContent.clearAnimation();
		}
		if(mTabWidget.getVisibility() != View.GONE) {
			if(!animated) {
				mTabWidget.setVisibility(View.GONE);
			} else {
				// While this flag is set onMeasure leaves all margins alone, so the content margin
				// set below holds for the whole slide.
				isDoingTabBarAnimation = true;
			}
			((FrameLayout.LayoutParams) mTabContent.getLayoutParams()).topMargin = ((FrameLayout.LayoutParams) mTabWidget.getLayoutParams()).topMargin;
			mTabContent.requestLayout();

			if(animated) {
				// The content is drawn widgetHeight pixels lower at first, where it sat under the
				// bar, and slides up; the bar is set GONE only when the slide ends.
				TranslateAnimation ta = new TranslateAnimation(0, 0, widgetHeight, 0);
				ta.setDuration(150);
				ta.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						mTabWidget.setVisibility(View.GONE);
						isDoingTabBarAnimation = false;
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});
				mTabContent.setAnimation(ta);
			}
		}
	}

	/**
	 * Bit 1 of flags selects the automotive dimensions and bit 4 reserves header spacing. Children
	 * are added as header, tab bar, content and hook, so later ones draw on top. With header 60
	 * and bar 100, the content's top margin is 160 with spacing reserved and 100 without.
	 */
	void initHostLayout(int flags) {
		mIsAutomotiveMode = (flags & 1) != 0;

		headerHeight = CarouselUtil.Dimen.getHeaderHeight(mContext, mIsAutomotiveMode);
		widgetHeight = CarouselUtil.Dimen.getWidgetHeight(mContext, mIsAutomotiveMode);
		footerSize = CarouselUtil.Dimen.getFooterHeight(mContext);
		if (display == null) {
			display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
		}
		int rotate = display.getRotation();
		isCurrentPortrait = (rotate == Surface.ROTATION_0 ? true : (rotate == Surface.ROTATION_180 ? true : false));

		reserveHeaderSpacing = (flags & 4) != 0;
		// Uses the platform tabhost, tabcontent and tabs ids for the host and its two main
		// children.
		setId(android.R.id.tabhost);
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mHeader = new View(mContext);
		mHeader.setBackground(CarouselUtil.Skin.getHeaderBackground(mContext));
		mHeader.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		if (!reserveHeaderSpacing) {
			mHeader.setVisibility(GONE);
		}

		mTabContent = new CarouselContentGallery(mContext);
		mTabContent.setId(android.R.id.tabcontent);
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Reserve space for tab widget
		if (reserveHeaderSpacing) {
			l.setMargins(0, widgetHeight + headerHeight, 0, 0);
		} else {
			l.setMargins(0, widgetHeight, 0, 0);
		}
		mTabContent.setLayoutParams(l);

		mTabWidget = new CarouselWidget(mContext);
		mTabWidget.setId(android.R.id.tabs);
		l = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				widgetHeight);
		if (reserveHeaderSpacing) {
			l.setMargins(0, headerHeight, 0, 0);
		}
		mTabWidget.setLayoutParams(l);

		mTabWidget.setBackground(CarouselUtil.Skin.getWidgetBackgroundDrawable(mContext, null));
		mTabWidget.setPadding(0, 0, 0, 0);

		mTabHook = new HookFrameLayout(mContext);
		// The hook stays GONE; IntentContentStrategy adds each tab container that has no parent to
		// it.
		mTabHook.setVisibility(GONE);

		addView(mHeader);
		addView(mTabWidget);
		addView(mTabContent);
		addView(mTabHook);
	}

	boolean isBusy() {
		return mTabContent.isBusy();
	}

	TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Clearing the selection makes the next setCurrentTabUtil take the full switch path instead of
	 * the reselect path.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mCurrentTabTag = null;
		mCurrentView = null;
	}
	
	/**
	 * Recomputes all child margins before measuring, except while any tab bar or footer animation
	 * runs, whose hand-set margins would otherwise be overwritten. With spacing reserved, header
	 * 60, bar 100 and a translucent reserve of 24, the bar's top margin is 84 and the content's is
	 * 184.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(!isDoingTabBarAnimation && !isDoingFooterShowAnimation && !isDoingFooterHideAnimation) {
			if (display == null) {
				display = ((WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
			}
			int rotate = display.getRotation();
			boolean isCurPortrait = (rotate == Surface.ROTATION_0 ? true : (rotate == Surface.ROTATION_180 ? true : false));
			// Both branches below assign this, so its initial value is not used.
			boolean configChanged = true;
			if(headerHeight < 0 || isCurrentPortrait != isCurPortrait) { //landscape and portrait have different size
				headerHeight = CarouselUtil.Dimen.getHeaderHeight(mContext, mIsAutomotiveMode);
				widgetHeight = CarouselUtil.Dimen.getWidgetHeight(mContext, mIsAutomotiveMode);
				footerSize = CarouselUtil.Dimen.getFooterHeight(mContext);
				isCurrentPortrait = isCurPortrait;
				configChanged = true;
			} else {
				configChanged = false;
			}
			if (reserveHeaderSpacing) {
				((LayoutParams) mHeader.getLayoutParams()).height = headerHeight;
				((LayoutParams) mHeader.getLayoutParams()).topMargin = translucentReserve;
				if(configChanged) {
					mHeader.setBackground(CarouselUtil.Skin.getHeaderBackground(mContext));
				}
				// With the tab bar hidden the content starts right under the header; otherwise it
				// starts under the bar.
				if(mTabWidget.getVisibility() == GONE) {
					((LayoutParams) mTabContent.getLayoutParams()).topMargin = headerHeight + translucentReserve;
				} else {
					((LayoutParams) mTabWidget.getLayoutParams()).height = widgetHeight;
					((LayoutParams) mTabWidget.getLayoutParams()).topMargin = headerHeight + translucentReserve;
					((LayoutParams) mTabContent.getLayoutParams()).topMargin = headerHeight+ widgetHeight + translucentReserve;
				}
			} else {
				if(mTabWidget.getVisibility() == GONE) {
					((LayoutParams) mTabContent.getLayoutParams()).topMargin = 0;
				} else {
					((LayoutParams) mTabWidget.getLayoutParams()).height = widgetHeight;
					((LayoutParams) mTabWidget.getLayoutParams()).topMargin = 0;
					((LayoutParams) mTabContent.getLayoutParams()).topMargin = widgetHeight;
				}
			}
	
			if(isFooterShowing) {
				if(isCurPortrait) {
					// Without reserved header spacing the host's top padding is also subtracted
					// from the measured height to place the footer.
					if(reserveHeaderSpacing) {
						((LayoutParams) mFooter.getLayoutParams()).topMargin = MeasureSpec.getSize(heightMeasureSpec) - footerSize;
					} else {
						((LayoutParams) mFooter.getLayoutParams()).topMargin = MeasureSpec.getSize(heightMeasureSpec) - footerSize - getPaddingTop();
					}
					((LayoutParams) mFooter.getLayoutParams()).leftMargin = 0;
					
					((LayoutParams) mTabWidget.getLayoutParams()).rightMargin = 0;
					((LayoutParams) mTabContent.getLayoutParams()).rightMargin = 0;
					((LayoutParams) mTabContent.getLayoutParams()).bottomMargin = footerSize;
				} else {
					if(reserveHeaderSpacing) {
						((LayoutParams) mFooter.getLayoutParams()).topMargin = headerHeight + translucentReserve;
					} else {
						((LayoutParams) mFooter.getLayoutParams()).topMargin = 0;
					}
					((LayoutParams) mFooter.getLayoutParams()).leftMargin = MeasureSpec.getSize(widthMeasureSpec) - footerSize;
		
					((LayoutParams) mTabWidget.getLayoutParams()).rightMargin = footerSize;
					((LayoutParams) mTabContent.getLayoutParams()).rightMargin = footerSize;
					((LayoutParams) mTabContent.getLayoutParams()).bottomMargin = 0;
				}
			} else {
				((LayoutParams) mTabWidget.getLayoutParams()).rightMargin = 0;
				((LayoutParams) mTabContent.getLayoutParams()).rightMargin = 0;
				((LayoutParams) mTabContent.getLayoutParams()).bottomMargin = 0;
			}
		}
		// The parent FrameLayout then measures the children with the margins just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {

	}

	/**
	 * Logs a profiling marker when the build debug flag is on or the system property
	 * profiler.performance is 1. The current fragment is paused only if the host activity is
	 * resumed and the fragment itself is resumed.
	 */
	void pauseCurrentTab() {
		if(HtcBuildFlag.Htc_DEBUG_flag || SystemProperties.getInt("profiler.performance", 0) == 1) {
			Log.v("AutoTest", "[AutoProf](301) [LAUNCH_TIME][Carousel][Tab changed][START] CarouselHost.pauseCurrentTab()");
		}
		if (mCarousel != null 
				&& mCarousel.getActivity() != null
				&& mCarousel.getActivity().isResumed()) {

				Fragment oldFragment = mLocalFragmentManager
						.getFragment(mCurrentTabTag);
				if (oldFragment != null && oldFragment.isResumed()) {
					mLocalFragmentManager.pauseFragment(oldFragment);
				}
		}
	}

	/**
	 * Acts only when the spec and task share a tag and the stored intent differs from the task's
	 * intent URI, which compares filter fields and extras. sync then marks the strategy dirty and
	 * tabClosed removes the old fragment. For the current tab, getContentView adds a fresh
	 * fragment from the new intent.
	 */
	void removeFragmentIfRunning(TabSpec spec, TaskInfo task) {
		if (spec != null && task != null && spec.getTag().equals(task.taskTag)) {
			if (spec.mContentStrategy == null) {
				CarouselUtil.Log.e("ERROR: IntentContentStrategy is NULL at removeFragmentIfRunning()! TabSpec = " + spec);
			} else {
				IntentContentStrategy icStrategy = (IntentContentStrategy) spec.mContentStrategy;

				if (!icStrategy.compareIntent(task.intentUri)) {

					spec.sync(task);
					spec.mContentStrategy.tabClosed();

					if (spec.mTag.equals(mCurrentTabTag)) {

						mCurrentView = spec.mContentStrategy.getContentView();

						if (mCurrentView == null) {
							CarouselUtil.Log.d("CarouselHost::setCurrentTabUtil(): Strange !, Current View is null"
								);
						} else {
							mCurrentView.setDrawingCacheEnabled(false);
						}
					}
				}
			}		
		}
	}

	@Override
	public void requestLayout() {
		// Layout proceeds when the carousel is not pausing or the host has no parent yet; a null
		// carousel with a parent falls to the deferred branch.
		if ((mCarousel != null && !mCarousel.isPausing())
				|| this.getParent() == null) {
			super.requestLayout();
		} else {
			if (mCarousel != null) {
				CarouselUtil.Log.e("The method requestLayout() has called in an illegal state. " + "You should NOT call requestLayout() inside onPause().");
				CarouselUtil.CCLog.tw("Host.requestLayout, CarouselFragment.onPause!!!, Carousel = " + mCarousel.getCarouselString() + ", parent = " + getParent());
			} else {
				CarouselUtil.Log.e("CarouselHost.requestLayout, but mCarousel is null!!!");
				CarouselUtil.CCLog.tw("Host.requestLayout, mCarousel is null!!!, CarouselHost@" + Integer.toHexString(this.hashCode())  + ", parent = " + getParent());
			}
			mRequestLayoutWhenResuming = true;
		}
	}

	/**
	 * Calls super.requestLayout directly to bypass the pause check above, then replays a selection
	 * remembered while the activity was not resumed and clears it.
	 */
	public void requestLayoutIfRequired() {
		if (mRequestLayoutWhenResuming == true) {
			mRequestLayoutWhenResuming = false;
			super.requestLayout();
		}

		if (setCurrentTabBeforeResumed != null) {
			if (setCurrentTabBeforeResumed instanceof String) { 
				setCurrentTabByTag((String) setCurrentTabBeforeResumed);
			} else if (setCurrentTabBeforeResumed instanceof Integer) {
				setCurrentTabUtil((Integer) setCurrentTabBeforeResumed);
			}
			setCurrentTabBeforeResumed = null;
		}
	}

	void resumeCurrentTab() {

		if (mCarousel != null 
			&& mCarousel.getActivity()!= null
			&& mCarousel.getActivity().isResumed()) {
				Fragment frag = mLocalFragmentManager
						.getFragment(mCurrentTabTag);
				
				if (frag != null && !frag.isResumed()) {
					mLocalFragmentManager.resumeFragment(frag);
				}
		}
	}
	
	/**
	 * For CarousalFragment only.
	 */
	public void setAlternativeTabName(String tag, CharSequence altText) {
		mCarousel.setAlternativeTabName(tag, altText);
	}

	void setBackupCurrentTag(String tag) {
		mBackupCurrentTag = tag;
	}
	/**
	 * For CarousalFragment only.
	 */
	public void setCount(String tag, int count) {
		mCarousel.setCountText(tag, Integer.toString(count));
	}

	public void setCountVisible(String tag, boolean visible) {
		mCarousel.setCountVisible(tag, visible);
	}

	/**
	 * Set the new current tab by integer index
	 */
	public void setCurrentTabByIndex(int index) {
		// Out-of-range indexes are ignored silently.
		if (index >= 0 && index < getTabCount()) {
			setCurrentTabUtil(index);
		}
	}

	/**
	 * Set the specific tab as current by tag name
	 * 
	 * @param tag
	 * 		The current tab tag
	 */
	public void setCurrentTabByTag(String tag) {

		// A null or unknown tag selects the first tab, although mBackupCurrentTag still records
		// the unknown tag.
		if (tag == null) {
			setCurrentTabUtil(0);
		} else {
			mBackupCurrentTag = tag;
			int position = getPositionForTag(mBackupCurrentTag);
			if (position >= 0) {
				setCurrentTabUtil(position);
			} else {  
				setCurrentTabUtil(0);
			}
		}
	}

	/**
	 * Central tab switch. It returns with no effect when the carousel is detached, not added or
	 * being removed, or the index is out of range. Reselecting a tab whose fragment exists only
	 * re-syncs the gallery, resumes the fragment and shows the real view. Otherwise the old
	 * container shows its fake view and the old strategy is closed. The new content is then
	 * created and focused, menus are swapped, the old fragment is paused and the new one resumed,
	 * and the carousel and the listener are notified.
	 */
	void setCurrentTabUtil(int tabIndex) {
		if (mCarousel.isDetached()) {
			return;
		}
		
		if(mCarousel.isAdded() && !mCarousel.isRemoving()) {
			if (tabIndex < 0 || tabIndex >= getTabCount()) {
				return;
			}

			// getPositionForTag returns -1 for a null tag, so a null current tag never takes this
			// path for a valid index.
			if (tabIndex == getPositionForTag(mCurrentTabTag) && mCurrentTabTag != null) {
				Fragment fragment = mLocalFragmentManager.getFragment(mCurrentTabTag);
				if (fragment != null) {
					if (mOnStateChangedListener != null) {
						mOnStateChangedListener.setCurrent(tabIndex);
					}
					mTabContent.setCurrentTab(tabIndex, false);
					resumeCurrentTab();
					CarouselUtil.Log.dd("ani","@setCurrentTabUtil(return), to real");
					((CarouselTabContainer)mCurrentView).switchToContentView();
					return;
				} else {
					// The current fragment is gone, so the tag is cleared; the full path below
					// then recreates content and closes no old tab.
					mCurrentTabTag = null; 
				}
			}

			if (mCurrentView != null) {
				CarouselTabContainer currentContainer = (CarouselTabContainer)mCurrentView;
				currentContainer.switchToFakeView();
			}
			TabSpec tabSpecCurrent = null;
			// Closing the old tab removes its fragment only if a sync marked its intent as
			// changed.
			if(mCurrentTabTag != null) {
				tabSpecCurrent = getTabSpec(mCurrentTabTag);
				if (tabSpecCurrent == null) {
					throw new RuntimeException("bad ! spec is  null on the setCurrentTab");
				} else {
					if(tabSpecCurrent.mContentStrategy == null) {				
						CarouselUtil.Log.e("ERROR: IntentContentStrategy of previous tab is NULL at setCurrentTabUtil()! TabSpec = " + tabSpecCurrent);
					} else {
						tabSpecCurrent.mContentStrategy.tabClosed();
					}
				}
				tabSpecCurrent = null;
			}
			
			TabSpec tabSpec = getTabSpec(tabIndex);
			if (tabSpec == null) {
				throw new RuntimeException("bad ! spec is  null on the setCurrentTab");
			} else {
				if(tabSpec.mContentStrategy == null) {				
					CarouselUtil.Log.e("ERROR: IntentContentStrategy of new tab is NULL at setCurrentTabUtil()! TabSpec = " + tabSpec);
				} else {
					String newTabTag = tabSpec.getTag();
					String oldTabTag = mCurrentTabTag;

					// The new tag is committed before content is created; if getContentView
					// returns null, the tag stays switched but no fragment, menu or listener calls
					// follow.
					mCurrentTabTag = newTabTag;
					if (mOnStateChangedListener != null) {
						mOnStateChangedListener.setCurrent(tabIndex);
					}
					mTabContent.setCurrentTab(tabIndex, false);
					mCurrentView = tabSpec.mContentStrategy.getContentView();					
					if (mCurrentView == null) {
						CarouselUtil.Log.d("CarouselHost::setCurrentTabUtil(): Strange !, Current View is null "
							);
					} else {
						if (!mTabWidget.hasFocus()) {
							// if the tab widget didn't take focus (likely
							// because
							// we're in touch mode) give the current tab content
							// view a chance to take focus.
							mCurrentView.requestFocus();
						}
						CarouselUtil.Log.dd("ani","@setCurrentTabUtil, to real");
						((CarouselTabContainer)mCurrentView).switchToContentView();
						// Menu visibility is swapped before pause and resume so only the new tab's
						// fragment contributes options menu items.
						Fragment oldFragment = null;
						if (oldTabTag != null) {
							oldFragment = mLocalFragmentManager.getFragment(oldTabTag);
							if (oldFragment != null) {
								oldFragment.setMenuVisibility(false);
							}
						}						

						Fragment newFragment = mLocalFragmentManager.getFragment(mCurrentTabTag);
						if (newFragment != null) {
							newFragment.setMenuVisibility(true);
						}

						if(oldFragment != null) {
							mLocalFragmentManager.pauseFragment(oldFragment);
						}

						if (mCarousel.getActivity().isResumed()) { 
							if (newFragment != null) {
								mLocalFragmentManager.resumeFragment(newFragment);
							}
						} else {
							CarouselUtil.Log.w("The activity is not resumed when the setCurrentTabUtil is called");
							// Stored as a String, so requestLayoutIfRequired later calls
							// setCurrentTabByTag; that hits the reselect path and resumes the
							// fragment once the activity is resumed.
							setCurrentTabBeforeResumed = mCurrentTabTag;
						}

						mLocalFragmentManager.setCurrentId(mCurrentTabTag);

						// Both carousel overloads are notified, one with and one without the old
						// tag, then the external listener.
						mCarousel.onCurrentTabChanged(mCurrentTabTag,
								oldTabTag);
						mCarousel.onCurrentTabChanged(mCurrentTabTag);
						invokeOnTabChangeListener();
					}
				}
			}
		}
	}
	
	/**
	 * Rejects null. The previous footer is hidden without animation before the swap; the new one
	 * is shown without animation if the old one was showing or appearing, and otherwise it is set
	 * GONE. On the first call hideFooter does nothing because no footer exists yet.
	 */
	public void setFooter (View view, ActionBarExt actionBar) {		
		if (view == null) {
			throw new IllegalArgumentException("footer is null.");
		}

		boolean wasShowing = isFooterShowing || isDoingFooterShowAnimation;
		hideFooter(false);
		mActionBar = actionBar;
		mFooter = view;
		if(wasShowing) {
			showFooter(false);
		} else if(!isFooterShowing || isDoingFooterHideAnimation) {			
			mFooter.setVisibility(GONE);
		}
	}

	void setIsProviderAp(boolean isAP) {
		mIsProviderAP = isAP;
	}

	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}
	
	public void setOnStateChangedListener(OnStateChangedListener l) {
		mOnStateChangedListener = l;
	}
	
	void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}


	/**
	 * Enabling applies the background only to containers whose fake screen was already handled;
	 * others receive it later in checkFakeScreen. Disabling strips every background and also marks
	 * each strategy as handled, so checkFakeScreen will not add a fake view to those containers
	 * afterwards.
	 */
	public void setTabBackgroundEnabled(boolean isDisplay) {
		usingBackground = isDisplay;
		if (usingBackground) {
			for (TabSpec tabspec : ((CarouselFragment) mCarousel).getModel().getTabSpecTable().values()) {
				IntentContentStrategy spec = (IntentContentStrategy)tabspec.mContentStrategy;
				if (!spec.needCheckFakeScreen) {
					//set background for each tab of CarrouselHost:
					CarouselUtil.Log.d("setup background of TabContainer: " + spec.contentView);
					spec.setBackground();
				}
			}
		} else {
			for (TabSpec tabspec : ((CarouselFragment) mCarousel).getModel().getTabSpecTable().values()) {
				IntentContentStrategy spec = (IntentContentStrategy)tabspec.mContentStrategy;
				//remove background
				CarouselUtil.Log.d("remove background of TabContainer: " + spec.contentView);
				spec.removeBackground();
				spec.needCheckFakeScreen = false;
			}
		}
	}

	/**
	 * Must run after initHostLayout, which creates the gallery and the tab bar. Both get the same
	 * content adapter. The translucent reserve is taken only when header spacing is reserved and
	 * the window has the translucent status flag; a status bar of 24 then puts the bar's top at
	 * headerHeight + 24.
	 */
	void setup(CarouselFragment carousel, LocalFragmentManager localFragmentManager, CarouselContentAdapter contentAdapter, CarouselReorderAdapter reorderAdapter) {
		mLocalFragmentManager = localFragmentManager;
		mCarousel = carousel;
		mTabPrefix = mCarousel.getGId() + ":";

		mTabContent.setAdapter(contentAdapter);
		mTabContent.setup(this);
		
		mTabWidget.setAdapter(contentAdapter);

		if (reserveHeaderSpacing
				&& (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS == (getCarousel().getActivity()
						.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS))) {
			// reserve room for the translucent status bar
			translucentReserve = mContext.getResources().getDimensionPixelSize(
					com.android.internal.R.dimen.status_bar_height);
		}
	}

	/**
	 * No-op until a footer is set; shows only when the footer is neither showing nor on its way
	 * in.
	 */
	public void showFooter (boolean animated) {
		if(mFooter != null) {
			if (display == null) {
				display = ((WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
			}
			int rotate = display.getRotation();
			boolean isCurPortrait = (rotate == Surface.ROTATION_0 ? true : (rotate == Surface.ROTATION_180 ? true : false));

			if(!isFooterShowing && !isDoingFooterShowAnimation) {
				showFooter(isCurPortrait, animated);
			}
		}
	}
	
	/**
	 * Show TabWidget
	 */
	public void showTabWidget(boolean animated) {
		// Makes the bar visible at once and puts the content's top just below it. When animated,
		// the content's bottom margin is first lowered by widgetHeight, e.g. 0 to -100, so the
		// content keeps its full height while drawn from 100 pixels higher; the slide's end adds
		// the 100 back and lays out again.
		if (isDoingTabBarAnimation) {
			isDoingTabBarAnimation = false;
			mTabContent.clearAnimation();
		}		
		if(mTabWidget.getVisibility() != View.VISIBLE) {
			mTabWidget.setVisibility(View.VISIBLE);
			int base = ((FrameLayout.LayoutParams) mTabWidget.getLayoutParams()).topMargin;
			((FrameLayout.LayoutParams) mTabContent.getLayoutParams()).topMargin = base + widgetHeight;
			if(animated) {
				isDoingTabBarAnimation = true;
				((FrameLayout.LayoutParams) mTabContent.getLayoutParams()).bottomMargin -= widgetHeight;
			}
			mTabContent.requestLayout();
			if(animated) {
				TranslateAnimation ta = new TranslateAnimation(0, 0, -widgetHeight, 0);
				ta.setDuration(150);
				ta.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						((FrameLayout.LayoutParams) mTabContent.getLayoutParams()).bottomMargin += widgetHeight;
						mTabContent.requestLayout();
						isDoingTabBarAnimation = false;
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});
				mTabContent.setAnimation(ta);
			}
		}
	}

	public interface OnScrollListener {
		public void onStart(CarouselHost host, String tag);
		public void onStop(CarouselHost host, String previousTag, String tag);
	}

	/**
	 * setCurrent receives the tab index on every switch, including reselects; scrollTo is not
	 * called in this class.
	 */
	public interface OnStateChangedListener {
		public boolean scrollTo(int position);
		public void setCurrent(int position);
	}

	/**
	 * Interface definition for a callback to be invoked when a tab is selected
	 * or unselected.
	 */
	public interface OnTabChangeListener {
		/**
		 * Called when a tab is selected.
		 * 
		 * @param tabId
		 *            The selected tabID.
		 */
		public void onTabChanged(String tabId);
	}

	/**
	 * Pairs a tag with its content strategy; the indicator strategy is only read by toString.
	 */
	class TabSpec {

		private String mTag;
		@Deprecated
		private IndicatorStrategy mIndicatorStrategy;
		private ContentStrategy mContentStrategy;

		boolean mHasMenu = false;

		private TabSpec(String tag) {
			mTag = tag;
		}

		View getCacheView() {
			return mContentStrategy.getCacheView();
		}

		String getTag() {
			return mTag;
		}

		public TabSpec setContent(Intent intent, Intent.ShortcutIconResource label) {
			mContentStrategy = new IntentContentStrategy(mTag, intent).setLabel(label);
			return this;
		}

		public TabSpec setContent(Intent intent, String label) {
			mContentStrategy = new IntentContentStrategy(mTag, intent).setLabel(label);
			return this;
		}

		/**
		 * Entry point to define the view that will represent the tab in the
		 * tabwidget
		 * 
		 * @return This TabSpec
		 */
		public TabSpec setIndicator(Intent.ShortcutIconResource labelResource, Intent.ShortcutIconResource iconReource, Intent.ShortcutIconResource selectedIconResource, Intent.ShortcutIconResource overlayResource) {
			mIndicatorStrategy = new LabelAndIconIndicatorStategy(labelResource, iconReource, selectedIconResource, overlayResource, mTag);
			return this;
		}

		/**
		 * Requires the task's tag to equal this spec's tag and throws a RuntimeException
		 * otherwise.
		 */
		public void sync(TaskInfo info) {
			if (!mTag.equals(info.taskTag)) {
				throw new RuntimeException("Strange ! tasktag is different "
						+ mTag + " sync " + info.taskTag);
			}

			mContentStrategy.sync(info);
		}

		/**
		 * for debug print
		 */
		public String toString()
		{
			return "TabSpec[mTag = " + mTag + ",IndicatorStrategy = " + mIndicatorStrategy + "mContentStrategy = " + mContentStrategy + "]";
		}
	}

	private interface ContentStrategy {
		public View getCacheView();

		public View getContentView();

		public void sync(TaskInfo task);

		public void tabClosed();

		/**
		 * for debug print
		 */
		public String toString();
	}

	/**
	 * One per tab. It owns the tab's CarouselTabContainer and the intent that describes its
	 * fragment. A sync with a different intent marks it dirty, and the stale fragment is removed
	 * at the next tabClosed or getContentView.
	 */
	private class IntentContentStrategy implements ContentStrategy {

		private Intent mIntent;
		private final String mTag;
		private String tabLabel;
		private boolean dirty = false;
		private boolean needCheckFakeScreen = true;
		private CarouselTabContainer contentView;

		private IntentContentStrategy(String tag, Intent intent) {
			mTag = tag;

			// An existing view with the carousel's id for this tag is reused; otherwise a new
			// container is created with that id and parked in the hook layout.
			final int iconId = mCarousel.getTabContentViewId(mTag);
			contentView = (CarouselTabContainer) findViewById(iconId);
			if (contentView == null) {
				contentView = new CarouselTabContainer(mLocalFragmentManager.getHost().getActivity());
				contentView.setId(iconId);
			}

			if (contentView.getParent() == null) {
				mTabHook.addTab(mTag, contentView);
			}

			// Uri values are kept in the intent extras as prefixed strings so
			// the intent can be persisted; convert them back to Uri objects
			// for the fragment arguments.
			Fragment f = mLocalFragmentManager.getFragment(mTag);
			// When a fragment for this tag already exists, its arguments are refreshed from the
			// intent's extras.
			if (f != null) {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					bundle = new Bundle(bundle);
					for (String s : bundle.keySet()) {
						Object obj = bundle.get(s);
						if (obj instanceof String
								&& (((String) obj)
										.startsWith("Carousel.UriString://"))) {
							String uriString = ((String) obj)
									.substring(21);
							bundle.putParcelable(s, Uri.parse(uriString));
						}
					}
				}
				mLocalFragmentManager.setArguments(f, bundle);
			}

			mIntent = intent;
		}

		/**
		 * Runs at most once per strategy and only after a label is set. It adds a fake view
		 * carrying the label, upper-cased in all-caps locales, plus a background when enabled; if
		 * the container already has a fake view, only the flag is cleared.
		 */
		private void checkFakeScreen() {
			if (needCheckFakeScreen && tabLabel != null 
					&& contentView != null && contentView instanceof CarouselTabContainer) {
				needCheckFakeScreen = false;
				CarouselTabContainer container = (CarouselTabContainer)contentView;
				if (!container.hasFakeView()) {
					container.addFakeView(HtcResUtil.isInAllCapsLocale(mContext) ? tabLabel.toUpperCase() : tabLabel);
					if (usingBackground) {
						setBackground();
					}
				}
			}
		}

		private void removeBackground() {
			if (contentView != null) {
				contentView.setBackground(null);
			}
		}

		/**
		 * Backgrounds are chosen in order: a per-tag drawable from mTabBackground, then a new
		 * drawable from the host background's constant state, so each container gets its own
		 * instance, then the dark skin color. The fallbacks are skipped while the TabBackground
		 * log tag is verbose.
		 */
		private void setBackground() {
			if (contentView != null) {
				// check the BackgroundMap first!
				Drawable background = mTabBackground.get(mTag);
				if (background != null) {
					contentView.setTabBackground(background);
				
				} else {
					if (!BACKGROUND_DEBUG) {// use carrousel background
						Drawable cbkg = getBackground();
						
						if (cbkg != null && cbkg.getConstantState() != null) {
							contentView.setTabBackground((cbkg.getConstantState().newDrawable()));
						} else {
							contentView.setTabBackground((CarouselUtil.Skin.getBackgroundColorDark(mContext, null)));
						}
						contentView.setPadding(0, 0, 0, 0);
					}
				}
			}
		}

		/**
		 * Strips every extra from copies of both intents and compares their URI strings, so two
		 * intents that differ only in extras count as equal.
		 */
		boolean compareIntent(Intent intent) {
			Intent treatedIntent = new Intent(mIntent);
			Intent treatedParamIntent = new Intent(intent);

			// Remove all extras in those 2 intents
			Bundle bundle = treatedIntent.getExtras();
			if (bundle != null) {
				for (String s : bundle.keySet()) {
					treatedIntent.removeExtra(s);
				}
			}

			bundle = treatedParamIntent.getExtras();
			if (bundle != null) {
				for (String s : bundle.keySet()) {
					treatedParamIntent.removeExtra(s);
				}
			}

			String uri = treatedIntent.toUri(0);
			String paramUri = treatedParamIntent.toUri(0);

			return uri.equals(paramUri);
		}

		/**
		 * Stricter than the Intent overload: filterEquals must hold and the extras must have
		 * identical key sets and equal values. It returns false when parsing fails or either side
		 * has no extras, e.g. same action and class with {id=5} against {id=6}.
		 */
		boolean compareIntent(String uri) {

			if (mIntent == null || uri == null)
				return false;

			Intent newIntent;
			try {
				newIntent = Intent.parseUri(uri, 0);
			} catch (URISyntaxException e) {
				// ErrorHandle
				CarouselUtil.Log.e(e.getMessage());
				return false;
			}

			if (mIntent.filterEquals(newIntent)) {
				// filter Equals exist on Action, Category,
				// Data(schema/host/port/path/type) and Class field
				// but NOT Extras, so compare Extras manually!
				Bundle mBundle = mIntent.getExtras();
				Bundle newBundle = newIntent.getExtras();

				if (mBundle != null && newBundle != null
						&& mBundle.keySet().equals(newBundle.keySet())) {
					for (String key : mBundle.keySet()) {
						Object objLocal = mBundle.get(key);
						Object objNew = newBundle.get(key);

						if (objLocal != null) {
							if (!objLocal.equals(objNew))
								return false;
						} else {
							if (objNew != null)
								return false;
						}
					}

					return true;
				}
			}
			return false;
		}

		@Override
		public View getCacheView() {
			checkFakeScreen();

			return contentView;
		}

		@Override
		public View getContentView() {
			// Drops a stale fragment first so a changed intent is rebuilt from its new action and
			// extras.
			if (dirty) {
				tabRemoved();
				dirty = false;
			}

			if (mLocalFragmentManager.getFragment(mTag) == null) {
				// The intent action is passed to the manager as the fragment type, so an intent
				// without an action cannot produce content and null is returned.
				String type = mIntent.getAction();

				if (type == null) {
					CarouselUtil.Log.e("ERROE: No intent action, can't find fragment description! Intent = " + mIntent.toString());
					return null;
				}

				Bundle bundle = mIntent.getExtras();

				if (bundle != null) {
					bundle = new Bundle(bundle);
					for (String s : bundle.keySet()) {
						Object obj = bundle.get(s);
						if (obj instanceof String
								&& (((String) obj)
										.startsWith("Carousel.UriString://"))) {
							String uriString = ((String) obj)
									.substring(21);
							bundle.putParcelable(s, Uri.parse(uriString));
						}
					}
				}

				mLocalFragmentManager
						.addFragment(contentView.getId(), mTag, type, bundle);
			}

			checkFakeScreen();

			return contentView;
		}

		/**
		 * Label resources come from eresources if set, otherwise from the activity for a null or
		 * own package name, otherwise from the package manager. It returns early when the activity
		 * is gone or the package is missing. getIdentifier is called without a type or package, so
		 * resourceName must be fully qualified as package:type/name.
		 */
		public IntentContentStrategy setLabel(Intent.ShortcutIconResource label) {
			if (label != null) {

				Resources r = null;
				if (eresources == null) {
					String labelPackageStr = label.packageName;
					Activity activity = mCarousel.getActivity();
					if (activity == null)
						return this;

					if (labelPackageStr == null
							|| labelPackageStr.equals(activity.getApplication()
									.getPackageName())) {
						r = activity.getResources();
					} else {
						try {
							PackageManager packageManager = activity.getPackageManager();
							r = packageManager.getResourcesForApplication(labelPackageStr);
						} catch (PackageManager.NameNotFoundException e) {
							CarouselUtil.Log.e("Can't get resource '" + label.resourceName + "' of package '" + labelPackageStr + "'", e);
								return this;
						}
					}
				} else {
					r = eresources;
				}

				if (r != null) {
					String res_name = label.resourceName;
					int id = r.getIdentifier(res_name, null, null);
					setLabel(r.getString(id));
				}
			}
			return this;
		}

		/**
		 * The label also becomes the container's content description.
		 */
		public IntentContentStrategy setLabel(String label) {
			tabLabel = label;
			contentView.setContentDescription(tabLabel);
			return this;
		}

		@Override
		public void sync(TaskInfo task) {
			// Adopts the task's intent and marks the strategy dirty only when it differs, extras
			// ignored; a URI that fails to parse is logged and the state is kept.
			try {
				Intent intent = Intent.parseUri(task.intentUri, 0);
				if (!compareIntent(intent)) {
					dirty = true;
					mIntent = intent;
				}
			} catch (URISyntaxException e) {
				// ErrorHandle
				CarouselUtil.Log.e(e.getMessage());
			}
		}

		@Override
		public void tabClosed() {
			if (dirty) {
				tabRemoved();
				dirty = false;
			}
		}

		public void tabRemoved() {
			mLocalFragmentManager.removeFragment(mTag, false);
		}

		/**
		 * for debug print
		 */
		@Override
		public String toString()
		{
			return "IntentContentStrategy[mTag = " + mTag + ",mIntent = " + mIntent.toString() + "]"; 
		}
	}

	private interface IndicatorStrategy {

		/**
		 * for debug print
		 */
		public String toString();
	}

	/**
	 * Stores the four indicator resources for debug output only; the tag argument is not kept.
	 */
	private class LabelAndIconIndicatorStategy implements IndicatorStrategy {

		private Intent.ShortcutIconResource mLabelResource;
		private final Intent.ShortcutIconResource mIconReource;
		private final Intent.ShortcutIconResource mSelectedIconResource;
		private final Intent.ShortcutIconResource mOverylayResource;

		private LabelAndIconIndicatorStategy(Intent.ShortcutIconResource labelResource, Intent.ShortcutIconResource iconReource, Intent.ShortcutIconResource selectedIconResource, Intent.ShortcutIconResource overlayResource, String tag) {
			mIconReource = iconReource;
			mSelectedIconResource = selectedIconResource;
			mOverylayResource = overlayResource;
			mLabelResource = labelResource;
		}

		/**
		 * for debug print
		 */
		@Override
		public String toString()
		{
			return "LabelAndIconIndicatorStategy[mLabelResource = "+mLabelResource.toString()+",mIconReource = "+mIconReource.toString()+",mSelectedIconResource = "+mSelectedIconResource.toString()+",mOverylayResource = "+mOverylayResource.toString()+"]"; 
		}
	}
}
