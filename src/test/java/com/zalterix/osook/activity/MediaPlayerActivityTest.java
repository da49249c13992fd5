/*
 * Tests the SurfaceView player screen through Robolectric's ShadowMediaPlayer. setUp starts it on
 * B with the list A, B, C, then reads the private mediaPlayer field by reflection so each test can
 * inspect the data source, state and position. key sends a key-up straight to onKeyUp and then
 * runs the main looper, so any work the player posts there is done before the checks. The last
 * test covers the VideoView-based player on its own.
 */
package com.zalterix.osook.activity;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.zalterix.osook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.zalterix.osook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    /**
     * Three entries, so stepping can be tested at both ends and in the middle.
     */
    private static final String A = "/mnt/media_rw/usb0/khojatv1/a.mp4";
    private static final String B = "/mnt/media_rw/usb0/khojatv1/b.mp4";
    private static final String C = "/mnt/media_rw/usb0/khojatv1/c.mp4";

    private Application app;
    private MediaPlayerActivity activity;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As a device knows its files: each one plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        Intent intent = new Intent(app, MediaPlayerActivity.class).putExtra("url", B)
                .putStringArrayListExtra("videoList", new ArrayList<>(Arrays.asList(A, B, C)));
        activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        // Lets posted preparation and start run before any test checks the state.
        shadowOf(getMainLooper()).idle();
        // Reading by name ties the test to the field mediaPlayer; renaming that field fails setUp.
        Field field = MediaPlayerActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        player = shadowOf((MediaPlayer) field.get(activity));
    }

    private void key(int code) {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(getMainLooper()).idle();
    }

    private void assertPlaying(String url) {
        // Compares against the shadow's DataSource built from the same string, which is the form
        // the shadow reports.
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void playsTheUrlWithItsDurationAndNamesItOnCentre() {
        assertPlaying(B);
        // The 60000 ms duration from setUp is shown as hours, minutes and seconds.
        assertEquals("00:01:00", text(activity, R.id.tv_duration));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Centre shows the file name, which is the part of B after the last slash.
        assertEquals("b.mp4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upAndDownStepThroughTheListStoppingAtTheFirstAndWrappingAfterTheLast() {
        // From B at index 1, down goes to C and then wraps to A; up at index 0 stays on A;
        // completion moves on to B.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlaying(C);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlaying(A);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertPlaying(A);
        player.invokeCompletionListener();
        shadowOf(getMainLooper()).idle();
        assertPlaying(B);
    }

    @Test
    public void leftAndRightSeekTwentySecondsWithinTheVideo() {
        // 15000 - 20000 would be negative and is expected to clamp to 0; 0 + 20000 gives 20000;
        // 45000 + 20000 passes the 60000 duration and is expected to stop at 58000.
        player.setCurrentPosition(15000);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, player.getCurrentPositionRaw());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(20000, player.getCurrentPositionRaw());
        player.setCurrentPosition(45000);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(58000, player.getCurrentPositionRaw());
    }

    @Test
    public void theVideoPlaysAgainWhenItsSurfaceComesBack() {
        SurfaceView view = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calls each registered callback as the system would when the surface goes away.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Losing the surface leaves the player IDLE, so it has to be set up again.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(getMainLooper()).idle();
        // Coming back replays the same url B, not the start of the list.
        assertPlaying(B);
    }

    @Test
    public void videoViewPlaysTheUrlItIsGivenAndPauses() {
        String url = "http://french.videosource.example/cours1.mp4";
        MediaPlayerByVideoViewActivity video = Robolectric.buildActivity(MediaPlayerByVideoViewActivity.class,
                new Intent(app, MediaPlayerByVideoViewActivity.class).putExtra("url", url)).setup().get();
        VideoView view = video.findViewById(R.id.video_view);
        assertEquals(url, shadowOf(view).getVideoURIString());
        view.start();
        // Pausing the activity is expected to pause the VideoView it started.
        video.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
    }
}
