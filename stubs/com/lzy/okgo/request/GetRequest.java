package com.lzy.okgo.request;

/**
 * Stand-in for OkGo's GET request: the URL that the app gives it. The tag it is given marks the
 * request only; nothing here looks it up.
 */
public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        return this;
    }

    public String getUrl() {
        return url;
    }
}
