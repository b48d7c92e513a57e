package com.example.manor.data.api.response;

public class JsonObjectResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
