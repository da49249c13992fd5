package com.zalterix.osook.server;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;

import com.zalterix.osook.VideoPath;
import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.DocumentUtil;
import com.zalterix.osook.utils.FileUtil;
import com.zalterix.osook.utils.NetworkUtil;
import com.zalterix.osook.utils.RegularUtil;
import com.zalterix.osook.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jsoup.select.Elements;

/**
 * 获取服务器上视频文件列表，并与本地文件比较，将本地不存在的文件添加到下载列表
 */

public class LoadVideoNameListIntentService extends IntentService {
    private static final String TAG = "LoadVideoNameListIntent";
    private String clock;
    private ThreadPoolExecutor threadPoolExecutor;
    private Handler mHandler;
    private VideoPath videoPath;
    /**
     * Each of the nine lists below is written only by convertVideoList, under its own key.
     */
    private List<String> khojatv1VideoNameList = new ArrayList<>();
    private List<String> frenchVideoNameList = new ArrayList<>();
    private List<String> englishVideoNameList = new ArrayList<>();
    private List<String> childrenVideoNameList = new ArrayList<>();
    private List<String> recetteVideoNameList = new ArrayList<>();
    private List<String> majalisVideoNameList = new ArrayList<>();
    private List<String> ziaratVideoNameList = new ArrayList<>();
    private List<String> madressaVideoNameList = new ArrayList<>();
    private List<String> sportVideoNameList = new ArrayList<>();

    public LoadVideoNameListIntentService() {
        super("LoadVideoNameListIntentService");
    }

    @Override
    public void onCreate() {
        // init() still runs after stopSelf(), so the executor, handler and videoPath are always
        // set when an intent is delivered.
        super.onCreate();
        if (!NetworkUtil.isNetworkConnect(this)) {
            Log.d(TAG, "Current network error.");
            stopSelf();
        }
        init();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "LoadVideoNameListIntentService onHandleIntent==================");
        // Each call only queues a task on the pool and returns at once. The nine loads run three
        // at a time and are not awaited here.
        loadServerVideoNameList("http://public.videoportal.example/", 0, "khojatv1");
        loadServerVideoNameList("http://french.videoportal.example/", 0, "french");
        loadServerVideoNameList("http://english.videoportal.example/", 0, "english");
        loadServerVideoNameList("http://children.videoportal.example/", 0, "children");
        loadServerVideoNameList("http://recette.videoportal.example/", 0, "recette");
        loadServerVideoNameList("http://majalis.videoportal.example/", 0, "majalis");
        loadServerVideoNameList("http://ziarat.videoportal.example/", 0, "ziarat");
        loadServerVideoNameList("http://madressa.videoportal.example/", 0, "madressa");
        loadServerVideoNameList("http://sport.videoportal.example/", 0, "sport");

