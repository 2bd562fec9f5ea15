/*
 * A horizontal top bar with a logo text, an optional page title and search, around-me and menu
 * buttons that forwards clicks to a TopBarListener. setTitleText shows the full logo text when
 * there is no title and a short form beside a title. setBackEnable adds or removes a back arrow on
 * the logo and decides whether tapping the logo counts as back. The around-me button first asks a
 * PositionManager for a location and forwards the click only when one is returned. Clicks are
 * ignored while no listener is set.
 */
package de.zalberel.android.views.topbar;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zalberel.android.R;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.util.UiUtils;

public class TopBarView extends LinearLayout implements View.OnClickListener, PositionManager.PositionListener {

    public interface TopBarListener {
        void onClickTopBarBack();
        void onClickTopBarSearch();
        void onClickTopBarAroundMe();
        void onClickTopBarMenu();
    }

    /**
     * Both logo variants are parsed once from fixed HTML, so the coloured part of the logo needs
     * no span code; setTitleText picks between them.
     */
    private static final Spanned LOGO_TEXT_FULL = Html.fromHtml("top<font color=\"#fc8f01\">10</font>berlin");
    private static final Spanned LOGO_TEXT_TEN = Html.fromHtml("<font color=\"#fc8f01\">10</font>");

    private TextView mTxvLogo;
    private TextView mTxvTitle;
    private ImageButton mImgBtnSearch;
    private ImageButton mImgBtnAroundMe;

    private boolean mBackEnabled;
    private PositionManager mPositionManager;

    private TopBarListener mTopBarListener;

    public TopBarView(Context context) {
        super(context);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        // Ensure minimum padding and layout
        UiUtils.ensureMinPaddingDp(this, 6);
        UiUtils.ensureLayoutHeight(this, LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        setGravity(Gravity.CENTER_VERTICAL);

        setBackgroundColor(context.getResources().getColor(R.color.app_blue));

        LayoutInflater.from(context).inflate(R.layout.view_top_bar, this, true);

        // Get view references
        mTxvLogo = (TextView) findViewById(R.id.txv_top_bar_logo);
        mTxvTitle = (TextView) findViewById(R.id.txv_top_bar_title);
        mImgBtnSearch = (ImageButton) findViewById(R.id.imb_top_bar_search);
        mImgBtnAroundMe = (ImageButton) findViewById(R.id.imb_top_bar_around_me);
        ImageButton imgBtnMenu = (ImageButton) findViewById(R.id.imb_top_bar_menu);

        // Apply fonts and set listeners
        mTxvLogo.setOnClickListener(this);
        mImgBtnAroundMe.setOnClickListener(this);
        mImgBtnSearch.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);

        // isInEditMode is true in the layout editor preview, so loading the custom typeface is
        // skipped there.
        if (!isInEditMode()) {
            mTxvLogo.setTypeface(UiUtils.getZektonTypeFace(context));
        }

        // Set as default state no back and colored zalberel
        setBackEnable(false);
        mTxvLogo.setText(LOGO_TEXT_FULL);

        mPositionManager = new PositionManager(context);
    }

    public void setSearchIconEnabled(boolean enable) {
        mImgBtnSearch.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAroundMeIconEnabled(boolean enable) {
        mImgBtnAroundMe.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setTitleText(String title) {
        // A null or empty title hides the title view with INVISIBLE, which keeps its space in the
        // layout, and restores the full logo. Any other title is shown beside the short logo.
        if (TextUtils.isEmpty(title)) {
            mTxvTitle.setVisibility(INVISIBLE);
            mTxvLogo.setText(LOGO_TEXT_FULL);
        } else {
            mTxvTitle.setVisibility(VISIBLE);
            mTxvTitle.setText(title);
            mTxvLogo.setText(LOGO_TEXT_TEN);
        }
    }

    public void setBackEnable(boolean enabled) {
        mBackEnabled = enabled;
        // The arrow is the logo's left compound drawable, so the logo itself acts as the back
        // button. onClick checks mBackEnabled, so tapping the logo without the arrow does nothing.
        if (mBackEnabled) {
            mTxvLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_back, 0, 0, 0);
        } else {
            mTxvLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setTopBarListener(TopBarListener topBarListener) {
        mTopBarListener = topBarListener;
    }

    @Override
    public void onClick(View v) {
        if (mTopBarListener != null) {
            switch (v.getId()) {
                case R.id.txv_top_bar_logo:
                    if (mBackEnabled) {
                        mTopBarListener.onClickTopBarBack();
                    }
                    break;
                case R.id.imb_top_bar_around_me:
                    // requestPosition receives this view as its listener, and its return value
                    // decides the action. A non-null location forwards the around-me click; null
                    // shows a long toast saying no location is available.
                    Location location = mPositionManager.requestPosition(this);

                    if (location != null) {
                        mTopBarListener.onClickTopBarAroundMe();
                    } else {
                        String message = getContext().getString(R.string.around_location_not_available);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.imb_top_bar_search:
                    mTopBarListener.onClickTopBarSearch();
                    break;
                case R.id.imb_top_bar_menu:
                    mTopBarListener.onClickTopBarMenu();
                    break;
            }
        }
    }

    @Override
    public boolean onLocationUpdated(Location location) {
        // Returns true only when the update carries no location.
        return location == null;
    }
}
