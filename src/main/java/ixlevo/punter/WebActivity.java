/*
 * Login screen: a WebView that loads the OAuth authorize page after clearing cookies, so an
 * earlier session is not reused. TokenWebViewClient reads the redirect and fills accessToken and
 * userId, and ProgressChromeClient drives progressBar. Below API 21, cookies go through
 * CookieSyncManager, which is created in onCreate and started and stopped in onResume and onPause.
 */
package ixlevo.punter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.downloader.XmlResponseGetter;
import com.utils.AppSettings;

public class WebActivity extends Activity {
    private WebView webView;
    ProgressBar progressBar;
    AppSettings appSettings = AppSettings.getInstance();
    String accessToken, userId;
    XmlResponseGetter responseGetter;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WebActivity", "onCreate");
        setContentView(R.layout.web_dialog);
        progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        webView = (WebView) findViewById(R.id.webView1);
        responseGetter = ICA.getResponseGetter();
        // On older versions the sync manager must exist before CookieManager is used. From API 21
        // it is not needed.
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(WebActivity.this);
        CookieManager cm = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21)
            cm.removeAllCookies(null);
        else cm.removeAllCookie();

        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        // Password saving is turned off only below API 18, where the setting still has an effect.
        if (Build.VERSION.SDK_INT < 18) {
            webSettings.setSavePassword(false);
        }

        webView.setWebViewClient(new TokenWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        // The token response type puts the token in the redirect URL, which is where
        // TokenWebViewClient looks for it.
        webView.loadUrl("https://oauth.vk.com/authorize?client_id=YOUR_VK_APP_ID&scope=audio,video,friends,groups,offline&redirect_uri=http://oauth.vk.com/blank.html&display=touch&response_type=token");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("WebActivity", "onDestroy");
    }

    @Override
    public void finish() {
        super.finish();
        Log.e("WebActivity", "finish");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().startSync();
    }

}
