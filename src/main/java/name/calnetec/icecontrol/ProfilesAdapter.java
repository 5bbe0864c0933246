/*
 * Lists the entries of the app-private file "sonyse_log" below a single header row. The
 * constructor and refreshList both call reloadFile, which replaces the in-memory log with the
 * file's distinct lines in reverse order. Position 0 is always the header, and positions 1 to n
 * map to log index position-1. Each entry is split on "|" into time, package and session ID, and
 * the package is shown by its installed app label.
 */
package name.calnetec.icecontrol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.htc.widget.HtcListItem2LineStamp;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemColorIcon;
import com.htc.widget.HtcListItemSeparator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

public class ProfilesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> log = new ArrayList<String>();
	Context mContext;

	public ProfilesAdapter(Context context) {
		super();
		mContext  = context;
		mInflater = LayoutInflater.from(context);
		reloadFile();
	}
	
	// Reads unique log lines, newest first
	private void reloadFile() {
		try (FileInputStream file = mContext.openFileInput("sonyse_log")) {
			try (InputStreamReader inputStreamReader = new InputStreamReader(file)) {
			    try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
			    	// LinkedHashSet drops repeated lines but keeps each first occurrence's place,
			    	// so lines A, B, A become [A, B] and, after reversing, [B, A].
			    	String str = ""; LinkedHashSet<String> entries = new LinkedHashSet<String>();
			    	while ((str = bufferedReader.readLine()) != null) entries.add(str);
			    	// The list is cleared only after the whole file has been read. If opening or
			    	// reading fails, for example because no file exists yet, the exception is
			    	// printed and the previous entries stay.
			    	log.clear(); log.addAll(entries);
			    	Collections.reverse(log);
		    	}
	    	}
		} catch (Throwable t) { t.printStackTrace(); }		
	}
	
	@Override
	public int getCount() {
		// Adds one row for the header, so an empty log gives a count of 1 and shows only the
		// empty-log header text.
		return log.size() + 1;
	}

	@Override
	public String getItem(int position) {
		// Skips past the header row, so this is valid only for positions 1 to log.size().
		return log.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			
			HtcListItemSeparator separator = new HtcListItemSeparator(mContext);
			if (log.size() == 0) separator.setText(0, mContext.getString(R.string.log_sonyse_empty)); else
				separator.setText(0, mContext.getString(R.string.log_sonyse));
            separator.setClickable(false);
            separator.setLongClickable(false);
            return separator;
			
		} else {

		    // A recycled view is reused only if it contains list_item. A recycled header separator
		    // lacks it, so a fresh row is inflated instead.
		    if ((convertView == null) || (convertView.findViewById(R.id.list_item) == null))
		        convertView = mInflater.inflate(R.layout.complex_list_item, parent, false);
		    
		    convertView.setClickable(false);
		    convertView.setLongClickable(false);
		    
		    // Log entry format: time|package|session id
		    StringTokenizer strToken = new StringTokenizer(getItem(position), "|");
		    // "12:30|com.example.app|7" gives time "12:30", package "com.example.app" and session
		    // "7". StringTokenizer skips empty fields, so "12:30||7" yields two tokens and the
		    // third nextToken throws NoSuchElementException.
		    String timeString = strToken.nextToken();
		    String packageName = strToken.nextToken();
		    String sessionID = strToken.nextToken();
		    
		    HtcListItem2LineText mList = (HtcListItem2LineText) convertView.findViewById(R.id.list_item);
		    if (mList != null) {
			    mList.setSecondaryTextVisibility(View.VISIBLE);
			    mList.setTag(null);
			    if (mList.getTag() == null) {
			    	PackageManager pm = mContext.getPackageManager();
                    ApplicationInfo ai;
                    try {
                        ai = pm.getApplicationInfo(packageName, 0);
                    } catch (Throwable e) { ai = null; }
			    	final CharSequence name = (ai != null ? pm.getApplicationLabel(ai) : "(Unknown)");
			    	mList.setTag(name);
			    }
			    if (mList.getTag() == null) {
                    mList.setPrimaryText(packageName); 
                } else {
                    mList.setPrimaryText(mList.getTag().toString());
                }
			    mList.setSecondaryText(timeString);
		    }

		    HtcListItem2LineStamp mListRight = (HtcListItem2LineStamp) convertView.findViewById(R.id.list_item_right);
		    if (mListRight != null) {
		        mListRight.setPrimaryText("Session ID");
		        mListRight.setSecondaryText(sessionID);
		    }

		    HtcListItemColorIcon mListIcon = (HtcListItemColorIcon) convertView.findViewById(R.id.list_item_img);
		    if (mListIcon != null) mListIcon.setVisibility(View.GONE);
		    ((FrameLayout) convertView.findViewById(R.id.list_item_separator)).setBackground(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("inset_list_divider", "drawable", "com.htc")));
		
		    return convertView;
		    
		}
	}
	
	public void refreshList() {
		// Re-reads the file before notifying, so the list picks up the new count and rows.
		reloadFile();
		notifyDataSetChanged();
	}
	
}
