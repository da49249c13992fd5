/*
 * Shows a list of audio entries loaded from one of three fixed addresses, chosen by the "type"
 * extra of the launching intent. initData picks the address and starts a worker thread. That
 * thread fills audioList and arrayMapList through DocumentUtil, then posts message 0 to mHandler,
 * which builds the ListView on the main thread and hides the progress bar. Tapping a row whose
 * audioUrl is an http address opens MediaPlayerActivity with that address and the whole audioList.
 * isReloaded allows one extra load when the first one yields no rows.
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

import com.zalterix.osook.R;
import com.zalterix.osook.adapter.LocalAdapter;
import com.zalterix.osook.utils.DocumentUtil;
import com.zalterix.osook.utils.RegularUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioActivity extends NetworkActivity {

    private static final String TAG = "AudioActivity";

    /**
     * Accepted values of the TYPE extra; initData maps each one to its own address constant below.
     */
    public static final String KHOJARADIO = "KHOJARADIO";
    public static final String WEBTV = "WEBTV";
    public static final String LINKS_LOGO = "LINKS_LOGO";
    public static final String TYPE = "type";
    /**
     * AUDIOURL and FILENAME are keys inside each row map, and also the extra names that
     * skipToAudioChildActivity sends.
     */
    public static final String AUDIOURL = "audioUrl";
    public static final String FILENAME = "fileName";

    public static final String URL_KHOJARADIO = "http://radio.media-site.example/";
    public static final String URL_WEBTV = "http://webtv.media-site.example/";
    public static final String URL_LINKS_LOGO = "http://files.media-host.example/APK/youtube_links.txt";

    /**
     * Each intent is created on first use and then reused, so every launch overwrites the extras
     * left on it by the previous one.
     */
    private Intent skipIntent, audioChildIntent;
    private String currUrl;
    private String currType;
    /**
     * Both lists are assigned on the worker thread and read on the main thread only after message
     * 0 arrives.
     */
    private ArrayList<String> audioList;
    private List<ArrayMap<String, String>> arrayMapList;
    private ProgressBar progressBar;
    /**
     * Set on the first empty result so that initAdapter starts at most one extra load.
     */
    private boolean isReloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initView();
        initData();
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);

        // The bar stays visible until mHandler handles message 0 after a load finishes.
        showProgressBar();
    }

    private void showProgressBar(){
        // Visibility changes only from GONE; a bar that is INVISIBLE is left as it is.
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
            // The title falls back to "Audio" when there is no type or it is a single space;
            // otherwise the raw type shows, e.g. "WEBTV".
            if (putStringExtra == null || " ".equals(putStringExtra)) {
                title = "Audio";
            } else {
                title = putStringExtra;
            }
            actionBar.setTitle(title);
        }
    }

    private void skipWebViewActivity(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only message, sent once the worker thread has assigned both lists.
            // It is dropped once the screen is closing.
            if (msg.what == 0 && !isFinishing()) {
                initListView();
                dismissProgressBar();
            }
        }
    };

    /**
     * Runs from onCreate and possibly once more from initAdapter; in both cases it only starts the
     * background load.
     */
    private synchronized void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currType = extras.getString(TYPE);
        }
        initToolbar(currType);

        // With no type extra, no load starts, so the progress bar stays visible and the list never
        // gets an adapter.
        if (currType == null) {
            Log.d(TAG, "InitData fail. stringExtra=" + currType);
            return;
        }

        // A type that matches no case leaves currUrl as it was, which on a first run is null and
        // stops at the next check.
        switch (currType) {
            case KHOJARADIO:
                currUrl = URL_KHOJARADIO;
                break;
            case WEBTV:
                currUrl = URL_WEBTV;
                break;
            case LINKS_LOGO:
                currUrl = URL_LINKS_LOGO;
                break;
        }

        if (currUrl == null || "".equals(currUrl)) {
            Log.d(TAG, "initData fail. stringExtra" + currType + ", currUrl=" + currUrl);
            return;
        }

        // The network reads run off the main thread, and both fields are set before the message is
        // sent, so the handler sees both.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: currType=" + currType + " currUrl=" + currUrl);
                // LINKS_LOGO reads its address with the "Lin" variants of DocumentUtil; the other
                // two types share the plain calls.
                if (currType.equals(LINKS_LOGO)) {
                    audioList = DocumentUtil.getAudioListForLin(currUrl);
                    arrayMapList = DocumentUtil.getAudioListForAdapterForLin(currUrl);
                } else {
                    audioList = DocumentUtil.getAudioList(currUrl);
                    arrayMapList = DocumentUtil.getAudioListForAdapter(currUrl);
                }
                Log.d(TAG, "run: ----------audioList=" + audioList);
                Log.d(TAG, "run: ----------arrayMapList=" + arrayMapList);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initListView() {
        ListView listAudio = findViewById(R.id.list_view_audio);
        // initAdapter can return null, in which case the list stays empty until a later load sets
        // an adapter.
        listAudio.setAdapter(initAdapter());
        listAudio.setOnItemClickListener(itemClickListener);
    }

    private ListAdapter initAdapter() {
        Log.d(TAG, "initAdapter: arrayMapList=" + arrayMapList);
        // A null list starts one more load and leaves the list without an adapter for now. If that
        // load also returns null, the list stays empty.
        if (arrayMapList == null) {
            if (!isReloaded) {
                isReloaded = true;
                initData();
            }
            return null;
        }
        // Each row's FILENAME value is shown in tv_content of item_audio_text.
        return new LocalAdapter(this,
                arrayMapList,
                R.layout.item_audio_text,
                new String[]{FILENAME},
                new int[]{R.id.tv_content});
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are the maps from arrayMapList, so AUDIOURL holds that row's address; non-http
            // values do nothing.
            ArrayMap<String, String> map = (ArrayMap<String, String>) parent.getItemAtPosition(position);
            String audioUrl = map.get(AUDIOURL);
            Log.d(TAG, "OnItemClick: audioUrl=" + audioUrl + ", position=" + position);
            if (!RegularUtil.isHttpUrl(audioUrl)) {
                return;
            }
            // Both branches open the player the same way; the LINKS_LOGO branch also logs the
            // row's file name.
            if (LINKS_LOGO.equals(currType)){
                String fileName = map.get(FILENAME);
                Log.d(TAG, "onItemClick: fileName="+fileName);

                skipToMediaPlayerActivity(audioUrl,audioList);
            } else {
                skipToMediaPlayerActivity(audioUrl,audioList);
            }
        }
    };

    /**
     * Because skipIntent is shared, a videoList extra put on it by the two-argument overload is
     * still present here.
     */
    private void skipToMediaPlayerActivity(String audioUrl) {
        if (skipIntent == null) {
            skipIntent = new Intent(this, MediaPlayerActivity.class);
        }
        skipIntent.putExtra("url", audioUrl);
        startActivity(skipIntent);
    }

    /**
     * The player gets the tapped address and the full list, e.g. tapping the third row sends that
     * row's audioUrl together with every entry in audioList.
     */
    private void skipToMediaPlayerActivity(String videoPath, ArrayList<String> videoList) {
        if (skipIntent == null) {
            skipIntent = new Intent(this, MediaPlayerActivity.class);
        }
        skipIntent.putExtra("url", videoPath);
        skipIntent.putStringArrayListExtra("videoList", videoList);
        startActivity(skipIntent);
    }

    /**
     * Sends the AUDIOURL and FILENAME extras that AudioChildActivity reads for its address and
     * title.
     */
    private void skipToAudioChildActivity(String audioUrl, String fileName){
        if (audioChildIntent == null) {
            audioChildIntent = new Intent(this, AudioChildActivity.class);
        }
        audioChildIntent.putExtra(AUDIOURL,audioUrl);
        audioChildIntent.putExtra(FILENAME,fileName);
        startActivity(audioChildIntent);
    }

    @Override
    public void onNetChange(boolean isConnected, int type) {
        super.onNetChange(isConnected, type);
        Log.d(TAG, "onNetChange: AudioActivity isConnected=" + isConnected + ",type=" + type);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mHandler != null) {
            // Drops a pending message 0 so that the list is not built after the user has left the
            // screen.
            mHandler.removeMessages(0);
        }
    }
}
