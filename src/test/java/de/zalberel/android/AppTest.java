package de.zalberel.android;

import org.junit.Before;
import org.junit.runner.RunWith;

import de.zalberel.android.core.App;

/**
 * Base of the app's tests: Robolectric with the local guide service, and the app started as on a
 * phone (see TestUtil.startApp).
 */
@RunWith(GuideTestRunner.class)
public abstract class AppTest {

    protected App app;

    @Before
    public void startApp() throws Exception {
        app = TestUtil.startApp();
    }
}
