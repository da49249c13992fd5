/*
 * Feeds a grid of photos from a list of string maps, each holding a display name and an image URL.
 * getView reuses the recycled cell when one is given and otherwise inflates item_photo. On every
 * bind it then sets the name and asks Glide to load the URL into the icon, so a reused cell is
 * rebound to the picture for its new position.
 */
package com.zalterix.osook.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalterix.osook.R;

import java.util.List;

/**
 * One grid cell a photo: the thumbnail loaded from "key_url" and the name from "key_name".
 */
public class PhotoListAdapter extends BaseAdapter {

    private Context context;
    private List<ArrayMap<String, String>> dataList;

    public PhotoListAdapter(Context context, List<ArrayMap<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing; getItem and getView index the
        // list directly and are reached only for positions below this count.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the photo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        }
        ArrayMap<String, String> map = dataList.get(position);
        ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        tvName.setText(map.get("key_name"));
        // The URL is loaded on every bind, not only on inflation, because a recycled cell still
        // shows the image of its previous position.
        Glide.with(context).load(map.get("key_url")).into(ivIcon);
        return convertView;
    }
}
