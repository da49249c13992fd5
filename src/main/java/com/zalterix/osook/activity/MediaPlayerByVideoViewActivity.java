/*
 * Plays a video whose address arrives as the "url" string extra of the launching intent, in a
 * VideoView with a standard MediaController attached. onCreate inflates the layout. init then
 * reads the extra, and initVideoView hands the parsed URI to the view and registers this activity
 * as its prepared, completion and error listener. Playback starts only once onPrepared fires.
 */
package com.zalterix.osook.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalterix.osook.R;

public class MediaPlayerByVideoViewActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "MediaPlayerByVideoView";

    /**
     * 视频播放器
     */
    private VideoView videoView;
    private MediaController mediaController;
    private String currUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_player_by_video_view);
        init();
    }

    private void init() {
        videoView = findViewById(R.id.video_view);

        Intent intent = getIntent();
        // The extra must be present, because initVideoView passes this value straight to
        // Uri.parse.
        currUrl = intent.getStringExtra("url");
        Log.d(TAG, "init:-------------currUrl=" + currUrl);
        initVideoView();

    }

    private void initVideoView() {
        videoView.setVideoURI(Uri.parse(currUrl));

        //  设置监听器
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        // The controller supplies the play, pause and seek bar, and setMediaController anchors it
        // to the VideoView.
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared: ====");
        // Starting here, not right after setVideoURI, means playback begins only once the player
        // is prepared.
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: ========");
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: ==========");
        // Returning false reports the error as unhandled, so VideoView falls back to its default
        // error handling and then calls the completion listener.
        return false;
    }

    public void pause() {
        videoView.pause();
    }
}
