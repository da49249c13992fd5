/*
 * Drives MainActivity under Robolectric against a local copy of the sample site, with Wi-Fi as the
 * active network. The tests check what the buttons open, the toasts shown when a disk, link or app
 * is missing, the text of the launcher blocks, the status icons, the city choice with its stored
 * preferences and daily alarm, and that back stops the scrolling flash line. Each test except the
 * last starts the activity through start(). That helper waits until the flash line and the last
 * calendar line have text, then clears the intents fired during launch, so click() sees only what
 * the click itself started.
 */
package com.zalterix.osook;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.zalterix.osook.activity.AudioActivity;
import com.zalterix.osook.activity.DirActivity;
import com.zalterix.osook.activity.MediaPlayerActivity;
import com.zalterix.osook.activity.VideoActivity;
import com.zalterix.osook.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static com.zalterix.osook.TestSupport.icons;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.network;
import static com.zalterix.osook.TestSupport.page;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static com.zalterix.osook.TestSupport.text;
import static com.zalterix.osook.TestSupport.usbDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Host and path of the links file in the served site; page() rewrites it so one test can serve
     * first an unplayable and then a playable list.
     */
    private static final String LINKS = "media.tvportal.example/APK/youtube_links.txt";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Copies the site once per run and points HTTP at it; the network is reset to Wi-Fi before
        // each test, and the status-icon assertion relies on that.
        serveSampleSite();
        network(ConnectivityManager.TYPE_WIFI);
    }

    private MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both lines fill from network loads, so waiting for both means the page parsing has
        // finished before any click.
        idleUntil(() -> text(main, R.id.flash).length() > 0 && text(main, R.id.tv8).length() > 0);
        // Drops activities started during launch so the first click's intent is not mistaken for
        // one of them.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The click handler may post work, so the looper is idled before reading the next started
        // activity, which is null when the click only toasted.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> target, String type, Intent intent) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
    }

    @Test
    public void videoButtonsOpenTheirTypeWithADiskAndToastWithout() throws Exception {
        // A mounted disk is required for the video buttons to open VideoActivity.
        usbDisk(true);
        MainActivity main = start();
        // The two arrays pair by index: button i must open VideoActivity with type types[i], for
        // example ib_kids with "children".
        int[] buttons = {R.id.ib_khojatv, R.id.ib_french, R.id.ib_english, R.id.ib_kids, R.id.ib_cuisine,
                R.id.ib_majalis, R.id.ib_ziarat, R.id.ib_madressa, R.id.ib_sports};
        String[] types = {"khojatv1", "french", "english", "children", "recette", "majalis", "ziarat",
                "madressa", "sport"};
        for (int i = 0; i < buttons.length; i++) {
            assertOpens(VideoActivity.class, types[i], click(main, buttons[i]));
        }

        // With the disk unmounted, the same button starts nothing and shows a toast instead.
        usbDisk(false);
        assertNull(click(main, R.id.ib_kids));
        assertEquals("No TF card.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radiosAndWebTvOpenTheirLists() throws Exception {
        MainActivity main = start();
        assertOpens(AudioActivity.class, "KHOJARADIO", click(main, R.id.ib_radios));
        assertOpens(AudioActivity.class, "WEBTV", click(main, R.id.ib_webtv));
    }

    @Test
    public void liensToastsUntilLinksLoadThenPlaysTheFirst() throws Exception {
        String sample = "http://media.tvportal.example/videos/intro.mp4";
        // A links file without any http entry gives the button nothing to play.
        page(LINKS, "no links today");
        try {
            MainActivity empty = start();
            // Leaves wall-clock time for the links file to be fetched before the click.
            Thread.sleep(300);
            assertNull(click(empty, R.id.ib_liens));
            assertEquals("No video found.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores a one-entry links file even if the assertions above fail, so the second
            // half of the test and any later test see a playable link.
            page(LINKS, sample + " Introduction\n");
        }

        MainActivity main = start();
        // Clicks until an intent appears, since the links load may land after start() returns; the
        // player must get the first URL and a list holding only that URL.
        idleUntil(() -> {
            Intent player = click(main, R.id.ib_liens);
            if (player == null) {
                return false;
            }
            assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(sample, player.getStringExtra("url"));
            assertEquals(Collections.singletonList(sample), player.getStringArrayListExtra("videoList"));
            return true;
        });
    }

    @Test
    public void coranSettingAndPhotos() throws Exception {
        MainActivity main = start();
        // Nothing answers the Coran intent under Robolectric, so the click only shows a toast.
        assertNull(click(main, R.id.ib_coran));
        assertEquals("App is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(DirActivity.class.getName(), click(main, R.id.ib_photos).getComponent().getClassName());
        // With activity checking on, starting an intent that nothing resolves would throw; the
        // settings click is expected to start nothing.
        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.ib_setting));
    }

    @Test
    public void showsLauncherBlocksAndSetsTheDailyAlarm() throws Exception {
        usbDisk(true);
        MainActivity main = start();
        // The flash text and the tv3 city line come from the sample site.
        assertEquals("Welcome to Osook TV. New Majalis and Ziarat videos are on the disk this week.",
                text(main, R.id.flash));
        assertEquals("(Le Port) ", text(main, R.id.tv3));
        // With Wi-Fi and a disk, the grid shows the Wi-Fi icon followed by the USB icon.
        assertEquals(Arrays.asList(R.drawable.status_wifi, R.drawable.status_usb), icons(main));

        main.findViewById(R.id.ll_calendar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1 of the city dialog, then waits until tv3 shows the new city and the stored
        // position is 1.
        shadowOf(dialog).clickOnItem(1);
        idleUntil(() -> text(main, R.id.tv3).equals("(Le Tampon) ")
                && SharePreferenceUtils.getParam(app, MainActivity.KEY_POSITION, 0).equals(1));
        // The chosen city's code is stored under its own key as well as the position.
        assertEquals("run_tmp", SharePreferenceUtils.getParam(app, MainActivity.KEY_CITY_CALENDAR, ""));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm must fire at 01:00 within the coming day and repeat daily; at 14:30, for
        // example, it is 10 h 30 min ahead.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The pending intent carries the action the alarm receiver listens for.
        assertEquals("yxt.action.ALARM_CLOCK", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void backStopsTheFlashLine() throws Exception {
        // Built without start(), so only the flash line is waited for and no intents are cleared.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleUntil(() -> text(main, R.id.flash).length() > 0);
        View flash = main.findViewById(R.id.flash);
        int before = flash.getScrollX();
        // idleFor advances the looper clock, so the posted scroll steps run and scrollX must move
        // within 300 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(before, flash.getScrollX());

        main.onBackPressed();
        int stopped = flash.getScrollX();
        // After back, a further 300 ms of looper time must leave scrollX unchanged.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(stopped, flash.getScrollX());
    }
}
