/*
 * Builds the entries for the status grid, each a one-key map holding a drawable id under
 * ITEM_ICON. getStatusData asks NetworkUtil for the current network type and adds exactly one
 * network icon. It then appends a USB icon when UsbDisk reports a mounted disk. The list therefore
 * has one or two entries, with the network icon first.
 */
package com.zalterix.osook;

import android.content.Context;
import android.util.ArrayMap;

import com.zalterix.osook.utils.NetworkUtil;
import com.zalterix.osook.utils.UsbDisk;

import java.util.ArrayList;
import java.util.List;

public class LoadStatusData {
    private static final String TAG = "LoadStatusData";
    public static final String ITEM_ICON = "item_icon";

    /**
     * Used only to query the network status on each getStatusData call.
     */
    private Context context;

    public LoadStatusData(Context context) {
        this.context = context;
    }

    /**
     * One icon for the current network, then a USB icon while a disk is mounted.
     */
    public List<ArrayMap<String, Integer>> getStatusData() {
        List<ArrayMap<String, Integer>> statusDataList = new ArrayList<ArrayMap<String, Integer>>();

        switch (NetworkUtil.getNetworkStatus(context)) {
            case NetworkUtil.NETWORK_WIFI:
                statusDataList.add(convertArrayMap(R.drawable.status_wifi));
                break;
            case NetworkUtil.NETWORK_ETHERNET:
                statusDataList.add(convertArrayMap(R.drawable.status_ethernet));
                break;
            case NetworkUtil.NETWORK_MOBILE:
                statusDataList.add(convertArrayMap(R.drawable.status_mobile));
                break;
            // Any status other than the three known types, including no connection at all, falls
            // here, so every call adds a first icon.
            default:
                statusDataList.add(convertArrayMap(R.drawable.status_no_network));
                break;
        }
        // The disk is checked on every call, so the icon appears or disappears on the next rebuild
        // of the list.
        if (UsbDisk.isExistUsbDisk()) {
            statusDataList.add(convertArrayMap(R.drawable.status_usb));
        }

        return statusDataList;
    }

    /**
     * Wraps an icon resource id in a map under the key ITEM_ICON.
     */
    public ArrayMap<String, Integer> convertArrayMap(Integer icon) {
        ArrayMap<String, Integer> arrayMap = new ArrayMap<>();
        // Tests read the icon back from the grid's adapter under this same key, as "item_icon".
        arrayMap.put(ITEM_ICON, icon);
        return arrayMap;
    }
}
