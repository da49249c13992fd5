/*
 * Exercises the live start screen against the sample site, with Ethernet as the active network.
 * start builds the activity and waits until both the flash text and the calendar line tv8 are
 * filled. Tests then check the calendar fields, the status icon grid, the live player launch, the
 * three buttons, the city picker and its saved choice, and how network and USB broadcasts rebuild
 * the grid. nextActivity takes one started activity at a time and returns null when none was
 * started.
 */
package com.zalterix.osook.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalterix.osook.MainActivity;
import com.zalterix.osook.R;
import com.zalterix.osook.server.LoadVideoNameListIntentService;
import com.zalterix.osook.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.zalterix.osook.TestSupport.icons;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.network;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static com.zalterix.osook.TestSupport.text;
import static com.zalterix.osook.TestSupport.usbDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serveSampleSite();
        // Ethernet is what the tests expect as the first status icon.
        network(ConnectivityManager.TYPE_ETHERNET);
    }

    private LiveActivity start() throws Exception {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // The two texts are filled separately, so waiting on only one of them could leave the
        // other unread when assertions run.
        idleUntil(() -> text(live, R.id.live_flash).length() > 0 && text(live, R.id.tv8).length() > 0);
        return live;
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, so assertNull can check a click that started no
        // activity.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void startShowsFlashCalendarStatusAndPlaysLive() throws Exception {
        // With a USB disk present, the grid gets a second icon after the network one.
        usbDisk(true);
        LiveActivity live = start();

        assertEquals("Live now: the evening programme. Prayer times for your city are on the right.",
                text(live, R.id.live_flash));
        assertEquals("Jeudi 17 Décembre 2026 ", text(live, R.id.tv1));
        assertEquals("27 Joumada-Thani 1448 ", text(live, R.id.tv2));
        assertEquals("(Le Port) ", text(live, R.id.tv3));
        assertEquals("Fajr 04:51 - Chourouk 06:10 ", text(live, R.id.tv4));
        assertEquals("Imsak 04:41 - Midi 12:11 ", text(live, R.id.tv8));
        // Order matters here: network status comes first, then USB.
        assertEquals(Arrays.asList(R.drawable.status_ethernet, R.drawable.status_usb), icons(live));
        // Starting the screen launches the live stream itself, with a one-entry play list that
        // holds only the live URL.
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://live.example", player.getStringExtra("url"));
        assertEquals(Collections.singletonList("http://live.example"), player.getStringArrayListExtra("videoList"));
    }

    @Test
    public void buttonsPlayLiveOpenMenuAndSettings() throws Exception {
        LiveActivity live = start();
        // Drops the player launch made by start, so the clicks below are checked one at a time.
        shadowOf(app).clearNextStartedActivities();

        live.findViewById(R.id.ib_live).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MediaPlayerActivity.class.getName(), nextActivity());
        live.findViewById(R.id.ib_normal).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        // As on a device without the TV settings app: the start fails, is logged, nothing crashes.
        shadowOf(app).checkActivities(true);
        live.findViewById(R.id.ib_live_setting).performClick();
        assertNull(nextActivity());
    }

    @Test
    public void cityPickShowsThatCityAndKeepsItForTheNextStart() throws Exception {
        LiveActivity live = start();
        live.findViewById(R.id.ll_calendar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists 25 cities.
        assertEquals(25, shadowOf(dialog).getItems().length);

        // Item 1 is expected to show Le Tampon, store 1 as key_position and run_tmp as the city
        // key.
        shadowOf(dialog).clickOnItem(1);
        idleUntil(() -> text(live, R.id.tv3).equals("(Le Tampon) ")
                && SharePreferenceUtils.getParam(app, "key_position", 0).equals(1));
        assertEquals("run_tmp", SharePreferenceUtils.getParam(app, "key_city_calendar", ""));

        // A fresh activity reads the saved choice, so it shows Le Tampon without another pick.
        LiveActivity next = start();
        idleUntil(() -> text(next, R.id.tv3).equals("(Le Tampon) "));
    }

    @Test
    public void networkChangeRebuildsGridAndRefetchesWhenConnected() throws Exception {
        LiveActivity live = start();

        // With no network, the broadcast brings a "Network error." toast and puts the no-network
        // icon first in the grid.
        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals("Network error.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.status_no_network, icons(live).get(0));

        ((TextView) live.findViewById(R.id.live_flash)).setText("");
        ((TextView) live.findViewById(R.id.tv8)).setText("");
        // Both texts were cleared above, so the wait below can only pass after a fresh fetch.
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> text(live, R.id.live_flash).length() > 0 && text(live, R.id.tv8).length() > 0);
        assertEquals(R.drawable.status_wifi, icons(live).get(0));
        // Reconnecting also starts the video name list service.
        assertEquals(LoadVideoNameListIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void usbStatusBroadcastRebuildsGrid() throws Exception {
        usbDisk(false);
        LiveActivity live = start();
        assertEquals(Collections.singletonList(R.drawable.status_ethernet), icons(live));

        usbDisk(true);
        // The grid is rebuilt on this broadcast and then shows the USB icon after the Ethernet
        // one.
        app.sendBroadcast(new Intent("yxt.action.USB_DISK_STATUS").putExtra("usbDiskStatus", true));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(R.drawable.status_ethernet, R.drawable.status_usb), icons(live));
    }
}
