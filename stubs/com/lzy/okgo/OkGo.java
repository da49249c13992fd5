package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/**
 * Stand-in for the OkGo HTTP library (not served by the registries here): only the entry point
 * that the app calls. The transfer itself is done by com.lzy.okserver.download.DownloadTask.
 */
public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
