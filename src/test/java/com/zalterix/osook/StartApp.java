/*
 * Runs the launcher activity against a content server that serves stubs/www and stands in as the
 * HTTP proxy. It then prints a text picture of the screen: the flash line, the nine calendar
 * lines, the status icons by resource name and the activity started, if any. It makes no
 * assertions. It waits up to 20 seconds for the flash line and the last calendar line to fill,
 * then reports whatever is showing at that point.
 */
package com.zalterix.osook;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalterix.osook.activity.LiveActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device's launcher would, with the content servers served from stubs/www,
 * and prints what the launcher screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; useAsProxy then routes the app's HTTP requests
        // to that server.
        ContentServer server = new ContentServer(new File("stubs/www"), 0).start();
        server.useAsProxy();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A main intent with the launcher category, as a home-screen start sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, launcher).setup().get();
        // A device hands the connectivity state it holds to a new receiver at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextView flash = live.findViewById(R.id.live_flash);
        TextView lastLine = live.findViewById(R.id.tv8);
        // Polls in real time, sleeping 50 ms and then running queued main-thread work each round,
        // because the loads complete in wall-clock time; the loop stops once both lines have text
        // or 20 seconds have passed.
        long end = System.currentTimeMillis() + 20000;
        while ((flash.getText().length() == 0 || lastLine.getText().length() == 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }

        StringBuilder screen = new StringBuilder("\n==== LiveActivity ====\n");
        screen.append("Flash: ").append(flash.getText()).append('\n');
        int[] lines = {R.id.tv10, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8};
        for (int id : lines) {
            screen.append("Calendar: ").append(((TextView) live.findViewById(id)).getText()).append('\n');
        }
        ListAdapter status = ((GridView) live.findViewById(R.id.grid_view_status)).getAdapter();
        for (int i = 0; i < status.getCount(); i++) {
            // Each status entry maps item_icon to a drawable id; printing the resource entry name,
            // such as status_wifi, makes the output readable.
            int icon = (Integer) ((Map<?, ?>) status.getItem(i)).get("item_icon");
            screen.append("Status: ").append(live.getResources().getResourceEntryName(icon)).append('\n');
        }
        // Reports the first activity started since launch, such as a player with its url extra, or
        // "nothing".
        Intent opened = shadowOf(app).getNextStartedActivity();
        screen.append("Opened: ").append(opened == null ? "nothing" : opened.getComponent().getShortClassName()
                + " url=" + opened.getStringExtra("url")).append('\n');
        System.out.println(screen);
        // Stopped only after printing; a failure above leaves it running until the JVM exits.
        server.stop();
    }
}
