/*
 * Fetches web pages with Jsoup and turns their visible text into app data: a live-stream string,
 * audio URL lists or fileName/audioUrl maps for adapters, photo folder and image names, a message
 * string, and eight lines of calendar text. Most readers go through getDocument, which decodes as
 * ISO-8859-1; the calendar uses getDocumentForCalendar with UTF-8, and the mp4 reader lets Jsoup
 * fetch with a timeout. The audio readers first cut the text into segments with formatAudioString
 * or formatAudioStringForLin, then keep only segments holding "http" or "Http". Every fetch blocks
 * on network I/O, and failures are printed and turned into null, or into an empty string in
 * getFlashMessage.
 */
package com.zalterix.osook.utils;

import android.util.ArrayMap;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DocumentUtil {

    private static final String TAG = "DocumentUtil";

    /**
     * select video
     */
    private static final String SELECT_VIDEO = "a[href]:contains(.mp4)";

    /**
     * connect timeout
     */
    private static final int TIMEOUTS = 5000;



    /**
     * get document
     */
    public static Document getDocument(String url) {

        Document doc = null;

        // A null or empty URL skips the fetch and returns null. A malformed URL throws
        // MalformedURLException, which is an IOException, so it is printed and also gives null.
        if (url != null && !"".equals(url)) {
            try {
                URL urlConnect = new URL(url);
                // The stream is decoded as ISO-8859-1 whatever charset the page declares, and the
                // URL is the base for resolving relative links.
                doc = Jsoup.parse(urlConnect.openStream(), "ISO-8859-1", url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return doc;
    }

    /**
     * Works like getDocument but decodes as UTF-8; getCalendarInfo is its caller here.
     */
    public static Document getDocumentForCalendar(String url) {

        Document doc = null;

        if (url != null && !"".equals(url)) {
            try {
                URL urlConnect = new URL(url);
                doc = Jsoup.parse(urlConnect.openStream(), "UTF-8", url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return doc;
    }

    /**
     * get mp4 elements
     */
    public static Elements getElementsForMp4(String url) {

        // Jsoup fetches the page itself, using TIMEOUTS milliseconds for connect and read, and
        // only the anchors matched by SELECT_VIDEO are returned. An empty URL or any IOException
        // gives null, not an empty Elements.
        Elements elements = null;

        if (url != null && !"".equals(url)) {
            try {
                URL urlConnect = new URL(url);
                elements = Jsoup.parse(urlConnect, TIMEOUTS).select(SELECT_VIDEO);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return elements;
    }

    /**
     * Returns the page's whole visible text, with whitespace collapsed by Jsoup, as the live URL;
     * null when the fetch fails.
     */
    public static String getLiveUrl(String url) {
        Document document = DocumentUtil.getDocument(url);
        if (document == null) {
            Log.d(TAG, "Get liveUrl fail. document=" + document);
            return null;
        }
        String content = document.text();
        Log.d(TAG, "GetLiveUrl: content=" + content);
        return content;
    }

    private static String[] formatAudioString(String url) {
        Document document = DocumentUtil.getDocument(url);
        if (document == null) {
            Log.d(TAG, "Get audioList fail. document=" + document);
            return null;
        }
        String content = document.text();
        String[] str = null;
        if (content != null && content.contains(";")) {
            str = content.split(";");
        }else {
            Log.d(TAG, "Get audioList fail. document.text()=" + content);
            return null;
        }

        return str;
    }

    public static ArrayList<String> getAudioList(String url) {

        String[] str = formatAudioString(url);
        if (str == null) {
            return null;
        }

        ArrayList<String> urlList = new ArrayList<>();
        for (String s1 : str) {
            Log.d(TAG, "str=" + s1);
            if (s1.contains("http") || s1.contains("Http")) {
                String[] s = s1.split(" ", 2);
                urlList.add(s[0]);
            }
        }

        return urlList;
    }

    /**
     * Differs from formatAudioString: text containing "http" comes back whole, as a one-element
     * array, and only text without "http" is split on ';'. None of those split segments holds a
     * URL, so callers then return an empty list. Null only when the fetch fails.
     */
    private static String[] formatAudioStringForLin(String url) {
        Document document = DocumentUtil.getDocument(url);
        if (document == null) {
            Log.d(TAG, "Get audioList fail. document=" + document);
            return null;
        }
        String content = document.text();
        if (content == null) {
            Log.d(TAG, "Get audioList fail. document.text()=" + content);
            return null;
        }
        if (content.contains("http")) {
            String[] str = new String[]{ content };
            Log.d(TAG, "formatAudioString: str=" + str);
            return str;
        }else {
            return content.split(";");
        }
    }

    public static ArrayList<String> getAudioListForLin(String url) {

        String[] str = formatAudioStringForLin(url);
        if (str == null) {
            return null;
        }

        ArrayList<String> urlList = new ArrayList<>();
        // The input is a single segment whenever it holds a URL, so at most one URL is added: the
        // text before its first space.
        for (String s1 : str) {
            Log.d(TAG, "str=" + s1);
            if (s1.contains("http") || s1.contains("Http")) {
                String[] s = s1.split(" ", 2);
                urlList.add(s[0]);
            }
        }

        return urlList;
    }

    /**
     * get audio list for lin
     */
    public static List<ArrayMap<String, String>> getAudioListForAdapterForLin(String url) {

        // Text containing "http" arrives here as one segment, so at most one map comes back. Its
        // name is the whole text, and its URL is that text up to the first space.
        String[] str = formatAudioStringForLin(url);

        if (str == null) {
            return null;
        }

        List<String> nameList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        // The first segment always starts the name list, and each URL segment carries the next
        // entry's name, as lines of "name;url" read. For "Album;<u1> A;<u2> B" the names are
        // [Album, A, B] and the URLs [u1, u2], and convertListForMap pairs Album with u1 and A
        // with u2, and drops B, which has no URL.
        nameList.add(str[0]);
        for (String s1 : str) {
            Log.d(TAG, "str=" + s1);
            if (s1.contains("http") || s1.contains("Http")) {
                String[] s = s1.split(" ", 2);
                urlList.add(s[0]);
                if (s.length > 1) {
                    nameList.add(s[1]);
                }
            }
        }

        Log.d(TAG, "formatDocument: nameList=" + nameList);
        Log.d(TAG, "formatDocument: urlList=" + urlList);

        return convertListForMap(nameList, urlList);
    }

    /**
     * Same pairing as getAudioListForAdapterForLin, but on segments from formatAudioString, so a
     * page without ';' gives null instead of a list.
     */
    public static List<ArrayMap<String, String>> getAudioListForAdapter(String url) {

        String[] str = formatAudioString(url);

        if (str == null) {
            return null;
        }

        List<String> nameList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        nameList.add(str[0]);
        for (String s1 : str) {
            Log.d(TAG, "str=" + s1);
            if (s1.contains("http") || s1.contains("Http")) {
                String[] s = s1.split(" ", 2);
                urlList.add(s[0]);
                if (s.length > 1) {
                    nameList.add(s[1]);
                }
            }
        }

        Log.d(TAG, "formatDocument: nameList=" + nameList);
        Log.d(TAG, "formatDocument: urlList=" + urlList);

        return convertListForMap(nameList, urlList);
    }

    /**
     * Builds one map per name with keys "fileName" and "audioUrl", pairing the lists by index.
     * Surplus names or URLs of the longer list are dropped.
     */
    private static List<ArrayMap<String, String>> convertListForMap(List<String> nameList,
                                                                   List<String> urlList) {

        // A null list gives null. Empty lists give an empty result.
        if (nameList == null || urlList == null) {
            return null;
        }

        List<ArrayMap<String, String>> arrayMapList = new ArrayList<>();
        for (int i = 0; i < nameList.size() && i < urlList.size(); i++) {
            ArrayMap<String, String> dataMap = new ArrayMap<>();
            dataMap.put("fileName", nameList.get(i));
            dataMap.put("audioUrl", urlList.get(i));
            arrayMapList.add(dataMap);
        }
        Log.d(TAG, "convertListForMap: arrayMapList=" + arrayMapList);

        return arrayMapList;
    }



    /**
     * get photo directory list
     */
    public static List<String> getPhotoDirectoryList(String url) {

        Document document;

        // A null URL returns null before any fetch. An empty one reaches getDocument, which also
        // yields null.
        if (url == null) {
            return null;
        }

        document = DocumentUtil.getDocument(url);

        if (document != null) {

            String text = document.text();

            Log.d(TAG, "photo: document.text()=" + text);

            // Cuts the text on "- " and takes, from each piece containing "/ ", the part before
            // the first "/ " as a folder name. "- a/ 12 - b/ 34" splits into ["", "a/ 12 ", "b/
            // 34"] and gives ["a", "b"].
            String[] split = text.split("- ");
            List<String> directoryList = new ArrayList<>();

            for (String s : split) {
                Log.d(TAG, "s=" + s);
                if (s.contains("/ ")) {
                    // The -1 limit keeps a trailing empty field, so split1[1] exists even when "/
                    // " ends the piece.
                    String[] split1 = s.split("/ ", -1);
                    Log.d(TAG, "split1[0]=" + split1[0] + ",split1[1]=" + split1[1]);
                    directoryList.add(split1[0]);
                }
            }

            Log.d(TAG, "size=" + directoryList.size() + ", directoryList=" + directoryList);

            return directoryList;
        }

        return null;
    }



    /**
     * get photo images
     */
    public static List<String> getPhotoImageList(String url) {

        Document document;

        // A null URL or failed fetch returns null. A page with no images returns an empty list.
        if (url != null) {

            document = getDocument(url);
            if (document != null) {

                // Words are cut on single spaces and kept whole when they contain ".jpg" or
                // ".JPG". "a.jpg 12K b.png" gives ["a.jpg"]. Mixed case such as ".Jpg" does not
                // match.
                String[] s = document.text().split(" ");
                List<String> imgList = new ArrayList<>();

                for (String str : s) {
                    if (str.contains(".jpg") || str.contains(".JPG")) {
                        Log.d(TAG, "str=" + str);
                        imgList.add(str);
                    }
                }

                Log.d(TAG, "size=" + imgList.size() + ",imgList=" + imgList);

                return imgList;
            }

        }

        return null;
    }

    /**
     * get flash message
     */
    public static String getFlashMessage(String url) {

        // A failed fetch returns an empty string, not null, which is the same result as a page
        // with no text.
        Document document = getDocument(url);
        if (document != null) {
            return document.text();
        }
        return "";
    }

    public static ArrayList<String> getCalendarInfo(String province, int type) {
        // Puts province into a fixed query URL without encoding it and reads the page as UTF-8.
        // The result is eight lines cut from the words before the first "Perles", or null on any
        // failure.
        String url = "http://www.namaztime.net/page_jour.php?vdata=" + province + "&decal=0";
        Document document = getDocumentForCalendar(url);
        String content = "";
        if (document != null) {
            Log.d(TAG, "test: document=" + document.text());
            String text = document.text();
            // A page without the "Perles" marker gives null.
            if (!text.contains("Perles")) {
                return null;
            }
            String[] split = text.split("Perles");
            content = split[0];
            Log.d(TAG, "test: content=" + content);
            // Keeps the text before the first "Perles" and drops its first word. Text of one word
            // or none leaves nothing to read.
            String[] split1 = content.split(" ", 2);
            if (split1.length < 2) {
                return null;
            }
            String str = split1[1];
            Log.d(TAG, "test: str=" + str);
            String[] split2 = str.split(" ");
            Log.d(TAG, "test: length=" + split2.length);
            List<String> stringsList = Arrays.asList(split2);
            // Each of first, second and third ends at the index of the last word containing "202",
            // "144" or ")" respectively. The checks run in that order and are exclusive, and an
            // index stays 0 when nothing matches. indexOf gives the earliest position of an equal
            // word, so a repeated word maps to where it first appears.
            int first = 0;
            int second = 0;
            int third = 0;
            for (String s2 : split2) {
                Log.d(TAG, "s2=" + s2);
                if (s2.contains("202")) {
                    first = stringsList.indexOf(s2);
                }else if (s2.contains("144")) {
                    second = stringsList.indexOf(s2);
                }else if (s2.contains(")")) {
                    third = stringsList.indexOf(s2);
                }
            }
            int i;
            StringBuilder firstLine = new StringBuilder();
            StringBuilder secondLine = new StringBuilder();
            StringBuilder thirdLine = new StringBuilder();
            StringBuilder fourthLine = new StringBuilder();
            StringBuilder fifthLine = new StringBuilder();
            StringBuilder sixthLine = new StringBuilder();
            StringBuilder seventhLine = new StringBuilder();
            StringBuilder eighthLine = new StringBuilder();
            // The first three lines are the words up to and including first, then through second,
            // then through third. Lines four to eight take five words each, from third+1 to
            // third+25. For third = 10 the fourth line is words 11–15 and the eighth 31–35, so at
            // least 36 words are needed. When second ≤ first or third ≤ second, that line stays
            // empty.
            try {
                for (i = 0; i <= first; i++) {
                    firstLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: firstLine=" + firstLine.toString());
                for (i = first + 1; i <= second; i++) {
                    secondLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: secondLine=" + secondLine.toString());
                for (i = second + 1; i <= third; i++) {
                    thirdLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: thirdLine=" + thirdLine.toString());
                for (i = third + 1; i <= third + 5; i++) {
                    fourthLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: fourthLine=" + fourthLine.toString());
                for (i = third + 6; i <= third + 10; i++) {
                    fifthLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: fifthLine=" + fifthLine.toString());
                for (i = third + 11; i <= third + 15; i++) {
                    sixthLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: sixthLine=" + sixthLine.toString());
                for (i = third + 16; i <= third + 20; i++) {
                    seventhLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: seventhLine=" + seventhLine.toString());
                for (i = third + 21; i <= third + 25; i++) {
                    eighthLine.append(stringsList.get(i)).append(" ");
                }
                Log.d(TAG, "getCalendarInfo: eighthLine=" + eighthLine.toString());

            }catch (Exception e) {
                Log.e(TAG, "getCalendarInfo: calendar error.");
                return null;
            }

            // Exactly eight entries, each a run of words followed by a trailing space.
            ArrayList<String> list = new ArrayList<>();
            list.add(firstLine.toString());
            list.add(secondLine.toString());
            list.add(thirdLine.toString());
            list.add(fourthLine.toString());
            list.add(fifthLine.toString());
            list.add(sixthLine.toString());
            list.add(seventhLine.toString());
            list.add(eighthLine.toString());

            return list;
        }
        return null;
    }






}
