package de.zalberel.android.tracker;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import de.zalberel.android.core.App;

import java.util.Map;
import java.util.Stack;

/**
 * Singleton that buffers events until a Tag Manager data layer is available, then pushes them
 * there.
 */
public class EventTracker {

    private static final String GTM_ID = "GTM-XXXXXX";

    private static EventTracker sInstance;

    private TagManager mTagManager;
    private final Stack<TrackerEventInfo> mStackEvents = new Stack<>();
    private DataLayer mDataLayer;

    private static final long TIMEOUT_FOR_CONTAINER_OPEN = 2000;

    private EventTracker(Context context) {
        mTagManager = TagManager.getInstance(context);
    }

    /**
     * Created lazily on the first call. Later calls ignore their context, so TagManager only ever
     * gets the first caller's context. The null check is not synchronized, so the first call
     * should happen on a single thread.
     */
    public static EventTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventTracker(context);
        }

        return sInstance;
    }

    /**
     * While no data layer is set, events are kept on a stack rather than dropped.
     */
    public void logEvent(TrackerEvent event, String eventInfo) {
        if (mDataLayer != null) {
            mDataLayer.push(DataLayer.mapOf("event", event.getEventName(), event.getEventInfoName(), eventInfo));
        } else {
            mStackEvents.push(new TrackerEventInfo(event, eventInfo));
        }
    }

    /**
     * On success, stores the data layer and drains the buffered events.
     */
    private class ContainerHolderResultListener implements ResultCallback<ContainerHolder> {

        @Override
        public void onResult(ContainerHolder containerHolder) {
            if (containerHolder.getStatus().isSuccess()) {
                App.logDebug("container setup successful");
                // This must be set before draining. logEvent then pushes instead of re-stacking,
                // which is what lets the loop below end.
                mDataLayer = mTagManager.getDataLayer();

                // A stack pops newest first, so buffered events are replayed in reverse order of
                // logging.
                while (!mStackEvents.isEmpty()) {
                    TrackerEventInfo eventInfo = mStackEvents.pop();
                    logEvent(eventInfo.mEvent, eventInfo.mInfo);
                }
            } else {
                // mDataLayer stays null here, so later events keep piling up on the stack.
                App.logDebug("container error");
            }
        }
    }

    private class TrackerEventInfo {
        final TrackerEvent mEvent;
        final String mInfo;

        private TrackerEventInfo(TrackerEvent event, String info) {
            mEvent = event;
            mInfo = info;
        }
    }


    /**
     * Custom macro callback which implements the FunctionCallMacroCallback interface.
     * A custom macro callback is used to supply a value for a macro defined to use a custom callback.
     * In this case, "increment" returns the number of times it is called and "mod" returns
     * key1 modulo key2.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        private int numCalls;

        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            if ("increment".equals(name)) {
                // Pre-increment, so the first call returns 1.
                return ++numCalls;
            }
            if ("mod".equals(name)) {
                // key1 must arrive as a Long and key2 as a numeric String. Other types throw
                // ClassCastException or NumberFormatException, and a missing key throws
                // NullPointerException. Example: key1 = 10 and key2 = "3" give 1.
                return (Long) parameters.get("key1") % Integer.valueOf((String) parameters.get("key2"));
            }
            // Thrown for any name other than the two handled above.
            throw new IllegalArgumentException("Custom macro name: " + name +
                    " is not supported.");
        }
    }

    /**
     * Custom function call tag callback which implements the FunctionCallTagCallback interface.
     * A custom function call tag is used to trigger custom code when a tag defined to use a function call occurs.
     * In this case, this function simply logs an event to logcat.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            App.logDebug("Custom function call tag :" + tagName + " is fired.");
        }
    }

    /**
     * Container loaded callback which implements the ContainerAvailableListener interface.
     * A container available callback is typically used to set custom callbacks or functions.
     */
    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            //Todo: log load of container
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
        }

        // When a container is loaded, register custom macros as well as a function call tag.
        public static void registerCallbacksForContainer(Container container) {
            // Register two custom function call macros to the container.
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            // Each name gets its own instance, so the "increment" counter is not shared with this
            // one.
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            // Register a custom function call tag to the container.
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
        }
    }
}
