/*
 * Builds a cell-sized tile from a fixed set of child views: two full-size background layers, a
 * primary image, an avatar, a small icon, and a primary and a secondary text line. setSectionType
 * chooses the background drawables and which children show, then asks for a new layout. onMeasure
 * reads the horizontal and vertical cell spans from CellLayout.LayoutParams for the current
 * orientation and maps them with the section type to an internal Type. It then loads that Type's
 * primary-text margins and measures each child, adjusting the margins to center the text. onLayout
 * places the children from those margins and measured sizes, so measure has to run before layout.
 */
package com.htc.view.cellpager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A view group that must be given CellLayout.LayoutParams, whose width, height and span fields
 * drive measuring; other params throw during measure.
 */
@Deprecated
public class CellItem extends ViewGroup{
    /**
     * Enum representing different types of a section
     */
    public static enum SectionType {
        /**
         * Render the whole section as text only
         */
        TEXT,
        /**
         * Render the primary contents of the section as image and secondary contents as text
         */
        TEXT_IMAGE,
        /**
         * Render the primary contents of the section as small image and secondary contents as text
         */
        TEXT_SMALL_IMAGE,
        /**
         * Render the primary contents of the section as image only
         */
        IMAGE,
        /**
         * Like TEXT_IMAGE, plus a square avatar measured to the avatar size and placed directly
         * above the primary text.
         */
        TEXT_IMAGE_AVATAR,
        /**
         * Text-only section with an avatar next to the primary text, or above it when the cell is
         * one span wide and two tall.
         */
        TEXT_AVATAR,

    }


    /**
     * Keys accepted by getRegionView, each mapped to one child view.
     */
    public static enum Region {
        BACKGROUND,
        PRIMARY_TEXT,
        PRIMARY_IMAGE,
        ICON,
        TITLE,
        AVATAR
    }

    /**
     * Layout variant chosen during measure from the section type and cell spans; NONSUPPORT makes
     * measure return early and onLayout place nothing.
     */
    private enum Type{
        TYPE1,
        TYPE2,
        TYPE3,
        TYPE4,
        TYPE5,
        TYPE6,
        TYPE7,
        TYPE8,
        TYPE9,
        TYPE10,
        NONSUPPORT
    }
    /**
     * Start and end colors of the top-to-bottom gradient used as the view background for text and
     * small-image sections.
     */
    private static final int[] GRADIENT_DRAWABLE_COLOR = { 0xFF343434, 0xFF1E1E1E };

    /**
     * Its orientation decides whether measure reads the landscape or portrait span fields.
     */
    private Configuration mConfiguration;

    /* Member variables */
    private Context mContext;
    private Resources mResource;
    private TextView mPrimaryText;
    private ImageView mPrimaryImage;
    private TextView mSecondaryText;
    private ImageView mIconImage;
    private ImageView mAvatarImage;
    private ImageView mFeedLayer;
    private ImageView mSmallImageLayer;
    /**
     * Both backgrounds are built lazily on first need and reused by later setSectionType calls.
     */
    private GradientDrawable mGradientBkg;
    private BitmapDrawable mTileModeBkg;
    /**
     * One row per Type except NONSUPPORT, ordered {left, top, right, bottom}, copied into the
     * primary text margins by setupLayoutMargin.
     */
    private Map<Type,int[]> mMarginTable=new HashMap<Type,int[]>();
    private int avatarTopGap;
    private int standardMargin;
    private int textStartMargin;
    /**
     * The four primary-text margins are reset from the table on each measure, then grown by
     * measure to center the text; layout reads the final values.
     */
    private int mPTLeftMargin = 0;
    private int mPTRightMargin = 0;
    private int mPTTopMargin = 0;
    private int mPTBottomMargin = 0;
    /**
     * Inset of the icon square from the left and bottom edges.
     */
    private int mIILeftMargin = 0;
    private int mIIBottomMargin = 0;
    /**
     * Gap between icon and secondary text, and the secondary text's right inset.
     */
    private int mSTLeftMargin = 0;
    private int mSTRightMargin = 0;
    /**
     * Offsets of the primary image, applied only for TYPE5; the top one is recomputed during
     * measure.
     */
    private int mPITopMargin = 0;
    private int mPILeftMargin = 0;
    private int mIconImageSize;
    private int mAvatarSize;
    /**
     * Thickness and color of the bars the avatar draws on its top and bottom edges.
     */
    private int mAvatarStrokeHeight;
    private int mAvatarStrokeColor;
    /**
     * Overwritten by every measure pass that has valid spans; TYPE1 only matters before the first
     * measure.
     */
    private Type mInternalItemType = Type.TYPE1;
    private SectionType mSectionType = SectionType.TEXT;

