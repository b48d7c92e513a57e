package com.example.manor.data.api.callback;

import android.app.Activity;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;

/** Gson parses the body into the subclass's type argument. */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    public JsonCallback(Activity activity) {
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return new Gson().fromJson(response.body().charStream(),
                ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }
}
