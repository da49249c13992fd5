/*
 * Checks the helper and parser classes directly, against pages written into the served copy of the
 * sample site. The tests cover the shortcut icon list, audio list files, the live URL and flash
 * message, calendar parsing, audio and link list parsing, photo listings, mp4 link extraction,
 * folder removal on a read-only disk and millisecond formatting. Pages for the test host are
 * written under its folder by page() and reached through serve(), which returns their URL.
 */
package com.zalterix.osook;

import android.util.ArrayMap;

import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.DocumentUtil;
import com.zalterix.osook.utils.FileUtil;
import com.zalterix.osook.utils.FormatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zalterix.osook.TestSupport.page;
import static com.zalterix.osook.TestSupport.serveSampleSite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The public helpers and the page parsers that the screens and services rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Every page written through serve is fetched from this host via the proxied site.
     */
    private static final String TEST_HOST = "http://parser.test.example/";

    @Before
    public void setUp() throws Exception {
        serveSampleSite();
    }

    private static String serve(String name, String html) throws Exception {
        page("parser.test.example/" + name, html);
        return TEST_HOST + name;
    }

    @Test
    public void shortCutDataHasElevenIconEntries() {
        List<ArrayMap<String, Integer>> data = new LoadShortCutData().getShortCutData();
        assertEquals(11, data.size());
        // Index 10 is the last of the eleven entries.
        assertEquals(Integer.valueOf(R.drawable.english), data.get(10).get(LoadShortCutData.ICON));
    }

    @Test
    public void readAudioFileTakesNameAndUrlOfLinesWithASemicolon() throws Exception {
        File file = File.createTempFile("audio", ".txt");
        // Four lines: the one without a semicolon is skipped, a third field is ignored and an
        // empty URL is kept as "", so three entries remain, with Two at index 1.
        Files.write(file.toPath(), "Radio One;http://a/1\nno separator\nTwo;http://a/2;extra\nThree;\n"
                .getBytes(StandardCharsets.UTF_8));
        List<ArrayMap<String, String>> entries = FileUtil.readAudioFile(file.getPath());
        assertEquals(3, entries.size());
        assertEquals("Two", entries.get(1).get("fileName"));
        assertEquals("http://a/2", entries.get(1).get("audioUrl"));
        assertEquals("", entries.get(2).get("audioUrl"));
        // A missing file and an empty path both give null rather than an empty list.
        assertNull(FileUtil.readAudioFile(file.getPath() + ".missing"));
        assertNull(FileUtil.readAudioFile(""));
    }

    @Test
    public void liveUrlIsThePagesTextAndNullWhenItCannotBeRead() throws Exception {
        assertEquals("http://live.example/stream", DocumentUtil.getLiveUrl(serve("live.txt", "http://live.example/stream\n")));
        // A missing page gives null for the live URL but an empty string for the flash message.
        assertNull(DocumentUtil.getLiveUrl(TEST_HOST + "missing.txt"));
        assertEquals("", DocumentUtil.getFlashMessage(TEST_HOST + "missing.txt"));
    }

    @Test
    public void calendarNeedsPerlesAndEnoughWordsAfterTheMarkers() throws Exception {
        // The sample site's page for run_prt at offset 0 yields eight lines, the sixth holding the
        // Maghrib and Icha times.
        ArrayList<String> lines = DocumentUtil.getCalendarInfo("run_prt", 0);
        assertEquals(8, lines.size());
        assertEquals("Maghrib 18:51 - Icha 19:58 ", lines.get(5));
        // A page without Perles, one with too few words after the markers, and a page that is not
        // served each give null.
        page("www.namaztime.net/page_jour.php?vdata=none_perles&decal=0", "<p>Horaires 2026 1448 (X) a b c</p>");
        assertNull(DocumentUtil.getCalendarInfo("none_perles", 0));
        page("www.namaztime.net/page_jour.php?vdata=short&decal=0", "<p>Horaires 2026 1448 (X) a b c Perles</p>");
        assertNull(DocumentUtil.getCalendarInfo("short", 0));
        assertNull(DocumentUtil.getCalendarInfo("not_served", 0));
    }

    @Test
    public void audioListsPairNamesWithUrlsAndNeedSemicolons() throws Exception {
        // Entries are split at semicolons and only http URLs are kept, so the ftp entry drops out
        // and two rows remain.
        String url = serve("list.html", "http://a/1;http://a/2 Two;ftp://a/3 Three");
        assertEquals(Arrays.asList("http://a/1", "http://a/2"), DocumentUtil.getAudioList(url));
        List<ArrayMap<String, String>> rows = DocumentUtil.getAudioListForAdapter(url);
        assertEquals(2, rows.size());
        assertEquals("Two", rows.get(1).get("fileName"));
        assertEquals("http://a/2", rows.get(1).get("audioUrl"));
        // Lines of "name;url": text after the last URL is a name without a URL, and is dropped.
        rows = DocumentUtil.getAudioListForAdapter(serve("lines.html", "One;http://a/1\nTwo;http://a/2\nMore soon"));
        assertEquals(2, rows.size());
        assertEquals("Two", rows.get(1).get("fileName"));
        assertEquals("http://a/2", rows.get(1).get("audioUrl"));
        // Text without a semicolon gives null from both parsers, not an empty list.
        String plain = serve("plain.html", "http://a/1 only one entry");
        assertNull(DocumentUtil.getAudioList(plain));
        assertNull(DocumentUtil.getAudioListForAdapter(plain));
    }

    @Test
    public void linksFileIsOneEntryWhenItHoldsHttp() throws Exception {
        // A page containing http gives a single entry holding the first URL; one without http
        // gives an empty list rather than null.
        assertEquals(Collections.singletonList("http://a/1"),
                DocumentUtil.getAudioListForLin(serve("links.txt", "http://a/1 One;http://a/2 Two")));
        assertEquals(Collections.emptyList(), DocumentUtil.getAudioListForLin(serve("none.txt", "one;two")));
    }

    @Test
    public void photoParsersReadFoldersAndJpgs() throws Exception {
        // Folder names come from the sample site's photo page; a page without folders gives an
        // empty list, while a null URL gives null.
        assertEquals(Arrays.asList("album1", "album2"),
                DocumentUtil.getPhotoDirectoryList("http://photo.media-site.example/"));
        assertEquals(Collections.emptyList(), DocumentUtil.getPhotoDirectoryList(serve("nodirs.html", "a b c")));
        assertNull(DocumentUtil.getPhotoDirectoryList(null));
        // Only the .jpg and .JPG endings are kept: z.Jpg and a.png are dropped, and a missing page
        // gives null.
        assertEquals(Arrays.asList("x.jpg", "Y.JPG"), DocumentUtil.getPhotoImageList(serve("imgs.html", "x.jpg Y.JPG z.Jpg a.png")));
        assertNull(DocumentUtil.getPhotoImageList(TEST_HOST + "missing.html"));
    }

    @Test
    public void mp4ListingKeepsOnlyMp4Links() throws Exception {
        // Only anchors linking to .mp4 count, so b.txt and the bare text c.mp4 are left out; an
        // empty URL gives null.
        assertEquals("lesson1.mp4 lesson2.mp4",
                DocumentUtil.getElementsForMp4("http://public.videoportal.example/").text());
        String mixed = serve("videos.html", "<a href='a.mp4'>a.mp4</a> <a href='b.txt'>b.txt</a> c.mp4");
        assertEquals("a.mp4", DocumentUtil.getElementsForMp4(mixed).text());
        assertNull(DocumentUtil.getElementsForMp4(""));
    }

    @Test
    public void removingAFolderEndsWhenTheShellWritesMoreErrorsThanAPipeHolds() throws Exception {
        File disk = Files.createTempDirectory("disk").toFile();
        // A fresh tmpfs holds the 2000 files, so the test can remount it read-only without
        // touching the machine's own disks.
        TestSupport.run("mount", "-t", "tmpfs", "tmpfs", disk.getPath());
        try {
            File folder = new File(disk, "videos");
            assertTrue(folder.mkdir());
            for (int i = 0; i < 2000; i++) {
                assertTrue(new File(folder, "video" + i + ".mp4").createNewFile());
            }
            // A disk gone read-only: rm writes one error line for each file.
            TestSupport.run("mount", "-o", "remount,ro", disk.getPath());
            // On the read-only disk each delete fails, and the 2000 error lines exceed what a pipe
            // buffers; the call must still return within 20 s.
            Thread remove = new Thread(() -> CommonUtil.removeVideoPath(folder.getPath()));
            // A daemon thread cannot keep the JVM alive if the call hangs.
            remove.setDaemon(true);
            remove.start();
            remove.join(20000);
            assertFalse(remove.isAlive());
        } finally {
            // A lazy unmount detaches the disk even while a stuck thread still holds files open.
            TestSupport.run("umount", "-l", disk.getPath());
        }
    }

    @Test
    public void timesAreHoursMinutesSeconds() {
        // 3725999 ms truncates to 3725 s, which is 1 h 2 min 5 s; anything under a second gives
        // zeros; 360000000 ms is 100 hours, so the hour field grows to three digits.
        assertEquals("01:02:05", FormatUtil.convertMillsToTimes(3725999));
        assertEquals("00:00:00", FormatUtil.convertMillsToTimes(999));
        assertEquals("100:00:00", FormatUtil.convertMillsToTimes(360000000));
    }
}