        // The clock extra is read after the loads are queued. It is handed on to
        // DownLoadVideoService unchanged.
        if (intent != null) {
            clock = intent.getStringExtra("clock");
        }
        startDownloadVideoService();
    }

    private void init() {
        // With an unbounded LinkedBlockingDeque the pool never grows past its 3 core threads, so
        // the maximum of 5 never takes effect. The core threads end after 3 idle seconds, so the
        // pool of a finished service empties.
        threadPoolExecutor = new ThreadPoolExecutor(3, 5,
                3, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        videoPath = new VideoPath();
        // The no-argument Handler binds to the thread calling onCreate, so the delayed start runs
        // there and not on the IntentService worker thread.
        mHandler = new Handler();
    }

    /**
     * Start the service DownLoadVideoService to download video,
     * after delay 5s, and once the loads are done
     */
    private void startDownloadVideoService() {
        // The download service starts 5000 ms after the loads are queued, or later, once no load
        // or retry is queued or running, so that it reads the lists this run saves.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (threadPoolExecutor.getActiveCount() > 0 || !threadPoolExecutor.getQueue().isEmpty()) {
                    mHandler.postDelayed(this, 5000);
                    return;
                }
                Intent intent = new Intent(LoadVideoNameListIntentService.this, DownLoadVideoService.class);
                if (clock != null) {
                    intent.putExtra("clock", clock);
                }
                startService(intent);
            }
        }, 5000);
    }

    /**
     * Load the video list from server, and save them
     * to the SharePreference of this applicant.
     *
     * @param url   url of serve
     * @param times load times,if times < 2, when load failed we try the load agains.
     */
    private void loadServerVideoNameList(final String url, final int times, final String key) {
        // A URL that fails the http check is dropped without a retry and without saving anything
        // for its key.
        if (!RegularUtil.isHttpUrl(url)) {
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result is the only case that triggers a retry. An empty but non-null
                // result is saved as is.
                Elements elements = DocumentUtil.getElementsForMp4(url);
                if (elements != null) {
                    Log.d(TAG, "Elements content, key=" + key + ", text=" + elements.text());
                    convertVideoList(key, elements.text());
                } else {
                    // times goes 0, 1, 2, which gives three attempts in all. Each retry is a new
                    // task queued behind any tasks already waiting.
                    if (times < 2) {
                        loadServerVideoNameList(url, times + 1, key);
                    }
                }
            }
        });
    }

    /**
     * Compare the server video list with the local videos and save the names still to download
     * to sharePreference
     *
     * @param key   key of the video client,contains : khojatv1, french, english, children, recette,
     *              majalis, ziarat, madressa, sport
     * @param value video list got from serve and split it with white space
     */
    private void convertVideoList(String key, String value) {
        // A null key or value saves nothing, so the preference keeps its previous value.
        if (key == null || value == null) {
            return;
        }
        switch (key) {
            case "khojatv1":
                // For "a.mp4 b.mp4" split gives [a.mp4, b.mp4]. A double or leading space adds an
                // empty entry, while trailing empties are dropped.
                khojatv1VideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                // Invalid local files must be deleted before local names are subtracted. Otherwise
                // every local file would look absent from the list and would be removed.
                removeLocalInvalidVideoList(videoPath.getPathVideoKhojatv1(), khojatv1VideoNameList);
                List<String> localKhojatv1VideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoKhojatv1());
                for (String fileName : localKhojatv1VideoNameList) {
                    // remove() drops only the first match, so a name listed twice by the server
                    // stays once.
                    khojatv1VideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, khojatv1VideoNameList);
                break;
            case "french":
                frenchVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoFrench(), frenchVideoNameList);
                List<String> localFrenchVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoFrench());
                for (String fileName : localFrenchVideoNameList) {
                    frenchVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, frenchVideoNameList);
                break;
            case "english":
                englishVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoEnglish(), englishVideoNameList);
                List<String> localEnglishVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoEnglish());
                for (String fileName : localEnglishVideoNameList) {
                    englishVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, englishVideoNameList);
                break;
            case "children":
                childrenVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoChildren(), childrenVideoNameList);
                List<String> localChildrenVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoChildren());
                for (String fileName : localChildrenVideoNameList) {
                    childrenVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, childrenVideoNameList);
                break;
            case "recette":
                recetteVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoRecette(), recetteVideoNameList);
                List<String> localRecetteVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoRecette());
                for (String fileName : localRecetteVideoNameList) {
                    recetteVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, recetteVideoNameList);
                break;
            case "majalis":
                majalisVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoMajalis(), majalisVideoNameList);
                List<String> localMajalisVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoMajalis());
                for (String fileName : localMajalisVideoNameList) {
                    majalisVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, majalisVideoNameList);
                break;
            case "ziarat":
                ziaratVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoZiarat(), ziaratVideoNameList);
                List<String> localZiaratVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoZiarat());
                for (String fileName : localZiaratVideoNameList) {
                    ziaratVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, ziaratVideoNameList);
                break;
            case "madressa":
                madressaVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoMadressa(), madressaVideoNameList);
                List<String> localMadressaVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoMadressa());
                for (String fileName : localMadressaVideoNameList) {
                    madressaVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, madressaVideoNameList);
                break;
            case "sport":
                sportVideoNameList = new ArrayList<>(Arrays.asList(value.split(" ")));
                removeLocalInvalidVideoList(videoPath.getPathVideoSport(), sportVideoNameList);
                List<String> localSportVideoNameList = FileUtil.getMp4FileName(videoPath.getPathVideoSport());
                for (String fileName : localSportVideoNameList) {
                    sportVideoNameList.remove(fileName);
                }
                saveNeedDownLoadVideoNameList(key, sportVideoNameList);
                break;
            // Keys outside the nine known ones are ignored.
            default:
                break;
        }
    }

    /**
     * Save the video name list to sharePreference
     *
     * @param key           preference key of the video client
     * @param videoNameList video names, stored separated by white space
     */
    private void saveNeedDownLoadVideoNameList(String key, List<String> videoNameList) {
        // The list [a.mp4, b.mp4] is stored as "a.mp4 b.mp4 ", with a trailing space. An empty
        // list is stored as "".
        StringBuilder videoNameListStr = new StringBuilder();
        for (String videoName : videoNameList) {
            videoNameListStr.append(videoName).append(" ");
        }
        Log.d(TAG, "SaveNeedDownLoadVideoNameList: key=" + key + ", videoNameListStr=" + videoNameListStr.toString());

        // This overwrites whatever was stored under the key before.
        SharePreferenceUtils.setParam(this, key, videoNameListStr.toString());
    }

    /**
     * Get the video names which are in the 'localPath' path but are not in the 'serverVideoNameList'
     *
     * @param localPath           local path of the video download
     * @param serverVideoNameList video name list download from server
     * @return names of the local videos missing on the server
     */
    private List<String> getLocalInvalidVideoNameList(String localPath, List<String> serverVideoNameList) {
        List<String> localVideoNameList = FileUtil.getMp4FileName(localPath);
        Log.d(TAG, "LocalVideoNameList localPath=" + localPath + ", " + localVideoNameList);
        List<String> invalidVideoNameList = new ArrayList<>();
        for (String fileName : localVideoNameList) {
            // Matching is exact and case-sensitive on the file name.
            if (!serverVideoNameList.contains(fileName)) {
                invalidVideoNameList.add(fileName);
            }
        }
        Log.d(TAG, "InvalidVideoNameList localPath=" + localPath + ", " + invalidVideoNameList);
        return invalidVideoNameList;
    }

    /**
     * Delete the local videos that are no longer on the server.
     *
     * @param localPath           local path of the video download
     * @param serverVideoNameList video name list download from server
     */
    private void removeLocalInvalidVideoList(String localPath, List<String> serverVideoNameList) {
        // Only names that have an entry in this map get a path to delete; any other name is
        // skipped.
        ArrayMap<String, String> localVideoMap = FileUtil.getMp4FileMap(localPath);
        // InvalidVideoNameList localPath, the videos are in the local but not in the server.
        List<String> invalidVideoNameList = getLocalInvalidVideoNameList(localPath, serverVideoNameList);
        for (String fileName : invalidVideoNameList) {
            if (localVideoMap.containsKey(fileName)) {
                CommonUtil.removeVideoPath(localVideoMap.get(fileName));
            }
        }

    }
}
