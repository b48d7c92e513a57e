package com.example.manor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.webkit.*;

import com.example.manor.data.AppConstant;
import com.example.manor.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.MainThreadWebView.class)
public class MainActivityTest {
    private static final File DIR = new File("target/standin");
    private static final byte[] IMAGE = {1, 2, 3};
    private static StandInServer server;
    private MainActivity activity;
    private ShadowWebView webView;

    /** Like a real WebView, refuses loadUrl off the main thread. */
    @Implements(WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            super.loadUrl(url);
        }
    }

    private void start(int code, int updateType) throws Exception {
        DIR.mkdirs();
        String release = "{\"code\":" + code + ",\"update_type\":" + updateType + ",\"destxt\":\"新版本\"}";
        Files.write(new File(DIR, "release.json").toPath(), release.getBytes("UTF-8"));
        if (server == null) {
            server = new StandInServer(0, new File(DIR, "release.json"), new File(DIR, "oss"));
            System.setProperty("manor.server", "http://127.0.0.1:" + server.getPort());
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = shadowOf(activity.mWebView);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsHomePageAndAsksForStorage() throws Exception {
        start(2000, 1);
        assertEquals(AppConstant.getHomeH5Url(), webView.getLastLoadedUrl());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pageErrorsShowErrorViewUntilAPageFinishesOnline() throws Exception {
        start(2000, 1);
        WebViewClient client = webView.getWebViewClient();
        client.onReceivedError(activity.mWebView, WebViewClient.ERROR_CONNECT, "", "");
        assertEquals(View.VISIBLE, activity.mLlError.getVisibility());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.reload).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.findViewById(R.id.reload).performClick();
        assertEquals(1, webView.getReloadInvocations());
        client.onPageFinished(activity.mWebView, "");
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());

        boolean[] cancelled = {false};
        client.onReceivedSslError(activity.mWebView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void finishedPageReadsItsCookie() throws Exception {
        start(2000, 1);
        CookieManager.getInstance().setCookie("http://h.example/", "sid=42");
        webView.getWebViewClient().onPageFinished(activity.mWebView, "http://h.example/");
        assertTrue(ShadowLog.getLogsForTag(LogUtils.TAG).stream().anyMatch(log -> log.msg.contains("sid=42")));
    }

    @Test
    public void backGoesBackThenAsksThenFinishes() throws Exception {
        start(2000, 1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        webView.setCanGoBack(true);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, webView.getGoBackInvocations());
        webView.setCanGoBack(false);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    private String pick(int resultCode) throws Exception {
        ((JavaScriptTool) webView.getJavascriptInterface("myObj")).pickImage();
        Uri picked = Uri.parse("content://gallery.example/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(IMAGE));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(picked));
        idleUntil(() -> resultCode != Activity.RESULT_OK || !activity.loadingDialog.isShowing());
        return webView.getLastLoadedUrl();
    }

    @Test
    public void pickedPictureIsUploadedAndHandedToThePage() throws Exception {
        start(2000, 1);
        assertEquals(AppConstant.getHomeH5Url(), pick(Activity.RESULT_CANCELED));
        String url = pick(Activity.RESULT_OK);
        String key = url.replaceAll(".*\"imgUrl\":\"/([^\"]+)\".*", "$1");
        assertTrue(url, key.matches("jinsezhuangyuan/uploadimage/\\d+\\.jpg"));
        assertTrue(url.contains("\"fullImgUrl\":\"https://images.example/" + key));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(DIR, "oss/manor/" + key).toPath()));

        server.stop();
        try {
            assertEquals("javascript:getUserInfo({\"img\":false})", pick(Activity.RESULT_OK));
        } finally {
            server = new StandInServer(server.getPort(), new File(DIR, "release.json"), new File(DIR, "oss"));
        }
    }

    private AlertDialog upgradeDialog(int code, int updateType) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start(code, updateType);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void upgradeDialogOpensForANewerReleaseAndOnlyType1Blocks() throws Exception {
        assertNull(upgradeDialog(2000, 1));
        AlertDialog dialog = upgradeDialog(2001, 1);
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(upgradeDialog(2001, 2)).isCancelable());
    }

    @Test
    public void downloadEndsInFailureToastWithoutTheFileOrTheSignature() throws Exception {
        File apk = new File(DIR, "manor.apk");
        for (boolean served : new boolean[]{false, true}) {
            apk.delete();
            if (served) {
                Files.write(apk.toPath(), IMAGE);
            }
            ShadowToast.reset();
            upgradeDialog(2001, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        }
        File download = new File(Environment.getExternalStorageDirectory(), "download/jszy.apk");
        assertArrayEquals(IMAGE, Files.readAllBytes(download.toPath()));
    }

    @Test
    public void installApkAsksForTheRightThenOpensTheInstaller() throws Exception {
        start(2000, 1);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/jszy.apk");
        CommonUtils.installApk(activity, apk);
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        CommonUtils.installApk(activity, apk);
        assertEquals("content://com.example.manor.fileprovider/download/jszy.apk",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
