/*
 * Downloads videos to the USB disk one at a time, driven by name lists read from shared
 * preferences when the service is created. startDownload begins a chain that takes the first
 * remaining name of the first non-empty category list and queues it on a one-thread pool. The
 * worker builds an OkDownload task whose finish or error callback runs the chain again for the
 * next name. A NetworkReceiver listener pauses the task when the connection drops and restarts it
 * when it returns. Bound clients get the instance to start, pause or resume, and receive progress
 * through DownloadCallBack.
 */
package com.zalterix.osook.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.zalterix.osook.VideoPath;
import com.zalterix.osook.receiver.AlarmReceiver;
import com.zalterix.osook.receiver.NetworkReceiver;
import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.NetworkUtil;
import com.zalterix.osook.utils.SharePreferenceUtils;
import com.zalterix.osook.utils.UsbDisk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownLoadVideoService extends Service
        implements NetworkReceiver.NetworkChangeListener{

    private static final String TAG = "DownLoadVideoService";
    private NetworkReceiver networkReceiver;
    /**
     * True from the moment a video is queued, and guards startDownload against a second chain. It
     * stays true after the last list empties, because only the clock branch of onStartCommand,
     * pauseDownload and the else branch of restoreDownload set it to false.
     */
    private boolean isDownloading;
    /**
     * Names still to download for each category, consumed from the front. They are filled once in
     * init and never refilled, so a later clock restart continues with the names that are left.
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

    private DownloadCallBack callBack;    //视频下载回调接口
    /**
     * Core size 1 with an unbounded queue, so the executor never grows past one thread and
     * requests run strictly in the order they were submitted; the maximum of 5 is never reached.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    private VideoPath videoPath;         //本地视频保存路径
    /**
     * Replaced by each new request on the worker thread, so pause, resume and onDestroy act on
     * whichever task was created last.
     */
    private DownloadTask downloadTask;   //库中正在下载的任务
    private boolean isPauseDownload;     //是否暂停下载
    /**
     * These three fields are written only by the worker under the service lock. They are read by
     * initDownloadTask, the listener callbacks and onDestroy.
     */
    private String currDownloadUrl;        //当前正在下载的视频地址
    private String currDownloadPath;       //当前正在下载的视频路径
    private String currDownloadFileName;   //当前正在下载的视频名称

    @Override
    public void onCreate() {
        super.onCreate();

        // stopSelf only asks the system to stop the service later and this method carries on, so
        // init below still runs even without a USB disk or network.
        isExistUsb();

        if(!NetworkUtil.isNetworkConnect(this)){
            stopSelf();
        }

        init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        // Each bind returns a new binder whose getService hands the caller this instance. Bound
        // clients then call startDownload, pauseDownload and setCallBack directly.
        return new MyBinder();
    }

    public class MyBinder extends Binder{
        public DownLoadVideoService getService(){
            return DownLoadVideoService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // Checked on every start as well, since the disk may have been removed while the service
        // was running.
        isExistUsb();
        if(intent!=null){
            String clock = intent.getStringExtra(AlarmReceiver.KEY_CLOCK);
            // Only this extra forces a restart. The flag is cleared so that startDownload is not
            // skipped, and the current task is paused and removed before the chain starts again
            // from the first category with the names still left.
            if(AlarmReceiver.KEY_CLOCK.equals(clock)){
                isDownloading=false;
                if(downloadTask!=null){
                    downloadTask.pause();
                    downloadTask.remove();
                }
                startDownload();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void init(){
        initNeedDownloadVideoNameList();
        threadPoolExecutor
                = new ThreadPoolExecutor(1,5,3, TimeUnit.SECONDS,new LinkedBlockingDeque<Runnable>());
        // The idle thread ends after 3 seconds, so the pool of a destroyed service empties.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        registerNetworkChangeReceiver();
        videoPath = new VideoPath();
    }

    private void isExistUsb(){
        //判单是否存在U盘
        if(!UsbDisk.isExistUsbDisk()){
            Log.d(TAG, "Usb not exist,stopSelf download server.");
            stopSelf();
        }
    }

    /**
     * Each preference holds one category's names separated by single spaces, so "a.mp4 b.mp4"
     * gives [a.mp4, b.mp4]. A missing or empty value leaves that list empty. Two spaces in a row
     * give an empty name between them, because split keeps inner empty strings and drops only
     * trailing ones.
     */
    private void initNeedDownloadVideoNameList(){
        String khojatv1 = (String) SharePreferenceUtils.getParam(this, "khojatv1", "");
        if(khojatv1!=null && !"".equals(khojatv1)){
            khojatv1VideoNameList.addAll(Arrays.asList(khojatv1.split(" ")));
            Log.d(TAG, "khojatv1VideoNameList="+khojatv1VideoNameList);
        }
        String french = (String) SharePreferenceUtils.getParam(this, "french", "");
        if(french!=null && !"".equals(french)){
            frenchVideoNameList.addAll(Arrays.asList(french.split(" ")));
            Log.d(TAG, "frenchVideoNameList="+frenchVideoNameList);
        }
        String english = (String) SharePreferenceUtils.getParam(this, "english", "");
        if(english!=null && !"".equals(english)){
            englishVideoNameList.addAll(Arrays.asList(english.split(" ")));
            Log.d(TAG, "englishVideoNameList="+englishVideoNameList);
        }
        String children = (String) SharePreferenceUtils.getParam(this, "children", "");
        if(children!=null && !"".equals(children)){
            childrenVideoNameList.addAll(Arrays.asList(children.split(" ")));
            Log.d(TAG, "childrenVideoNameList="+childrenVideoNameList);
        }
        String recette = (String) SharePreferenceUtils.getParam(this, "recette", "");
        if(recette!=null && !"".equals(recette)){
            recetteVideoNameList.addAll(Arrays.asList(recette.split(" ")));
            Log.d(TAG, "recetteVideoNameList="+recetteVideoNameList);
        }
        String majalis = (String) SharePreferenceUtils.getParam(this, "majalis", "");
        if(majalis!=null && !"".equals(majalis)){
            majalisVideoNameList.addAll(Arrays.asList(majalis.split(" ")));
            Log.d(TAG, "majalisVideoNameList="+majalisVideoNameList);
        }
        String ziarat = (String) SharePreferenceUtils.getParam(this, "ziarat", "");
        if(ziarat!=null && !"".equals(ziarat)){
            ziaratVideoNameList.addAll(Arrays.asList(ziarat.split(" ")));
            Log.d(TAG, "ziaratVideoNameList="+ziaratVideoNameList);
        }
        String madressa = (String) SharePreferenceUtils.getParam(this, "madressa", "");
        if(madressa!=null && !"".equals(madressa)){
            madressaVideoNameList.addAll(Arrays.asList(madressa.split(" ")));
            Log.d(TAG, "madressaVideoNameList="+madressaVideoNameList);
        }
        String sport = (String) SharePreferenceUtils.getParam(this, "sport", "");
        if(sport!=null && !"".equals(sport)){
            sportVideoNameList.addAll(Arrays.asList(sport.split(" ")));
            Log.d(TAG, "sportVideoNameList="+sportVideoNameList);
        }

    }

    /**
     * Entry point of the chain. Each step queues one video or falls through, in the order
     * khojatv1, french, english, children, recette, majalis, ziarat, madressa, sport, so a call
     * queues at most one video. With khojatv1 empty and french [x, y], a call queues x; after x
     * finishes, the next call again finds khojatv1 empty and queues y.
     */
    private void downLoadVideoKhojatv1(){
        Log.d(TAG, "downLoadVideoKhojatv1: khojatv1VideoNameList.size="+
                (khojatv1VideoNameList!=null?khojatv1VideoNameList.size():null)
                +"，khojatv1VideoNameList="+khojatv1VideoNameList);
        if(khojatv1VideoNameList != null && khojatv1VideoNameList.size() > 0){
            downLoadVideo("http://public.videosource.example/" + khojatv1VideoNameList.get(0),
                    videoPath.getPathVideoKhojatv1(), khojatv1VideoNameList.get(0));
            // The name is removed as soon as its download is queued. While the network is up, a
            // failed video is therefore not retried in this run, and onError moves on to the next
            // one.
            khojatv1VideoNameList.remove(0);
        } else{
            //下载法语视频
            downLoadVideoFrench();
        }
    }

    private void downLoadVideoFrench(){

        if(frenchVideoNameList != null && frenchVideoNameList.size() > 0) {
            downLoadVideo("http://french.videosource.example/" + frenchVideoNameList.get(0),
                    videoPath.getPathVideoFrench(), frenchVideoNameList.get(0));
            frenchVideoNameList.remove(0);
        }else{
            //下载英文视频
            downLoadVideoEnglish();
        }
    }

    private void downLoadVideoEnglish(){

        if(englishVideoNameList != null && englishVideoNameList.size() > 0) {
            downLoadVideo("http://english.videosource.example/" + englishVideoNameList.get(0),
                    videoPath.getPathVideoEnglish(), englishVideoNameList.get(0));
            englishVideoNameList.remove(0);
        }else{
            //下载儿童视频
            downLoadVideoChildren();
        }

    }

    private void downLoadVideoChildren(){

        if(childrenVideoNameList != null && childrenVideoNameList.size() > 0) {
            downLoadVideo("http://children.videosource.example/" + childrenVideoNameList.get(0),
                    videoPath.getPathVideoChildren(), childrenVideoNameList.get(0));
            childrenVideoNameList.remove(0);
        }else{
            //下载recette视频
            downLoadVideoRecette();
        }

    }

    private void downLoadVideoRecette(){

        if(recetteVideoNameList != null && recetteVideoNameList.size() > 0) {
            downLoadVideo("http://recette.videosource.example/" + recetteVideoNameList.get(0),
                    videoPath.getPathVideoRecette(), recetteVideoNameList.get(0));
            recetteVideoNameList.remove(0);
        }else{
            //下载majalis视频
            downLoadVideoMajalis();
        }

    }

    private void downLoadVideoMajalis(){

        if(majalisVideoNameList != null && majalisVideoNameList.size() > 0) {
            downLoadVideo("http://majalis.videosource.example/" + majalisVideoNameList.get(0),
                    videoPath.getPathVideoMajalis(), majalisVideoNameList.get(0));
            majalisVideoNameList.remove(0);
        }else {
            //下载ziarat视频
            downLoadVideoZiarat();
        }


    }

    private void downLoadVideoZiarat(){

        if(ziaratVideoNameList != null && ziaratVideoNameList.size() > 0) {
            downLoadVideo("http://ziarat.videosource.example/" + ziaratVideoNameList.get(0),
                    videoPath.getPathVideoZiarat(), ziaratVideoNameList.get(0));
            ziaratVideoNameList.remove(0);
        }else {
            //下载madressa视频
            downLoadVideoMadressa();
        }

    }

    private void downLoadVideoMadressa(){

        if(madressaVideoNameList != null && madressaVideoNameList.size() > 0) {
            downLoadVideo("http://madressa.videosource.example/" + madressaVideoNameList.get(0),
                    videoPath.getPathVideoMadressa(), madressaVideoNameList.get(0));
            madressaVideoNameList.remove(0);
        }else {
            //下载体育视频
            downLoadVideoSport();
        }

    }

    /**
     * Last link of the chain. When sport is also empty nothing is queued and the chain ends,
     * leaving isDownloading as it was.
     */
    private void downLoadVideoSport(){
        Log.d(TAG, "downLoadVideoSport: sportVideoNameList.size="+
                (sportVideoNameList!=null?sportVideoNameList.size():null)
                +"，sportVideoNameList="+sportVideoNameList);
        if(sportVideoNameList!=null && sportVideoNameList.size() > 0) {
            downLoadVideo("http://sport.videosource.example/" + sportVideoNameList.get(0),
                    videoPath.getPathVideoSport(), sportVideoNameList.get(0));
            sportVideoNameList.remove(0);
        }

    }

    /**
     * 异步方法，下载视频至本地
     * @param videoUrl
     * @param path
     * @param fileName
     */
    private synchronized void downLoadVideo(String videoUrl, String path, String fileName){

        // While paused it returns without queuing anything, yet the calling category method still
        // removes the name from its list, so that name is skipped for this run.
        if(isPauseDownload){
            Log.d(TAG, "Current pause download.isPauseDownload=" + isPauseDownload);
            return;
        }

        Log.d(TAG, "Try to downloadVideo. videoUrl="+videoUrl+",path="+path+",fileName="+fileName);
        // Set on the caller's thread before the worker runs, so a startDownload made in between
        // already sees a download in progress.
        isDownloading=true;

        // With a single worker, a request queued while another is still being set up waits its
        // turn.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The worker sets these fields from its own request, under the service's lock, so
                // a newer request made while it waited does not change what it starts. The
                // listener callbacks read them later. A pause made while it waited holds.
                synchronized (DownLoadVideoService.this) {
                    if(isPauseDownload){
                        return;
                    }
                    currDownloadUrl = videoUrl;
                    currDownloadPath=path;
                    currDownloadFileName=fileName;
                    GetRequest<File> fileGetRequest = OkGo.<File>get(videoUrl);
                    fileGetRequest.tag(currDownloadUrl);
                    initDownloadTask(fileGetRequest);
                }
            }
        });
    }

    /**
     * 公开方法，开始下载视频
     */
    public void startDownload(){
        Log.d(TAG, "startDownload: isDownloading="+isDownloading);
        // Starts the chain only when nothing is marked as downloading. Otherwise the running chain
        // continues through onFinish and onError.
        if(!isDownloading){
            downLoadVideoKhojatv1();
        }

    }

    /**
     * 公开方法，暂停下载
     */
    public synchronized void pauseDownload(){

        //暂停OkGo库中的当前任务
        if(downloadTask!=null) {
            downloadTask.pause();
        }

        // Clearing isDownloading lets onNetChange call restoreDownload once the connection
        // returns. Meanwhile the pause flag stops downLoadVideo and any waiting worker from
        // starting anything.
        isPauseDownload = true;
        isDownloading=false;
    }


    /**
     * 公开方法，恢复下载
     */
    public synchronized void restoreDownload(){
        Log.d(TAG, "restoreDownload: downloadTask="+downloadTask);
        // Cleared first, since downLoadVideo starts nothing while it is set.
        isPauseDownload = false;
        //OkGo库中存在暂停的任务，重新开始
        if(downloadTask!=null) {
            downloadTask.start();
        }else{
            //没有存在暂停的任务，重新开始整个下载
            isDownloading=false;
            // The flag was cleared just above, so startDownload does not skip the chain even if a
            // download was marked earlier.
            startDownload();
        }

        // Set after the branch, so a resumed state is reported even if startDownload found
        // nothing to download.
        isDownloading=true;
    }

    public boolean isDownloading(){
        return isDownloading;
    }

    /**
     * Only one callback is held. A new call replaces the old one, and null stops notifications
     * because every use checks for null.
     */
    public void setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by bound clients. downloadProgress receives each progress update of the current
     * task, and onSuccess receives the finished file before the next video is queued.
     */
    public interface DownloadCallBack{
        public void downloadProgress(Progress progress);
        public void onSuccess(File file);
    }

    /**
     * 注册网络监听
     */
    private void registerNetworkChangeReceiver() {
        // The receiver is created here with this service as its only listener, and onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NetworkReceiver.ACTION_NETWORK_CHANGE);
        networkReceiver = new NetworkReceiver();
        networkReceiver.addListeners(this);
        registerReceiver(networkReceiver, filter);

    }

    /**
     * 注销网络监听
     */
    private void unRegisterNetworkChangeReceiver() {
        if(networkReceiver!=null){
            unregisterReceiver(networkReceiver);
        }

    }

    /**
     * Example: the link drops mid-download, so pauseDownload runs and isDownloading becomes false.
     * When the link comes back, the second branch sees a task and no download and calls
     * restoreDownload. If no task has been created yet, a reconnect starts nothing.
     */
    @Override
    public void onNetChange(boolean isConnected, int type) {
        //网络断开，需要暂停下载
        if(!isConnected && isDownloading){
            pauseDownload();
        }else if(isConnected && !isDownloading && downloadTask!=null) {
            restoreDownload();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DownLoadVideoService onDestroy=====currDownloadUrl="+currDownloadUrl);
        // Unregistered first so that a later connectivity change can no longer call into the
        // destroyed service.
        unRegisterNetworkChangeReceiver();
        // The running task is paused and drops this service's listener, so it no longer holds the
        // service. A later start of the service resumes it under the same URL.
        synchronized (this) {
            if(downloadTask!=null){
                downloadTask.pause();
                downloadTask.unRegister(currDownloadUrl);
            }
        }

    }

    /**
     * 初始化下载任务并开始下载
     * @param fileGetRequest
     */
    private void initDownloadTask(GetRequest fileGetRequest){
        // The folder is set on the shared OkDownload instance just before the task is created, so
        // the new task is made after this category's path is in place.
        OkDownload.getInstance().setFolder(currDownloadPath);
        // The task is keyed by the video URL, the same tag given to the request and the listener,
        // which lets onDestroy unregister by currDownloadUrl.
        downloadTask =
                OkDownload.request(currDownloadUrl, fileGetRequest);
        downloadTask.save();

        downloadTask.register(new DownloadListener(currDownloadUrl) {

            @Override
            public void onStart(Progress progress) {
                Log.d(TAG, "onStart: =======");
            }

            @Override
            public void onProgress(Progress progress) {

                Log.d(TAG, "onProgress:------progress="+progress);

                // Progress is forwarded only while a callback is set.
                if(callBack!=null) {
                    callBack.downloadProgress(progress);
                }

            }

            @Override
            public void onError(Progress progress) {
                Log.d(TAG, "onError: =======");
                // The path and file name are joined with no separator added, and the partial file
                // is removed before moving on. With the network gone the next video would fail too,
                // so the walk waits: onNetChange pauses and later restarts this task.
                CommonUtil.removeVideoPath(currDownloadPath+currDownloadFileName);
                if(NetworkUtil.isNetworkConnect(DownLoadVideoService.this)){
                    downLoadVideoKhojatv1();
                }

            }

            @Override
            public void onFinish(File file, Progress progress) {
                Log.d(TAG, "onFinish: ========");

                if(callBack!=null){
                    callBack.onSuccess(file);
                }
                // The next video is queued only after this one ends, which keeps downloads one at
                // a time. onError does the same when the network is up.
                downLoadVideoKhojatv1();

            }

            @Override
            public void onRemove(Progress progress) {
                // Called when the task is removed, as in the clock branch of onStartCommand, which
                // restarts the chain itself through startDownload, so nothing is needed here.
                Log.d(TAG, "onRemove: =========");

            }

        });

        // Started last, after the listener is registered, so onStart and every progress update
        // reach it.
        downloadTask.start();   //开始下载

    }

}
