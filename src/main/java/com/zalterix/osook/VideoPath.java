/*
 * Works out nine folder paths, one for each video category, by appending a fixed folder name to
 * the disk root that UsbDisk.getUsbDiskPath returns. Each path ends with a slash so a file name
 * can be added directly, and the getters return them unchanged. The paths are fixed when the
 * object is constructed, so a later change of disk needs a new instance.
 */
package com.zalterix.osook;

import com.zalterix.osook.utils.UsbDisk;

public class VideoPath {
    private String path_video_khojatv1;
    private String path_video_french;
    private String path_video_english;
    private String path_video_children;
    private String path_video_recette;
    private String path_video_majalis;
    private String path_video_ziarat;
    private String path_video_madressa;
    private String path_video_sport;


    public VideoPath() {
        // The root is read once. A root of /mnt/usb, for example, gives /mnt/usb/french/ for the
        // French folder, and a null root would be joined as the text "null".
        String path_video = UsbDisk.getUsbDiskPath();
        path_video_khojatv1 = path_video + "/khojatv1/";
        path_video_french = path_video + "/french/";
        path_video_english = path_video + "/english/";
        path_video_children = path_video + "/children/";
        path_video_recette = path_video + "/recette/";
        path_video_majalis = path_video + "/majalis/";
        path_video_ziarat = path_video + "/ziarat/";
        path_video_madressa = path_video + "/madressa/";
        path_video_sport = path_video + "/sport/";

    }

    public String getPathVideoKhojatv1() {
        return path_video_khojatv1;
    }


    public String getPathVideoFrench() {
        return path_video_french;
    }


    public String getPathVideoEnglish() {
        return path_video_english;
    }


    public String getPathVideoChildren() {
        return path_video_children;
    }

    public String getPathVideoRecette() {
        return path_video_recette;
    }

    public String getPathVideoMajalis() {
        return path_video_majalis;
    }

    public String getPathVideoZiarat() {
        return path_video_ziarat;

    }

    public String getPathVideoMadressa() {
        return path_video_madressa;
    }

    public String getPathVideoSport() {
        return path_video_sport;
    }


}
