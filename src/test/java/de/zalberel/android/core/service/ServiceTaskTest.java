/*
 * Exercises the task states of InstallService and of a bare AbsServiceTask. mListener appends each
 * reported TaskState to mStates, and reach() waits until the latest entry is the expected state.
 * The first test triggers, confirms, aborts and fails tasks, and checks that answers arriving in
 * the wrong state are ignored. The second test gives two services their own notifications and
 * checks that swiping one away stops only its own service.
 */
package de.zalberel.android.core.service;

import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.install.InstallNotificationUI;
import de.zalberel.android.data.install.InstallService;
import io.fabric.sdk.android.services.concurrency.AsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTaskTest extends AppTest {

    /**
     * Holds every reported state in order; it is cleared before the failing-task phase.
     */
    private final List<TaskState> mStates = new ArrayList<>();
    private final Listener<TaskStatus> mListener = new Listener<TaskStatus>() {
        @Override
        public void onUpdate(TaskStatus status) {
            mStates.add(status.getState());
        }
    };

    /**
     * Only the latest state is compared, so intermediate states may pass unchecked; waitFor fails
     * the test after 20 seconds.
     */
    private void reach(final TaskState state) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mStates.isEmpty() && mStates.get(mStates.size() - 1) == state;
            }
        });
    }

    @Test
    public void serviceTask() throws Exception {
        InstallService service = Robolectric.buildService(InstallService.class).create().get();
        service.setUiStatusListener(mListener);
        reach(TaskState.READY);
        service.notifyConfirmAnswer(false); // not waiting: ignored
        shadowOf(Looper.getMainLooper()).idle();
        // The early answer added no state: the list still holds only READY.
        assertEquals(Arrays.asList(TaskState.READY), mStates);
        service.triggerTask();
        reach(TaskState.WAITING_FOR_CONFIRMATION);
        service.notifyConfirmAnswer(false);
        reach(TaskState.FINISH_CANCELLED);
        service.notifyConfirmAnswer(false); // ended: ignored
        // After a task has ended, triggering starts a new one, which again waits for confirmation.
        service.triggerTask(); // a new task for the ended one
        reach(TaskState.WAITING_FOR_CONFIRMATION);
        service.abortTask();
        reach(TaskState.FINISH_CANCELLED);
        // Aborting cancels the task but does not make the service stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.abortTask(); // ended: nothing left to abort

        // A task whose doProcess throws reports FINISH_ERROR; it runs on the thread pool executor,
        // and reach() polls until that state is recorded.
        AbsServiceTask failing = new AbsServiceTask(app) {
            @Override
            protected void doProcess() throws Exception {
                throw new IOException("no network");
            }
        };
        mStates.clear();
        failing.setStatusListener(mListener);
        failing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        reach(TaskState.FINISH_ERROR);
    }

    @Test
    public void swipingANotificationAbortsItsOwnTask() throws Exception {
        InstallService first = Robolectric.buildService(InstallService.class).create().get();
        InstallService second = Robolectric.buildService(InstallService.class).create().get();
        new InstallNotificationUI(1, first, true).setEnabled(true);
        new InstallNotificationUI(2, second, true).setEnabled(true);
        // The deleteIntent is what the system fires when the user swipes a notification away.
        // send() fires the one for notification 1, and the idle delivers it.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(first).isStoppedBySelf());
        assertFalse(shadowOf(second).isStoppedBySelf());
    }
}
