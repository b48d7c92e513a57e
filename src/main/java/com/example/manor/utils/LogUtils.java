package com.example.manor.utils;

import android.util.Log;

public class LogUtils {
    public static final String TAG = "manor";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
