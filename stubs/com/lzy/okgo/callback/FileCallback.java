package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for OkGo's FileCallback. */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileName;
    private final Handler main = new Handler(Looper.getMainLooper());

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File file = new File(Environment.getExternalStorageDirectory() + FileConvert.DM_TARGET_FOLDER, destFileName);
        final long total = response.body().contentLength();
        long current = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                final long done = current += n;
                main.post(() -> downloadProgress(new Progress(done, total)));
            }
        }
        return file;
    }
}
