package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the banner library's Banner view (the 1.4 API, not served here): shows the image at
 * the selected position through the loader and, while auto-play is on, steps to the next one on
 * every delay.
 */
public class Banner extends FrameLayout {

    private final ImageView imageView;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int position;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setImages(List<?> images) {
        this.images = images != null ? images : new ArrayList<>();
    }

    /** Only the plain style exists here. */
    public void setBannerStyle(int bannerStyle) {
    }

    public void onPageSelected(int position) {
        this.position = position;
        show();
    }

    public void start() {
        show();
        startAutoPlay();
    }

    private void startAutoPlay() {
        removeCallbacks(stepRunnable);
        if (autoPlay) {
            postDelayed(stepRunnable, delayTime);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(stepRunnable);
    }

    private void show() {
        if (imageLoader != null && position >= 0 && position < images.size()) {
            imageLoader.displayImage(getContext(), images.get(position), imageView);
        }
    }

    /**
     * With a single image, this stub keeps re-posting and reloads that image on every delay. It
     * also keeps stepping if isAutoPlay(false) is called after start(). The library's 1.4 banner
     * steps only while it has more than one image and auto-play is on.
     */
    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!images.isEmpty()) {
                position = (position + 1) % images.size();
                show();
            }
            postDelayed(this, delayTime);
        }
    };
}
