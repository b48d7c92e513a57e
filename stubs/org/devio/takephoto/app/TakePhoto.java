package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Stand-in for TakePhoto: the system image picker; the pick is copied into the cache. */
public class TakePhoto {
    private static final int PICK_REQUEST = 1002;
    private final TakePhotoActivity activity;

    public TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onPickFromGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }
        File file = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            activity.takeFail(null, e.getMessage());
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        images.add(new TImage(file.getPath()));
        activity.takeSuccess(new TResult(images));
    }
}
