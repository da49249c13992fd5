/*
 * Reads local storage. readAudioFile turns a text file of "name;url" lines into the same
 * fileName/audioUrl maps that DocumentUtil builds from web pages. The getMp4FileName and
 * getMp4FileMap pairs collect .mp4 files under a folder. Each String overload checks that the root
 * exists and hands its listing to the File[] overload, which recurses into every subdirectory.
 */
package com.zalterix.osook.utils;

import android.util.ArrayMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * read audio text file
     */
    public static List<ArrayMap<String, String>> readAudioFile(String path) {

        if (path == null || "".equals(path)) {
            return null;
        }

        File file = new File(path);
        List<ArrayMap<String, String>> arrayMapList = new ArrayList<>();

        if (file.exists()) {
            // The reader is closed however the loop ends.
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    // Lines without a semicolon are skipped. Otherwise the first field is the name
                    // and the second the URL (empty for "name;"), and any further fields are
                    // ignored. Returns null for an empty path, a missing file or a read error, and
                    // an empty list when no line qualifies.
                    if (temp.contains(";")) {
                        // The -1 limit is what makes split[1] exist for a line such as "name;".
                        // Without it that line would throw ArrayIndexOutOfBoundsException.
                        String[] split = temp.split(";", -1);
                        ArrayMap<String, String> dataMap = new ArrayMap<>();
                        dataMap.put("fileName", split[0]);
                        dataMap.put("audioUrl", split[1]);
                        arrayMapList.add(dataMap);
                    }
                }
                return arrayMapList;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when the path is missing, is not a folder, or is empty.
     * The path must not be null, because the File constructor rejects null.
     */
    public static ArrayList<String> getMp4FileName(String path) {
        ArrayList<String> videoNameList = new ArrayList<>();

            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    videoNameList.addAll(getMp4FileName(files));
                }
            }

        return videoNameList;
    }

    /**
     * Collects bare file names, not paths, depth first in listing order, so the same name in two
     * folders appears twice. Only a lowercase ".mp4" ending matches, so "clip.MP4" is skipped. A
     * folder that can't be listed yields null from listFiles, which the null check turns into
     * nothing added.
     */
    public static List<String> getMp4FileName(File[] files) {
        List<String> videoNameList = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    videoNameList.addAll(getMp4FileName(file.listFiles()));
                } else {
                    String name = file.getName();
                    if (name.endsWith(".mp4")) {
                        videoNameList.add(name);
                    }
                }
            }
        }
        return videoNameList;
    }

    public static ArrayMap<String, String> getMp4FileMap(String path) {
        ArrayMap<String, String> mp4Map = new ArrayMap<>();
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                mp4Map.putAll(getMp4FileMap(files));
            }
        }
        return mp4Map;
    }

    /**
     * Keys are file names and values are full paths. When two folders hold the same name, the
     * entry merged last by putAll wins.
     */
    public static ArrayMap<String, String> getMp4FileMap(File[] files) {
        ArrayMap<String, String> videoMap = new ArrayMap<>();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    videoMap.putAll(getMp4FileMap(file.listFiles()));
                } else {
                    String name = file.getName();
                    if (name.endsWith(".mp4")) {
                        videoMap.put(name, file.getPath());
                    }
                }
            }
        }
        return videoMap;
    }


}
