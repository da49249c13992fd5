/*
 * Shows the audio entries found at one address passed in the AUDIOURL extra, titled with the
 * FILENAME extra. initData shows the progress bar and starts a worker thread. That thread fills
 * audioList and arrayMapList through DocumentUtil and posts message 0 to mHandler, which builds
 * the ListView on the main thread and hides the bar. Tapping a row with an http address opens
 * MediaPlayerActivity with that address and the whole audioList. One extra load is tried when the
 * first one yields no rows.
 */
package com.zalterix.osook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalterix.osook.R;
import com.zalterix.osook.adapter.LocalAdapter;
import com.zalterix.osook.utils.DocumentUtil;
import com.zalterix.osook.utils.RegularUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioChildActivity extends AppCompatActivity {

    private static final String TAG = "AudioChildActivity";

    /**
     * Same key names AudioActivity uses for the extras it sends; AUDIOURL and FILENAME are also
     * the keys inside each row map.
     */
    public static final String FILENAME = "fileName";
    public static final String AUDIOURL = "audioUrl";

    private Intent skipIntent;
    private String currUrl;
    private ArrayList<String> audioList;
    private List<ArrayMap<String, String>> arrayMapList;
    private ProgressBar progressBar;
    /**
     * Set on the first empty result so that initAdapter reloads at most once.
     */
    private boolean isReloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        initView();
        initData();
    }

    private void initView(){
        // Only looks up the bar; initData shows it, so both the first load and the single reload
        // display it.
        progressBar = findViewById(R.id.progressBar);

    }

    private void showProgressBar(){
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressBar(){
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initToolbar(String putStringExtra) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title;
            // The title is the FILENAME extra, falling back to "Child Audio" when it is missing or
            // empty.
            if (putStringExtra == null || "".equals(putStringExtra)) {
                title = "Child Audio";
            } else {
                title = putStringExtra;
            }
            actionBar.setTitle(title);
        }
    }

    /**
     * Built during construction on the main thread, so initListView runs on the thread that owns
     * the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                initListView();
                dismissProgressBar();
            }
        }
    };

    /**
     * Called from onCreate and at most once more from initAdapter.
     */
    private synchronized void initData() {
        showProgressBar();
        Intent intent = getIntent();
        initToolbar(intent.getStringExtra(FILENAME));

        currUrl = intent.getStringExtra(AUDIOURL);

        // Without an AUDIOURL extra no load starts, so the progress bar stays visible.
        if (currUrl == null) {
            Log.d(TAG, "InitData fail. stringExtra=" + currUrl);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both fields are assigned before message 0 is sent, so the handler reads complete
                // results.
                audioList = DocumentUtil.getAudioList(currUrl);
                arrayMapList = DocumentUtil.getAudioListForAdapter(currUrl);
                Log.d(TAG, "run: ----------arrayMapList=" + arrayMapList);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initListView() {
        ListView listAudio = findViewById(R.id.list_view_audio);
        listAudio.setAdapter(initAdapter());
        listAudio.setOnItemClickListener(itemClickListener);
    }

    /**
     * A null list starts one reload and sets no adapter, so rows appear only if the reload returns
     * rows.
     */
    private ListAdapter initAdapter() {
        Log.d(TAG, "initAdapter: arrayMapList=" + arrayMapList);
        // A null list starts one more load and returns no adapter. If that load also returns null,
        // the list stays empty.
        if (arrayMapList == null) {
            if (!isReloaded) {
                isReloaded = true;
                initData();
            }
            return null;
        }
        // Shows each row's FILENAME value in tv_content.
        return new LocalAdapter(this,
                arrayMapList,
                R.layout.item_audio_text,
                new String[]{FILENAME},
                new int[]{R.id.tv_content});
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item is a row map; an audioUrl that RegularUtil.isHttpUrl rejects makes
            // the tap do nothing.
            ArrayMap<String, String> map = (ArrayMap<String, String>) parent.getItemAtPosition(position);
            String audioUrl = map.get(AUDIOURL);
            Log.d(TAG, "OnItemClick: audioUrl=" + audioUrl + ", position=" + position);
            if (!RegularUtil.isHttpUrl(audioUrl)) {
                return;
            }

            skipToMediaPlayerActivity(audioUrl,audioList);
        }
    };

    private void skipToMediaPlayerActivity(String audioUrl) {
        if (skipIntent == null) {
            skipIntent = new Intent(this, MediaPlayerActivity.class);
        }
        skipIntent.putExtra("url", audioUrl);
        startActivity(skipIntent);
    }

    /**
     * Created once and reused, so each launch replaces the url and videoList extras from the
     * previous tap.
     */
    private void skipToMediaPlayerActivity(String videoPath, ArrayList<String> videoList) {
        if (skipIntent == null) {
            skipIntent = new Intent(this, MediaPlayerActivity.class);
        }
        skipIntent.putExtra("url", videoPath);
        skipIntent.putStringArrayListExtra("videoList", videoList);
        startActivity(skipIntent);
    }

    private void skipWebViewActivity(String url) {
        // Assigns a fresh intent carrying only the url extra to the shared skipIntent field.
        skipIntent = new Intent(this, WebViewActivity.class);
        skipIntent.putExtra("url", url);
        startActivity(skipIntent);
    }

}
