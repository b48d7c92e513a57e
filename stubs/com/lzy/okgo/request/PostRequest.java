package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

/** Stand-in for OkGo's PostRequest. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final FormBody.Builder form = new FormBody.Builder();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    @Override
    protected okhttp3.Request.Builder build(okhttp3.Request.Builder builder) {
        return builder.post(form.build());
    }
}
