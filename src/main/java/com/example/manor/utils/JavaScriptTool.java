package com.example.manor.utils;

import android.webkit.JavascriptInterface;

import org.devio.takephoto.app.TakePhotoActivity;

public class JavaScriptTool {
    private final TakePhotoActivity activity;

    public JavaScriptTool(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void pickImage() {
        activity.runOnUiThread(() -> activity.getTakePhoto().onPickFromGallery());
    }
}
