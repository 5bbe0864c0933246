package com.htc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
* This component implements the indexing UI in List views.
* It draws a horizontal scroll thumb, an optional thumb track and
* an overlay with the current section text.
* Scrolling the associated view or touching the scroll thumb
* will activate the indexing UI.
*/
public class HtcFastScroller3 {
	
	/** Idle state */
	private static final int STATE_NONE = 0;
    /** Scrollbar shown because the view is scrolling */
    private static final int STATE_VISIBLE = 2;
    /** Touching the scroll bar shows the index UI */
    private static final int STATE_DRAGGING = 3;
    /** Keep showing the index UI for a short while for feedback */
    private static final int STATE_EXIT = 4;
    
    /** Whether the thumb has already been dragged to the start position */
    private boolean isAlreadyAtTop = false;
    
    /** The thumb drawable. */
    private Drawable mThumbDrawable;
    /** The drawable of the thumb track. */
    private Drawable mTrackDrawable;
    /** The drawable of overlay (the string popped up in the middle of screen). */
    private Drawable mOverlayDrawable;

    /** The handler to schedule/post events */
    private Handler mHandler;
    private ScrollFade mScrollFade;
    
    /** These 2 fields keep track of overlay size */
    private int mOverlayW, mOverlayH;
    
    /**
     * Scroll range, scroll offset and drawing position of the thumb,
     * and the minimum thumb width taken from the drawable
     */
    private int rangeX, computeX, drawX;
    private int minThumbWidth;
    
    /** Keep track of thumb width/height */
	private int mThumbW, mThumbH;
	
	/** thumb's x position currently */
	private int mThumbX;
	
	/** first visible item of the list currently */
	private int mVisibleItem;
	
	/** The previous total number of items, used to decide whether to recalculate the thumb width. */
	private int oldTotalItemCount;
	
	/** The content of overlay text is this string. */
    private String mSectionText;
    
    /** The overlay text's size configuration */
    private int mOverlayTextMargin;
    private int mOverlayTextSize;
    
    /** The Y offset of overlay drawing */
    private int overlayYOffset;
    
    private boolean needResetThumbWidth;
    
    /** The bottom margin of the thumb without and with sections. */
    private int bottomMargin, sectionBottomMargin;
    
	private HtcAbsListView2 mList;
	/* Do we have string sections for overlay? 
	 * This means the list's adapter is a SectionIndexer with sections
	 */
	private boolean hasSections;
    
	protected Context mContext;
	
	private boolean isActionUp;
	private boolean mChangedBounds;
	
	private boolean mOverlayFading;
	private BaseAdapter mListAdapter;
	private Object[] mSections;
	private boolean mSectionsDirty;
	/** # of headers */
	private int mListOffset;
	private static int[] arrayDrawables = new int[2];
	private Rect mOverlayPaddingRect;
	
	static String sSymbol = "#";

	HtcFastScroller3(Context context, HtcAbsListView2 listView) {
		mContext = context;
		mList = listView;
		mHandler = new Handler();
		mScrollFade = new ScrollFade();
		mOverlayPaddingRect = new Rect();
		mOverlayDrawable = placeholder(0xcc424242, 96, 96);
		mResThumb = placeholder(0xff1e88e5, 48, 12);
		useThumbDrawable(placeholder(0xff90caf9, 48, 12));
	}

