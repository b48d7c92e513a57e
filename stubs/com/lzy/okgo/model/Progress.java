package com.lzy.okgo.model;

/** Stand-in for OkGo's Progress. */
public class Progress {
    public long currentSize;
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
