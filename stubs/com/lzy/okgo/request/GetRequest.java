package com.lzy.okgo.request;

/**
 * Stand-in for OkGo's GET request: the URL and the tag that the app gives it.
 */
public class GetRequest<T> {

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }
}
