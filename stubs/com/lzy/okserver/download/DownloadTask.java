/*
 * The public OkServer DownloadTask runs on OkDownload's thread pool, which limits how many tasks
 * transfer at once. This stub starts a new plain thread on each start() that finds no live one, so
 * any number of tasks can download together.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for OkServer's download task: saves the request's URL, named by its last path
 * segment, into the folder given when the task was made, on a thread of its own. pause() stops
 * the transfer and start() goes on from the bytes already saved (an HTTP range request); start()
 * on a finished task whose file is whole reports it finished again.
 * Listeners hear on the main thread.
 */
public class DownloadTask {

    private static final long PROGRESS_INTERVAL = 300;

    public final String tag;
    private final GetRequest<File> request;
    private final File file;
    private final Progress progress = new Progress();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean paused;
    private volatile boolean finished;
    private Thread thread;

    public DownloadTask(String tag, GetRequest<File> request, String folder) {
        this.tag = tag;
        this.request = request;
        String url = request.getUrl();
        this.file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        progress.fileName = file.getName();
    }

    /**
     * In OkServer, save() writes the task's progress to its download database, so saved tasks
     * survive a restart. Here it only puts the task in OkDownload's in-memory map, which is lost
     * with the process.
     */
    public DownloadTask save() {
        OkDownload.getInstance().save(this);
        return this;
    }

    public void register(DownloadListener listener) {
        listeners.add(listener);
    }

    public void unRegister(String tag) {
        for (DownloadListener listener : listeners) {
            if (tag.equals(listener.tag)) {
                listeners.remove(listener);
            }
        }
    }

    public synchronized void start() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        // A finished task whose file is still whole reports it again rather than downloading it
        // twice.
        if (finished && file.length() == progress.totalSize) {
            post(Event.FINISH);
            return;
        }
        finished = false;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "DownloadTask");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void remove() {
        pause();
        OkDownload.getInstance().remove(this);
        post(Event.REMOVE);
    }

    private void download() {
        post(Event.START);
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + request.getUrl());
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = connection.getContentLengthLong();
            progress.totalSize = length < 0 ? -1 : done + length;
            byte[] buffer = new byte[8192];
            long start = System.currentTimeMillis();
            long lastReport = 0;
            long read = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                int n;
                while (!paused && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        report(done + read, read * 1000 / Math.max(1, now - start));
                    }
                }
            }
            if (paused) {
                return;
            }
            progress.totalSize = done + read;
            report(done + read, read * 1000 / Math.max(1, System.currentTimeMillis() - start));
            finished = true;
            post(Event.FINISH);
        } catch (IOException e) {
            if (!paused) {
                post(Event.ERROR);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(long current, long speed) {
        synchronized (progress) {
            progress.currentSize = current;
            progress.speed = speed;
            progress.fraction = progress.totalSize > 0 ? (float) current / progress.totalSize : 0;
        }
        post(Event.PROGRESS);
    }

    private enum Event { START, PROGRESS, ERROR, FINISH, REMOVE }

    private void post(final Event event) {
        final Progress copy = copyProgress();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    switch (event) {
                        case START: listener.onStart(copy); break;
                        case PROGRESS: listener.onProgress(copy); break;
                        case ERROR: listener.onError(copy); break;
                        case FINISH: listener.onFinish(file, copy); break;
                        case REMOVE: listener.onRemove(copy); break;
                    }
                }
            }
        });
    }

    private Progress copyProgress() {
        synchronized (progress) {
            Progress copy = new Progress();
            copy.fileName = progress.fileName;
            copy.fraction = progress.fraction;
            copy.speed = progress.speed;
            copy.totalSize = progress.totalSize;
            copy.currentSize = progress.currentSize;
            return copy;
        }
    }
}
