package com.lzy.okgo.model;

import java.io.Serializable;

/**
 * Stand-in for OkGo's progress record: the fields that the app reads.
 */
public class Progress implements Serializable {

    public String fileName;
    /** Done so far, 0 to 1. */
    public float fraction;
    /** Bytes a second. */
    public long speed;
    /** Bytes; -1 while unknown. */
    public long totalSize = -1;
    public long currentSize;

    @Override
    public String toString() {
        return "Progress{fileName=" + fileName + ", fraction=" + fraction + ", speed=" + speed
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize + "}";
    }
}
