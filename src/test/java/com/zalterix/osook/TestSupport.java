package com.zalterix.osook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalterix.osook.utils.UsbDisk;

import contentserver.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content servers and the USB disk as the tests' machine gives them. */
public final class TestSupport {

    public static final File WWW = new File("target/test-www");
    public static final File DISK = new File(UsbDisk.USB_PATH, "usb0");
    private static ContentServer server;

    /** Serves a copy of stubs/www, made once a run, and points the app's HTTP clients at it. */
    public static void serveSampleSite() throws Exception {
        if (System.getProperty("osook.www") == null) {
            run("rm", "-rf", WWW.getPath());
            run("cp", "-a", "stubs/www", WWW.getPath());
            System.setProperty("osook.www", "copied");
        }
        if (server == null) {
            server = new ContentServer(WWW, 0).start();
        }
        server.useAsProxy();
    }

    /** Adds or replaces one page of the served site. */
    public static void page(String hostAndPath, String text) throws IOException {
        File file = new File(WWW, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given wall-clock time. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    /** Answers every request with the page in place of the sample site, until serveSampleSite. */
    public static AtomicInteger countingSite(String page) throws IOException {
        AtomicInteger requests = new AtomicInteger();
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        return requests;
    }

    /** Mounts the disk's tmpfs with an empty disk folder, or unmounts it. */
    public static void usbDisk(boolean present) throws Exception {
        if (present) {
            if (!UsbDisk.isExistUsbDisk()) {
                new File(UsbDisk.USB_PATH).mkdirs();
                run("mount", "-t", "tmpfs", "tmpfs", UsbDisk.USB_PATH);
            }
            run("rm", "-rf", DISK.getPath());
            assertTrue(DISK.mkdirs());
        } else if (UsbDisk.isExistUsbDisk()) {
            run("umount", UsbDisk.USB_PATH);
        }
    }

    /** The one connected network, of ConnectivityManager's type, or none for -1. */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).clearAllNetworks();
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            shadowOf(manager).addNetwork(ShadowNetwork.newInstance(type + 1), info);
        }
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** The text of a TextView on the screen. */
    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable ids in the status grid. */
    public static List<Object> icons(android.app.Activity activity) {
        return column(((GridView) activity.findViewById(R.id.grid_view_status)).getAdapter(), "item_icon");
    }

    /** The value under the key in each of the adapter's maps. */
    public static List<Object> column(ListAdapter adapter, String key) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            values.add(((Map<?, ?>) adapter.getItem(i)).get(key));
        }
        return values;
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertTrue(String.join(" ", command), process.waitFor() == 0);
    }
}
