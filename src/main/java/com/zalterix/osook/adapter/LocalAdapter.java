package com.zalterix.osook.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds each map's values to the row views named in 'to': text into TextViews, drawable ids into
 * ImageViews.
 */
public class LocalAdapter extends SimpleAdapter {

    public LocalAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                        String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
