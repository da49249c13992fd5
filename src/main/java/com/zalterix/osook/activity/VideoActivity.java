/*
 * Lists the downloaded MP4 files of one video category, chosen by the TYPE extra, and shows live
 * progress of a download run in a bound DownLoadVideoService. onCreate reads the category, scans
 * its local folder into two parallel sorted lists and binds the service. Once connected, the
 * service gets a callback and starts downloading. Progress reports are posted through mHandler to
 * update the views. A finished download rescans the folder and rebuilds the list. Tapping a file
 * that is still on disk opens MediaPlayerActivity with that file and the folder's whole path list.
 */
package com.zalterix.osook.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lzy.okgo.model.Progress;
import com.zalterix.osook.R;
import com.zalterix.osook.VideoPath;
import com.zalterix.osook.adapter.LocalAdapter;
import com.zalterix.osook.server.DownLoadVideoService;
import com.zalterix.osook.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//下载和显示文件路径都是有previousActivity传递过来的type决定
public class VideoActivity extends NetworkActivity implements View.OnClickListener {

    private static final String TAG = "VideoActivity";
    private Button btStart;
    private Button btStop;
    private TextView tvFileName;
    private TextView tvProgress;
    private TextView tvTotalSize;
    private ProgressBar progressBar;

    /**
     * One Bundle instance reused for every progress message; each report overwrites its
     * DOWNLOADPROCESS entry before it is attached to a new Message.
     */
    private Bundle bundle = new Bundle();

    /**
     * Accepted values of the TYPE extra; getCurrPathVideo maps each one to a local folder of
     * VideoPath.
     */
    public static final String KEY_KHOJATV1 = "khojatv1";
    public static final String KEY_FRENCH = "french";
    public static final String KEY_ENGLISH = "english";
    public static final String KEY_CHILDREN = "children";
    public static final String KEY_RECETTE = "recette";
    public static final String KEY_MAJALIS = "majalis";
    public static final String KEY_ZIARAT = "ziarat";
    public static final String KEY_MADRESSA = "madressa";
    public static final String KEY_SPORT = "sport";

    /**
     * Message codes for mHandler; handleMessage acts only on DOWNLOAD_PROGRESS.
     */
    private static final int DOWNLOAD_PROGRESS = 0;
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_ERROR = 2;

    /**
     * FILENAME is both the map key built in convertListForMap and the adapter column bound to
     * tv_content, so the two must stay equal.
     */
    public static final String FILENAME = "fileName";
    public static final String URL_VIDEO = "url_video";
    public static final String DOWNLOADPROCESS = "process";
    public static final String TYPE = "type";

    private VideoPath videoPath;
    private LinearLayout llProgress;


    /**
     * Category key read once from the TYPE extra; it drives the folder path and the action bar
     * title.
     */
    private String currType;

    /**
     * Sorted bare file names in the category folder, with full paths (folder prefix plus name) in
     * the same order in the list below.
     */
    private ArrayList<String> currPathLocalVideoNameList;
    private ArrayList<String> currPathLocalVideoList;

    private Intent skipIntent;

