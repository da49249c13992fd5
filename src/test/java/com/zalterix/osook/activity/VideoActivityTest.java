/*
 * Tests the video list screen for the khojatv1 category with a USB disk and Wi-Fi. start builds a
 * real DownLoadVideoService and registers its binder with Robolectric so the activity's bind
 * receives it, then launches the screen. The service field keeps that instance for checks on its
 * downloading state. One test lists files already on the disk; the other follows a download
 * started from the saved name list.
 */
package com.zalterix.osook.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalterix.osook.R;
import com.zalterix.osook.server.DownLoadVideoService;
import com.zalterix.osook.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static com.zalterix.osook.TestSupport.DISK;
import static com.zalterix.osook.TestSupport.column;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.network;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static com.zalterix.osook.TestSupport.text;
import static com.zalterix.osook.TestSupport.usbDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private Application app;
    /**
     * Set by start, and null until a test calls it.
     */
    private DownLoadVideoService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serveSampleSite();
        usbDisk(true);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The screen for khojatv1, bound to the download service as Android would bind it. */
    private VideoActivity start() {
        // The binder is registered before the activity is built because setup() runs the lifecycle
        // at once, so a bind made during it must already find the service.
        service = Robolectric.buildService(DownLoadVideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownLoadVideoService.class), service.onBind(null));
        return Robolectric.buildActivity(VideoActivity.class,
                new Intent(app, VideoActivity.class).putExtra("type", "khojatv1")).setup().get();
    }


    @Test
    public void listsTheSortedVideosAndPlaysOneWithTheWholeList() throws Exception {
        File folder = new File(DISK, "khojatv1");
        // mkdirs returns false if the folder already exists, so this also proves the disk starts
        // without it.
        assertTrue(folder.mkdirs());
        // The files are written out of order, with a non-video file, to check sorting and
        // filtering.
        for (String name : new String[]{"b.mp4", "a.mp4", "notes.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        VideoActivity activity = start();
        ListView list = activity.findViewById(R.id.list_view_video);
        // notes.txt is left out and a sorts before b; no wait is needed because the list is ready
        // after setup.
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), column(list.getAdapter(), "fileName"));
        assertEquals("khojatv1", activity.getSupportActionBar().getTitle());

        list.performItemClick(null, 1, 1);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The path is the disk folder, a slash and the file name.
        assertEquals(folder + "/b.mp4", player.getStringExtra("url"));
        assertEquals(Arrays.asList(folder + "/a.mp4", folder + "/b.mp4"), player.getStringArrayListExtra("videoList"));
    }

    @Test
    public void showsADownloadsProgressAndTheFinishedFileAndStopsAndStarts() throws Exception {
        // Names are kept space-separated, with a trailing space, under the category key.
        SharePreferenceUtils.setParam(app, "khojatv1", "lesson1.mp4 ");
        VideoActivity activity = start();
        ListView list = activity.findViewById(R.id.list_view_video);
        idleUntil(() -> column(list.getAdapter(), "fileName").contains("lesson1.mp4"));

        // 49152 bytes is 48 KB, well under 1 MB, so the total size shows as 0M.
        assertEquals(49152, new File(DISK, "khojatv1/lesson1.mp4").length());
        assertEquals("lesson1.mp4", text(activity, R.id.tvFileName));
        assertTrue(text(activity, R.id.tvProgress).endsWith(" kb/s   100%"));
        assertEquals("totalSize:  0M", text(activity, R.id.tvTotalSize));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        View progress = activity.findViewById(R.id.ll_progress);
        // Stop ends downloading and hides the progress row; start resumes it and shows the row
        // again.
        activity.findViewById(R.id.btStop).performClick();
        assertFalse(service.isDownloading());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        activity.findViewById(R.id.btStart).performClick();
        assertTrue(service.isDownloading());
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
