package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/** Stand-in for OkGo's Request: callbacks on the main thread. */
public class Request<T, R extends Request> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        return (R) this;
    }

    protected okhttp3.Request.Builder build(okhttp3.Request.Builder builder) {
        return builder;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        CLIENT.newCall(build(new okhttp3.Request.Builder().url(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<T>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    T body = callback.convertResponse(r);
                    main.post(() -> callback.onSuccess(new Response<>(body)));
                } catch (Throwable e) {
                    onFailure(call, null);
                }
            }
        });
    }
}