    private DownLoadVideoService downLoadVideoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio);
        init();
    }

    @Override
    public void onClick(View v) {
        // btStart resumes only when the service is bound and idle, and btStop pauses only when it
        // is downloading; both also show or hide the progress row.
        switch (v.getId()) {
            case R.id.btStart:
                // Returns early when NetworkActivity reports no network, so neither a resume nor
                // the progress row happens offline.
                if (!isNetWork()) return;
                if (downLoadVideoService != null && !downLoadVideoService.isDownloading())
                    downLoadVideoService.restoreDownload();
                if (llProgress.getVisibility() == View.INVISIBLE)
                    llProgress.setVisibility(View.VISIBLE);
                break;
            case R.id.btStop:
                if (downLoadVideoService != null && downLoadVideoService.isDownloading())
                    downLoadVideoService.pauseDownload();
                if (llProgress.getVisibility() == View.VISIBLE)
                    llProgress.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void init() {
        // initData must come before initActionBar, which uses currType as the title. initView must
        // come before any progress callback writes to the views, so the service is bound last.
        initData();
        initView();
        initActionBar();
        initListView();
        startDownloadVideoService();

    }

    private void initProgressBar() {
        final ProgressBar progressBar = findViewById(R.id.progressBar_circle);
        progressBar.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void startDownloadVideoService() {
        // BIND_AUTO_CREATE creates the service if needed; the binding is released in onDestroy.
        bindService(new Intent(this, DownLoadVideoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(currType);
    }

    private void initView() {
        btStart = findViewById(R.id.btStart);
        btStop = findViewById(R.id.btStop);
        btStart.setOnClickListener(this);
        btStop.setOnClickListener(this);
        tvFileName = findViewById(R.id.tvFileName);
        progressBar = findViewById(R.id.progressBar);
        tvProgress = findViewById(R.id.tvProgress);
        tvTotalSize = findViewById(R.id.tvTotalSize);
        llProgress = findViewById(R.id.ll_progress);
    }

    private void initData() {
        // currType is taken from the extras only while unset, so the repeat call from initListView
        // keeps the same category.
        if (currType == null || "".equals(currType)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                currType = extras.getString(TYPE);
            }
        }
        videoPath = new VideoPath();
        currPathLocalVideoNameList = FileUtil.getMp4FileName(getCurrPathVideo());
        // Natural String order, so names such as "b.mp4" and "a.mp4" end up as "a.mp4", "b.mp4";
        // the path list below follows this order.
        Collections.sort(currPathLocalVideoNameList);

        Log.d(TAG, "initData: currType=" + currType + ", currPathLocalVideoNameList=" + currPathLocalVideoNameList);

        // The path list is cleared and refilled rather than appended, so a rescan after a download
        // leaves no stale entries.
        if (currPathLocalVideoList == null) {
            currPathLocalVideoList = new ArrayList<>();
        } else {
            currPathLocalVideoList.clear();
        }
        if (currPathLocalVideoNameList != null) {
            for (String fileName : currPathLocalVideoNameList) {
                // The folder string is joined directly to the name, so getCurrPathVideo must
                // return a prefix ready for a file name.
                currPathLocalVideoList.add(getCurrPathVideo() + fileName);
            }
        }
    }

    public String getCurrPathVideo() {
        // A null or unrecognised type yields "", e.g. "french" gives getPathVideoFrench() while
        // any other key falls through to the final return.
        if (currType == null) return "";
        // Recreates VideoPath if it was never set, so this getter can run before initData.
        videoPath = videoPath == null ? new VideoPath() : videoPath;
        switch (currType) {
            case KEY_KHOJATV1:
                return videoPath.getPathVideoKhojatv1();
            case KEY_FRENCH:
                return videoPath.getPathVideoFrench();
            case KEY_ENGLISH:
                return videoPath.getPathVideoEnglish();
            case KEY_CHILDREN:
                return videoPath.getPathVideoChildren();
            case KEY_RECETTE:
                return videoPath.getPathVideoRecette();
            case KEY_MAJALIS:
                return videoPath.getPathVideoMajalis();
            case KEY_ZIARAT:
                return videoPath.getPathVideoZiarat();
            case KEY_MADRESSA:
                return videoPath.getPathVideoMadressa();
            case KEY_SPORT:
                return videoPath.getPathVideoSport();
        }
        return "";
    }

    public static final String URL_VIDEO_LIST_KHOJATV1 = "http://public.videos.example/";
    public static final String URL_VIDEO_LIST_FRENCH = "http://french.videos.example/";
    public static final String URL_VIDEO_LIST_ENGLISH = "http://english.videos.example/";
    public static final String URL_VIDEO_LIST_CHILDREN = "http://children.videos.example/";
    public static final String URL_VIDEO_LIST_RECETTE = "http://recette.videos.example/";
    public static final String URL_VIDEO_LIST_MAJALIS = "http://majalis.videos.example/";
    public static final String URL_VIDEO_LIST_ZIARAT = "http://ziarat.videos.example/";
    public static final String URL_VIDEO_LIST_MADRESSA = "http://madressa.videos.example/";
    public static final String URL_VIDEO_LIST_SPORT = "http://sport.videos.example/";

    private void initListView() {
        ListView listView = findViewById(R.id.list_view_video);

        // Scans the folder again so that this method, also called from onSuccess after a download,
        // shows newly finished files.
        initData();

        // Each name becomes a one-entry map so LocalAdapter can bind it through the FILENAME
        // column into tv_content of item_audio_text.
        LocalAdapter localAdapter = new LocalAdapter(this, convertListForMap(currPathLocalVideoNameList),
                R.layout.item_audio_text, new String[]{FILENAME}, new int[]{R.id.tv_content});
        listView.setAdapter(localAdapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * Created on the thread that builds the activity, so posting through it moves service progress
     * reports onto that thread before views are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOWNLOAD_PROGRESS) {
                // Reads the Progress that downloadProgress stored under DOWNLOADPROCESS; a null
                // value is ignored by updateProgressView.
                Progress progress = (Progress) msg.getData().getSerializable(DOWNLOADPROCESS);
                updateProgressView(progress);
            }
        }
    };

    private void updateProgressView(Progress progress) {
        if (progress != null) {
            Log.d(TAG, "updateProgressView: " + progress.fileName + ",fraction=" +
                    progress.fraction);
            tvFileName.setText(progress.fileName);
            // Integer percent truncates, e.g. fraction 0.456 gives (int) 45.6 = 45%; speed is
            // divided by 1024 for the kb/s label.
            tvProgress.setText(progress.speed / 1024 + " kb/s   " + (int) (progress.fraction * 100) + "%");
            // The cast applies to totalSize before both integer divisions, e.g. 5767168 gives 5632
            // and then 5, shown as "5M".
            tvTotalSize.setText("totalSize:  " + (int) progress.totalSize / 1024 / 1024 + "M");
            progressBar.setProgress((int) (progress.fraction * 100));
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "onServiceConnected: =========");

            DownLoadVideoService.MyBinder myBinder = (DownLoadVideoService.MyBinder) service;
            downLoadVideoService = myBinder.getService();
            // The callback is registered before startDownload so the first progress report already
            // reaches this activity.
            downLoadVideoService.setCallBack(downloadCallBack);
            downLoadVideoService.startDownload();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected:======");
        }
    };

    private DownLoadVideoService.DownloadCallBack downloadCallBack = new DownLoadVideoService.DownloadCallBack() {

        @Override
        public void downloadProgress(Progress progress) {
            Message message = Message.obtain();
            message.what = DOWNLOAD_PROGRESS;

            // Progress goes through a Bundle as Serializable, so the handler reads it back with
            // getSerializable under the same key.
            bundle.putSerializable(DOWNLOADPROCESS, progress);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }

        @Override
        public void onSuccess(File file) {
            Log.d(TAG, "onSuccess: download");
            // Rebuilds the list with a fresh scan and a new adapter so the finished file appears.
            initListView();
        }

    };

    private List<ArrayMap<String, String>> convertListForMap(List<String> fileNames) {
        // A null input gives an empty list, so the adapter still gets a non-null data set.
        List<ArrayMap<String, String>> listMap = new ArrayList<>();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put(FILENAME, fileName);
                listMap.add(map);
            }
        }
        return listMap;
    }

    //点击列表查看
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are the single-key maps built by convertListForMap, so the name is read back
            // under FILENAME.
            ArrayMap<String, String> map = (ArrayMap<String, String>) parent.getItemAtPosition(position);
            String fileName = map.get(FILENAME);

            Log.d(TAG, "onItemClick: fileName=" + fileName + ",isExistLocalVideo= " + isExistLocalVideo(getCurrPathVideo(), fileName));
            // Only names still found among the folder's MP4 files open the player; a file removed
            // since the last scan does nothing.
            if (isExistLocalVideo(getCurrPathVideo(), fileName)) {
                String url = getCurrPathVideo() + fileName;
                // Passes the tapped file's full path plus the whole ordered path list, which the
                // player receives as "url" and "videoList".
                skipToMediaPlayerActivity(url, currPathLocalVideoList);
            }
        }
    };


    //判断本地是否存在某个视频
    private boolean isExistLocalVideo(String localPath, String fileName) {
        return FileUtil.getMp4FileMap(localPath).containsKey(fileName);
    }

    //网络发生变化时的回调
    @Override
    public void onNetChange(boolean isConnected, int status) {
        super.onNetChange(isConnected, status);
        Log.d(TAG, "VideoActivity onNetChange: isConnected=" + isConnected + ", status=" + status);
        //网络断开的情况下，暂停下载服务
        if (!isConnected) {
            // Pausing on disconnect stops the running download; resuming is left to btStart, which
            // itself checks the network.
            if (downLoadVideoService != null && downLoadVideoService.isDownloading())
                downLoadVideoService.pauseDownload();
        }
    }

    private void skipToMediaPlayerActivity(String videoPath) {
        // The player Intent is created once and reused, its extras overwritten on each launch.
        if (skipIntent == null) {
            skipIntent = new Intent(this, MediaPlayerActivity.class);
        }
        skipIntent.putExtra("url", videoPath);
        startActivity(skipIntent);
    }

    private void skipToMediaPlayerActivity(String videoPath, ArrayList<String> videoPathList) {
        if (skipIntent == null) {
            skipIntent = new Intent(this, MediaPlayerActivity.class);
        }
        skipIntent.putExtra("url", videoPath);
        skipIntent.putStringArrayListExtra("videoList", videoPathList);
        startActivity(skipIntent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in startDownloadVideoService so the activity's connection does
        // not outlive it.
        unbindService(serviceConnection);
    }


}
