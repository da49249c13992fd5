/*
 * Builds the shortcut data as a list of eleven maps, each holding one drawable resource id under
 * the key ICON. The list is built by getShortCutData through convertArrayMap, and every entry
 * carries the same drawable.
 */
package com.zalterix.osook;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public class LoadShortCutData {
    private static final String TAG = "LoadShortCutData";
    public static final String ICON = "icon";

    public List<ArrayMap<String, Integer>> getShortCutData() {
        List<ArrayMap<String, Integer>> shortCutDataList = new ArrayList<ArrayMap<String, Integer>>();

        // The count of eleven is fixed here, and each pass adds a new map from convertArrayMap, so
        // the entries are separate objects that can be changed one at a time.
        for (int i = 0; i < 11; i++) {
            shortCutDataList.add(convertArrayMap(R.drawable.english));
        }

        return shortCutDataList;
    }


    /**
     * Wraps an icon resource id in a map under the key ICON.
     */
    public ArrayMap<String, Integer> convertArrayMap(Integer icon) {
        ArrayMap<String, Integer> arrayMap = new ArrayMap<>();
        arrayMap.put(ICON, icon);
        return arrayMap;
    }
}
