/*
 * Shows the information pages from the app config as tabs over one shared WebView.
 * GetInformationTask, started in onCreate, fetches the config through DataManager and then adds
 * one tab per page, tagged with its title. Selecting a tab makes onTabChanged look that title up
 * in mInfoPages and load the page's HTML.
 */
package de.zalberel.android.screens.information;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Conf;
import de.zalberel.android.views.common.LoaderLayout;

import java.util.List;

public class InformationActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    private WebView mWebView;
    private LoaderLayout mLoaderLayout;
    /**
     * Stays null until a load returns at least one page, and onTabChanged does nothing until then.
     */
    private List<Conf.InfoPage> mInfoPages;
    private GetInformationTask mGetInfoTask;
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader_information);
        mWebView = (WebView) findViewById(R.id.web_view_information);
        mTabHost = (TabHost) findViewById(R.id.tab_host_info);
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);


        mGetInfoTask = new GetInformationTask();
        mGetInfoTask.run();
        App.trackScreenView("Information");
    }

    @Override
    protected String getScreenName() {
        return "Information";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mGetInfoTask != null)
            mGetInfoTask.cancel();
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mInfoPages == null)
            return;

        for (Conf.InfoPage page : mInfoPages) {

            // The tab tag is the page title, so it is matched back here; the first
            // case-insensitive match wins, so pages whose titles differ only in case all show the
            // first one's body.
            if (page.title.equalsIgnoreCase(tabId)) {
                // The body is rendered from the HTML string with a null base URL rather than
                // fetched.
                mWebView.loadDataWithBaseURL(null, page.body, "text/html", "UTF-8", null);

                break;
            }
        }
    }

    private class GetInformationTask extends DataLoadTask<Conf> {

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mLoaderLayout.showProgress();
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, Conf result, Exception error) {

            // hasData is tested before result is read; success with no data or an empty page list
            // ends in the no-data text.
            if (!success)
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));

            else if (hasData && (result.mInfoPages != null && !result.mInfoPages.isEmpty())) {

                mLoaderLayout.showContents();
                mInfoPages = result.mInfoPages;
                for (Conf.InfoPage page : result.mInfoPages) {
                    TabHost.TabSpec spec = mTabHost.newTabSpec(page.title);
                    spec.setIndicator(page.title);
                    spec.setContent(R.id.web_view_information);
                    mTabHost.addTab(spec);
                }
                // Decorate tabs
                for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                    View view = mTabHost.getTabWidget().getChildAt(i);
                    TextView text = (TextView) view.findViewById(android.R.id.title);
                    // Only indicators holding the framework title TextView get the selector
                    // background and white text.
                    if (text != null) {

                        view.setBackgroundResource(R.drawable.tab_selector);
                        text.setTextColor(getResources().getColor(R.color.app_white));
                    }
                }

                // TabHost notifies only when the index changes, and adding the first tab already
                // makes index 0 current, so hopping to 1 and back fires onTabChanged to load the
                // first page.
                mTabHost.setCurrentTab(1);
                mTabHost.setCurrentTab(0);
            } else
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
        }

        @Override
        protected Conf loadInBackground() throws Exception {
            return DataManager.getInstance(InformationActivity.this).getDataProvider().getConfig();

        }
    }

}
