/*
 * Supplies a fixed ten-row list of preset choices, built in code from com.htc widget classes on
 * every getView call, ignoring the recycled view. Rows 2 and 6 are section headers that getView
 * draws and isEnabled disables. Every other row holds a tile image, a one-line label and a radio
 * button, followed by a one-pixel divider. A row's radio is checked when SRS.currentPreset equals
 * that row's list position.
 */
package name.calnetec.icecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.widget.CheckableHtcListItem;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemSeparator;
import com.htc.widget.HtcListItemTileImage;
import com.htc.widget.HtcRadioButton;

public class PresetsAdapter extends BaseAdapter {

	Context mContext = null;

    // Radio button that never consumes touches, so the list item handles the click
    private class HtcRadioButtonEx extends HtcRadioButton {

		public HtcRadioButtonEx(Context context) {
			super(context);
		}
		
		/**
		 * The super call keeps the button's own touch handling running. Returning false reports
		 * the event as unhandled, so it reaches the enclosing list row, which performs the
		 * selection.
		 */
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			return false;
		}
		
	}

    public PresetsAdapter(Context context) {
    	mContext = context;
    }

    @Override
	public int getCount() {
		return 10;
	}

	@Override
	public String getItem(int position) {
		// The position as text, for example "4" for the preset_movie row; no preset data is kept
		// per item.
		return String.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		
        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Looked up by name in the com.htc package at run time; getIdentifier returns 0 when no
        // such drawable exists.
        parent.setBackgroundResource(mContext.getResources().getIdentifier("list_selector_background", "drawable", "com.htc"));

        // Positions 2 and 6 are section headers
        if ((i == 2) || (i == 6)) {
        	HtcListItemSeparator hlis = new HtcListItemSeparator(mContext);
            if (i == 2) hlis.setText(0, mContext.getString(R.string.presets_original)); else
            if (i == 6) hlis.setText(0, mContext.getString(R.string.presets_alt));
            // Headers are non-clickable here and also reported disabled by isEnabled, so tapping
            // them selects nothing.
            hlis.setClickable(false);
            hlis.setLongClickable(false);
            parent.addView(hlis);
        } else {
        
	        CheckableHtcListItem item = new CheckableHtcListItem(mContext);
	        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	        HtcListItemTileImage img = new HtcListItemTileImage(mContext);
	        img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	        // Shrinks the tile to 55% on both axes; the preset_beats row below overrides this with
	        // 0.5.
	        img.setScaleX(0.55f);
	        img.setScaleY(0.55f);
	        item.addView(img);
	
	        HtcListItem2LineText text = new HtcListItem2LineText(mContext);
	        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        textParams.gravity = Gravity.START;
	        text.setLayoutParams(textParams);
	        text.setSecondaryTextVisibility(View.GONE);
	        item.addView(text);
	
	        HtcRadioButton radio = new HtcRadioButtonEx(mContext);
	        FrameLayout.LayoutParams radioParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        radioParams.gravity = Gravity.END;
	        radio.setLayoutParams(radioParams);
	        // An unfocusable radio lets the list row itself take focus and receive item clicks.
	        radio.setFocusable(false);
	        radio.setFocusableInTouchMode(false);
	        // Compares against the list position, not a radio ID. For example, with
	        // SRS.currentPreset == 4 only the preset_movie row shows as checked.
	        radio.setChecked(SRS.currentPreset == i);
	        item.addView(radio);
	
	        // Maps each position to a label, radio ID and icon. Positions do not follow ID order:
	        // position 3 gets radio0 and position 1 gets radioBeats.
	        if (i == 0) {
	        	text.setPrimaryText(R.string.preset_disable);
	            radio.setId(R.id.radioOff);
	            img.setTileImageResource(0);
	        } else if (i == 4) {
	        	text.setPrimaryText(R.string.preset_movie);
	            radio.setId(R.id.radio1);
	            img.setTileImageResource(R.drawable.srs_logo_dark);
	        } else if (i == 3) {
	        	text.setPrimaryText(R.string.preset_music);
	            radio.setId(R.id.radio0);
	            img.setTileImageResource(R.drawable.srs_logo_dark);
	        } else if (i == 5) {
	        	text.setPrimaryText(R.string.preset_focus);
	            radio.setId(R.id.radio2);
	            img.setTileImageResource(R.drawable.srs_logo_dark);
	        } else if (i == 1) {
	        	text.setPrimaryText(R.string.preset_beats);
	            radio.setId(R.id.radioBeats);
	            img.setTileImageResource(mContext.getResources().getIdentifier("stat_notify_beats_red", "drawable", "com.htc.framework"));
	            img.setScaleX(0.5f);
	            img.setScaleY(0.5f);
	        } else if (i == 7) {
	        	text.setPrimaryText(R.string.preset_power);
	            radio.setId(R.id.radio3);
	            img.setTileImageResource(R.drawable.srs_logo_dark);
	        } else if (i == 8) {
	        	text.setPrimaryText(R.string.preset_wide);
	            radio.setId(R.id.radio4);
	            img.setTileImageResource(R.drawable.srs_logo_dark);
	        } else if (i == 9) {
	        	text.setPrimaryText(R.string.preset_clear);
	            radio.setId(R.id.radio5);
	            img.setTileImageResource(R.drawable.srs_logo_dark);
	        }
	        
	        parent.addView(item);
	
	        // A one-pixel-high divider under each preset row, using a drawable found by name in
	        // the com.htc package.
	        FrameLayout separator = new FrameLayout(mContext);
	        separator.setBackground(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("inset_list_divider", "drawable", "com.htc")));
	        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	        parent.addView(separator);
	        
        }

        return parent;
	}

	@Override
	public boolean isEnabled(int position) {
		// Must stay in step with the header positions in getView; returning false makes the list
		// ignore clicks on rows 2 and 6.
		return (position != 2) && (position != 6);
	}

}
