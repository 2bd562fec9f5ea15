/*
 * Launches the information screen and waits until its tab host has three tabs. It then clicks each
 * tab from last to first. After each click it checks that the current tab tag matches, and that
 * the HTML last loaded into the one shared WebView contains a phrase expected for that page.
 */
package de.zalberel.android.screens.information;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationJobTest extends AppTest {


    @Test
    public void informationPages() throws Exception {
        InformationActivity screen = TestUtil.launch(InformationActivity.class, new Intent(app, InformationActivity.class));
        final TabHost tabs = (TabHost) screen.findViewById(R.id.tab_host_info);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabWidget().getTabCount() == 3;
            }
        });
        WebView page = (WebView) screen.findViewById(R.id.web_view_information);
        // Each row pairs a tab tag with a phrase its page must contain, and the row index equals
        // the tab index it is checked against.
        String[][] pages = {{"Imprint", "City Guide Berlin"}, {"Privacy", "device id"}, {"About", "Top 10 lists"}};
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            assertEquals(pages[i][0], tabs.getCurrentTabTag());
            // Only the most recent loadDataWithBaseURL call is read, so each assertion sees the
            // page loaded by the click just made.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(pages[i][1]));
        }
    }
}
