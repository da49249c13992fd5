/*
 * Detects a USB disk by scanning /proc/mounts for a line containing USB_PATH, then returns the
 * path of the first entry listed under that folder. getUsbDiskPath calls isExistUsbDisk first and
 * lists USB_PATH only when it returns true.
 */
package com.zalterix.osook.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UsbDisk {

    public static final String TAG = "UsbDisk";

    /**
     * mounts file path
     */
    public static final String MOUNTS = "/proc/mounts";

    /**
     * usb disk path
     */
    public static final String USB_PATH = "/mnt/media_rw";

    private List<String> videoList = new ArrayList<>();

    /**
     * determine whether there is a usb disk, if there is, return true
     *
     * @return whether there is a usb disk
     */
    public static boolean isExistUsbDisk() {

        // Any line containing the path as a substring counts, so a mount deeper under it also
        // matches. Open or read errors are printed and leave the result false.
        boolean result = false;
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(MOUNTS));

            String str;
            while ((str = bufferedReader.readLine()) != null) {
                if (str.contains(USB_PATH)) {
                    result = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed here even after a read error. If opening failed it is still
            // null, and there is nothing to close.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * have usb disk, get usb root directory absolute path
     *
     * @return usb root directory absolute path
     */
    public static String getUsbDiskPath() {

        // Returns an empty string, not null, when no disk is found or the folder can't be listed.
        // With several volumes, only the first in listFiles order is returned, and that order is
        // not defined.
        String path = "";

        if (isExistUsbDisk()) {
            File file = new File(USB_PATH);
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                path = files[0].getPath();
                for (File file1 : files) {
                    Log.d(TAG, "path=" + file1.getPath());
                }
            } else {
                Log.d(TAG, "Current have not usb disk.");
            }
        } else {
            Log.d(TAG, "Current have not usb disk.");
        }

        return path;
    }

}
