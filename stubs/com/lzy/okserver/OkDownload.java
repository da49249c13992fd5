package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for OkServer's download manager (not served by the registries here): a folder for new
 * tasks and the saved tasks by tag.
 */
public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new HashMap<>();
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /**
     * The saved task under this tag, or a new one that saves into the current folder.
     */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (INSTANCE.taskMap) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            return task != null ? task : new DownloadTask(tag, request, INSTANCE.folder);
        }
    }

    public void save(DownloadTask task) {
        synchronized (taskMap) {
            taskMap.put(task.tag, task);
        }
    }

    public void remove(DownloadTask task) {
        synchronized (taskMap) {
            taskMap.remove(task.tag);
        }
    }
}
