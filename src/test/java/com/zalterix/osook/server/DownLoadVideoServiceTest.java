/*
 * Tests DownLoadVideoService against the sample site with a USB disk and Wi-Fi. create builds the
 * service with a callback that records each finished file's path in finished, and the tests wait
 * on that list. The service reads saved name lists per category, downloads into a disk folder of
 * the same name, and reacts to connectivity broadcasts. Two tests cut the network: one makes
 * requests fail outright, and the other holds a response open to check that the download pauses
 * and later resumes from the byte it reached.
 */
package com.zalterix.osook.server;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lzy.okgo.model.Progress;
import com.sun.net.httpserver.HttpServer;
import com.zalterix.osook.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static android.os.Looper.getMainLooper;
import static com.zalterix.osook.TestSupport.DISK;
import static com.zalterix.osook.TestSupport.WWW;
import static com.zalterix.osook.TestSupport.idleFor;
import static com.zalterix.osook.TestSupport.idleUntil;
import static com.zalterix.osook.TestSupport.network;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static com.zalterix.osook.TestSupport.usbDisk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadVideoServiceTest {

    private Application app;
    /**
     * Filled by onSuccess, so the order of entries is the order in which downloads finished.
     */
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serveSampleSite();
        usbDisk(true);
        network(ConnectivityManager.TYPE_WIFI);
    }

    private DownLoadVideoService create() {
        DownLoadVideoService service = Robolectric.buildService(DownLoadVideoService.class).create().get();
        service.setCallBack(new DownLoadVideoService.DownloadCallBack() {
            @Override
            public void downloadProgress(Progress progress) {
            }

            @Override
            public void onSuccess(File file) {
                finished.add(file.getPath());
            }
        });
        return service;
    }

    @Test
    public void downloadsTheSavedNamesCategoryByCategoryIntoTheDiskFolders() throws Exception {
        // The assertion below expects khojatv1 before french, although french is saved first.
        SharePreferenceUtils.setParam(app, "french", "cours1.mp4 ");
        SharePreferenceUtils.setParam(app, "khojatv1", "lesson2.mp4 ");
        create().startDownload();
        idleUntil(() -> finished.size() == 2);

        File lesson = new File(DISK, "khojatv1/lesson2.mp4");
        File cours = new File(DISK, "french/cours1.mp4");
        assertEquals(Arrays.asList(lesson.getPath(), cours.getPath()), finished);
        assertArrayEquals(Files.readAllBytes(new File(WWW, "french.videosource.example/cours1.mp4").toPath()),
                Files.readAllBytes(cours.toPath()));
    }

    @Test
    public void resumingAPauseThatCameBeforeAnyTaskStartsTheWalk() throws Exception {
        SharePreferenceUtils.setParam(app, "khojatv1", "lesson2.mp4 ");
        DownLoadVideoService service = create();
        // The pause comes before any download task exists, and restore must then start the walk
        // rather than do nothing.
        service.pauseDownload();
        service.restoreDownload();
        idleUntil(() -> finished.size() == 1);
    }

    @Test
    public void aVideoFailingWithTheNetworkGoneIsFetchedOnceItIsBack() throws Exception {
        SharePreferenceUtils.setParam(app, "khojatv1", "lesson1.mp4 lesson2.mp4 ");
        DownLoadVideoService service = create();
        // The network drops: requests fail at once, before the broadcast arrives.
        network(-1);
        // Binds a free port, reads it and closes the socket, so http.proxyPort names a port where
        // nothing listens and requests fail at once.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        service.startDownload();
        idleFor(500);
        // The lost-network broadcast arrives only after the failures.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();

        // The sample site is served again before reconnecting.
        serveSampleSite();
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both names finish, so videos that failed while offline are fetched once the network is
        // back.
        idleUntil(() -> finished.size() == 2);
        assertEquals(49152, new File(DISK, "khojatv1/lesson1.mp4").length());
    }

    @Test
    public void pausesWhenTheNetworkGoesAndResumesWhereItStopped() throws Exception {
        // 64 KB of seeded random bytes, so the final file can be compared byte for byte.
        byte[] body = new byte[65536];
        new Random(7).nextBytes(body);
        CountDownLatch cut = new CountDownLatch(1);
        // A video host whose first answer stops after 1 KB until the test cuts it.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.setExecutor(Executors.newCachedThreadPool());
        host.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Keeps only the digits, so a header such as bytes=1024- gives 1024; the answer is
            // then 206 with the remaining 64512 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The first answer announces the full 65536 bytes but writes only 1024, then waits on
            // cut.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, from == 0 ? 1024 : body.length - from);
            out.flush();
            if (from == 0) {
                try {
                    cut.await();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.close();
        });
        host.start();
        // Routes the service's requests through this host.
        System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
        try {
            SharePreferenceUtils.setParam(app, "khojatv1", "slow.mp4");
            DownLoadVideoService service = create();
            File file = new File(DISK, "khojatv1/slow.mp4");
            service.startDownload();
            idleUntil(() -> file.length() == 1024);

            network(-1);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(getMainLooper()).idle();
            // Downloading stops as soon as the network is gone, before the hanging answer ends.
            assertFalse(service.isDownloading());
            // Releasing the hanging response must add no bytes and must not count as finished; the
            // 300 ms sleep gives it time to try.
            cut.countDown();
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            assertEquals(1024, file.length());
            assertTrue(finished.isEmpty());

            // Back on Wi-Fi the download resumes with a Range request from 1024, and the finished
            // file must match the whole body.
            network(ConnectivityManager.TYPE_WIFI);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idleUntil(() -> finished.size() == 1);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            // Restores the sample site so later tests are not routed to the stopped host.
            host.stop(0);
            serveSampleSite();
        }
    }
}
