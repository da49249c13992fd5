/*
 * Shows one photo at a time from a URL list passed in the launching intent, loading it with Glide
 * into an ImageView while a circular progress bar is visible. D-pad left and right step backward
 * and forward through the list with wrap-around. A handler runnable advances to the next photo
 * every ten seconds, and every key release restarts that countdown. onDestroy removes the pending
 * runnable so the loop ends. initBanner configures a Banner carousel over the same list.
 */
package com.zalterix.osook.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.youth.banner.Banner;
import com.zalterix.osook.GlideImageLoad;
import com.zalterix.osook.R;

import java.util.List;

public class PhotoDetailActivity extends AppCompatActivity {
    private static final String TAG = "PhotoDetailActivity";

    /**
     * Created during construction on the main thread, so loopRunnable runs on the UI thread and
     * may touch views.
     */
    private Handler mHandler = new Handler();

    private ImageView iv_photo;
    /**
     * PhotoListActivity puts the clicked URL and the full URL list under these two keys.
     */
    public static final String KEY_URL_LIST = "KEY_URL_LIST";
    public static final String KEY_URL = "KEY_URL";

    private String currUrl;
    private List<String> urlList;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        initView();
        initData();
        loadPhoto();
        // The first automatic advance comes after 1000 * 10 = 10 000 ms, and loopRunnable reposts
        // itself with the same delay.
        mHandler.postDelayed(loopRunnable,1000 * 10);
    }

    private void initData() {
        // Without extras, currUrl and urlList stay null, so loadPhoto does nothing and stepping
        // shows nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currUrl = extras.getString(KEY_URL);
            urlList = extras.getStringArrayList(KEY_URL_LIST);

            Log.d(TAG, "currUrl=" + currUrl);
            Log.d(TAG, "urlList=" + urlList);
        }
    }

    private void initView() {
        banner = findViewById(R.id.banner);

        iv_photo = findViewById(R.id.iv_photo);

        progressBar = findViewById(R.id.progressBar_circle);

    }

    private void showProgressBar() {
        // Visibility is only flipped when it would change, so repeated show or dismiss calls have
        // no extra effect.
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressBar() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private Banner banner; //轮播图
    private void initBanner() {
        if (urlList != null) {
            int currPosition = 0;
            // Falls back to page 0 when currUrl is null or absent. For the list [a, b, c] with
            // currUrl b, the banner opens at index 1.
            if (currUrl != null && urlList.contains(currUrl)) {
                currPosition = urlList.indexOf(currUrl);
            }
            Log.d(TAG, "initBanner: currPosition=" + currPosition);
            banner.setImageLoader(new GlideImageLoad());
            banner.setDelayTime(3000);
            // With autoplay off, the 3000 ms delay above only matters once autoplay is turned on.
            banner.isAutoPlay(false);
            banner.setImages(urlList);
            banner.setBannerStyle(0);
            banner.onPageSelected(currPosition);
            banner.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the callback breaks the self-reposting loop, so no further photo loads are
        // scheduled after destruction.
        mHandler.removeCallbacks(loopRunnable);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp: keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            changeSelect(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            changeSelect(true);
        }
        // Removing before reposting keeps a single pending advance. The next automatic step then
        // comes 10 s after the latest key release, whatever key it was.
        mHandler.removeCallbacks(loopRunnable);
        mHandler.postDelayed(loopRunnable,1000 * 10);
        return super.onKeyUp(keyCode, event);
    }

    private void changeSelect(boolean isRight) {
        // indexOf finds the first match, so with duplicate URLs stepping always resumes from the
        // first copy. If currUrl is missing from the list, the position stays put and loadPhoto
        // reloads the same URL.
        if (urlList != null && urlList.contains(currUrl)) {
            int index = urlList.indexOf(currUrl);
            if (isRight) {
                // Wraps forward. With 3 items at index 2, size 3 is not greater than 3, so the
                // next photo is index 0.
                if (urlList.size() > index + 1) {
                    currUrl = urlList.get(index + 1);
                } else {
                    currUrl = urlList.get(0);
                }
            } else {
                // Wraps backward: from index 0 the previous photo is the last one, at size - 1.
                if (index != 0) {
                    currUrl = urlList.get(index - 1);
                } else {
                    currUrl = urlList.get(urlList.size() - 1);
                }
            }
        }

        loadPhoto();
    }

    private void loadPhoto() {
        if (currUrl != null) {
            showProgressBar();
            // Every load goes into the same target, and starting a new request on it clears the
            // earlier one, so rapid stepping ends on the latest photo.
            Glide.with(this).load(currUrl).into(target);
        }
    }

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Steps forward exactly like a right-arrow press, then schedules the next step.
            changeSelect(true);
            mHandler.postDelayed(loopRunnable,1000 * 10);
        }
    };

    private SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            iv_photo.setImageDrawable(resource);
            dismissProgressBar();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failure only hides the spinner, and the previously shown photo stays in place.
            dismissProgressBar();
        }
    };
}
