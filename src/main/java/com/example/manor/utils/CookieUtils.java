package com.example.manor.utils;

import android.webkit.CookieManager;

public class CookieUtils {
    public static String getCookieFromWebView(String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        LogUtils.i("cookie: " + cookie);
        return cookie;
    }
}
