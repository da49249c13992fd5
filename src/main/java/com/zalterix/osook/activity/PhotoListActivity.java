/*
 * Lists, as a grid, the photos under a base URL given in the launching intent, and opens
 * PhotoDetailActivity for a tapped photo. A background thread asks DocumentUtil for the file names
 * under that URL, retrying for up to 15 seconds. It then posts the result to a main-thread handler
 * that builds the adapter. convertData turns each name into a map of its full URL and name, and
 * also fills iconUrlList. The click handler passes that list to the detail screen with the chosen
 * URL.
 */
package com.zalterix.osook.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalterix.osook.R;
import com.zalterix.osook.adapter.PhotoListAdapter;
import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.DocumentUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends AppCompatActivity {
    private static final String TAG = "PhotoListActivity";

    private GridView gridView;
    public static final String KEY_URL = "key_url";
    public static final String KEY_NAME = "key_name";

    private String currUrl;

    /**
     * Holds the full URL of every listed photo in grid order, and becomes the browse list of
     * PhotoDetailActivity.
     */
    private ArrayList<String> iconUrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_list);

        initView();

        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currUrl = extras.getString(KEY_URL);
            Log.d(TAG, "initData: url=" + currUrl);
            // The DocumentUtil lookup runs off the main thread, and only the handler touches the
            // grid.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    List<String> photoImageList = null;
                    // Retries at once, with no pause, while the result is null, for about 15 000
                    // ms from start. Any non-null result, even an empty list, ends the loop
                    // immediately.
                    do {
                        photoImageList = DocumentUtil.getPhotoImageList(currUrl);
                    } while (photoImageList == null && System.currentTimeMillis() - start <= 15000);

                    Message msg = Message.obtain();
                    // May still be null after the timeout, in which case convertData yields an
                    // empty list and the grid stays empty.
                    msg.obj = photoImageList;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    private List<ArrayMap<String, String>> convertData(List<String> photoImageList) {
        List<ArrayMap<String, String>> mapList = new ArrayList<>();
        if (photoImageList != null) {
            for (String name : photoImageList) {
                ArrayMap<String, String> map = new ArrayMap<>();
                // The full URL is base, then "/", then name; for example, base "root" and name
                // "a.jpg" give "root/a.jpg".
                map.put(KEY_URL, currUrl + "/" + name);
                map.put(KEY_NAME, name);
                mapList.add(map);

                // Appended in the same order as mapList, so a grid position and its list index
                // name the same photo.
                iconUrlList.add(currUrl + "/" + name);
            }
        }
        Log.d(TAG, "convertData: mapList=" + mapList);
        return mapList;
    }

    private void initView() {
        gridView = findViewById(R.id.gv_photo_list);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    private void initAdapter(List<String> urlList) {
        PhotoListAdapter adapter = new PhotoListAdapter(this,convertData(urlList));

        gridView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the adapter returning the maps built by convertData as its items.
            ArrayMap<String,String> map = (ArrayMap<String, String>) parent.getItemAtPosition(position);
            String url = map.get(KEY_URL);
            Log.d(TAG, "onItemClick: position=" + position + ", url=" + url);
            Bundle bundle = new Bundle();
            bundle.putString(PhotoDetailActivity.KEY_URL,url);
            bundle.putStringArrayList(PhotoDetailActivity.KEY_URL_LIST,iconUrlList);
            CommonUtil.startActivity(PhotoListActivity.this, PhotoDetailActivity.class, bundle);
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and may set the adapter. what 0 is
     * the only message sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                initAdapter((List<String>) msg.obj);
            }
        }
    };
}
