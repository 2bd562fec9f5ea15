package de.zalberel.android;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import de.zalberel.android.stubs.GuideServer;

/**
 * Runs the app's tests under Robolectric with the local guide service stand-in started once for
 * the JVM, and the JVM's http proxy pointed at it, before the app is created.
 */
public class GuideTestRunner extends RobolectricTestRunner {

    static {
        try {
            GuideServer server = new GuideServer(new File("stubs/guide-api/data.json"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(server.start()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public GuideTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
