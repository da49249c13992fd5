/*
 * Plays one media URL full-screen, with an optional playlist, both taken from Intent extras named
 * by URL and VIDEOLIST. prepareMediaSource resets the MediaPlayer and prepares it asynchronously
 * behind a spinner; onPrepared starts playback, sizes the seek bar in milliseconds and starts a
 * one-second ticker that moves the seek bar and time label. D-pad keys show the file name, step
 * through the playlist or seek 20 seconds back or forward. When the surface is destroyed the
 * player is reset and the current URL is prepared again once a new surface exists. When a video
 * completes the next one plays, wrapping to the first.
 */
package com.zalterix.osook.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.osook.R;
import com.zalterix.osook.utils.FormatUtil;

import java.io.IOException;
import java.util.List;

/**
 * @description 播放媒体文件功能界面
 */
public class MediaPlayerActivity extends Activity
        implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerActivity";
    private MediaPlayer mediaPlayer;
    public static final String URL = "url";
    public static final String VIDEOLIST = "videoList";
    /**
     * The URL tried most recently, not only the one playing; playlist stepping and surface
     * re-creation both start from it.
     */
    private String currUrl;
    private List<String> videoList;
    private ProgressBar progressBar;
    /**
     * Set from the seek bar callback; when true, the ticker skips one update so it does not
     * overwrite the position the user just chose.
     */
    private boolean isDragSeekBar;
    private SeekBar seekBar;
    private TextView tvDuration;
    private TextView tvCurrDuration;
    private int totalDuration;
    /**
     * Set in surfaceDestroyed and consumed in surfaceCreated to re-prepare the current URL.
     */
    private boolean isSurfaceDestroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        // init must run first because initView prepares currUrl, which init reads from the Intent.
        init();
        initView();
    }

    private void init(){
        Intent intent = getIntent();
        currUrl = intent.getStringExtra(URL);
        videoList = intent.getStringArrayListExtra(VIDEOLIST);
        Log.d(TAG, "init: ----------videoList=" + videoList);
    }

    private void initView() {
        // The spinner view is looked up before prepareMediaSource shows it. onPrepared, which
        // needs the seek bar and time views, arrives later through the main looper, after
        // initProgressSeekBar has run.
        initDialog();
        initSurfaceView();
        initMediaPlayer();
        prepareMediaSource(currUrl);
        initProgressSeekBar();

    }

    private void initProgressSeekBar(){
        tvCurrDuration = findViewById(R.id.tv_curr_duration);
        tvDuration = findViewById(R.id.tv_duration);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged: progress=" + progress + ",fromUser=" + fromUser);
                isDragSeekBar = fromUser;
                if(fromUser){
                    // 用户拖动seekBar时，跳转到对应位置
                    setMediaProgress(seekBar.getProgress());
                    // 更新当前进度
                    updateCurrDuration();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initDialog() {
        progressBar = findViewById(R.id.progressBar);
    }

    private void showDialog() {
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissDialog() {
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner's visibility also serves as the "still loading" flag that onKeyUp checks.
     */
    private boolean currIsShowDialog(){
        return progressBar.getVisibility() == View.VISIBLE;
    }

    private void initSurfaceView() {
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().addCallback(this);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

    }

    private void prepareMediaSource(String path) {
        Log.d(TAG, "Try to play media. path=" + path);
        if (path == null || mediaPlayer == null) {
            Log.d(TAG, "Play media fail. mediaPlayer=" + mediaPlayer + ", path=" + path);
            return;
        }

        showDialog();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // reset returns the player to the idle state, the only state in which setDataSource may be
        // called.
        mediaPlayer.reset();

        // currUrl is the path tried last, so next and previous step on from it even when it
        // fails.
        currUrl = path;
        try {
            mediaPlayer.setDataSource(path);
            // Returns at once; the result arrives later in onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The spinner is hidden so that the keys can switch videos again.
            dismissDialog();
        }
    }


    private void resetMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    private void releaseMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion: ");
        dismissDialog();
        removeProgressRunnable();
        playNextVideo();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(TAG, "onError: what=" + what + ",extra=" + extra);
        resetMedia();
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which moves to the next playlist entry.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "MediaPlayer onPrepared success,start play...." + mediaPlayer.getDuration());
        dismissDialog();
        mediaPlayer.start();
        setDuration();
        // Restarts the progress ticker for the newly prepared media.
        setCurrProgress();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "SurfaceCreated finish .");
        if (mediaPlayer != null) {
            // surfaceDestroyed reset the player, so the current video is prepared again.
            if (isSurfaceDestroyed) {
                isSurfaceDestroyed = false;
                prepareMediaSource(currUrl);
            }
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed: ");
        // With no surface to draw on, the player is reset; surfaceCreated prepares currUrl again.
        resetMedia();
        isSurfaceDestroyed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMedia();
        // Stops the once-a-second ticker, which re-posts itself until removed.
        removeProgressRunnable();
    }

    private void setDuration(){
        if(mediaPlayer != null){
            totalDuration = mediaPlayer.getDuration();
            tvDuration.setText(FormatUtil.convertMillsToTimes(totalDuration));
            // The max equals the duration in ms, e.g. 90000 for a 90-second clip, so seek bar
            // progress and player position share one scale.
            seekBar.setMax(totalDuration);
        }
    }

    private void updateCurrDuration(){
        if(mediaPlayer != null){
            tvCurrDuration.setText(FormatUtil.convertMillsToTimes(mediaPlayer.getCurrentPosition()));
        }
    }

    private void removeProgressRunnable(){
        mHandler.removeCallbacks(progressRunnable);
    }

    private void setCurrProgress(){
        // Removing first keeps a single ticker running when playback is prepared again.
        removeProgressRunnable();
        mHandler.post(progressRunnable);
    }

    private void start(){
        if(!isPlaying()){
            mediaPlayer.start();
        }
    }

    private void pause(){
        if(isPlaying()){
            mediaPlayer.pause();
        }
    }

    private void stop(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
    }

    private boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void setMediaProgress(int position){
        Log.d(TAG, "setMediaProgress: position=" + position);
        if(mediaPlayer != null){
            mediaPlayer.seekTo(position);
            start();
        }

    }

    private void updateSeekBar(int progress){
        Log.d(TAG, "updateSeekBar: progress=" + progress);
        // Negative positions are shown as 0.
        seekBar.setProgress(progress > 0 ? progress : 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp: keyCode=" + keyCode);
        // While the spinner is visible only the center key is handled, so playlist and seek keys
        // wait until preparation finishes or fails.
        if(currIsShowDialog() && keyCode !=KeyEvent.KEYCODE_DPAD_CENTER){
            return super.onKeyUp(keyCode, event);
        }

        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showCurrMediaName();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                playPreviousVideo();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                playNextVideo();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toBack();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toFast();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showCurrMediaName() {
        if(currUrl != null && currUrl.contains("/")){
            String[] split = currUrl.split("/");
            String mediaName = split[split.length - 1];
            Toast.makeText(this, mediaName, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "showCurrMediaName: mediaName=" + mediaName);
        }
    }

    // 快退
    private void toBack(){
        if(mediaPlayer != null){
            int currentPosition = mediaPlayer.getCurrentPosition();
            // Goes back 20 s, floored at 0: 50000 ms gives 30000, 15000 ms gives 0.
            int seekToPosition = (currentPosition - 20000 < 0) ? 0 : currentPosition - 20000;
            setMediaProgress(seekToPosition);
        }
    }

    // 快进
    private void toFast(){
        if(mediaPlayer != null){
            int currentPosition = mediaPlayer.getCurrentPosition();
            // Goes forward 20 s, but within 20 s of the end it jumps to 2 s before the end:
            // duration 600000 and position 590000 give 598000.
            int seekToPosition = (currentPosition + 20000 >= mediaPlayer.getDuration()) ?
                    (mediaPlayer.getDuration() - 2000) : currentPosition + 20000;
            setMediaProgress(seekToPosition);
        }
    }

    private void playPreviousVideo(){
        if(videoList != null){
            // If currUrl is the first entry (0) or not in the list (-1), nothing changes; there is
            // no wrap at the start.
            int position = videoList.indexOf(currUrl);
            Log.d(TAG, "playPreviousVideo: position=" + position);
            if(position > 0){
                prepareMediaSource(videoList.get(position - 1));
            }
        }
    }

    private void playNextVideo(){
        if(videoList != null && videoList.size() > 0){
            int position = videoList.indexOf(currUrl);
            Log.d(TAG, "playNextVideo: position=" + position + ",currUrl=" + currUrl);
            Log.d(TAG, "playNextVideo: videoList=" + videoList);
            // Wraps to the start: with three entries and position 2, index 0 plays; if currUrl is
            // not in the list, indexOf gives -1 and index 0 plays.
            if(videoList.size() > position + 1){
                prepareMediaSource(videoList.get(position + 1));
            }else{
                prepareMediaSource(videoList.get(0));
            }

        }
    }

    private Handler mHandler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // After a drag this tick only clears the flag, leaving the user's position on screen.
            if(isDragSeekBar){
                isDragSeekBar = false;
            }else{
                // 未拖动进度条时，按播放位置更新进度
                if(mediaPlayer != null){
                    updateCurrDuration();
                    updateSeekBar(mediaPlayer.getCurrentPosition());
                }
            }
            // Re-posts itself every second until removeProgressRunnable is called.
            mHandler.postDelayed(this, 1000);
        }
    };
}