	private static Drawable placeholder(int color, int width, int height) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setSize(width, height);
		return drawable;
	}

	/**
	 * Removes the pressed state, if any, from the scroll thumb.
	 */
	private void cancelFling() {
		// Cancel any pending flinging
		mDownCancel = true;
		// A cancel event rather than an up event keeps the list from firing OnItemClick.
		MotionEvent cancelFling = MotionEvent.obtain(0, 0,
		// use a cancel event, so that an OnItemClick does not occur
				MotionEvent.ACTION_CANCEL, 0, 0, 0);
		if (mList != null) {
			mList.onTouchEvent(cancelFling);
		}
		mDownCancel = false;
		// Events from obtain() go back to the pool once they are sent.
		cancelFling.recycle();
	}
	
	/**
	 * Gets sections from the indexer and created the string array to display
	 * in the scroller. If the adapter is no SectionIndexer, a single blank section is used instead.
	 */
	private void getSectionsFromIndexer() {
		HtcHeaderViewListAdapter2 headerViewAdapter;
		Adapter adapter = mList.getAdapter();
		mSectionIndexer = null;
		if (adapter instanceof HtcHeaderViewListAdapter2) {
			headerViewAdapter = (HtcHeaderViewListAdapter2) adapter;
			// Header count, added to every position passed to setSelection.
			mListOffset = headerViewAdapter.getHeadersCount();
			adapter = ((HtcHeaderViewListAdapter2) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			// The wrapped adapter must extend BaseAdapter for this cast.
			mListAdapter = (BaseAdapter) adapter;
			mSectionIndexer = (SectionIndexer) adapter;
			mSections = mSectionIndexer.getSections();
			if (mSections == null) {
				// In case of someone returns null when we call getSections()
				mSections = new String[] { " " };
			} else if (mSections.length > 0) {
				// The section thumb is applied only on the first non-empty section array; an empty
				// array leaves hasSections unchanged.
				if (!hasSections) {
					useThumbDrawable(mResThumb);
					hasSections = true;
					// Placed at once: onScroll() does not place the thumb while it is dragged.
					resetThumbPos();
				}
			} 
	    } else {
	    	// The adapter is no SectionIndexer.
	    	// mSections has to be initialized anyway.
			mListAdapter = (BaseAdapter) adapter;
			mSections = new String[] { " " };
	    }
		mSectionsDirty = false;
	}
	
    /**
     * Centers the overlay drawable horizontally at a third of the list height.
     */
	private void resetOverlayPos() {
		int x = mList.getWidth();
		int y = mList.getHeight();
		// Example: list width 1080 and overlay width 200 give left 440 and right 640, centered on
		// one third of the height.
		mOverlayDrawable.setBounds((x - mOverlayW) / 2, y  / 3 - mOverlayH / 2, (x + mOverlayW) / 2,
				y / 3 + mOverlayH / 2);
	}
	
	/**
	 * Places the thumb drawable at the bottom of the list.
	 */
	private void resetThumbPos() {
		int y = mList.getHeight();
		if (!hasSections) {
			// The thumb sits at x 0; draw() moves it sideways by translating the canvas.
			mThumbDrawable.setBounds(0, y - mThumbH- bottomMargin,
					mThumbW, y - bottomMargin);
		} else {
			mThumbDrawable.setBounds(0, y - mThumbH- sectionBottomMargin,
					mThumbW, y - sectionBottomMargin);
		}
	}

	/**
	 * Go to a specific position in the list view
	 * @param position A float representing a percentage (in the range 0..1)
	 */
	private void scrollTo(float position) {
		int count = mList.getCount();
		mScrollCompleted = false;
		float fThreshold = (1.0f / count) / 8;
		final Object[] sections = mSections;
		// index of the section shown in the overlay, -1 for none
		int overlayIdx;
		if (sections != null && sections.length > 1) {
			final SectionIndexer scroller = mSectionIndexer;
			int nSections = sections.length;
			// Maps the bar fraction onto a section, e.g. 26 sections at 0.5 gives section 13; a
			// position of exactly 1.0 would give 26, so it is clamped to the last section.
			int section = (int)(nSections * position);
			if (section >= nSections) {
				section = nSections - 1;
			}
			int index = scroller.getPositionForSection(section);
			
			int nextSectionIdx = section + 1;
			int nextSectionPos;
			if (section < nSections - 1) {
				nextSectionPos = scroller.getPositionForSection(section + 1);
			} else {
				nextSectionPos = count;
			}
			
			int nScrollIdx;
			// The chosen section holds no items, so the scroll target and overlay text come from
			// the nearest earlier section that starts at a different position.
			if (nextSectionPos == index) {
				// Look backwards for a section which starts at another position
				int prevIdx = section;
				int prevIndex = index;
				while (true) {
					if (prevIdx <= 0) {
						overlayIdx = section;
						index = prevIndex;
						nScrollIdx = section;
						break;
					}
					nScrollIdx = prevIdx - 1;
					int prevSectionPos = scroller.getPositionForSection(nScrollIdx);
					if (prevSectionPos != index) {
						index = prevSectionPos;
						overlayIdx = nScrollIdx;
						break;
					}
					if (nScrollIdx == 0) {
						index = prevSectionPos;
						overlayIdx = 0;
						nScrollIdx = section;
						break;
					}
					prevIndex = prevSectionPos;
					prevIdx = nScrollIdx;
				}
			} else {
				nScrollIdx = section;
				overlayIdx = section;
			}

			// Skip the following sections which start at the same position
			int nextNextSectionIdx = nextSectionIdx + 1;
			// Sections after the next one that start at the same position are skipped, so empty
			// sections count as part of the next section.
			while (nextNextSectionIdx < nSections
					&& scroller.getPositionForSection(nextNextSectionIdx) == nextSectionPos) {
				nextNextSectionIdx++;
				nextSectionIdx++;
			}
			float nextSectionFraction = (float) nextSectionIdx / nSections;
			
			int target;
			// Snaps to the section's first item only when the thumb is within an eighth of one
			// item's share of the bar past the section start, e.g. 40 items gives a threshold of
			// 1/320.
			if (nScrollIdx == section && position - (float) nScrollIdx / nSections < fThreshold) {
				target = index;
			} else if (index < 0) {
				target = 0;
			} else {
				float sectionFraction = (float) nScrollIdx / nSections;
				target = index + (int) ((nextSectionPos - index) * (position - sectionFraction)
						/ (nextSectionFraction - sectionFraction));
			}
			if (target > count - 1) {
				target = count - 1;
			}
			
	        int nIndex;
	        // Rounding can keep the last section's first item short of the list end, so the far
	        // right of the bar always selects the last item.
	        if (position > 0.999) {
	            // make sure the last item is selected at the end of the scrollbar
	            nIndex = count - 1;
	        } else {
	            nIndex = target;
	        }

	        // for consistent result on phone & tablet
	        if (mList instanceof HtcListViewCore2) {
	            ((HtcListViewCore2)mList).setSelectionFromTop(nIndex + mListOffset, 0);
	        } else {
	            mList.setSelection(nIndex + mListOffset);
	        }
			
        } else { // general for all kinds of sequencs
    		// With no sections the position maps straight onto items.
    		int nIndex = (int) (count * position);
    		if (mList instanceof HtcListViewCore2) {
    			((HtcListViewCore2)mList).setSelectionFromTop(nIndex + mListOffset, 0);
    		} else {
    			mList.setSelection(nIndex + mListOffset);
    		}
    		overlayIdx = -1;
        }
		
		if (overlayIdx >= 0) {
			String text = sections[overlayIdx].toString();
			mSectionText = text;
			// A section that is a single blank is not shown unless the check below turns the
			// overlay back on.
			mDrawOverlay = (text.length() != 1 || text.charAt(0) != ' ')
					&& overlayIdx < sections.length;
			// A section starting with a blank is shown as the next section's text
			// or as the symbol.
			if (text.length() > 0 && text.charAt(0) == ' ') {
				// A blank first section shows the next section's text when both start at item 0,
				// otherwise the symbol.
				if (overlayIdx == 0) {
					int p1 = mSectionIndexer.getPositionForSection(overlayIdx);
					int p2 = mSectionIndexer.getPositionForSection(overlayIdx + 1);
					if (p1 == 0 && p2 == 0) {
						mSectionText = sections[1].toString();
					} else {
						mSectionText = sSymbol;
					}
				}
				mDrawOverlay = true;
			}

		} else {
			mDrawOverlay = false;
		}
	}
	
	/**
	 * Sets up the overlay size and the paints for the overlay text.
	 * 
	 * @param isSpecial
	 *            Is the overlay text a single character?
	 */
	private void useOverlayDrawable(boolean isSpecial) {
		mOverlayW = mOverlayDrawable.getIntrinsicWidth();
		mOverlayH = mOverlayDrawable.getIntrinsicHeight();
		Resources res = mContext.getResources();
		if (isSpecial) {
			// overlay size, text margin and text size of a single character
			mOverlayW = res.getInteger(34406461);
			mOverlayH = res.getInteger(34406460);
			mOverlayTextMargin = res.getInteger(34406453);
			mOverlayTextSize = res.getInteger(34406462);
		} else {
			// text margin and text size of a longer text
			mOverlayTextMargin = res.getInteger(34406457);
			mOverlayTextSize = res.getInteger(34406463);
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(mOverlayTextSize);
		mPaint.setColor(0xFF000000);
		mPaintShadow = new Paint(mPaint);
		mPaintShadow.setColor(0xFF1A1A1A);
		
		Rect rText = new Rect();
		mPaint.getTextBounds(mSectionText, 0, mSectionText.length(), rText);
		// A single character keeps at least the configured box size and grows only if the text
		// needs more; a smaller glyph is centered vertically by widening the margin.
		if (isSpecial) {
			int currWidth = mOverlayTextMargin * 2 + rText.width();
			if (currWidth > mOverlayW) {
				mOverlayW = currWidth;
			}
			int pad = mOverlayTextMargin * 2;
			int currHeight = pad + rText.height();
			if (currHeight > mOverlayH) {
				mOverlayH = currHeight;
			} else {
				mOverlayTextMargin = (mOverlayH - rText.height()) / 2;
			}
		} else {
			// Longer text gets a box sized to the text plus margins.
			mOverlayW = mOverlayTextMargin * 2 + rText.width();
			int pad = mOverlayTextMargin * 2;
			mOverlayH = rText.height() + pad;
		}
        // plus padding
        mOverlayW += mOverlayPaddingRect.left + mOverlayPaddingRect.right;
        mOverlayH += mOverlayPaddingRect.top + mOverlayPaddingRect.bottom;
		// The text's vertical offset includes the top padding, so the text starts below it.
		mOverlayTextMargin += mOverlayPaddingRect.top; // add top padding
		// Makes the next onScroll() reposition the thumb.
		mChangedBounds = true;
	}

	/**
	 * Set the thumb drawable.
	 * 
	 * @param thumbDrawable
	 */
	private void useThumbDrawable(Drawable thumbDrawable) {
		mThumbDrawable = thumbDrawable;
		minThumbWidth = mThumbDrawable.getIntrinsicWidth();
		mThumbW = minThumbWidth;
		mThumbH = mThumbDrawable.getIntrinsicHeight();
		mChangedBounds = true;
	}
	
    public class ScrollFade implements Runnable {
        
        long mStartTime;
        long mFadeDuration;

        int getAlpha() {
            if (getState() != STATE_EXIT) {
                return OVERLAY_ABSOLUTE;
            }
            long now = SystemClock.uptimeMillis();
            if (now > mStartTime + mFadeDuration) {
                return 0;
            }
            // Linear fade from 208 to 0 over EXIT_DURATION, e.g. 100 ms into a 200 ms fade gives
            // 208 - 100 * 208 / 200 = 104.
            int alpha = (int) (OVERLAY_ABSOLUTE - (now - mStartTime) * OVERLAY_ABSOLUTE / mFadeDuration);
            return alpha;
        }

        @Override
        public void run() {
            // The first run after a scroll or drag starts the fade. Later runs only invalidate;
            // draw() drops to STATE_NONE once the alpha reaches 0.
            if (getState() != STATE_EXIT) {
                startFade();
                return;
            }
            if (getAlpha() > 0) {
            	mList.invalidate();
            } else {
                setState(STATE_NONE);
            }
        }

        void startFade() {
        	mFadeDuration = EXIT_DURATION;
            mStartTime = SystemClock.uptimeMillis();
            setState(STATE_EXIT);
        }
    }
    
    public int getState() {
    	return mState;
    }
    
    /**
     * Same placement as resetThumbPos() and resetOverlayPos(), but from the size passed in.
     */
    void onSizeChanged(int x, int y, int iX, int iY) {
    	if (mThumbDrawable != null) {
        	if (!hasSections) {
        		mThumbDrawable.setBounds(0, y - mThumbH - bottomMargin,
                        mThumbW, y - bottomMargin);
        	} else {
        		mThumbDrawable.setBounds(0, y - mThumbH - sectionBottomMargin,
                        mThumbW, y - sectionBottomMargin);
        	}
        } 
        if (mOverlayDrawable != null) {
        	mOverlayDrawable.setBounds((x - mOverlayW) / 2, y / 3 - mOverlayH / 2,
                    (x + mOverlayW) / 2, y / 3 + mOverlayH / 2);
        }
    }
    
    boolean isPointInside(float x, float y) {
    	
    	boolean value;
    	
    	if (hasSections) {
		 // The touch band reaches twice the bottom margin above the thumb's top.
		 value = (y > mList.getHeight() - mThumbH - sectionBottomMargin * 2) &&
				(x >= mThumbX && x <= mThumbX + mThumbW);
		} else {
			if (mThumbW <= 50) {
				/* a narrow thumb gets a fixed hit area of 50 pixels
				 * around its center
				 */
				value = (y > mList.getHeight() - mThumbH - bottomMargin * 2) &&
				(x >= mThumbX + mThumbW / 2 - 25 && x <= mThumbX + mThumbW / 2 + 25);
			} else {
				value = (y > mList.getHeight() - mThumbH - bottomMargin * 2) &&
				(x >= mThumbX && x <= mThumbX + mThumbW);
			}
		}
    	
    	return value;
    }
    boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches on the thumb are taken over only while the scroller is shown.
        if (mState > STATE_NONE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPointInside(ev.getX(), ev.getY())) {
                setState(STATE_DRAGGING);
                return true;
            }
        }
        return false;
    }
    
    /**
     * @param firstVisibleItem  Item at first position of visible region
     * @param visibleItemCount  Number of visible items
     * @param totalItemCount    Number of items currently in the list
     */
    void onScroll(HtcAbsListView2 view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	
    	if (oldTotalItemCount != totalItemCount) {
    		needResetThumbWidth = true;
    	}
    	// Needs items out of view, otherwise the divisor below would be zero.
    	if (totalItemCount - visibleItemCount > 0 && mState != STATE_DRAGGING) {

    		// Recalculate the thumb width when the number of items has changed.
    		if (!hasSections && (needResetThumbWidth && visibleItemCount > 0)) {
    			// Thumb width follows the visible share of the list, e.g. 1080 px wide with 10 of
    			// 100 items visible gives 108, but never less than the drawable's intrinsic width.
    			mThumbW = mList.getWidth() * visibleItemCount / totalItemCount;
    			if (mThumbW < minThumbWidth) {
    				mThumbW = minThumbWidth;
    			} 
    			needResetThumbWidth = false;
    			// Updated only after a recalculation, so needResetThumbWidth stays set until a
    			// scroll with visible items can apply it.
    			oldTotalItemCount = totalItemCount;
    		}
    		// Maps the first visible item onto 0..(width - thumb width).
    		mThumbX = (mList.getWidth() - mThumbW) * firstVisibleItem / 
    				(totalItemCount - visibleItemCount);
    		/** Resetting the bounds, otherwise the drawable will not reflect the changes. */
    		if(mChangedBounds){
    			resetThumbPos();
    			mChangedBounds = false;
    		}
    	}

    	mScrollCompleted = true;
    	if (firstVisibleItem != mVisibleItem) {
    		mVisibleItem = firstVisibleItem;
    		if (mState != STATE_DRAGGING) {
    			setState(STATE_VISIBLE);
    			// setState(STATE_VISIBLE) has just removed any pending fade, so only this one
    			// stays queued.
    			mHandler.postDelayed(mScrollFade, 1500);
    		}
    	}
    }
    
    @SuppressWarnings("deprecation")
    boolean onTouchEvent(MotionEvent me) {
    	int action = me.getAction();
    	int pointCount = me.getPointerCount();
        // With two pointers the midpoint is used, and dragging may start even while the scroller
        // is hidden.
        boolean isMultiTouch = pointCount == 2;
        if (mState == STATE_NONE && !isMultiTouch) {
            return false;
        }
        float newX;
        if (isMultiTouch) {
            newX = (me.getX(0) + me.getX(1)) / 2;
        } else {
            newX = me.getX();
        }
        float newY;
        if (isMultiTouch) {
            newY = (me.getY(0) + me.getY(1)) / 2;
        } else {
            newY = me.getY();
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_2_DOWN:
        	// Only start dragging if the list has more than one item out of view.
        	if (mList.getCount() - mList.getChildCount() > 1) {
        		if (isMultiTouch || isPointInside(newX, newY)) {
        			if (mState == STATE_NONE) {
        				setState(STATE_VISIBLE);
        			}

        			setState(STATE_DRAGGING);

        			if (mListAdapter == null && mList != null ||
        					mSectionsDirty && mList != null) {
        				// Sections are read lazily on the first drag or after they are marked
        				// dirty.
        				getSectionsFromIndexer();
        			}

        			cancelFling();
        			return true;
        		}
        	} else {
        		return false;
        	}
            break;
        case MotionEvent.ACTION_MOVE:
            if (mState == STATE_DRAGGING) {
                int w = mList.getWidth();
                // The thumb's right edge sits 10 pixels right of the finger, clamped to the list
                // width.
                int left = (int) newX - mThumbW + 10;
                if (left < 0) {
                    left = 0;
                } else if (left + mThumbW > w) {
                    left = w - mThumbW;
                }
                // The start position scrolls the list only once until the thumb leaves it, and it
                // does not wait for mScrollCompleted.
                if (left == 0) {
                    if (isAlreadyAtTop) {
                        return true;
                    } else {
                        mScrollCompleted = true;
                        isAlreadyAtTop = true;
                    }
                } else if (Math.abs(mThumbX - left) < 2) {
                    isAlreadyAtTop = false;
                    return true;
                } else {
                    isAlreadyAtTop = false;
                }
                mThumbX = left;
                // mScrollCompleted is set again in onScroll(), so at most one scrollTo() runs per
                // list scroll callback.
                if (mScrollCompleted) {
                    float position = mThumbX / (float) (w - mThumbW);
                    scrollTo(position);
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	// cancelFling() sets mDownCancel while it sends its own cancel event, so that event
        	// does not end the drag here.
        	if (mDownCancel && action == MotionEvent.ACTION_CANCEL) {
        		return false;
        	}
        	if (mState == STATE_DRAGGING) {
        		mOverlayFading = true;
        		setState(STATE_VISIBLE);
        		// Makes the next draw() place the thumb from mThumbX once before it goes back to
        		// following the list's scroll offset.
        		isActionUp = true;
        		final Handler handler = mHandler;
        		// Ok, we have been dragging, we should not have been showing
        		// any section. Remove the delayed callback from the queue and
        		// post process for now.
        		handler.removeCallbacks(mScrollFade);

        		// Will hang around for a while
        		handler.postDelayed(mScrollFade, OVERLAY_TIME);
        		return true;
        	}
            break;
        }
        return false;
    }
    
    /**
     * Sets the scrollbar to the display according to which state it's informed
     *
     * @param state    One of action states (e.g. EXIT, DRAGGING, etc.)
     */
    public void setState(int state) {
    	switch (state) {
    		case STATE_NONE:
    			mHandler.removeCallbacks(mScrollFade);
    			mList.invalidate();
    			mOverlayFading = false;
    			break;
    		case STATE_VISIBLE:
    			// No break follows this case: entering VISIBLE also runs the DRAGGING case, so the
    			// overlay is placed and pending fades are cancelled. mState is assigned last, so
    			// both checks compare against the previous state.
    			if (mState != STATE_VISIBLE) {
    				resetThumbPos();
    			}
    		case STATE_DRAGGING:
    			if (mState != STATE_DRAGGING) {
    				resetOverlayPos();
    			}
    			mHandler.removeCallbacks(mScrollFade);
    			break;
    		case STATE_EXIT:
    			final int viewHeight = mList.getHeight();
    			final int viewWidth = mList.getWidth();
    			if (!hasSections) {
    				mList.invalidate(mThumbX, viewHeight - mThumbH - bottomMargin,
                            mThumbX + mThumbW, viewHeight - bottomMargin);
    			} else {
    				mList.invalidate(mThumbX, viewHeight - mThumbH - sectionBottomMargin,
                            mThumbX + mThumbW, viewHeight - sectionBottomMargin);
    				mList.invalidate(0, viewHeight / 3 - mOverlayH / 2 + overlayYOffset, viewWidth,
                            viewHeight / 3 + mOverlayH / 2 + overlayYOffset);
    			}
    			break;
    		default:
    			break;
    	}
    	mState = state;
    }
    
    /**
     * Draws the overlay, shadow and scroll thumb in position
     *
     * @param canvas    The canvas to draw to.
     */
    public void draw(Canvas canvas) {
    	// Draw the thumb only if visible
        if (mState == STATE_NONE) {
            return;
        }
        final int thumbX = mThumbX;

        HtcAbsListView2 listView = mList;
        final int listWidth = listView.getWidth();
        final int listHeight = listView.getHeight();
        final ScrollFade scrollFade = mScrollFade;
        int left = bottomMargin;
        if (!hasSections && mTrackDrawable != null) {
            // The track is centered vertically on the thumb and inset horizontally by bottomMargin
            // on both sides.
            int pos = mThumbDrawable.getBounds().top;
            pos += mThumbH / 2;
            int trackHeight = mTrackDrawable.getIntrinsicHeight();
            pos -= trackHeight / 2;
            mTrackDrawable.setBounds(left, pos, listWidth - left, pos + trackHeight);
            mTrackDrawable.draw(canvas);
        }
        if (mState == STATE_VISIBLE) {
        	if (!isActionUp) {
        		// Place the thumb according to the list's horizontal scroll offset.
        		rangeX = mList.computeHorizontalScrollRange()
        		- mList.computeHorizontalScrollExtent();
        		computeX = mList.computeHorizontalScrollOffset();
        		if (computeX > rangeX) computeX = rangeX;
        		// A zero range means nothing to scroll; skipping also avoids dividing by zero.
        		if (rangeX != 0) {
        			if (!hasSections) {
        				// Maps the scroll offset onto the track between the insets, e.g. offset
        				// 500 of range 1000, list 1080, thumb 108, inset 20 gives 500 * 932 / 1000
        				// = 466.
        				drawX = (computeX * (listWidth - mThumbW - left * 2)) / rangeX;
        				canvas.translate(drawX + left, 0);
        				mThumbDrawable.draw(canvas);
        				// Translates back so later drawing on this canvas is not shifted.
        				canvas.translate(-(drawX + left), 0);
        			} else {
        				drawX = (computeX * (listWidth - mThumbW)) / rangeX;
        				canvas.translate(drawX, 0);
        				mThumbDrawable.draw(canvas);
        				canvas.translate(-drawX, 0);
        			}
        		}
        	} else {
        		if (!hasSections) {
        			// Rescales the drag position from 0..(width - thumb width) into the inset
        			// track.
        			int drawX = (thumbX * (listWidth - mThumbW - left * 2)) / (listWidth - mThumbW);
        			canvas.translate(drawX + left, 0);
        			mThumbDrawable.draw(canvas);
        			canvas.translate(-(drawX + left), 0);
        		} else {
        			canvas.translate(thumbX, 0);
	                mThumbDrawable.draw(canvas);
	                canvas.translate(-thumbX, 0);	
        		}
        		
        		isActionUp = false;
        	}
        }

        if (mState == STATE_DRAGGING) {
        	if (!hasSections) {
    			int drawX = (thumbX * (listWidth - mThumbW - left * 2)) / (listWidth - mThumbW);
    			canvas.translate(drawX + left, 0);
    			mThumbDrawable.draw(canvas);
    			canvas.translate(-(left + drawX), 0);
    		} else {
    			canvas.translate(thumbX, 0);
                mThumbDrawable.draw(canvas);
                canvas.translate(-thumbX, 0);	
    		}
		}
        
        // If user is touching and dragging around
        if (mState == STATE_DRAGGING && mDrawOverlay) {
			if (mSectionText.length() == 1) {
				// Overlay size and paints are rebuilt on each frame, since the section text can
				// change while dragging.
				useOverlayDrawable(true);
			} else {
				useOverlayDrawable(false);
			}
			draw_center(canvas, mPaint, mSectionText, null);
		}
        
        // Forget it if it's just disappeared.
        if (mState == STATE_EXIT) {
            int alpha = scrollFade.getAlpha();
            if (alpha == 0) {
                setState(STATE_NONE);
            } else {
				if (mTrackDrawable != null) {
					listView.invalidate(0, listHeight - mThumbH - bottomMargin,
							listView.getWidth(), listHeight - bottomMargin);
				} else {
					// Only invalidate the areas we could have drawn previously but won't be drawn now.
					int rWidth =  mOverlayW > mThumbW ? mOverlayW : mThumbW;
					int rHeight =  mOverlayH > mThumbH ? mOverlayH : mThumbH;
					if (!hasSections) {
	    				listView.invalidate(mThumbX, listHeight - rHeight - bottomMargin,
	    						mThumbX + rWidth, listHeight - bottomMargin);
					} else {
						listView.invalidate(mThumbX, listHeight - rHeight - sectionBottomMargin,
								mThumbX + rWidth, listHeight - sectionBottomMargin);
					}
					listView.invalidate(0, listHeight / 3 - mOverlayH / 2 + overlayYOffset, listWidth,
							listHeight / 3 + mOverlayH / 2 + overlayYOffset);
				}
            }
        }
    }
    
    private Paint mPaint;
    private Paint mPaintShadow;
    
	private int mState;
	private boolean mDrawOverlay;
	private boolean mDownCancel;
	private boolean mScrollCompleted;
	private SectionIndexer mSectionIndexer;
	
	void draw_center(Canvas canvas, Paint paint, String string, Rect rect) { 
		int x = mList.getWidth();
		int y = mList.getHeight();
        Rect rText = new Rect();
        paint.getTextBounds(string, 0, string.length(), rText);

        if(rect == null) {
            if (mOverlayDrawable != null) {
            	mOverlayDrawable.setBounds((x - mOverlayW) / 2, y / 3 - mOverlayH / 2 + overlayYOffset,
                        mOverlayW + (x - mOverlayW) / 2, y / 3 + mOverlayH / 2 + overlayYOffset);
            	mOverlayDrawable.draw(canvas);
			}
            rect = new Rect(0, 0, x, rText.height());
        }
            

        // Subtracting the bounds' left and top aligns the glyphs rather than the drawing origin;
        // top is negative relative to the baseline.
        int paint_x = rect.left + (rect.width() - rText.width()) / 2 - rText.left;
        int paint_y = rect.top + (rect.height() - rText.height()) / 2 - rText.top;
        
        // The shadow is drawn 1 pixel up and left before the text, so the text paints over it.
        canvas.drawText(string, paint_x - 1, paint_y + mOverlayTextMargin - 1 + (y / 3 - mOverlayH / 2) + overlayYOffset, mPaintShadow);
        canvas.drawText(string, paint_x, paint_y + mOverlayTextMargin + (y / 3 - mOverlayH / 2) + overlayYOffset, paint);

    }
    
	/** Alpha of the scrollbar before it fades out */
	private static final int OVERLAY_ABSOLUTE = 208;
	private static final int EXIT_DURATION = 200;
	private static final int OVERLAY_TIME = 1000;
	private Drawable mResThumb;
  
}
