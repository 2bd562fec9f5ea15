/*
 * Base for the app's screens that wraps each subclass layout in a shared frame with a top bar and
 * a slide-in side menu. onCreate applies the stored language, inflates the frame and finds its
 * views, so subclasses must call super.onCreate before their own setContentView, which the
 * overrides redirect into the inner container. Top bar clicks toggle the side menu through a
 * SlideInViewAnimator, open the around-me or search screen, or act as back. Back presses navigate
 * up to the manifest parent where one exists.
 */
package de.zalberel.android.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.zalberel.android.R;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.screens.aroundme.AroundMeActivity;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.search.SearchActivity;
import de.zalberel.android.share.ShareDialogFragment;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.views.sidemenu.SideMenuView;
import de.zalberel.android.views.topbar.TopBarView;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements TopBarView.TopBarListener {

    private FrameLayout mContainerView;
    private SlideInViewAnimator mSlideInViewAnimator;
    private TopBarView mTopBarView;
    private SideMenuView mSideMenuView;
    private TouchLinearLayout mContentParent;

    protected abstract String getScreenName();

    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and before any layout is inflated, so the activity's
        // resources already resolve strings in the chosen locale.
        applyLanguage(SettingsStore.getInstance(this).getLanguage(), getResources());

        super.onCreate(savedInstanceState);

        //I want to be able to call setContentView normally ... so add this container as the parent/base view of all the content
        super.setContentView(R.layout.activity_base);

        mContentParent = (TouchLinearLayout) findViewById(R.id.lnl_content_parent);
        mTopBarView = (TopBarView) findViewById(R.id.tbv_top_bar);
        mSideMenuView = (SideMenuView) findViewById(R.id.smv_side_menu);
        mContainerView = (FrameLayout) findViewById(R.id.frl_base_container);

        //hook up animator to the content and side menu view so we can toggle it when needed
        mSlideInViewAnimator = new SlideInViewAnimator(this, mContentParent, mSideMenuView);
        mSideMenuView.setSideMenuAnimator(mSlideInViewAnimator);

        mTopBarView.setTopBarListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the side menu's data each time the screen becomes visible, not only when it is
        // created.
        mSideMenuView.updateData();
    }

    protected SideMenuView getSideMenuView() {
        return mSideMenuView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //home - disable toolbar back button, otherwise enable it
        if (this instanceof HomeActivity){
            // Only HomeActivity hides the back arrow; every other subclass shows it, and the
            // choice is set again on each resume.
            mTopBarView.setBackEnable(false);
        } else {
            mTopBarView.setBackEnable(true);
        }
    }

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyLanguage(Language language, Resources resources) {
        Locale locale = language.getLocale();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);  // API 17+ only.
        } else {
            // Below API 17 the public locale field is assigned instead.
            conf.locale = locale;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The configuration read from resources is modified in place and then applied with the
        // current display metrics left unchanged.
        getResources().updateConfiguration(conf, metrics);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears any earlier content first, so each call replaces the screen body while the top
        // bar and side menu stay in place; the layout is inflated straight into the container.
        mContainerView.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContainerView, true);
    }

    @Override
    public void setContentView(View view) {
        mContainerView.removeAllViews();
        mContainerView.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContainerView.removeAllViews();
        mContainerView.addView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike setContentView, this adds to the container without removing what is already
        // there.
        mContainerView.addView(view, params);
    }

    @Override
    public void onClickTopBarMenu() {
        mSlideInViewAnimator.toggle();
    }

    @Override
    public void onClickTopBarAroundMe() {
        Intent intent = new Intent(BaseActivity.this, AroundMeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickTopBarSearch() {
        Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickTopBarBack() {
        this.onBackPressed();
    }

    /**
     * Navigates up to the parent activity declared in the manifest.
     *
     * If the current activity does not have a parent set in the manifest (e.g. Home), it will behave like a normal back press.
     */
    @Override
    public void onBackPressed(){
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            super.onBackPressed();
        }
        else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            // The parent is not in this task, as when the screen was opened from another app, so
            // this activity is finished and a new back stack is built from the parent chain.
            finish();
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        }
        else
            NavUtils.navigateUpTo(this,upIntent);
    }

    public void share(ShareModel shareModel) {
        // A null model is ignored and no dialog is shown; otherwise the model reaches the dialog
        // as a serializable argument.
        if (shareModel != null) {
            ShareDialogFragment fragment = new ShareDialogFragment();

            Bundle args = new Bundle();
            args.putSerializable(ShareDialogFragment.KEY_SHARE_MODEL, shareModel);
            fragment.setArguments(args);

            fragment.show(getSupportFragmentManager(), "Share");
        }
    }
}
