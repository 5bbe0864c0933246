/*
 * A FrameLayout that stacks a multi-line editor under a column of up to two auxiliary buttons and
 * a character counter, with divider lines drawn over that column. Each public button or counter
 * setter updates the local column and, unless mIsUnSyncWithIME is set, sends the same value to the
 * input method as a private command and also stores it in the main editor's input extras. Once
 * attached, a global layout listener compares the visible window frame with the root view height
 * and moves mSIPUIState between 0 and 1. While it is 1, touches outside the column are
 * intercepted, and the resulting click focuses an editor and asks for the soft input. onMeasure
 * makes the editor at least as tall as the column, or as a fixed minimum when the column is
 * hidden.
 */
package com.htc.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.internal.R;

import java.lang.ref.WeakReference;

/**
 * Implements OnGlobalLayoutListener for itself. onAttachedToWindow registers it and
 * onDetachedFromWindow removes it, so the window-frame check in onGlobalLayout runs on every
 * layout pass while attached.
 */
public class HtcSpecificInputField extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Callbacks for the field's own state flips. onSIPStateChange reports each change made by
     * onSipStateChanged. onPreBringUpSIP fires from performClick before an editor is focused and
     * the soft input is requested.
     */
    public interface OnSIPStateChangeListener {
        void onPreBringUpSIP();
        void onSIPStateChange(boolean isOn);
    }
    /**
     * Owns the vertical LinearLayout that holds the optional counter (always child 0) and two
     * lazily created buttons. It tracks which buttons are visible so margins, padding and dividers
     * can be recomputed. Each setter goes through grabButton, so any ID outside 0..1 is silently
     * ignored.
     */
    class AuxiliaryContainer {
        /**
         * Per-button light flag. It is kept so setButtonIconResource can reapply the text
         * appearance without losing the light state set by setButtonLightOn.
         */
        boolean[] isButtonLightOn;
        View[] mButtons;
        /**
         * Three colour slots passed to HtcSpecificInputFieldUtil.updateColor. Slot 2 is also the
         * text button colour. Colours are applied to a new button only when all three slots are
         * nonzero.
         */
        private int[] mColor;
        View mCounter;
        /**
         * Thickness of each divider. updateUI reserves it as every visible button's bottom margin
         * so drawDivier can paint into that gap.
         */
        private int mDividerHeight;
        private int mDividerWidth;
        private Drawable mDivierDrawable;
        /**
         * Set by updateUI to the first and last visible button slots, or -1 when none are visible.
         * drawDivier relies on them being valid whenever mNumberOfVisibleButtons is above zero.
         */
        private int mFirstVisibleButtonIndex;
        private int mLastVisibleButtonIndex;
        private int mNumberOfVisibleButtons;
        private LinearLayout containerView;

        AuxiliaryContainer(LinearLayout container) {
            containerView = container;
            containerView.setOrientation(LinearLayout.VERTICAL);
            mButtons = new View[2];
            isButtonLightOn = new boolean[2];
            mColor = new int[3];
            mDividerWidth = 1;
            mDividerHeight = 1;
            // One drawable is shared by every divider. drawDivier only changes its bounds before
            // each draw.
            mDivierDrawable = new ColorDrawable(0xffb0b0b0);
        }

        /**
         * Returns the button for a slot, creating it the first time. The new button is GONE and is
         * an image or text button depending on mButtonMode. Its width comes from the util class.
         * Image buttons also take their height from it, while text buttons wrap their content. It
         * returns null for a negative index or one beyond the two slots, and every caller treats
         * null as a no-op.
         */
        private View grabButton(int index) {
            if (index < 0 || mButtons == null) {
                return null;
            }
            int len = mButtons.length;
            if (len == 0 || index >= len) {
                return null;
            }
            if (mButtons[index] == null) {
                int w;
                int h;
                if (isImageButtonMode()) {
                    HtcImageButton ibt = new HtcImageButton(mContext, 0, true);
                    ibt.setVisibility(View.GONE);
                    w = HtcSpecificInputFieldUtil.getImageButtonWidth(mContext);
                    h = HtcSpecificInputFieldUtil.getImageButtonHeight(mContext);
                    HtcSpecificInputFieldUtil.setImageButtonAppearance(ibt);
                    mButtons[index] = ibt;
                } else {
                    HtcButton bt = new HtcButton(mContext, 0, true);
                    bt.setVisibility(View.GONE);
                    w = HtcSpecificInputFieldUtil.getTextButtonWidth(mContext);
                    h = LayoutParams.WRAP_CONTENT;
                    HtcSpecificInputFieldUtil.setTextButtonAppearance(bt, false, mColor[2]);
                    mButtons[index] = bt;
                }
                // Applies the colour set only when all three entries are nonzero. Otherwise the
                // button keeps the appearance set just above.
                if (!(mColor[0] == 0 || mColor[1] == 0 || mColor[2] == 0)) {
                    HtcSpecificInputFieldUtil.updateColor(mColor, mButtons[index], isImageButtonMode(), isButtonLightOn[index]);
                }
                // the counter, when installed, occupies the first child slot
                int realIndex = mCounter == null ? index : index + 1;
                // This keeps slot order when slots are created out of order. With no counter,
                // creating slot 1 first appends it as child 0, since the child count 0 is not
                // above 1. Creating slot 0 later then inserts it at child 0, ahead of slot 1.
                if (this.containerView.getChildCount() <= realIndex) {
                    this.containerView.addView(mButtons[index], w, h);
                } else {
                    this.containerView.addView(mButtons[index], realIndex, new LinearLayout.LayoutParams(w, h));
                }
                // The button starts GONE, so this recomputes margins and container visibility
                // without counting it.
                updateUI();
            }
            return mButtons[index];
        }

        /**
         * Lazily creates the counter as a GONE TextView and inserts it at child 0. grabButton's
         * index shift and updateUI's margin rule depend on that position. Each counter setter
         * calls this first, so the counter exists after any of them.
         */
        private void installCounter() {
            if (mCounter == null) {
                TextView tvCounter = new TextView(mContext);
                tvCounter.setVisibility(View.GONE);
                int w = -2;
                int h = -2;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                lp.topMargin = HtcSpecificInputFieldUtil.getCounterTopMargin(mContext);
                lp.bottomMargin = HtcSpecificInputFieldUtil.getCounterBottomMargin(mContext, isImageButtonMode());
                if (!isImageButtonMode()) {
                    // The counter is narrower than a button by the M1 margin. For example, a
                    // button width of 100 and an M1 of 8 give a counter width of 92.
                    lp.width = HtcSpecificInputFieldUtil.getTextButtonWidth(mContext) - HtcSpecificInputFieldUtil.getM1(mContext);
                    HtcSpecificInputFieldUtil.setTextCounterAppearance(tvCounter, false);
                } else {
                    lp.width = HtcSpecificInputFieldUtil.getImageButtonWidth(mContext) - HtcSpecificInputFieldUtil.getM1(mContext);
                    HtcSpecificInputFieldUtil.setTextCounterAppearance(tvCounter, true);
                }
                // Inserting at position 0 puts the counter above any buttons already created.
                // Their slot-to-child mapping then shifts by one, which grabButton accounts for.
                this.containerView.addView(tvCounter, 0, lp);
                mCounter = tvCounter;
                updateUI();
            }
        }

        /**
         * Recomputes layout state after any visibility change. It finds the first and last visible
         * buttons, counts them, and sets each visible button's margins and, in text mode, its
         * padding. It then shows the whole column only if the counter or at least one button is
         * visible.
         */
        private void updateUI() {
            boolean emptyButton;
            if (mCounter == null) {
                emptyButton = false;
            } else if (mCounter.getVisibility() != View.GONE) {
                emptyButton = true;
            } else {
                emptyButton = false;
            }
            mFirstVisibleButtonIndex = -1;
            mLastVisibleButtonIndex = -1;
            int i;
            if (mButtons == null || mButtons.length == 0) {
                i = 0;
            } else {
                i = 0;
                for (int n = 0; n < mButtons.length; n++) {
                    View view = mButtons[n];
                    if (!(view == null || view.getVisibility() == View.GONE)) {
                        i++;
                        if (mFirstVisibleButtonIndex < 0) {
                            mFirstVisibleButtonIndex = n;
                            mLastVisibleButtonIndex = n;
                        } else {
                            mLastVisibleButtonIndex = n;
                        }
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        // Only the first visible button gets a top margin, and only when no
                        // visible counter sits above it.
                        if (!emptyButton && i == 1) {
                            lp.topMargin = HtcSpecificInputFieldUtil.getButtonBottomMargin(mContext);
                        } else {
                            lp.topMargin = 0;
                        }
                        // Each visible button gets a bottom margin equal to the divider thickness.
                        // The gap above every following button is where drawDivier paints its
                        // horizontal line.
                        lp.bottomMargin = mDividerHeight;
                        if (!isImageButtonMode()) {
                            view.setPadding(HtcSpecificInputFieldUtil.getM2(mContext), HtcSpecificInputFieldUtil.getM2(mContext), HtcSpecificInputFieldUtil.getM1(mContext), HtcSpecificInputFieldUtil.getM2(mContext));
                        }
                    }
                }
                // The last visible button swaps the divider gap for the larger bottom margin,
                // since nothing is drawn below it.
                if (mLastVisibleButtonIndex >= 0) {
                    ((ViewGroup.MarginLayoutParams) mButtons[mLastVisibleButtonIndex].getLayoutParams()).bottomMargin = HtcSpecificInputFieldUtil.getButtonBottomMargin(mContext);
                }
                // Text buttons get the larger M6 padding on the outer edges of the group. This is
                // the top of the first visible button and the bottom of the last. With one visible
                // button, both edges land on the same view.
                if (!isImageButtonMode()) {
                    View v;
                    if (mFirstVisibleButtonIndex >= 0) {
                        v = mButtons[mFirstVisibleButtonIndex];
                        v.setPadding(v.getPaddingLeft(), HtcSpecificInputFieldUtil.getM6(mContext), v.getPaddingRight(), v.getPaddingBottom());
                    }
                    if (mLastVisibleButtonIndex >= 0) {
                        v = mButtons[mLastVisibleButtonIndex];
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), HtcSpecificInputFieldUtil.getM6(mContext));
                    }
                }
            }
            mNumberOfVisibleButtons = i;
            // The counter alone is enough to keep the column visible even with no buttons. With
            // neither, the column becomes GONE, and getMeasuredHeight then reports -1.
            if (emptyButton || i > 0) {
                this.containerView.setVisibility(View.VISIBLE);
            } else {
                this.containerView.setVisibility(View.GONE);
            }
        }

        /**
         * Used by the two special key codes in dispatchKeyEvent. It goes through grabButton, so it
         * may create the button, and it fires the click listener even when the button is GONE.
         */
        void callOnClick(int id) {
            View button = grabButton(id);
            if (button != null) {
                button.callOnClick();
            }
        }

        /**
         * Paints over the column after its children are drawn. First it draws one vertical line at
         * the container's left padding, from the top of the first visible button to the bottom of
         * the last. Then, for each visible button after the first, it draws a horizontal line in
         * the gap just above that button, inset by M2 on the left and M1 on the right.
         */
        void drawDivier(Canvas canvas) {
            if (mNumberOfVisibleButtons > 0) {
                int l = this.containerView.getPaddingLeft();
                int r = mDividerWidth + l;
                int t = mButtons[mFirstVisibleButtonIndex].getTop();
                int b = mButtons[mLastVisibleButtonIndex].getBottom();
                mDivierDrawable.setBounds(l, t, r, b);
                mDivierDrawable.draw(canvas);
                // Starts after the first visible button because only buttons with a visible
                // neighbour above them get a separating line.
                for (int n = mFirstVisibleButtonIndex + 1; n < mButtons.length; n++) {
                    View view = mButtons[n];
                    if (!(view == null || view.getVisibility() == View.GONE)) {
                        l = view.getLeft() + HtcSpecificInputFieldUtil.getM2(mContext);
                        r = view.getRight() - HtcSpecificInputFieldUtil.getM1(mContext);
                        t = view.getTop() - mDividerHeight;
                        b = view.getTop();
                        mDivierDrawable.setBounds(l, t, r, b);
                        mDivierDrawable.draw(canvas);
                    }
                }
            }
        }

        /**
         * Returns -1 when the column is GONE. onMeasure uses -1 to fall back to the editor's
         * no-button minimum height.
         */
        int getMeasuredHeight() {
            if (this.containerView.getVisibility() != View.GONE) {
                return this.containerView.getMeasuredHeight();
            }
            return -1;
        }

        void setButtonContentDescription(int id, CharSequence contentDescription) {
            View button = grabButton(id);
            if (button != null && isImageButtonMode()) {
                button.setContentDescription(contentDescription);
            }
        }

        void setButtonEnable(int id, boolean state) {
            View button = grabButton(id);
            if (button != null) {
                button.setEnabled(state);
            }
        }

        /**
         * Image buttons take the resource as their icon. Text buttons show it as a left compound
         * drawable, and their appearance is reapplied with the stored light flag and colour.
         */
        void setButtonIconResource(int id, int resId) {
            View button = grabButton(id);
            if (button != null) {
                if (isImageButtonMode()) {
                    ((HtcImageButton) button).setIconResource(resId);
                    return;
                }
                Button bt = (Button) button;
                bt.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                HtcSpecificInputFieldUtil.setTextButtonAppearance(bt, this.isButtonLightOn[id], mColor[2]);
            }
        }

        /**
         * Has no effect in image mode. The light flag is stored only after grabButton confirms the
         * slot exists, so an out-of-range ID never indexes the array.
         */
        void setButtonLightOn(int id, boolean isLightOn) {
            if (!isImageButtonMode()) {
                View button = grabButton(id);
                if (button != null) {
                    this.isButtonLightOn[id] = isLightOn;
                    HtcSpecificInputFieldUtil.setTextButtonAppearance((Button) button, isLightOn, mColor[2]);
                }
            }
        }

        void setButtonOnClickListener(int id, OnClickListener l) {
            View button = grabButton(id);
            if (button != null) {
                button.setOnClickListener(l);
            }
        }

        void setButtonPressColorEnable(int id, boolean state) {
            View button = grabButton(id);
            if (button != null && !isImageButtonMode()) {
                ((HtcButton) button).setContentMultiplyOn(state);
            }
        }

        void setButtonText(int id, CharSequence text) {
            View button = grabButton(id);
            if (button != null && !isImageButtonMode()) {
                ((Button) button).setText(text);
            }
        }

        /**
         * updateUI runs even when the slot is invalid, so visibility-derived state is always
         * refreshed after this call.
         */
        void setButtonVisibility(int id, int visibility) {
            View button = grabButton(id);
            if (button != null) {
                button.setVisibility(visibility);
            }
            updateUI();
        }

        /**
         * The column was added to this FrameLayout, so its layout params are
         * FrameLayout.LayoutParams. Only their gravity switches between two fixed values, and
         * installButtonContainer starts it with false.
         */
        void setButtonsAlignBottom(boolean isAlignBottom) {
            if (this.containerView != null) {
                FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) this.containerView.getLayoutParams();
                if (isAlignBottom) {
                    bottomLayoutParams.gravity = 85;
                } else {
                    bottomLayoutParams.gravity = 53;
                }
                this.containerView.setLayoutParams(bottomLayoutParams);
            }
        }

        /**
         * Creates the counter on first use. The instanceof check holds for the TextView that
         * installCounter creates.
         */
        void setCounterColor(int color) {
            installCounter();
            if (mCounter instanceof TextView) {
                ((TextView) mCounter).setTextColor(color);
            }
        }

        void setCounterShown(boolean isShown) {
            installCounter();
            // 0 and 8 are the platform's VISIBLE and GONE values. The following updateUI decides
            // whether the first button needs its top margin.
            mCounter.setVisibility(isShown ? 0 : 8);
            updateUI();
        }

        void setCounterText(CharSequence text) {
            installCounter();
            if (mCounter instanceof TextView) {
                ((TextView) mCounter).setText(text);
            }
        }
    }

    /**
     * The column's concrete layout. It keeps only a weak reference to its AuxiliaryContainer and
     * draws the dividers after its children. If the reference is unset or cleared, no dividers are
     * drawn.
     */
    class MyLinearLayout extends LinearLayout {
        WeakReference mAux;

        public MyLinearLayout(Context context) {
            this(context, null);
        }

        public MyLinearLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.mAux = null;
        }

        /**
         * Drawing after super.dispatchDraw places the divider lines on top of the buttons'
         * backgrounds.
         */
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            AuxiliaryContainer auxContainer = this.mAux != null ? (AuxiliaryContainer) this.mAux.get() : null;
            if (auxContainer != null) {
                auxContainer.drawDivier(canvas);
            }
        }
    }
    private static final String TAG = HtcSpecificInputField.class.getSimpleName();
    /**
     * Static, so it is shared by all instances. Each construction overwrites it with the value
     * from HtcSpecificInputFieldUtil.getSIPShowThreshold. onGlobalLayout compares the
     * root-versus-visible height gap against it.
     */
    private static int sSIP_SHOW_THREADHOLD = 130;
    private AuxiliaryContainer mAuxContainer;
    private Context mContext;
    /**
     * Extra height allowed above the editor's minimum. When it is zero or more, onMeasure sets the
     * editor's max height to this plus the minimum. It is -1 when unset, and setEditorMaxHeight
     * resets it to -1.
     */
    private int mEditorMaxDiff;
    private int mEditorMaxHeight;
    private int mEditorMode;
    private ViewGroup mEditorContainer;
    /**
     * While true, onSipStateChanged ignores calls that would turn state 1 on, so the field stays
     * at state 0. It is set by onConfigurationChanged and by performClick when no editor can take
     * focus, and it is cleared by onGlobalLayout when the height gap exceeds the threshold.
     */
    private boolean mIsForceInSIPOnState;
    /**
     * Defaults to true, which makes onGlobalLayout and onSipStateChanged do nothing until
     * setNoShrinkWhenSipIsOffState(false) is called on a field whose height is WRAP_CONTENT.
     */
    private boolean mIsNoShrinkWhenSipIsOff;
    private boolean mIsSecondaryEditorFollowMainEditorMaxHeight;
    /**
     * When true, the public setters update only the local column and send nothing to the input
     * method or the input extras.
     */
    protected boolean mIsUnSyncWithIME;
    private InputMethodManager mIMM;
    private HtcEditText mMainEditor;
    private ViewGroup mSecondEditor;
    private OnSIPStateChangeListener mSIPStateListener;
    private int mButtonMode;
    /**
     * Holds the container's clickable flag from just before interception turned it on, so turning
     * interception off can restore it.
     */
    private boolean mOriginalIsClickable;
    private boolean mShouldIntercepTouchForExpanding;
    /**
     * -1 means not yet evaluated, 0 means the gap is above the threshold, and 1 means it is not.
     * onGlobalLayout skips a call when the state already matches, so the saved clickable flag is
     * captured only once per switch to 1.
     */
    private int mSIPUIState;

    /**
     * All three constructors set the same defaults: editor mode 1, button mode 4 (image buttons),
     * no-shrink on, and no max-height diff. They then build the children through
     * initializeControl.
     */
    public HtcSpecificInputField(Context context) {
        super(context);
        this.mEditorMode = 1;
        this.mButtonMode = 4;
        this.mMainEditor = null;
        this.mSIPUIState = -1;
        this.mIsNoShrinkWhenSipIsOff = true;
        this.mIsForceInSIPOnState = false;
        this.mShouldIntercepTouchForExpanding = false;
        this.mEditorMaxDiff = -1;
        this.mEditorMaxHeight = -1;
        this.mIsUnSyncWithIME = false;
        this.mIMM = null;
        this.mSIPStateListener = null;
        this.mIsSecondaryEditorFollowMainEditorMaxHeight = true;
        initializeControl(context, null);
    }

    public HtcSpecificInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mEditorMode = 1;
        this.mButtonMode = 4;
        this.mMainEditor = null;
        this.mSIPUIState = -1;
        this.mIsNoShrinkWhenSipIsOff = true;
        this.mIsForceInSIPOnState = false;
        this.mShouldIntercepTouchForExpanding = false;
        this.mEditorMaxDiff = -1;
        this.mEditorMaxHeight = -1;
        this.mIsUnSyncWithIME = false;
        this.mIMM = null;
        this.mSIPStateListener = null;
        this.mIsSecondaryEditorFollowMainEditorMaxHeight = true;
        initializeControl(context, attrs);
    }

    public HtcSpecificInputField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mEditorMode = 1;
        this.mButtonMode = 4;
        this.mMainEditor = null;
        this.mSIPUIState = -1;
        this.mIsNoShrinkWhenSipIsOff = true;
        this.mIsForceInSIPOnState = false;
        this.mShouldIntercepTouchForExpanding = false;
        this.mEditorMaxDiff = -1;
        this.mEditorMaxHeight = -1;
        this.mIsUnSyncWithIME = false;
        this.mIMM = null;
        this.mSIPStateListener = null;
        this.mIsSecondaryEditorFollowMainEditorMaxHeight = true;
        initializeControl(context, attrs);
    }

    /**
     * Shrink behaviour is allowed only when the field's height is WRAP_CONTENT, or before it has
     * layout params at all. Fixed or MATCH_PARENT heights disable it.
     */
    private boolean canInShrinkMode() {
        if (getLayoutParams() == null) {
            return true;
        }
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            return true;
        }
        return false;
    }

    /**
     * Follows the chain of focused children downward from this view. It returns the first EditText
     * on that chain, or null once the chain ends at a non-group view or at no focus.
     */
    private View findFocusedEditText() {
        ViewGroup vg = this;
        while (vg != null) {
            View focus = vg.getFocusedChild();
            if (focus instanceof EditText) {
                return focus;
            }
            if (focus instanceof ViewGroup) {
                vg = (ViewGroup) focus;
            } else {
                vg = null;
            }
        }
        return null;
    }

    /**
     * Bit 1 takes priority over bit 2 for the editor mode, and bit 4 over bit 8 for the button
     * mode. For example, mode 10 (2 plus 8) gives editor mode 2 and text buttons, while mode 5
     * gives the defaults. With -1 both defaults stay.
     */
    private void initialMode(int mode) {
        this.mEditorMode = 1;
        this.mButtonMode = 4;
        if (mode != -1) {
            if ((mode & 1) == 1) {
                this.mEditorMode = 1;
            } else if ((mode & 2) == 2) {
                this.mEditorMode = 2;
            }
            if ((mode & 4) == 4) {
                this.mButtonMode = 4;
            } else if ((mode & 8) == 8) {
                this.mButtonMode = 8;
            }
        }
    }

    /**
     * The editor must be installed before the button container. FrameLayout draws later children
     * on top, so the column overlays the editor.
     */
    private void initializeControl(Context ctx, AttributeSet attrs) {
        int mode = -1;
        this.mContext = ctx;
        this.mEditorContainer = this;
        if (attrs != null) {
            TypedArray a = this.mContext.obtainStyledAttributes(attrs, R.styleable.HtcSpecificInputField);
            // The styleable's first attribute supplies the mode bits. It is -1 when the attribute
            // is absent.
            mode = a.getInt(0, -1);
            a.recycle();
        }
        sSIP_SHOW_THREADHOLD = HtcSpecificInputFieldUtil.getSIPShowThreshold(this.mContext);
        initialMode(mode);
        // In editor mode 2 no main editor is created, so every mMainEditor use elsewhere is
        // guarded for null.
        installEditor();
        installButtonContainer();
    }

    /**
     * Adds the column at WRAP_CONTENT in both directions. It then links it both ways, a strong
     * field here and a weak one in the layout, and applies the initial top gravity.
     */
    private void installButtonContainer() {
        MyLinearLayout ll = new MyLinearLayout(this.mContext);
        ll.setTag("sif_container");
        this.mEditorContainer.addView(ll, -2, -2);
        mAuxContainer = new AuxiliaryContainer(ll);
        ll.mAux = new WeakReference(mAuxContainer);
        mAuxContainer.setButtonsAlignBottom(false);
    }

    private void installEditor() {
        if (isDefaultEditorMode()) {
            HtcEditText htcEditText = new HtcEditText(this.mContext);
            // The main editor keeps its default input type bits and adds multi-line, auto-correct
            // and one further raw flag. It is added at MATCH_PARENT width and WRAP_CONTENT height.
            htcEditText.setRawInputType(16384 | htcEditText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            htcEditText.setTag("editor");
            this.mEditorContainer.addView(htcEditText, -1, -2);
            mMainEditor = htcEditText;
        }
    }

    private boolean isDefaultEditorMode() {
        return this.mEditorMode == 1;
    }

    /**
     * True unless the configuration reports no keys (KEYBOARD_NOKEYS is 1) or a hidden hard
     * keyboard (HARDKEYBOARDHIDDEN_YES is 2).
     */
    private boolean isHWKbdAttached(Configuration newConfig) {
        return newConfig.keyboard != 1 && newConfig.hardKeyboardHidden != 2;
    }

    private boolean isImageButtonMode() {
        return this.mButtonMode == 4;
    }

    /**
     * Tests the touch point against the column's bounds. Touches inside the column keep reaching
     * the buttons even while the field intercepts for expanding.
     */
    private boolean isTouchInAuxContainer(MotionEvent ev) {
        if (this.mAuxContainer != null) {
            return isTransformedTouchPointInView(ev.getX(), ev.getY(), this.mAuxContainer.containerView, null);
        }
        return false;
    }

    /**
     * Applies a new UI state and notifies the listener. It acts only when shrinking is enabled and
     * allowed. A call with true is dropped while the forced flag is set. Turning on makes the
     * container clickable after saving its old flag, and turning off restores that flag.
     */
    private void onSipStateChanged(boolean isOn) {
        boolean z = true;
        if ((!this.mIsNoShrinkWhenSipIsOff && canInShrinkMode()) && (!this.mIsForceInSIPOnState || !isOn)) {
            int i;
            if (isOn) {
                i = 1;
            } else {
                i = 0;
            }
            this.mSIPUIState = i;
            if (this.mSIPUIState != 1) {
                z = false;
            }
            this.mShouldIntercepTouchForExpanding = z;
            if (this.mShouldIntercepTouchForExpanding) {
                this.mOriginalIsClickable = this.mEditorContainer.isClickable();
                this.mEditorContainer.setClickable(this.mShouldIntercepTouchForExpanding);
            } else {
                this.mEditorContainer.setClickable(this.mOriginalIsClickable);
            }
            if (this.mSIPStateListener != null) {
                this.mSIPStateListener.onSIPStateChange(isOn);
            }
        }
    }

    /**
     * Fetches the input method manager once and caches it. Every command goes to the main editor
     * under the same command name.
     */
    private void sendAppCommand(Bundle data) {
        if (this.mIMM == null) {
            this.mIMM = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        this.mIMM.sendAppPrivateCommand(this.mMainEditor, "CUSTOMIZE_LAND_UI", data);
    }

    /**
     * Returns true when the field's own height is WRAP_CONTENT. In that case the editors wrap
     * their content so onMeasure can size them itself. For a fixed or MATCH_PARENT height, both
     * editors fill the field and false is returned. It reads getLayoutParams() without a null
     * check, so it runs only once the field has params.
     */
    private boolean setChildrenLayoutParamBeforeMeasure() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        boolean hasSetLayoutParam;
        if (lp.height >= 0 || lp.height == -1) {
            hasSetLayoutParam = false;
            if (this.mMainEditor != null) {
                this.mMainEditor.getLayoutParams().height = -1;
                this.mMainEditor.getLayoutParams().width = -1;
            }
            if (this.mSecondEditor != null) {
                this.mSecondEditor.getLayoutParams().height = -1;
                this.mSecondEditor.getLayoutParams().width = -1;
            }
        } else {
            hasSetLayoutParam = true;
            if (this.mMainEditor != null) {
                this.mMainEditor.getLayoutParams().height = -2;
                this.mMainEditor.getLayoutParams().width = -1;
            }
            if (this.mSecondEditor != null) {
                this.mSecondEditor.getLayoutParams().height = -2;
                this.mSecondEditor.getLayoutParams().width = -1;
            }
        }
        return hasSetLayoutParam;
    }

    /**
     * Only the key-down action (0) triggers a button click. The event is always passed on to super
     * afterwards.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // these key codes trigger the first and the second auxiliary button
        if (!(action != 0 || (keyCode != 268435457 && keyCode != 268435458) || this.mAuxContainer == null)) {
            int i;
            AuxiliaryContainer auxiliaryContainer = this.mAuxContainer;
            if (keyCode == 268435457) {
                i = 0;
            } else {
                i = 1;
            }
            auxiliaryContainer.callOnClick(i);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A field that cannot shrink never registers the layout listener and is forced into no-shrink
     * mode.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (canInShrinkMode()) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            setNoShrinkWhenSipIsOffState(true);
        }
    }

    /**
     * The state change is posted rather than applied inline. By the time it runs, the forced flag
     * blocks any following state-1 call from onGlobalLayout until the height gap exceeds the
     * threshold.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isHWKbdAttached(newConfig) && !this.mIsNoShrinkWhenSipIsOff) {
            post(new Runnable() {
                public void run() {
                    HtcSpecificInputField.this.mIsForceInSIPOnState = true;
                    HtcSpecificInputField.this.onSipStateChanged(false);
                }
            });
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Measures the gap between the root view's height and the visible window frame. For example, a
     * root of 1920 and a visible frame of 1200 give a gap of 720, which is above the default
     * threshold of 130, so the state goes to 0. A gap of 40 moves it to 1. A negative gap changes
     * nothing.
     */
    public final void onGlobalLayout() {
        if (!this.mIsNoShrinkWhenSipIsOff) {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int diff = getRootView().getHeight() - (r.bottom - r.top);
            if (diff >= 0) {
                if (diff > sSIP_SHOW_THREADHOLD) {
                    this.mIsForceInSIPOnState = false;
                    if (this.mSIPUIState != 0) {
                        onSipStateChanged(false);
                    }
                } else if (this.mSIPUIState != 1) {
                    onSipStateChanged(true);
                }
            }
        }
    }

    /**
     * While interception is on, any touch outside the column is taken by the field itself. Its
     * click then reaches performClick instead of the editor.
     */
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.mShouldIntercepTouchForExpanding || isTouchInAuxContainer(ev)) {
            return super.onInterceptTouchEvent(ev);
        }
        return this.mShouldIntercepTouchForExpanding;
    }

    /**
     * In WRAP_CONTENT mode, after the normal pass the main editor is measured again at exactly
     * max(column height or no-button minimum, its own height). A visible secondary editor gets a
     * height at least that large, and the field takes the editor's width and the final height. In
     * other modes the editor is only stretched to the field's measured height when it came out
     * shorter.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean hasSetLayoutParam = setChildrenLayoutParamBeforeMeasure();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasSetLayoutParam && this.mMainEditor != null) {
            int defaultHeight;
            int h = this.mAuxContainer.getMeasuredHeight();
            if (h == -1) {
                defaultHeight = HtcSpecificInputFieldUtil.getEditorMinHeightNoButton(this.mContext);
            } else {
                defaultHeight = h;
            }
            // For example, a column height of 180 and an editor of 120 re-measure the editor at
            // 180, and an editor of 240 stays at 240.
            h = Math.max(defaultHeight, this.mMainEditor.getMeasuredHeight());
            int finalWidthMesureSpec = MeasureSpec.makeMeasureSpec(this.mMainEditor.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int finalheightMesureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            if (this.mMainEditor != null) {
                this.mMainEditor.measure(finalWidthMesureSpec, finalheightMesureSpec);
            }
            if (!(this.mSecondEditor == null || this.mSecondEditor.getVisibility() == View.GONE)) {
                // When following, the secondary editor is at least as tall as the main editor's
                // current max height. Otherwise it is at least its own measured height.
                if (this.mIsSecondaryEditorFollowMainEditorMaxHeight) {
                    h = Math.max(h, this.mMainEditor.getMaxHeight());
                } else {
                    h = Math.max(h, this.mSecondEditor.getMeasuredHeight());
                }
                finalheightMesureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                this.mSecondEditor.measure(finalWidthMesureSpec, finalheightMesureSpec);
            }
            setMeasuredDimension(this.mMainEditor.getMeasuredWidth(), h);
            // With a diff of 300 and a container of 180 the max is 480. When the container is gone
            // the no-button minimum height is used in its place.
            this.mEditorMaxHeight = this.mEditorMaxDiff + defaultHeight;
            // The new max height is posted so it is not changed inside the measure pass. The
            // inequality check keeps later passes from posting again once it matches.
            if (this.mEditorMaxDiff >= 0 && this.mMainEditor.getMaxHeight() != this.mEditorMaxHeight) {
                post(new Runnable() {
                    public void run() {
                        HtcSpecificInputField.this.mMainEditor.setMaxHeight(HtcSpecificInputField.this.mEditorMaxHeight);
                    }
                });
            }
        } else if (!hasSetLayoutParam) {
            int parentMeasuredHeight = getMeasuredHeight();
            if (this.mMainEditor != null && this.mMainEditor.getMeasuredHeight() < parentMeasuredHeight) {
                int finalWidthMesureSpec = MeasureSpec.makeMeasureSpec(this.mMainEditor.getMeasuredWidth(), MeasureSpec.EXACTLY);
                int finalheightMesureSpec = MeasureSpec.makeMeasureSpec(parentMeasuredHeight, MeasureSpec.EXACTLY);
                this.mMainEditor.measure(finalWidthMesureSpec, finalheightMesureSpec);
            }
        }
    }

    /**
     * Acts only while interception is on and the state is 1. It notifies the listener first. It
     * then uses the focused EditText, or else focuses the visible main editor and then the visible
     * secondary one, and requests the soft input for it. If nothing can take focus, it forces
     * state 0 instead. super.performClick always runs.
     */
    public final boolean performClick() {
        if (this.mShouldIntercepTouchForExpanding && this.mSIPUIState == 1) {
            InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (this.mSIPStateListener != null) {
                    this.mSIPStateListener.onPreBringUpSIP();
                }
                View focusedEditText = findFocusedEditText();
                if (focusedEditText == null) {
                    if (this.mMainEditor != null && this.mMainEditor.getVisibility() == View.VISIBLE) {
                        this.mMainEditor.requestFocus();
                    } else if (this.mSecondEditor != null && this.mSecondEditor.getVisibility() == View.VISIBLE) {
                        this.mSecondEditor.requestFocus();
                    }
                    focusedEditText = findFocusedEditText();
                    if (focusedEditText != null) {
                        imm.showSoftInput(focusedEditText, 0);
                    } else {
                        // With no focusable editor, the field is pushed to state 0 and kept there,
                        // so later clicks stop trying.
                        this.mIsForceInSIPOnState = true;
                        onSipStateChanged(false);
                    }
                } else {
                    imm.showSoftInput(focusedEditText, 0);
                }
            }
        }
        return super.performClick();
    }

    /**
     * Each synced setter follows the same pattern: ID 0 uses the _1 key and any other ID uses the
     * _2 key. The value goes out once as a private command and is stored in the editor's input
     * extras, which the platform hands to an input method when it connects. This one applies only
     * in image mode.
     */
    public void setButtonContentDescription(int id, CharSequence contentDescription) {
        if (this.mAuxContainer != null && isImageButtonMode()) {
            this.mAuxContainer.setButtonContentDescription(id, contentDescription);
        }
        if (!this.mIsUnSyncWithIME && isImageButtonMode()) {
            String key;
            if (id == 0) {
                key = "BTN_CONTENTDESCRIPTION_1";
            } else {
                key = "BTN_CONTENTDESCRIPTION_2";
            }
            Bundle data = new Bundle();
            data.putString(key, contentDescription.toString());
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putString(key, contentDescription.toString());
            }
        }
    }

    /**
     * Enabled state is synced in both button modes, unlike text and light, which are text-mode
     * only, and content description, which is image-mode only.
     */
    public void setButtonEnable(int id, boolean state) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setButtonEnable(id, state);
        }
        if (!this.mIsUnSyncWithIME) {
            String key;
            if (id == 0) {
                key = "BTN_ENABLE_1";
            } else {
                key = "BTN_ENABLE_2";
            }
            Bundle data = new Bundle();
            data.putBoolean(key, state);
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putBoolean(key, state);
            }
        }
    }

    public void setButtonIconResource(int id, int resId) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setButtonIconResource(id, resId);
        }
        if (!this.mIsUnSyncWithIME) {
            String key;
            if (id == 0) {
                key = "BTN_ICON_RES_ID_1";
            } else {
                key = "BTN_ICON_RES_ID_2";
            }
            Bundle data = new Bundle();
            data.putInt(key, resId);
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putInt(key, resId);
            }
        }
    }

    /**
     * Click listeners and press colour stay local. They are never sent to the input method.
     */
    public void setButtonOnClickListener(int id, OnClickListener l) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setButtonOnClickListener(id, l);
        }
    }

    public void setButtonPressColorEnable(int id, boolean state) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setButtonPressColorEnable(id, state);
        }
    }

    public void setButtonText(int id, CharSequence text) {
        if (this.mAuxContainer != null && !isImageButtonMode()) {
            this.mAuxContainer.setButtonText(id, text);
        }
        if (!this.mIsUnSyncWithIME && !isImageButtonMode()) {
            String key;
            if (id == 0) {
                key = "BTN_TEXT_1";
            } else {
                key = "BTN_TEXT_2";
            }
            Bundle data = new Bundle();
            data.putString(key, text.toString());
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putString(key, text.toString());
            }
        }
    }

    /**
     * The raw visibility value is sent as an int, so the input method receives 0 or 8, or whatever
     * value the caller passes.
     */
    public void setButtonVisibility(int id, int visibility) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setButtonVisibility(id, visibility);
        }
        if (!this.mIsUnSyncWithIME) {
            String key;
            if (id == 0) {
                key = "BTN_SHOWN_1";
            } else {
                key = "BTN_SHOWN_2";
            }
            Bundle data = new Bundle();
            data.putInt(key, visibility);
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putInt(key, visibility);
            }
        }
    }

    /**
     * Only changes the column's gravity within the field and is not sent to the input method.
     */
    public void setButtonsAlignBottom(boolean isAlignBottom) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setButtonsAlignBottom(isAlignBottom);
        }
    }

    /**
     * The counter setters create the counter on first use and sync the same value under the
     * COUNTER_ keys.
     */
    public void setCounterColor(int color) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setCounterColor(color);
        }
        if (!this.mIsUnSyncWithIME) {
            Bundle data = new Bundle();
            data.putInt("COUNTER_COLOR", color);
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putInt("COUNTER_COLOR", color);
            }
        }
    }

    public void setCounterShown(boolean isShown) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setCounterShown(isShown);
        }
        if (!this.mIsUnSyncWithIME) {
            Bundle data = new Bundle();
            data.putBoolean("COUNTER_SHOWN", isShown);
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putBoolean("COUNTER_SHOWN", isShown);
            }
        }
    }

    public void setCounterText(CharSequence text) {
        if (this.mAuxContainer != null) {
            this.mAuxContainer.setCounterText(text);
        }
        if (!this.mIsUnSyncWithIME) {
            Bundle data = new Bundle();
            data.putString("COUNTER_TEXT", text.toString());
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putString("COUNTER_TEXT", text.toString());
            }
        }
    }

    public void setEditorHint(CharSequence text) {
        if (this.mMainEditor != null) {
            this.mMainEditor.setHint(text);
        }
    }

    public void setEditorInputType(int t) {
        if (this.mMainEditor != null) {
            this.mMainEditor.setInputType(t);
        }
    }

    /**
     * Setting an explicit max height cancels the diff-based max, so onMeasure stops overriding it.
     */
    public void setEditorMaxHeight(int h) {
        if (this.mMainEditor != null) {
            this.mEditorMaxDiff = -1;
            this.mMainEditor.setMaxHeight(h);
        }
    }

    /**
     * Only accepted for a WRAP_CONTENT field that has a main editor, and only for a diff of zero
     * or more. The max height itself is applied in the next onMeasure.
     */
    public void setEditorMaxHeightWithDiffToMinHeight(int diff) {
        if (canInShrinkMode() && this.mMainEditor != null && diff >= 0) {
            this.mEditorMaxDiff = diff;
            requestLayout();
        }
    }

    public void setEditorMinHeight(int h) {
        if (this.mMainEditor != null) {
            this.mMainEditor.setMinHeight(h);
        }
    }

    public void setEditorText(CharSequence text) {
        if (this.mMainEditor != null) {
            this.mMainEditor.setText(text);
        }
    }

    /**
     * A field that cannot shrink always ends up with true. Turning no-shrink on stops
     * interception. Any change resets the state to -1, so the next onGlobalLayout matches neither
     * 0 nor 1 and applies a fresh state.
     */
    public final void setNoShrinkWhenSipIsOffState(boolean isNoShrinkWhenSipIsOff) {
        if (!canInShrinkMode()) {
            isNoShrinkWhenSipIsOff = true;
        }
        if (this.mIsNoShrinkWhenSipIsOff != isNoShrinkWhenSipIsOff) {
            this.mIsNoShrinkWhenSipIsOff = isNoShrinkWhenSipIsOff;
            if (this.mIsNoShrinkWhenSipIsOff) {
                this.mShouldIntercepTouchForExpanding = false;
            }
            this.mSIPUIState = -1;
        }
    }

    public void setOnSIPStateListener(OnSIPStateChangeListener l) {
        this.mSIPStateListener = l;
    }

    /**
     * A field that cannot shrink always follows the main editor's max height. The layout is
     * requested even when the value did not change.
     */
    public void setSecondaryEditorFollowMainEditorMaxHeight(boolean isFollow) {
        if (canInShrinkMode()) {
            this.mIsSecondaryEditorFollowMainEditorMaxHeight = isFollow;
        } else {
            this.mIsSecondaryEditorFollowMainEditorMaxHeight = true;
        }
        requestLayout();
    }

    /**
     * Text-button only. The light flag is stored locally and synced under the BTN_LIGHTON keys.
     */
    public void setTextButtonLightOn(int id, boolean isLightOn) {
        if (this.mAuxContainer != null && !isImageButtonMode()) {
            this.mAuxContainer.setButtonLightOn(id, isLightOn);
        }
        if (!this.mIsUnSyncWithIME && !isImageButtonMode()) {
            String key;
            if (id == 0) {
                key = "BTN_LIGHTON_1";
            } else {
                key = "BTN_LIGHTON_2";
            }
            Bundle data = new Bundle();
            data.putBoolean(key, isLightOn);
            sendAppCommand(data);
            if (this.mMainEditor != null) {
                this.mMainEditor.getInputExtras(true).putBoolean(key, isLightOn);
            }
        }
    }
}
