package com.example.manor.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.example.manor.data.AppConstant;

public class ALiYunManager {
    private static ALiYunManager instance;
    private final OSS oss;

    private ALiYunManager(Context context) {
        oss = new OSSClient(context, AppConstant.getOssEndpoint(), new OSSPlainTextAKSKCredentialProvider(
                AppConstant.OSS_ACCESS_KEY_ID, AppConstant.OSS_ACCESS_KEY_SECRET));
    }

    public static synchronized ALiYunManager getInstance(Context context) {
        if (instance == null) {
            instance = new ALiYunManager(context);
        }
        return instance;
    }

    public void uploadFile(String filePath, final String ossKey, final UpLoadCallback callback) {
        PutObjectRequest put = new PutObjectRequest(AppConstant.OSS_BUCKET, ossKey, filePath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.onSuccess(request, result, ossKey);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailure(request, clientException, serviceException);
            }
        });
    }

    public interface UpLoadCallback {
        void onSuccess(OSSRequest request, OSSResult result, String path);

        void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException);
    }
}
