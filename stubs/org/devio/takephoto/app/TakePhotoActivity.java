package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;

import org.devio.takephoto.model.TResult;

/** Stand-in for TakePhoto's activity. */
public class TakePhotoActivity extends Activity {
    private final TakePhoto takePhoto = new TakePhoto(this);

    public TakePhoto getTakePhoto() {
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