    private int bottomGapMargin;



    /**
     * Simple constructor to use when creating a view from code.
     *
     */
    public CellItem(Context context) {
        super(context);
        // Each constructor ends in init, so the children and margin table exist before any
        // measure.
        init(context);
    }

    /**
     * Constructor that is called when inflating a view from XML, supplying
     * the attributes that were specified in the XML file.
     *
     * @param context
     * @param attrs
     */
    public CellItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CellItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The measure methods read width, height and the span fields from these params, so anything
     * else is rejected with an AndroidRuntimeException.
     */
    private ViewGroup.LayoutParams checkLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (!(lp instanceof CellLayout.LayoutParams)) {
            throw new AndroidRuntimeException("Cellitem need CellLayout.LayoutParams to measure and layout");
        }
        return (CellLayout.LayoutParams)lp;
    }

    /**
     * Reads the gap from the grandparent, so the item must be attached to a parent; when the
     * grandparent is not a CellLayout the gap is 0.
     */
    private int getCellLayoutSingleGapSize() {
        ViewParent sectionParent = getParent().getParent();
        if (sectionParent != null && sectionParent instanceof CellLayout) {
            return ((CellLayout)sectionParent).getGap();
        }
        return 0;
    }

    private void init(Context context) {
        mContext = context;
        mResource = mContext.getResources();
        mConfiguration = mResource.getConfiguration();
        // All sizes come from dimension resources once, at construction.
        standardMargin = mResource.getDimensionPixelOffset(R.dimen.cell_item_standard_margin);
        bottomGapMargin = mResource.getDimensionPixelOffset(R.dimen.cell_item_bottom_gap);
        textStartMargin = mResource.getDimensionPixelOffset(R.dimen.cell_item_text_start_margin);
        avatarTopGap = mResource.getDimensionPixelOffset(R.dimen.cell_item_avatar_top_gap);
        mIconImageSize = mResource.getDimensionPixelOffset(R.dimen.cell_item_icon_size);
        mAvatarSize = mResource.getDimensionPixelOffset(R.dimen.cell_item_avatar_size);
        mAvatarStrokeHeight = mResource.getDimensionPixelOffset(R.dimen.cell_item_avatar_stroke_size);
        mAvatarStrokeColor = mResource.getColor(R.color.cell_item_avatar_stroke_color);

        // Children are added back to front, so later ones draw over earlier ones: small-image
        // layer first, then primary image, feed layer, avatar, icon and the two texts on top.
        mSmallImageLayer = new ImageView(mContext);
        mSmallImageLayer.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mSmallImageLayer);
        mPrimaryImage = new ImageView(mContext);
        mPrimaryImage.setVisibility(View.INVISIBLE);
        addView(mPrimaryImage);
        mFeedLayer = new ImageView(mContext);
        mFeedLayer.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(mFeedLayer);
        // After the image, draws two bars of the stroke height across the top and bottom edges in
        // the stroke color.
        mAvatarImage = new ImageView(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                Paint paint=new Paint();
                paint.setColor(mAvatarStrokeColor);
                canvas.drawRect(0, 0, getWidth(),mAvatarStrokeHeight,paint);
                canvas.drawRect(0, getHeight()-mAvatarStrokeHeight, getWidth(),getHeight(),paint);
            }

        };
        mAvatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mAvatarImage);
        mIconImage = new ImageView(mContext);
        mIconImage.setVisibility(View.INVISIBLE);
        addView(mIconImage);
        mPrimaryText = new TextView(mContext);
        mPrimaryText.setVisibility(View.INVISIBLE);
        mPrimaryText.setSingleLine(true);
        mPrimaryText.setMaxLines(1);
        mPrimaryText.setTextAppearance(mContext, R.style.TextAppearance_CellItem_PrimaryText);
        // Replaces the style's color list with its default color, so the primary text keeps one
        // color in every view state.
        mPrimaryText.setTextColor(mPrimaryText.getTextColors().getDefaultColor());
        mPrimaryText.setEllipsize(TextUtils.TruncateAt.END);
        addView(mPrimaryText);
        mSecondaryText = new TextView(mContext);
        mSecondaryText.setVisibility(View.INVISIBLE);
        mSecondaryText.setSingleLine(true);
        mSecondaryText.setMaxLines(1);
        mSecondaryText.setTextAppearance(mContext, R.style.TextAppearance_CellItem_SecondaryText);
        mSecondaryText.setEllipsize(TextUtils.TruncateAt.END);
        addView(mSecondaryText);

        /*======= set layout margin =======*/

        mIILeftMargin = standardMargin;
        mIIBottomMargin = bottomGapMargin;
        mSTLeftMargin = textStartMargin;
        mSTRightMargin = standardMargin;
        mPILeftMargin = standardMargin;
        // The mix margins scale with the longer screen side; a 1920 px side gives (int)67.2 = 67
        // and (int)28.8 = 28.
        int screenWidthPx = mResource.getDisplayMetrics().widthPixels;
        int screenHeightPx = mResource.getDisplayMetrics().heightPixels;
        int widthHeightMax = screenHeightPx > screenWidthPx ? screenHeightPx : screenWidthPx;
        int type6MixMargin = (int)(widthHeightMax * 0.035);
        int type7MixMargin = (int)(widthHeightMax * 0.015);
        // The portrait and landscape rows hold the same values.
        int[] portraitValue={
                standardMargin,0,bottomGapMargin,0};
        int[] lanscapeValue={
                standardMargin,0,bottomGapMargin,0};
        mMarginTable.put(Type.TYPE1, portraitValue);
        mMarginTable.put(Type.TYPE2, lanscapeValue);
        mMarginTable.put(Type.TYPE3, new int[]{standardMargin,0,bottomGapMargin,0});
        mMarginTable.put(Type.TYPE4, new int[]{standardMargin,0,bottomGapMargin,0});
        // In most rows the right margin equals the bottom gap; TYPE5 also gets a top margin.
        mMarginTable.put(Type.TYPE5, new int[]{standardMargin,standardMargin,bottomGapMargin,0});
        mMarginTable.put(Type.TYPE6, new int[]{standardMargin,type6MixMargin,bottomGapMargin,type6MixMargin});
        // TYPE7 and TYPE8 start the text past the icon column: standard margin plus text start
        // margin plus icon size.
        mMarginTable.put(Type.TYPE7, new int[]{standardMargin+textStartMargin+mIconImageSize,type6MixMargin,bottomGapMargin*3,type6MixMargin});
        mMarginTable.put(Type.TYPE8, new int[]{standardMargin+textStartMargin+mIconImageSize,type7MixMargin,bottomGapMargin*3,type7MixMargin});
        mMarginTable.put(Type.TYPE9, new int[]{0,0,0,0});
        mMarginTable.put(Type.TYPE10, new int[]{0,0,0,0});
        // Loads the TYPE1 row, since that is the starting Type.
        setupLayoutMargin();
    }

    /**
     * Places children for every section type except TEXT_SMALL_IMAGE within the bounds given to
     * onLayout, using the sizes and margins measureCategory13 left behind.
     */
    private void layoutCategory13(int l, int t, int r, int b) {
        int contentLeft, contentTop, contentRight, contentBottom;
        if (mSectionType == SectionType.TEXT_IMAGE || mSectionType == SectionType.IMAGE ||
                mSectionType == SectionType.TEXT_IMAGE_AVATAR) {
            // Image-bearing types stretch the primary image over the whole cell.
            mPrimaryImage.layout(l, t, r, b);
        }
        // The icon is a square anchored at the bottom-left corner, inset by the icon margins.
        contentLeft = l + mIILeftMargin;
        contentRight = contentLeft + mIconImageSize;
        contentBottom = b - mIIBottomMargin;
        contentTop = contentBottom - mIconImageSize;
        mIconImage.layout(contentLeft, contentTop, contentRight, contentBottom);
        // Secondary text starts right of the icon, bottom-aligned with it, at its measured width.
        contentLeft = contentRight + mSTLeftMargin;
        contentRight = contentLeft + mSecondaryText.getMeasuredWidth();
        contentTop = contentBottom - mSecondaryText.getMeasuredHeight();
        mSecondaryText.layout(contentLeft, contentTop, contentRight, contentBottom);

        contentLeft = l + mPTLeftMargin;
        contentRight = r - mPTRightMargin;
        // Image types stack the primary text just above the secondary text; e.g. b=300, icon
        // bottom inset 10 and secondary height 20 put the secondary top at 270, and with a bottom
        // margin of 0 a 40 px text spans 230 to 270.
        if (mSectionType == SectionType.TEXT_IMAGE || mSectionType == SectionType.TEXT_IMAGE_AVATAR) {
            contentBottom = contentTop - mPTBottomMargin;
            contentTop = contentBottom - mPrimaryText.getMeasuredHeight();
        } else {
            // Text types hang the primary text from the top; TEXT_AVATAR outside TYPE6 shifts it
            // right by the avatar width plus the standard margin to leave the avatar column.
            contentTop = t + mPTTopMargin;
            contentBottom = contentTop + mPrimaryText.getMeasuredHeight();
            if(mSectionType == SectionType.TEXT_AVATAR && mInternalItemType != Type.TYPE6){
                contentLeft = contentLeft + standardMargin + mAvatarImage.getMeasuredWidth();
            }
        }


        // IMAGE sections leave the primary text unplaced; setSectionType hid it.
        if (mSectionType != SectionType.IMAGE) {
            mPrimaryText.layout(contentLeft, contentTop, contentRight, contentBottom);
        }
        // The avatar sits directly on top of the primary text, at its left edge.
        if(mSectionType == SectionType.TEXT_IMAGE_AVATAR){
            int contentWidth=mAvatarImage.getMeasuredWidth();
            int contentHeight=mAvatarImage.getMeasuredHeight();
            mAvatarImage.layout(contentLeft, contentTop-contentHeight, contentLeft+contentWidth, contentTop);
        }else if(mSectionType == SectionType.TEXT_AVATAR){
            // Avatar column at the left, dropped by the avatar top gap from the text's top.
            if(mInternalItemType!=Type.TYPE6){
            int contentWidth=mAvatarImage.getMeasuredWidth();
            int contentHeight=mAvatarImage.getMeasuredHeight();
            int avatarLeft=l+standardMargin;
            int avatarRight=avatarLeft+contentWidth;
            int avatarTop=contentTop+avatarTopGap;
            int avatarBottom=avatarTop+contentHeight;
            mAvatarImage.layout(avatarLeft, avatarTop, avatarRight, avatarBottom);
            }else{
                int contentWidth=mAvatarImage.getMeasuredWidth();
                int contentHeight=mAvatarImage.getMeasuredHeight();
                int avatarLeft=l+standardMargin;
                int avatarTop=contentTop-standardMargin;
                mAvatarImage.layout(avatarLeft, avatarTop-contentHeight, avatarLeft+contentWidth, avatarTop);

            }
        }


    }

    /**
     * Places children for TEXT_SMALL_IMAGE from the sizes and margins measureCategory2 left
     * behind.
     */
    private void layoutCategory2(int l, int t, int r, int b) {
        int contentLeft, contentRight, contentTop, contentBottom;

        // Layout icon image
        contentLeft = l + mIILeftMargin;
        // TYPE3 gives the image a column on the left, so the icon row moves right by the image
        // width.
        if (mInternalItemType == Type.TYPE3) {
            contentLeft += mPrimaryImage.getMeasuredWidth();
        }
        contentRight = contentLeft + mIconImageSize;
        contentBottom = b - mIIBottomMargin;
        contentTop = contentBottom - mIconImageSize;
        mIconImage.layout(contentLeft, contentTop, contentRight, contentBottom);

        // Layout secondary text
        contentLeft = contentRight + mSTLeftMargin;
        contentRight = contentLeft + mSecondaryText.getMeasuredWidth();
        contentTop = contentBottom - mSecondaryText.getMeasuredHeight();
        mSecondaryText.layout(contentLeft, contentTop, contentRight, contentBottom);

        // Layout primary image
        if (mInternalItemType == Type.TYPE5) {
            contentLeft = l + mPILeftMargin;
            contentTop = t + mPITopMargin;
        } else {
            contentLeft = l;
            contentTop = t;
        }
        contentRight = contentLeft + mPrimaryImage.getMeasuredWidth();
        contentBottom = contentTop + mPrimaryImage.getMeasuredHeight();
        mPrimaryImage.layout(contentLeft, contentTop, contentRight, contentBottom);

        // Layout primary text
        contentLeft = l + mPTLeftMargin;
        // TYPE3 puts the text beside the image from the top; TYPE4 and TYPE5 start it from the
        // image's bottom edge.
        if (mInternalItemType == Type.TYPE3) {
            contentTop = 0;
            contentLeft += mPrimaryImage.getMeasuredWidth();
        } else {
            contentTop = contentBottom;
        }
        contentTop += t + mPTTopMargin;
        contentRight = contentLeft + mPrimaryText.getMeasuredWidth();
        contentBottom = contentTop + mPrimaryText.getMeasuredHeight();
        mPrimaryText.layout(contentLeft, contentTop, contentRight, contentBottom);
    }

    /**
     * Used as the view background for text and small-image sections.
     */
    private void makeGradientDrawableBkg() {
        mGradientBkg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_DRAWABLE_COLOR);
        mGradientBkg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Decodes the texture from a raw resource; the stream is closed in finally even if decoding
     * throws, and a failed close is only logged.
     */
    private void makeTileModeDrawableBkg() {
        InputStream is = mResource.openRawResource(R.drawable.images_texture);
        try {
            mTileModeBkg = new BitmapDrawable(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w("CellItem", "Failed to close texture stream", e);
            }
        }
        // Repeating in both directions lets the small texture fill any layer size.
        mTileModeBkg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Measures children for text, image and avatar sections, taking the cell size from the layout
     * params rather than from the measure specs.
     */
    private void measureCategory13(int widthMeasureSpec, int heightMeasureSpec) {
        CellLayout.LayoutParams params=(CellLayout.LayoutParams) checkLayoutParams();
        int width=params.width;
        int height=params.height;
        int cellHSpan;
        // Landscape reads the L span fields, so a cell can have a different shape in each
        // orientation.
        if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            cellHSpan=params.cellHSpanL;
        }else{
            cellHSpan=params.cellHSpan;
        }
        int cellVSpan;
        if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            cellVSpan=params.cellVSpanL;
        }else{
            cellVSpan=params.cellVSpan;
        }

        int maxLines=0;
        // Image sections: 2 or 3 wide and 1 tall gives TYPE1 with one text line; 1 to 3 wide and 2
        // tall gives TYPE2 with two lines.
        if(mSectionType == SectionType.TEXT_IMAGE||mSectionType == SectionType.TEXT_IMAGE_AVATAR){
            if((cellHSpan == 2 || cellHSpan == 3) && cellVSpan == 1){
                maxLines=1;
                mInternalItemType=Type.TYPE1;
            }else if((cellHSpan == 1 || cellHSpan==2 || cellHSpan==3) && cellVSpan == 2){
                maxLines=2;
                mInternalItemType=Type.TYPE2;
            }else{
                mInternalItemType=Type.NONSUPPORT;
            }
        }else if(mSectionType == SectionType.IMAGE){
            if((cellHSpan==2||cellHSpan==3)&&cellVSpan==1){
                maxLines=1;
                mInternalItemType=Type.TYPE9;
            }else if((cellHSpan==1||cellHSpan==2||cellHSpan==3)&&cellVSpan==2){
                maxLines=2;
                mInternalItemType=Type.TYPE10;
            }else{
                mInternalItemType=Type.NONSUPPORT;
            }

        }else if(mSectionType == SectionType.TEXT||mSectionType == SectionType.TEXT_AVATAR){
            if(cellHSpan==1&&cellVSpan==2){
                maxLines=7;
                mInternalItemType=Type.TYPE6;
            }
            else if((cellHSpan==2||cellHSpan==3)&&cellVSpan==2){
                maxLines=7;
                mInternalItemType=Type.TYPE7;
            }else if((cellHSpan==2||cellHSpan==3)&&cellVSpan==1){
                maxLines=3;
                mInternalItemType=Type.TYPE8;
            }else{
                mInternalItemType=Type.NONSUPPORT;
            }
        }


        // Unsupported spans leave children unmeasured; onLayout then logs an error instead of
        // placing them.
        if(mInternalItemType == Type.NONSUPPORT) return;
        if(mSectionType == SectionType.TEXT_AVATAR||mSectionType == SectionType.TEXT_IMAGE_AVATAR){
            int squareIndex=View.MeasureSpec.makeMeasureSpec(mAvatarSize, View.MeasureSpec.EXACTLY);
            mAvatarImage.measure(squareIndex,squareIndex);
        }
        // The margins are reset from the table here, before the centering below adds to them, so
        // repeated measure passes do not let the top margin grow each time.
        setPrimaryTextAppearance(maxLines);
        setupLayoutMargin();
        int fixedSpecWidth=View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY);
        int fixedSpecHeight=View.MeasureSpec.makeMeasureSpec(height,View.MeasureSpec.EXACTLY);
        mPrimaryImage.measure(fixedSpecWidth, fixedSpecHeight);
        fixedSpecWidth=View.MeasureSpec.makeMeasureSpec(mIconImageSize,View.MeasureSpec.EXACTLY);
        fixedSpecHeight=View.MeasureSpec.makeMeasureSpec(mIconImageSize,View.MeasureSpec.EXACTLY);
        mIconImage.measure(fixedSpecWidth, fixedSpecHeight);
        // TEXT_AVATAR replaces the table margins with standard-margin sides and no vertical
        // margins.
        if(mSectionType==SectionType.TEXT_AVATAR){
            mPTTopMargin=0;
            mPTBottomMargin=0;
            mPTLeftMargin=standardMargin;
            mPTRightMargin=standardMargin;
        }
        // Set primary text layout
        int textWidth = width - mPTLeftMargin - mPTRightMargin;
        int textHeight = height - mIconImageSize - mIIBottomMargin - mPTTopMargin - mPTBottomMargin;
        // TYPE6 stacks the avatar above the text, costing height; other avatar types place it
        // beside, costing width.
        if(mSectionType==SectionType.TEXT_AVATAR){
            if(mInternalItemType==Type.TYPE6){
                textHeight=textHeight-mAvatarImage.getMeasuredHeight()-standardMargin;
            }else{
                textWidth=textWidth-mAvatarImage.getMeasuredWidth()-standardMargin;
            }
        }

        if (mSectionType != SectionType.IMAGE) {
            // Exact width so ellipsizing uses the full line, but at-most height so short text
            // reports its real height for centering.
            fixedSpecWidth = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY);
            fixedSpecHeight = View.MeasureSpec.makeMeasureSpec(textHeight, View.MeasureSpec.AT_MOST);
            mPrimaryText.measure(fixedSpecWidth, fixedSpecHeight);
        }
        int measuredTextHeight = mPrimaryText.getMeasuredHeight();
        // Splits leftover height evenly: textHeight 200 and measured 120 give 80, so 40 is added
        // on top and the bottom matches the top. IMAGE sections never reach this branch.
        if(mInternalItemType==Type.TYPE6||mInternalItemType==Type.TYPE7||mInternalItemType==Type.TYPE8){
            int extraHeight=Math.max(textHeight-measuredTextHeight,0);
            // For TYPE6 with an avatar the top also gains the avatar height and a standard margin;
            // with top 0, extra 80, margin 16 and avatar 48 the top becomes 104 and the bottom 40.
            if(mSectionType==SectionType.TEXT_AVATAR&&mInternalItemType==Type.TYPE6){
                mPTBottomMargin=extraHeight/2;
                mPTTopMargin=mPTTopMargin+extraHeight/2+standardMargin+mAvatarImage.getMeasuredHeight();
            }else{
                mPTTopMargin+=extraHeight/2;
                mPTBottomMargin=mPTTopMargin;
            }
        }

        // Set secondary text layout
        fixedSpecWidth = View.MeasureSpec.makeMeasureSpec(width - mIILeftMargin - mIconImageSize - mSTLeftMargin - mSTRightMargin,
                View.MeasureSpec.EXACTLY);
        fixedSpecHeight = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec),
                View.MeasureSpec.AT_MOST);
        mSecondaryText.measure(fixedSpecWidth, fixedSpecHeight);
    }

    /**
     * Measures children for TEXT_SMALL_IMAGE, where the primary image takes one cell's worth of
     * the item and the text uses the rest.
     */
    private void measureCategory2(int widthMeasureSpec, int heightMeasureSpec) {
        CellLayout.LayoutParams params=(CellLayout.LayoutParams) checkLayoutParams();
        int width=params.width;
        int height=params.height;
        int cellHSpan;
        if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            cellHSpan=params.cellHSpanL;
        }else{
            cellHSpan=params.cellHSpan;
        }
        int cellVSpan;
        if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            cellVSpan=params.cellVSpanL;
        }else{
            cellVSpan=params.cellVSpan;
        }
        int maxLines=0;

        // 2 or 3 wide and 1 tall gives TYPE3 (image left); 1 wide and 2 tall gives TYPE4 (image
        // top); 2 or 3 wide and 2 tall gives TYPE5 (inset square image); all three allow three
        // lines.
        if((cellHSpan==2||cellHSpan==3)&&cellVSpan==1){
            maxLines=3;
            mInternalItemType=Type.TYPE3;
        }else if(cellHSpan==1&&cellVSpan==2){
            maxLines=3;
            mInternalItemType=Type.TYPE4;
        }else if((cellHSpan==2||cellHSpan==3)&&cellVSpan==2){
            maxLines=3;
            mInternalItemType=Type.TYPE5;
        }else{
            maxLines=1;
            mInternalItemType=Type.NONSUPPORT;
        }


        if(mInternalItemType == Type.NONSUPPORT) return;
        setPrimaryTextAppearance(maxLines);
        setupLayoutMargin();
        int primitiveWidth=width;
        int primitiveHeight=height;

        int someAmountOfGap=getCellLayoutSingleGapSize();

        // One cell's width is the span width minus the gaps between cells, divided by the span;
        // width 500, gap 10 and two spans give 245 for the image and 255 for the text area.
        if(mInternalItemType==Type.TYPE3){
            int fixedSpecSize=(primitiveWidth-(someAmountOfGap*(cellHSpan-1)))/cellHSpan;
            primitiveWidth=primitiveWidth-fixedSpecSize;
            int fixedSpecWidth=View.MeasureSpec.makeMeasureSpec(fixedSpecSize, View.MeasureSpec.EXACTLY);
            mPrimaryImage.measure(fixedSpecWidth, heightMeasureSpec);

        }else if(mInternalItemType==Type.TYPE4){
            // Same rule on the height: the image gets one cell's height and the text area keeps
            // the rest; width comes from the parent's spec.
            int fixedSpecSize=(primitiveHeight-(someAmountOfGap*(cellVSpan-1)))/cellVSpan;
            primitiveHeight=primitiveHeight-fixedSpecSize;
            int fixedSpecHeight=View.MeasureSpec.makeMeasureSpec(fixedSpecSize, View.MeasureSpec.EXACTLY);
            mPrimaryImage.measure(widthMeasureSpec, fixedSpecHeight);
        }else if (mInternalItemType == Type.TYPE5) {
            // A square one cell tall minus a standard margin; height 400, gap 10 and two spans
            // give 195 - 16 = 179, leaving 221 for the text area.
            int fixedSpecSize=(primitiveHeight-(someAmountOfGap*(cellVSpan-1)))/cellVSpan-standardMargin;
            primitiveHeight=primitiveHeight-fixedSpecSize;
            int fixedSpec = View.MeasureSpec.makeMeasureSpec(fixedSpecSize, View.MeasureSpec.EXACTLY);
            mPrimaryImage.measure(fixedSpec,fixedSpec);
        }
        int fixedSpec = View.MeasureSpec.makeMeasureSpec(mIconImageSize, View.MeasureSpec.EXACTLY);
        mIconImage.measure(fixedSpec, fixedSpec);

            // Measure primary text layout
        int textWidth=primitiveWidth-mPTLeftMargin-mPTRightMargin;
        int textHeight=primitiveHeight-mIconImageSize-mIIBottomMargin-mPTTopMargin-mPTBottomMargin;
        int fixedSpecWidth=View.MeasureSpec.makeMeasureSpec(textWidth,View.MeasureSpec.EXACTLY);
        int fixedSpecHeight=View.MeasureSpec.makeMeasureSpec(textHeight,View.MeasureSpec.AT_MOST);
        mPrimaryText.measure(fixedSpecWidth,fixedSpecHeight);

        int actualTextHeight=mPrimaryText.getMeasuredHeight();
        // Centering happens only when space is left over; TYPE3 and TYPE4 pad the text, while
        // TYPE5 moves the image down by half the leftover and matches the text's bottom margin to
        // it.
        if(textHeight-actualTextHeight>0){
            if(mInternalItemType==Type.TYPE3||mInternalItemType==Type.TYPE4){
                mPTTopMargin+=(textHeight-actualTextHeight)/2;
                mPTBottomMargin=mPTTopMargin;
            }else if(mInternalItemType==Type.TYPE5){
                mPITopMargin=(textHeight-actualTextHeight)/2;
                mPTBottomMargin=mPITopMargin;
            }
        }

        // Measure secondary text layout
        fixedSpecWidth=View.MeasureSpec.makeMeasureSpec(primitiveWidth-mIILeftMargin-mIconImageSize-
                mSTLeftMargin-mSTRightMargin,View.MeasureSpec.EXACTLY);
        fixedSpecHeight=View.MeasureSpec.makeMeasureSpec(height,View.MeasureSpec.AT_MOST);
        mSecondaryText.measure(fixedSpecWidth,fixedSpecHeight);

    }

    /**
     * Hides the primary text for IMAGE sections, and only touches line settings when the limit
     * changes: 1 means single line, more means multi-line, and 0 or less leaves them as they are.
     */
    private void setPrimaryTextAppearance(int maxLines){
        if(mSectionType == SectionType.IMAGE){
            mPrimaryText.setVisibility(View.INVISIBLE);
        }
        if(mPrimaryText.getMaxLines()!=maxLines){
                    if(maxLines==1){
                        mPrimaryText.setSingleLine(true);
                        mPrimaryText.setMaxLines(1);
                    }
                    else if(maxLines>1){
                        mPrimaryText.setSingleLine(false);
                        mPrimaryText.setMaxLines(maxLines);
                    }
        }
    }
    private void setupLayoutMargin(){
        // NONSUPPORT has no row, so the primary-text margins keep their last values.
        int[] margin=mMarginTable.get(mInternalItemType);
        if(margin!=null){
            mPTLeftMargin=margin[0];
            mPTTopMargin=margin[1];
            mPTRightMargin=margin[2];
            mPTBottomMargin=margin[3];
        }
        // Cleared on every call so only TYPE5's measure sets a nonzero image top offset.
        mPITopMargin = 0;
    }

    @Override
    /**
     * Measures the children for the current section type and stores the
     * given measure specs as this view's measured dimension.
     *
     * @param widthMeasureSpec
     *            horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec
     *            vertical space requirements as imposed by the parent.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();
        // TEXT_SMALL_IMAGE has its own span rules and image split; every other section type shares
        // measureCategory13.
        switch (mSectionType) {
            case TEXT_IMAGE:
            case TEXT:
            case IMAGE:
            case TEXT_IMAGE_AVATAR:
            case TEXT_AVATAR:
                measureCategory13(widthMeasureSpec,heightMeasureSpec);
                break;
            case TEXT_SMALL_IMAGE:
                measureCategory2(widthMeasureSpec,heightMeasureSpec);
                break;
            default:
                break;
        }
        // The two background layers get the parent's specs unchanged, so they cover the whole
        // item.
        mFeedLayer.measure(widthMeasureSpec, heightMeasureSpec);
        mSmallImageLayer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t,
            int r, int b) {
        // Nothing is placed for an unsupported span shape; the error log is the only signal.
        if (mInternalItemType == Type.NONSUPPORT){
            Log.e("CellItem", "Non support type");
        }else {
            long start = System.currentTimeMillis();
            switch (mSectionType) {
                case TEXT_IMAGE:
                case TEXT:
                case IMAGE:
                case TEXT_IMAGE_AVATAR:
                case TEXT_AVATAR:
                    layoutCategory13(l,t,r,b);
                    break;
                case TEXT_SMALL_IMAGE:
                    layoutCategory2(l, t, r, b);
                    break;
                default:
                    break;
            }
            // The background layers are laid out after the content and span the full bounds.
            mFeedLayer.layout(l, t, r, b);
            mSmallImageLayer.layout(l, t, r, b);
        }
    }


    /**
     * TITLE maps to the secondary text and BACKGROUND to the feed layer, not to the small-image
     * layer.
     */
    public View getRegionView(Region r) {
        switch (r) {
            case BACKGROUND: return mFeedLayer;
            case PRIMARY_TEXT: return mPrimaryText;
            case PRIMARY_IMAGE: return mPrimaryImage;
            case ICON: return mIconImage;
            case TITLE: return mSecondaryText;
            case AVATAR: return mAvatarImage;
            default: return null;
        }
    }

    public void setSectionType(SectionType type) {
        mSectionType = type;
        // Resets both background layers before the switch so switching from TEXT_SMALL_IMAGE
        // restores the feed layer.
        mFeedLayer.setVisibility(View.VISIBLE);
        mSmallImageLayer.setVisibility(View.INVISIBLE);
        switch (type) {
            case TEXT_IMAGE:
            case TEXT_IMAGE_AVATAR:
                // Image sections show a card image on the feed layer and clear the view
                // background.
                mFeedLayer.setImageResource(R.drawable.images_pc_card_v1);
                setBackground(null);
                break;
            case TEXT:
            case TEXT_AVATAR:
                // Text sections hide the primary image and pair a tiled texture on the feed layer
                // with the gradient behind it.
                mPrimaryImage.setVisibility(View.INVISIBLE);
                if (mTileModeBkg == null) makeTileModeDrawableBkg();
                mFeedLayer.setImageDrawable(mTileModeBkg);
                if (mGradientBkg == null) makeGradientDrawableBkg();
                setBackground(mGradientBkg);
                break;
            case IMAGE:
                mPrimaryImage.setVisibility(View.VISIBLE);
                mPrimaryText.setVisibility(View.INVISIBLE);
                mFeedLayer.setImageResource(R.drawable.images_pc_card_v2);
                setBackground(null);
                break;
            case TEXT_SMALL_IMAGE:
                // Small-image sections move the tiled texture to the small-image layer, the bottom
                // child, so the primary image draws above it.
                mFeedLayer.setVisibility(View.INVISIBLE);
                if (mTileModeBkg == null) makeTileModeDrawableBkg();
                mSmallImageLayer.setVisibility(View.VISIBLE);
                mSmallImageLayer.setImageDrawable(mTileModeBkg);
                if (mGradientBkg == null) makeGradientDrawableBkg();
                setBackground(mGradientBkg);
                break;
            default:
                break;
        }
        // The new section type changes the Type chosen in the next measure, so a fresh measure and
        // layout are requested.
        requestLayout();
    }
}
