/*
 * Loads the photo directory names from a fixed address on a worker thread, retrying for up to
 * fifteen seconds. It turns each name into a row map with a fixed icon and appends it to mapList,
 * then sends message 0 to mHandler. On the main thread the handler fills the ListView with those
 * rows. Tapping a row opens PhotoListActivity with the photo address plus that directory name. An
 * empty result triggers a single further load.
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
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalterix.osook.R;
import com.zalterix.osook.adapter.LocalAdapter;
import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.DocumentUtil;

import java.util.ArrayList;
import java.util.List;

public class DirActivity extends AppCompatActivity {

    private static final String TAG = "DirActivity";

    /**
     * Keys of each row map: KEY_ICON holds a drawable resource id and KEY_NAME holds the directory
     * name.
     */
    public static final String KEY_ICON = "KEY_ICON";
    public static final String KEY_NAME = "KEY_NAME";

    public static final String URL_PHOTO = "http://photo.media-site.example/";

    private GridView gridView;
    private ListView listView;
    /**
     * Appended to on the worker thread and read on the main thread after message 0; a reload
     * appends to this same list.
     */
    private List<ArrayMap<String, Object>> mapList = new ArrayList<>();
    /**
     * One bundle is reused for every tap, and each tap overwrites its "key_url" entry.
     */
    private Bundle bundle = new Bundle();
    private boolean isReloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dir);

        initData();
        initToolbar();
    }

    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Photos");
        }
    }

    private void initData() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Keep retrying for up to 15 seconds until the directory list loads
                long startTime = System.currentTimeMillis();
                List<String> dirList;
                // The call repeats with no pause. The time check follows each call, so a null
                // result at 14,900 ms leads to one more call before the loop ends.
                do {
                    dirList = DocumentUtil.getPhotoDirectoryList(URL_PHOTO);
                } while (dirList == null && System.currentTimeMillis() - startTime <= 15 * 1000);

                // When the retries run out, nothing is added, but message 0 is still sent and the
                // adapter code then sees an empty list.
                if (dirList != null) {
                    for (String name : dirList) {
                        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                        // Every row gets the same launcher icon; only the name differs.
                        arrayMap.put(KEY_ICON, R.mipmap.ic_launcher);
                        arrayMap.put(KEY_NAME, name);
                        mapList.add(arrayMap);
                    }
                }
                mHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Binds both icon and name into item_photo and shares the list's click listener and the
     * single-reload flag.
     */
    private void initGridView() {
        gridView = findViewById(R.id.gv_dir);
        gridView.setAdapter(initGridViewAdapter());
        gridView.setOnItemClickListener(itemClickListener);
    }

    private LocalAdapter initGridViewAdapter() {
        Log.d(TAG, "mapList=" + mapList);
        if (mapList.size() == 0) {
            if (!isReloaded) {
                isReloaded = true;
                initData();
            }
            return null;
        }
        return new LocalAdapter(this,mapList,R.layout.item_photo,
                new String[]{KEY_ICON,KEY_NAME},
                new int[]{R.id.iv_icon,R.id.tv_name});
    }

    private void initListView() {
        listView = findViewById(R.id.listView_dir);
        listView.setAdapter(initListViewAdapter());
        listView.setOnItemClickListener(itemClickListener);
    }

    private LocalAdapter initListViewAdapter() {
        Log.d(TAG, "mapList=" + mapList);
        // An empty list starts one more load, with up to 15 more seconds of retries, and returns no
        // adapter.
        if (mapList.size() == 0) {
            if (!isReloaded) {
                isReloaded = true;
                initData();
            }
            return null;
        }
        // Shows only the directory name in tv_content.
        return new LocalAdapter(this, mapList, R.layout.item_audio_text,
                new String[]{KEY_NAME},
                new int[]{R.id.tv_content});
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick: i=" + position);
            ArrayMap<String, Object> objectArrayMap = (ArrayMap<String, Object>) parent.getItemAtPosition(position);
            String name = (String) objectArrayMap.get(KEY_NAME);
            Log.d(TAG, "onItemClick: name=" + name);
            // The address is the photo root with the name appended directly, e.g. a row named
            // "trips" gives URL_PHOTO + "trips".
            bundle.putString("key_url", URL_PHOTO + name);
            CommonUtil.startActivity(DirActivity.this, PhotoListActivity.class, bundle);
        }
    };

    /**
     * Created during construction on the main thread; message 0 builds the ListView there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                initListView();
            }
        }
    };
}
