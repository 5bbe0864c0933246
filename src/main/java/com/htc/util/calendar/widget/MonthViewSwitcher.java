/*
 * Shows one month at a time in a ViewSwitcher of two MonthViews and lets a vertical drag move to
 * the previous or next month. Touch events go first to the current MonthView and its gesture
 * listener. A vertical scroll past the touch slop picks a direction, loads the other MonthView
 * with the adjacent month, and starts the in and out slide animations. Those animations get a
 * near-endless duration, so their progress comes only from the shared ManipulateInterpolator,
 * which follows the drag distance. On release the interpolator is finished and progress converges
 * to 1; its listener then cuts the animation durations to zero, and the animation listener tells
 * the shown view that the animation finished.
 */
package com.htc.util.calendar.widget;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RemoteViews;
import android.widget.ViewSwitcher;

import com.htc.htcjavaflag.HtcBuildFlag;

@RemoteViews.RemoteView
public class MonthViewSwitcher extends ViewSwitcher implements ViewSwitcher.ViewFactory {

    private static final boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;
    
    private Animation mInAnimationPast;
    private Animation mOutAnimationPast;
    private Animation mInAnimationFuture;
    private Animation mOutAnimationFuture;
    private GestureDetector mGestureDetector;
    /**
     * Shared by all four slide animations; a 300-pixel drag equals full progress.
     */
    private ManipulateInterpolator mInterpolator = new ManipulateInterpolator(300.0f);
    private Time mTempTime = new Time();
    private boolean mInManipulation = false;
    /**
     * This field is static, so every instance shares the touch slop read by whichever instance was
     * built last.
     */
    private static int sGestureThreshold;
    /**
     * Holds the direction of the current drag: 0 before one is chosen, -1 for the previous month,
     * 1 for the next.
     */
    int mIsNext = 0;
    
    public MonthViewSwitcher(Context context) {
        this(context, null);
    }
    
    public MonthViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
                
        setClickable(true);
        setFocusableInTouchMode(true);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        sGestureThreshold = vc.getScaledTouchSlop();
        
        initAnimations();
        initGestureDetector();
        
        // Clearing the children first leaves setFactory to add exactly the two MonthViews that
        // makeView builds.
        removeAllViews();

