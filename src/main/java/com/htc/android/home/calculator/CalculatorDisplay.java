/*
 * Shows the calculator's text in a view switcher whose children are cast to text views. Typed text
 * and restored results overwrite the visible child. New results go to the hidden child, which is
 * then switched in. Typed text is drawn white and results in a color read from the theme at
 * construction.
 */
package com.htc.android.home.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.htc.R;

@RemoteViews.RemoteView
class CalculatorDisplay extends ViewSwitcher {

	private int mTextColor = Color.WHITE;
	private int mResultColor = Color.WHITE;

	public CalculatorDisplay(Context context,AttributeSet attrs){
		super(context, attrs);
		setResultColor(getCategoryColor(context));
	}

	int getCategoryColor(final Context context) {
		TypedArray a = context.obtainStyledAttributes(R.styleable.SkinColor);
		// Falls back to 0 when the theme leaves this attribute unset.
		int color = a.getColor(3, 0);
		a.recycle();
		return color;
	}
	
	int getResultColor(){
		return mResultColor;
	}
	
	int getTextColor(){
		return mTextColor;
	}

	void setResult(CharSequence text) {
		// The text goes to the hidden child before showNext, so a new result arrives through the
		// switcher's transition.
		TextView t = (TextView) getNextView();
		t.setText(text);
		t.setTextColor(getResultColor());
		showNext();
	}
	
	void setResultColor(int color){
		mResultColor = color;
	}

	void setResultNoScroll(CharSequence text) {
		TextView t = (TextView) getCurrentView();
		t.setText(text);
		t.setTextColor(getResultColor());
	}

	void setText(CharSequence text) {
		TextView t = (TextView) getCurrentView();
		t.setText(text);
		t.setTextColor(getTextColor());
	}
}
