/*
 * Drives the audio list screens under Robolectric against the sample site served before each test.
 * An activity is built with its intent extras and the test waits for the list adapter, then checks
 * the row names, the title and the player intent that a row click starts. loadedList is the shared
 * wait, and it also checks that the progress bar is hidden once rows are shown. Two further tests
 * cover a page that cannot be read and the web view screen.
 */
package com.zalterix.osook.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalterix.osook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static com.zalterix.osook.TestSupport.column;
import static com.zalterix.osook.TestSupport.countingSite;
import static com.zalterix.osook.TestSupport.idleFor;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The radio and web-TV lists, and a child list. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    /**
     * Expected stream addresses of the three sample rows, in list order; the player's videoList
     * must carry all of them.
     */
    private static final String KHOJA = "http://radio.media-site.example/live/khoja.mp3";
    private static final String QURAN = "http://radio.media-site.example/live/quran.mp3";
    /**
     * Not an http URL, so clicking its row is expected to start nothing.
     */
    private static final String ARCHIVE = "mms://radio.media-site.example/http-archive";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serveSampleSite();
    }

    /**
     * Serves both AudioActivity and AudioChildActivity, since both are expected to use the same
     * list and progress bar ids.
     */
    private ListView loadedList(android.app.Activity activity) throws Exception {
        ListView list = activity.findViewById(R.id.list_view_audio);
        // The adapter is set only once rows have been read, so a null adapter means the load is
        // still running.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        return list;
    }


    @Test
    public void radioListPlaysAnHttpRowWithTheWholeListAndIgnoresOthers() throws Exception {
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("type", "KHOJARADIO")).setup().get();
        ListView list = loadedList(activity);
        assertEquals("KHOJARADIO", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Khoja Radio", "Quran Radio", "Archive"), column(list.getAdapter(), "fileName"));

        // Position 1 is the second row, so the player gets QURAN as url while videoList keeps all
        // three addresses, ARCHIVE included.
        list.performItemClick(null, 1, 1);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(QURAN, player.getStringExtra("url"));
        assertEquals(Arrays.asList(KHOJA, QURAN, ARCHIVE), player.getStringArrayListExtra("videoList"));

        // Row 2 is ARCHIVE; the null next activity shows that a non-http row is ignored.
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webTvList() throws Exception {
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("type", "WEBTV")).setup().get();
        assertEquals(Arrays.asList("Channel One", "Channel Two"),
                column(loadedList(activity).getAdapter(), "fileName"));
    }

    @Test
    public void childListShowsThePageAtItsUrlUnderItsName() throws Exception {
        Intent intent = new Intent(app, AudioChildActivity.class)
                .putExtra("audioUrl", "http://radio.media-site.example/")
                .putExtra("fileName", "Radios");
        AudioChildActivity activity = Robolectric.buildActivity(AudioChildActivity.class, intent).setup().get();
        ListView list = loadedList(activity);
        assertEquals("Radios", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Khoja Radio", "Quran Radio", "Archive"), column(list.getAdapter(), "fileName"));

        // This is the same sample page as the radio list, so row 0 maps to KHOJA and the list
        // passed on still has 3 entries.
        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(KHOJA, player.getStringExtra("url"));
        assertEquals(3, player.getStringArrayListExtra("videoList").size());
    }

    @Test
    public void aListThatCannotBeReadIsTriedOnceMoreAndThenLeftEmpty() throws Exception {
        // Counts page requests to a page that has no list rows.
        AtomicInteger requests = countingSite("<p>No list today</p>");
        Intent intent = new Intent(app, AudioChildActivity.class)
                .putExtra("audioUrl", "http://radio.media-site.example/");
        AudioChildActivity activity = Robolectric.buildActivity(AudioChildActivity.class, intent).setup().get();
        // Each load reads the page twice: once for the URLs and once for the rows.
        idleUntil(() -> requests.get() == 4);
        // After four requests, a further 500 ms with the count unchanged shows that no third load
        // follows the single retry.
        idleFor(500);
        assertEquals(4, requests.get());
        // A list that cannot be read leaves the adapter unset rather than empty, and the progress
        // bar is still hidden.
        assertNull(((ListView) activity.findViewById(R.id.list_view_audio)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void webViewShowsThePageAtItsUrl() {
        String url = "http://webtv.media-site.example/";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", url)).setup().get();
        // Reads the URL last handed to the web view from its Robolectric shadow.
        assertEquals(url, shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
