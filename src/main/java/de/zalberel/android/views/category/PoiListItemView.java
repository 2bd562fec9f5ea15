/*
 * Shows one POI list entry with a name, an image in two forms and an HTML description that expands
 * and collapses under an arrow button. setData binds the list and its row position, showFullView
 * picks between the large image area and the small thumbnail, and setDescriptionVisibility sets
 * the expanded state. Arrow taps toggle that state and report the position through
 * OnArrowClickListener. Taps on the entry or the large image open the list's screen through
 * NavUtils.
 */
package de.zalberel.android.views.category;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;

public class PoiListItemView extends LinearLayout implements View.OnClickListener {

    private ImageButton mImgBtnExpand;
    private TextView mTxvPoiDescription;
    private TextView mTxvPoiListName;
    private ImageView mImvPoiList;
    private ImageView mImvThumb;
    private FrameLayout mLayoutListImage;
    /**
     * Mirrors whether the description is shown. Only setDescriptionVisibility changes it, which is
     * what lets onClick toggle it.
     */
    private boolean mIsExpanded;
    private OnArrowClickListener mOnArrowClickListener;
    private PoiList mData;
    /**
     * The row position from setData, passed back to the listener on expand and collapse.
     */
    private int mPosition;

    public PoiListItemView(Context context) {
        super(context);
        init(context);
    }

    public PoiListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        UiUtils.ensureMinPaddingDp(this, 3, 3, 3, 0);
        LayoutInflater.from(context).inflate(R.layout.item_poi_list, this, true);
        mTxvPoiListName = (TextView) findViewById(R.id.txv_poi_list_name);
        mImvPoiList = (ImageView) findViewById(R.id.imv_poi_list);
        mImvThumb = (ImageView) findViewById(R.id.imv_thumbnail);
        mImgBtnExpand = (ImageButton) findViewById(R.id.img_btn_poi_expand);
        mTxvPoiDescription = (TextView) findViewById(R.id.txv_poi_list_description);
        mLayoutListImage = (FrameLayout) findViewById(R.id.layout_poi_list_image);
        LinearLayout layoutItemView = (LinearLayout) findViewById(R.id.layout_list_entry);
        // Collapsed at start, which matches mIsExpanded's default of false.
        mTxvPoiDescription.setVisibility(GONE);

        layoutItemView.setOnClickListener(this);
        mImgBtnExpand.setOnClickListener(this);
        mLayoutListImage.setOnClickListener(this);
    }

    /**
     * poiList and its image must be non-null. Expansion and image mode are not touched here, so a
     * reused view keeps the last row's state until the owner calls setDescriptionVisibility and
     * showFullView.
     */
    public void setData(PoiList poiList, int position) {
        mData = poiList;
        mPosition = position;

        mTxvPoiListName.setText(poiList.name);
        // The same url is loaded into both image views, so switching with showFullView needs no
        // reload.
        DataManager
                .getInstance(getContext())
                .loadImage(poiList.image.url)
                .placeholder(R.drawable.img_category_placeholder)
                .into(mImvPoiList);
        DataManager
                .getInstance(getContext())
                .loadImage(poiList.image.url)
                .placeholder(R.drawable.img_category_placeholder)
                .into(mImvThumb);
        // The HTML description is turned into styled text, wrapped as a Spannable and passed
        // through UiUtils.removeUnderlines before display. It is set even while collapsed, so
        // expanding shows it at once.
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(poiList.description));
        Spannable processedText = UiUtils.removeUnderlines(spannedText);
        mTxvPoiDescription.setText(processedText);
    }

    /**
     * true shows the large, clickable image area and hides the thumbnail, and false does the
     * reverse.
     */
    public void showFullView(boolean isFull) {
        if (isFull) {
            mLayoutListImage.setVisibility(VISIBLE);
            mImvThumb.setVisibility(GONE);

        } else {
            mLayoutListImage.setVisibility(GONE);
            mImvThumb.setVisibility(VISIBLE);
        }


    }

    public void setDescriptionVisibility(boolean isVisible) {
        mIsExpanded = isVisible;
        if (isVisible) {
            mTxvPoiDescription.setVisibility(VISIBLE);
            mImgBtnExpand.setImageResource(R.drawable.ic_arrow_collapse);
        } else {
            mTxvPoiDescription.setVisibility(GONE);
            mImgBtnExpand.setImageResource(R.drawable.ic_arrow_expand);
        }
    }

    public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener) {
        mOnArrowClickListener = onArrowClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The state is flipped first and the listener told afterwards, so the view already
            // matches what the listener hears.
            case R.id.img_btn_poi_expand: {
                if (mIsExpanded) {
                    setDescriptionVisibility(false);
                    if (mOnArrowClickListener != null) {
                        mOnArrowClickListener.onDescriptionCollapsed(mPosition);
                    }
                } else {
                    setDescriptionVisibility(true);
                    if (mOnArrowClickListener != null) {
                        mOnArrowClickListener.onDescriptionExpanded(mPosition);
                    }
                }
            }
            break;
            case R.id.layout_poi_list_image:
            // Both the large image area and the entry row open the bound list, and mData is null
            // until setData has run.
            case R.id.layout_list_entry: {
                NavUtils.openScreen(getContext(), mData);
            }
            break;
        }
    }

    public interface OnArrowClickListener {

        void onDescriptionExpanded(int position);

        void onDescriptionCollapsed(int position);
    }

}
