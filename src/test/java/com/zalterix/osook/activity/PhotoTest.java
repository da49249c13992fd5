/*
 * Checks the photo screens against the sample site. DirActivity lists album folders from the index
 * page and opens PhotoListActivity with the album URL. PhotoListActivity lists the album's images
 * in a grid and opens PhotoDetailActivity with one image URL and the whole list. The detail test
 * reads the private currUrl field by reflection to follow key presses and the timed slide change,
 * and a counting site covers an index with no albums.
 */
package com.zalterix.osook.activity;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.zalterix.osook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static com.zalterix.osook.TestSupport.column;
import static com.zalterix.osook.TestSupport.countingSite;
import static com.zalterix.osook.TestSupport.idleFor;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Albums, an album's photos and one photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Album and image URLs are built by appending to this index address.
     */
    private static final String SITE = "http://photo.media-site.example/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serveSampleSite();
    }


    @Test
    public void albumsListTheIndexFoldersAndOpenOne() throws Exception {
        DirActivity dir = Robolectric.buildActivity(DirActivity.class).setup().get();
        ListView list = dir.findViewById(R.id.listView_dir);
        idleUntil(() -> list.getAdapter() != null);
        // Rows are keyed KEY_NAME here but key_name in the grid, so column needs the exact key for
        // each adapter.
        assertEquals(Arrays.asList("album1", "album2"), column(list.getAdapter(), "KEY_NAME"));

        // Position 1 is album2, whose URL is the index address plus the folder name.
        list.performItemClick(null, 1, 1);
        Intent photos = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoListActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(SITE + "album2", photos.getStringExtra("key_url"));
    }

    @Test
    public void anIndexWithoutAlbumsIsLoadedOnceMoreAndThenLeftEmpty() throws Exception {
        // A page with no albums, counted per request.
        AtomicInteger requests = countingSite("<p>No albums yet</p>");
        DirActivity dir = Robolectric.buildActivity(DirActivity.class).setup().get();
        // Two requests are one load plus one retry; another 500 ms without a third request shows
        // that loading stops there.
        idleUntil(() -> requests.get() == 2);
        idleFor(500);
        assertEquals(2, requests.get());
        // The adapter stays unset instead of holding an empty list.
        assertNull(((ListView) dir.findViewById(R.id.listView_dir)).getAdapter());
    }

    @Test
    public void photoGridShowsTheAlbumsJpgsAndOpensOne() throws Exception {
        Intent intent = new Intent(app, PhotoListActivity.class).putExtra("key_url", SITE + "album1");
        PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_photo_list);
        idleUntil(() -> grid.getAdapter() != null);
        // Only album1's two images are expected, in this order.
        assertEquals(Arrays.asList("sea.jpg", "sunrise.jpg"), column(grid.getAdapter(), "key_name"));

        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets full URLs, made of the album URL, a slash and the file name, for
        // both the clicked image and the list.
        assertEquals(SITE + "album1/sunrise.jpg", detail.getStringExtra("KEY_URL"));
        assertEquals(Arrays.asList(SITE + "album1/sea.jpg", SITE + "album1/sunrise.jpg"),
                detail.getStringArrayListExtra("KEY_URL_LIST"));
    }

    @Test
    public void detailStepsToNeighboursWrappingAndEveryTenSeconds() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg"));
        Intent intent = new Intent(app, PhotoDetailActivity.class)
                .putExtra("KEY_URL", "b.jpg").putStringArrayListExtra("KEY_URL_LIST", urls);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();

        // From b, right gives c, right again wraps to a, left wraps back to c, and ten idle
        // seconds step forward to a.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("c.jpg", current(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("a.jpg", current(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("c.jpg", current(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("a.jpg", current(activity));
    }

    /**
     * No looper idling follows the key, so the tests expect the index to change inside onKeyUp
     * itself.
     */
    private static void key(PhotoDetailActivity activity, int code) {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static Object current(PhotoDetailActivity activity) throws Exception {
        // Tied by name to the private field currUrl.
        Field field = PhotoDetailActivity.class.getDeclaredField("currUrl");
        field.setAccessible(true);
        return field.get(activity);
    }
}