        setFactory(this);
        getCurrentView().requestFocus();
    }
    
    private void gotoAnimationFuture() {
        try {
        	// With this duration the elapsed fraction stays near zero, so the interpolator alone
        	// decides how far the slide has gone. Any exception here is printed, and the drag goes
        	// on.
        	mInAnimationFuture.setDuration(Long.MAX_VALUE);
	        mOutAnimationFuture.setDuration(Long.MAX_VALUE);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    private void gotoAnimationPast() {
        try {
            mInAnimationPast.setDuration(Long.MAX_VALUE);
            mOutAnimationPast.setDuration(Long.MAX_VALUE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initAnimations() {
        // Arguments are X from/to, then Y from/to. The incoming view for an earlier month starts
        // one parent height above and slides down into place.
        mInAnimationPast = new TranslateAnimation(
            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
            Animation.RELATIVE_TO_PARENT, -1.0f, Animation.ABSOLUTE, 0.0f);
        mInAnimationPast.setDuration(400);
        mInAnimationPast.setInterpolator(mInterpolator);

        // For a later month, the incoming view starts one parent height below and slides up.
        mInAnimationFuture = new TranslateAnimation(
            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
            Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f);
        mInAnimationFuture.setDuration(400);
        mInAnimationFuture.setInterpolator(mInterpolator); 		

        // The outgoing view slides down out of the parent, in step with the incoming view arriving
        // from above.
        mOutAnimationPast = new TranslateAnimation(
            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        mOutAnimationPast.setDuration(400);        
        mOutAnimationPast.setInterpolator(mInterpolator); 		

		// The outgoing view slides up out of the parent, in step with the incoming view arriving
		// from below.
		mOutAnimationFuture = new TranslateAnimation(
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
			Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        mOutAnimationFuture.setDuration(400);
        mOutAnimationFuture.setInterpolator(mInterpolator); 		

        // Only the in animations carry the end listener, so animationFinished is called once per
        // switch rather than twice.
        mInterpolator.setOnInterpolatorListener(mInterpolatorListener);
        mInAnimationPast.setAnimationListener(mAnimationListener);
        mInAnimationFuture.setAnimationListener(mAnimationListener);        
    }    
    
    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(getContext(),
                mOnGestureListener);
    }
    
    /**
     * A negative offset means the finger moved down, which selects the previous month.
     */
    private void switchView(float offset) {    
        MonthView current = (MonthView) getCurrentView();
        Time currentTime = new Time(current.getTime());
        
        mTempTime.set(current.getTime());            
        // Pinning the day to the first keeps a day like 31 from overflowing a shorter target
        // month.
        mTempTime.monthDay = 1;
        if(offset < 0.0f) {
            // The month is not normalized here, so it may become -1 or 12. The year*12+month
            // difference below still comes out as -1 or 1; for example, month 11 to 12 in the same
            // year gives 1.
            mTempTime.month--;
        } else {
            mTempTime.month++;                
        }
        if(DEBUG) {
            Log.d("MonthViewSwitcher", "currentTime : " + currentTime);
            Log.d("MonthViewSwitcher", "mTempTime : " + mTempTime);            
        }
        int diff = (mTempTime.year*12 + mTempTime.month) - (currentTime.year*12 + currentTime.month);

        if(diff < 0) {
            setInAnimation(mInAnimationPast);
            setOutAnimation(mOutAnimationPast);
        } else {
            setInAnimation(mInAnimationFuture);
            setOutAnimation(mOutAnimationFuture);
        }                
        
        // The next view is loaded before showNext, so the incoming animation already shows the new
        // month; showNext then starts both slide animations.
        MonthView next = (MonthView) getNextView();
        next.setSelectedTime(mTempTime);
        next.reloadEvents(true);
        next.animationStarted();
        showNext();
        requestFocus();
        next.requestFocus();
    }

    public View makeView() {
        return new MonthView(getContext());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Releasing or cancelling mid-drag lets the interpolator carry progress to 1, so the
        // switch completes even after a short drag.
        if (MotionEvent.ACTION_UP == event.getAction() 
            || MotionEvent.ACTION_CANCEL == event.getAction()) {
            if(mInManipulation) {
                mInterpolator.finish();
            }
        }
        // The current MonthView sees every event before the gesture detector. The switcher's own
        // handling is used only when the detector does not consume the event.
        MonthView currentView = (MonthView)getCurrentView();
        currentView.onTouchEvent(event);
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    private GestureDetector.SimpleOnGestureListener mOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
            
        private float getXOffset(MotionEvent e1, MotionEvent e2) {
            return e2.getX() - e1.getX();
        }
        
        private float getYOffset(MotionEvent e1, MotionEvent e2) {
            return e1.getY() - e2.getY();
        }

        // Compares the absolute displacement between the two events on each axis; equal distances
        // count as vertical.
        private boolean isHorizontalScroll(MotionEvent e1, MotionEvent e2) {
            float xOffset = Math.abs(getXOffset(e2, e1));
            float yOffset = Math.abs(getYOffset(e2, e1));
            if (xOffset > yOffset) {
                return true;
            }
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Each forwarded callback returns false, or does nothing, when the current MonthView
            // has no gesture listener.
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                return monthViewOnGestureListener.onDoubleTap(event);
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                return monthViewOnGestureListener.onDoubleTapEvent(event);
            } else {
                return false;
            }
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Each new gesture starts with no manipulation and no direction, so its scrolls can
            // pick a fresh direction.
            mInManipulation = false;            
            mIsNext = 0;
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                return monthViewOnGestureListener.onDown(event);
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                float velocityX, float velocityY) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                return monthViewOnGestureListener.onFling(event1, event2, velocityX, velocityY);
            } else {
                return false;
            }
        }

        @Override
        public void onLongPress(MotionEvent event) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                monthViewOnGestureListener.onLongPress(event);
            }
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,
                float distanceX, float distanceY) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                // The current MonthView may claim the scroll first, in which case no month switch
                // starts.
                if(monthViewOnGestureListener.onScroll(event1, event2, distanceX, distanceY)) {
                    return true;
                }
            }
            if (isHorizontalScroll(event1, event2)) {
                // Horizontal scrolls do not switch months.
                return false;
            }
            // Measured from the gesture's first event, so this is the total drag distance; it is
            // positive when the finger moved up.
            float yOffset = event1.getY() - event2.getY();

            if (Math.abs(yOffset) > sGestureThreshold) {
                if(!mInManipulation) {

                    // We've scrolled enough to be confident that we're
                    // in a vertical scroll
                    mInManipulation = true;        
                    // Stops ancestors from intercepting the rest of the gesture once it is treated
                    // as a month drag.
                    requestDisallowInterceptTouchEvent(true);
                    // Resets progress to 0 and puts the interpolator under drag control before the
                    // animations begin.
                    mInterpolator.reset();           
                    if(yOffset<0.0f) {
                        mIsNext = -1;
                        gotoAnimationPast();
                    } else {
                        mIsNext = 1;            
                        gotoAnimationFuture();
                    }    
                    
                    switchView(yOffset);
                    return true;
                } 
				else if (mIsNext * (int)yOffset > 0)
				{
                    // Only a drag that stays in the starting direction moves progress; for
                    // example, 150 pixels gives 0.5 of the 300 maximum. Dragging back leaves
                    // progress where it was.
                    mInterpolator.setCurrentInterpolation(Math.abs(yOffset));
					return true;
                }
            }
            
            // Vertical scrolls within the slop, or against the chosen direction, are still
            // reported as consumed.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                monthViewOnGestureListener.onShowPress(event);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                return monthViewOnGestureListener.onSingleTapConfirmed(event);
            } else {
                return false;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            MonthViewGestureListener monthViewOnGestureListener = ((MonthView)getCurrentView()).getMonthViewOnGestureListener();
            if (monthViewOnGestureListener != null) {
                return monthViewOnGestureListener.onSingleTapUp(event);
            } else {
                return false;
            }
        }                        
    };

    // translate from interpolator's callback to animation listener
    private ManipulateInterpolator.InterpolatorListener mInterpolatorListener 
        = new ManipulateInterpolator.InterpolatorListener() {
        // Scaling the current durations to zero makes both running slide animations end on their
        // next frame, instead of waiting out the near-endless duration.
        public void onInterpolatorEnd() {
            Animation a = getInAnimation();
            if(null != a) {
                a.scaleCurrentDuration(0.0f);
            }
            a = getOutAnimation();
            if(null != a) {
                a.scaleCurrentDuration(0.0f);        
            }
        }
    };

    // translate from animation's callback to view's callback
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        // By this point showNext has made the incoming MonthView current, so that view is the one
        // told the animation finished.
        public void onAnimationEnd(Animation a) {
            ((MonthView)getCurrentView()).animationFinished();
        }
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationStart(Animation animation) {}        
    };
    
    /**
     * These replacements are used as given from the next switch. The drag interpolator and the end
     * listener are attached only in initAnimations, and the next drag overwrites the durations.
     */
    public void setAnimations( Animation inAnimationPast, Animation outAnimationPast
                             , Animation inAnimationFuture, Animation outAnimationFuture) {
        mInAnimationPast = inAnimationPast;
        mOutAnimationPast = outAnimationPast;
        mInAnimationFuture = inAnimationFuture;
        mOutAnimationFuture = outAnimationFuture;
    }
    
    @RemotableViewMethod
    public void setDrawingResources(Intent intent) {
        // With this extra set, the shown month is reset to the current time first. Both children
        // then get the same resources, so whichever view is shown next draws alike.
        if (intent.getBooleanExtra("update_view_time", false)){
            Time time = new Time();
            time.setToNow();
            ((MonthView)getCurrentView()).setSelectedTime(time);
        }
        ((MonthView)getCurrentView()).setDrawingResources(intent);
        ((MonthView)getNextView()).setDrawingResources(intent);
    }

    /**
     * Both children get the same service, and below the same widget id, so a switch never shows a
     * view set up differently.
     */
    @RemotableViewMethod
    public void setRemoteService(final Intent service) {
        ((MonthView)getCurrentView()).setRemoteService(service);
        ((MonthView)getNextView()).setRemoteService(service);
    }

    @RemotableViewMethod
    public void setWidgetId(int appWidgetId) {
        ((MonthView)getCurrentView()).setWidgetId(appWidgetId);
        ((MonthView)getNextView()).setWidgetId(appWidgetId);
    }

    /**
     * Each MonthView supplies this listener through getMonthViewOnGestureListener, and the
     * switcher calls it with the detector's callbacks before its own handling. Only onScroll can
     * stop a month switch, by returning true.
     */
    public interface MonthViewGestureListener {
        public boolean onDown(MotionEvent e);
        public boolean onSingleTapUp(MotionEvent e);
        public void onLongPress(MotionEvent e);
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);        
        public void onShowPress(MotionEvent e);
        public boolean onDoubleTap(MotionEvent e);
        public boolean onDoubleTapEvent(MotionEvent e);
        public boolean onSingleTapConfirmed(MotionEvent e);
    }    
}
