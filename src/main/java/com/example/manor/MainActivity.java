/*
 * Hosts the app's web front end in a WebView and adds native features the page relies on: image
 * picking and upload, an update check and APK install. Page loads toggle between the WebView and
 * an error view according to connectivity and load errors. Picked images go to OSS storage, and
 * the result is sent back by calling the page's getUserInfo JavaScript function. The update flow
 * runs from a version query through a choice dialog and a download with progress to a signature
 * check before install. The loading dialog is shared by every upload and is only touched on the UI
 * thread.
 */
package com.example.manor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.example.manor.data.AppConstant;
import com.example.manor.data.api.callback.JsonCallback;
import com.example.manor.data.api.response.JsonObjectResponse;
import com.example.manor.utils.ALiYunManager;
import com.example.manor.utils.CommonUtils;
import com.example.manor.utils.CookieUtils;
import com.example.manor.utils.JavaScriptTool;
import com.example.manor.utils.LogUtils;
import com.example.manor.widget.LoadingDialog;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

public class MainActivity extends TakePhotoActivity {
    /**
     * Shown while pages load; netError hides it and onPageFinished shows it again.
     */
    WebView mWebView;
    /**
     * Error view, visible only while mWebView is hidden.
     */
    LinearLayout mLlError;
    /**
     * Time in ms of the last back press that only showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0L;
    /**
     * Created lazily on the first showLoading call and reused after that.
     */
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.webView);
        mLlError = findViewById(R.id.errorView);
        // The reload button reloads only when the network is up; otherwise it just shows a toast.
        findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetAvailable(MainActivity.this)) {
                    mWebView.reload();
                } else {
                    CommonUtils.toast(MainActivity.this, "请检查网络");
                }
            }
        });
        // Request code 1 comes back through onRequestPermissionsResult to doNext.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // The update check runs after the WebView is set up, so the home page starts loading
        // first.
        initWebView();
        backgroundCheckUpgrade();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Passes each finished page's URL to CookieUtils.
                CookieUtils.getCookieFromWebView(url);
                super.onPageFinished(webView, url);
                if (CommonUtils.isNetAvailable(MainActivity.this)) {
                    // A finished load brings back a WebView that netError hid, but only when the
                    // network is up; otherwise the error view stays.
                    if (mWebView.getVisibility() != View.VISIBLE) {
                        mLlError.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any certificate error.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int code, String description, String failingUrl) {
                LogUtils.i("------------>" + code);
                // Only DNS, connection and timeout failures switch to the error view; other error
                // codes are just logged.
                if (code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT) {
                    netError();
                }
                super.onReceivedError(webView, code, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Below API 23 the page title is used to spot error pages: a title such as "404
                // Not Found" contains "404" and shows the error view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                    netError();
                }
                super.onReceivedTitle(view, title);
            }
        });

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The bridge is registered before loadUrl, so the first page can already call it as myObj.
        mWebView.addJavascriptInterface(new JavaScriptTool(this), "myObj");
        mWebView.loadUrl(AppConstant.getHomeH5Url());
    }

    public void netError() {
        mWebView.setVisibility(View.GONE);
        mLlError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reinstalls the APK from the fixed download path only if it passes the signature check;
        // other results go to TakePhotoActivity.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            File apk = new File(Environment.getExternalStorageDirectory() + FileConvert.DM_TARGET_FOLDER, "jszy.apk");
            if (isSignedLikeThisApp(apk)) {
                CommonUtils.installApk(this, apk);
            } else {
                CommonUtils.toast(this, R.string.upgrade_download_failure);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Handles only the storage permission request, which uses code 1.
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // WebView history is used up first; only when there is none does the exit check apply.
            if (back()) {
                return true;
            } else {
                long secondTime = System.currentTimeMillis();
                // Exit needs two presses within 2000 ms. With firstTime 0, a press at 10000 shows
                // the hint and stores 10000; a press at 11500 gives 1500, not more than 2000, so
                // the activity finishes.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        if (msg != null) {
            if (!msg.contains("canceled")) {
                if (msg.contains("取消")) {
                }
            }
        }
    }

    @Override
    public void takeSuccess(final TResult result) {
        super.takeSuccess(result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each picked image is uploaded separately using its compressed file path.
                for (TImage image : result.getImages()) {
                    uploadImage(image.getCompressPath());
                }
            }
        });

    }

    private void uploadImage(String filePath) {
        showLoading();
        // Keeps the extension with its dot: "/a/b.jpg" gives ".jpg".
        String suffix = filePath.substring(filePath.lastIndexOf(".", filePath.length()));
        // A millisecond timestamp makes the object key, so an upload becomes
        // "jinsezhuangyuan/uploadimage/1234.jpg".
        String ossKey = "jinsezhuangyuan/uploadimage/" + System.currentTimeMillis() + suffix;
        ALiYunManager.getInstance(getApplicationContext()).uploadFile(filePath, ossKey, new ALiYunManager.UpLoadCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result, final String path) {
                // The OSS callback is not assumed to be on the UI thread, so the WebView is called
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Map<String, String> map = new HashMap<>();
                        // The page receives the relative path with a leading slash, plus the full
                        // URL formed from the images host and the path.
                        map.put("imgUrl", "/" + path);
                        map.put("fullImgUrl", "https://images.example/" + path);
                        String json = new Gson().toJson(map);
                        LogUtils.i("javascript:getUserInfo(" + json + ")");
                        // Calls the page function with a JSON object literal, for example
                        // getUserInfo({"imgUrl":"/k","fullImgUrl":"…/k"}).
                        mWebView.loadUrl("javascript:getUserInfo(" + json + ")");
                    }
                });
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                hideLoading();
                Map<String, Object> map = new HashMap<>();
                // On failure the page gets {"img":false} through the same function and must tell
                // the two shapes apart.
                map.put("img", false);
                String json = new Gson().toJson(map);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:getUserInfo(" + json + ")");
                    }
                });
            }
        });
    }

    public boolean back() {
        // Returns whether a back step was taken, so onKeyUp can use the result directly.
        boolean back = mWebView.canGoBack();
        if (back) {
            mWebView.goBack();
        }
        return back;
    }

    //检查更新
    private void backgroundCheckUpgrade() {
        // Sends this app's version code and os=android. The request is tagged with the activity,
        // and errors are ignored, so a failed check shows nothing.
        OkGo.<JsonObjectResponse<Upgrade>>post(AppConstant.getBaseURL() + "/V1/getAppVersion")
                .params("code", CommonUtils.getVersionCode(this)).params("os", "android")
                .tag(this).execute(new JsonCallback<JsonObjectResponse<Upgrade>>(this) {
            @Override
            public void onSuccess(Response<JsonObjectResponse<Upgrade>> response) {
                showUpgradeDialog(response.body().getData());
            }

            @Override
            public void onError(Response<JsonObjectResponse<Upgrade>> response) {
            }
        });
    }

    private void showUpgradeDialog(final Upgrade upgrade) {
        // A response with no data means no dialog is shown.
        if (upgrade == null) {
            return;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.upgrade_update_title)
                .content(upgrade.getDestxt())
                .positiveText(R.string.upgrade_update)
                .negativeText(R.string.upgrade_cancel)
                .cancelable(upgrade.getUpdate_type() == 2)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showDownloadDialog(upgrade);
                    }
                })
                .show();
        // Type 1 blocks dismissal, so the user can only start the download.
        if (upgrade.getUpdate_type() == 1) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
    }


    private void showDownloadDialog(Upgrade upgrade) {
        File file = new File(Environment.getExternalStorageDirectory() + FileConvert.DM_TARGET_FOLDER, "jszy.apk");
        // Creates the download folder first, so writing the APK does not fail because the folder
        // is missing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.upgrade_download_title)
                .content(R.string.upgrade_download_ticker)
                .progress(false, 100)
                .cancelable(upgrade.getUpdate_type() == 2)
                .show();
        OkGo.<File>get(upgrade.getPackage_url()).tag(this).execute(new FileCallback(
                "jszy.apk") {

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                dialog.setProgress(0);
            }

            @Override
            public void onSuccess(Response<File> response) {
                // The dialog is closed before the check, so a failed check leaves only the failure
                // toast.
                dialog.cancel();
                File file = response.body();
                // Installs only when the file exists and passes isSignedLikeThisApp; otherwise a
                // failure toast is shown.
                if (file != null && isSignedLikeThisApp(file)) {
                    CommonUtils.installApk(MainActivity.this, file);
                } else {
                    CommonUtils.toast(MainActivity.this, R.string.upgrade_download_failure);
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Maps bytes to 0–100: 512 of 2048 bytes gives 512*100/2048 = 25.
                dialog.setProgress((int) (progress.currentSize * 100.0F / progress.totalSize));
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                CommonUtils.toast(MainActivity.this, R.string.upgrade_download_failure);
            }
        });
    }

    /**
     * An APK passes only if it can be parsed, has at least one signature, uses this app's package
     * name and has signatures equal to the installed app's.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures one by one in order, so the count and order
            // must match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info is not found, the APK is rejected.
            return false;
        }
    }

    public void showLoading() {
        // Safe to call from any thread because the work is posted to the UI thread; the isShowing
        // check stops repeated calls from stacking dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(MainActivity.this);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
