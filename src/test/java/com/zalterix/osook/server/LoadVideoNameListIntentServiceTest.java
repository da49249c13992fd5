/*
 * Robolectric tests that run LoadVideoNameListIntentService and check what it leaves behind: the
 * per-category strings saved in preferences, the video files under DISK, and the
 * DownLoadVideoService intent it starts when its loads are done. One test finds the service's
 * private threadPoolExecutor by reflection after destroy() and waits for its worker threads to
 * end. The last test follows the daily alarm from AlarmClockUtil to the list service, then starts
 * DownLoadVideoService with the intent the list service produced. It waits until two videos on
 * DISK reach their expected lengths.
 */
package com.zalterix.osook.server;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalterix.osook.utils.AlarmClockUtil;
import com.zalterix.osook.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static com.zalterix.osook.TestSupport.DISK;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.network;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static com.zalterix.osook.TestSupport.usbDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadVideoNameListIntentServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application serves two roles: the context for preference reads, and the shadow that
        // records which services were started.
        app = RuntimeEnvironment.getApplication();
        // Every test starts from these three TestSupport calls, so each test sees the same sample
        // site, USB disk state and Ethernet network type.
        serveSampleSite();
        usbDisk(true);
        network(ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * The getParam call passes "" as its default, and the result is cast to String, so this
     * assumes a String is stored under the key.
     */
    private String saved(String key) {
        return (String) SharePreferenceUtils.getParam(app, key, "");
    }

    /** Runs the list service on the intent and returns the intent it starts once its loads are done. */
    private Intent runListService(Intent intent) throws Exception {
        // This uses flags 0 and start id 1. The loads finish off the main thread, so the intent
        // the service starts is not queued when this returns.
        Robolectric.buildService(LoadVideoNameListIntentService.class, intent).create().startCommand(0, 1);
        // The main looper is advanced five seconds at a time until a started service is queued.
        // peekNextStartedService leaves the queue unchanged, and getNextStartedService then takes
        // the intent off it.
        idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            return shadowOf(app).peekNextStartedService() != null;
        });
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void deletesVideosNoLongerListedAndSavesTheNamesToFetch() throws Exception {
        // The folder name matches the "khojatv1" preference key. lesson1.mp4 must survive and stay
        // out of the saved value, while old.mp4 must be deleted.
        File folder = new File(DISK, "khojatv1");
        assertTrue(folder.mkdirs());
        File kept = new File(folder, "lesson1.mp4");
        File gone = new File(folder, "old.mp4");
        assertTrue(kept.createNewFile() && gone.createNewFile());

        Intent download = runListService(new Intent(app, LoadVideoNameListIntentService.class));
        // Each saved value ends in a space after the name, and "sport" is expected to have nothing
        // saved.
        assertEquals("lesson2.mp4 ", saved("khojatv1"));
        assertEquals("cours1.mp4 ", saved("french"));
        assertEquals("", saved("sport"));
        assertTrue(kept.exists());
        assertFalse(gone.exists());
        assertEquals(DownLoadVideoService.class.getName(), download.getComponent().getClassName());
        // When started directly, the download intent has no "clock" extra; the alarm path below
        // expects one.
        assertNull(download.getStringExtra("clock"));
    }

    @Test
    public void theLoadersThreadsEndOnceTheServiceIsDone() throws Exception {
        ServiceController<LoadVideoNameListIntentService> service = Robolectric.buildService(
                LoadVideoNameListIntentService.class, new Intent(app, LoadVideoNameListIntentService.class))
                .create().startCommand(0, 1);
        // A non-empty khojatv1 value shows that the loads have run, so destroying the service now
        // tests shutdown after work was done.
        idleUntil(() -> !saved("khojatv1").isEmpty());
        Field field = LoadVideoNameListIntentService.class.getDeclaredField("threadPoolExecutor");
        field.setAccessible(true);
        // The field is read from the instance that destroy() returned. The test then waits for the
        // pool's size, its number of live threads, to reach zero.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(service.destroy().get());
        idleUntil(() -> pool.getPoolSize() == 0);
    }

    @Test
    public void dailyAlarmReachesTheDownloadServiceWhichRestartsItsWalk() throws Exception {
        new AlarmClockUtil(app).setClock();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm that setClock() schedules is taken from the shadow and fired. Idling the main
        // looper lets its delivery start the next service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        Intent list = shadowOf(app).getNextStartedService();
        assertEquals(LoadVideoNameListIntentService.class.getName(), list.getComponent().getClassName());

        Intent download = runListService(list);
        // Only the alarm path is expected to carry the "clock" extra, with "clock" as its value.
        assertEquals("clock", download.getStringExtra("clock"));
        // get() returns the started service instance, which the test needs for the isDownloading()
        // check at the end.
        DownLoadVideoService service = Robolectric.buildService(DownLoadVideoService.class, download)
                .create().startCommand(0, 1).get();
        File lesson = new File(DISK, "khojatv1/lesson1.mp4");
        File last = new File(DISK, "french/cours1.mp4");
        // The walk ends with the last category's video.
        idleUntil(() -> lesson.length() == 49152 && last.length() == 40960);
        assertTrue(service.isDownloading());
    }
}
