/*
 * Watches the login WebView for a page whose URL contains "token=", cuts the access token and user
 * id out of it, stores them and closes the login screen. Every link loads inside the same WebView,
 * so the redirect arrives here. After a parsing failure the page stays open.
 */
package ixlevo.punter;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class TokenWebViewClient extends WebViewClient {
        TokenWebViewClient(WebActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView's current URL is parsed, not the url argument.
            String urlReturned = view.getUrl();
            // The log line cuts the URL before "token=", so the token itself is not written to the
            // log.
            Log.e("WebActivity", "url return=" + (urlReturned != null && urlReturned.contains("token=")
                    ? urlReturned.substring(0, urlReturned.indexOf("token=")) : urlReturned));
            boolean loginDone = false;
            if (urlReturned != null) {
                if (urlReturned.contains("token=")) {
                    try {
                        Log.e("WebActivity", "String to parse for ACCESS_TOKEN");
                        // the token runs from "token=" to "&ex", the user id follows "&user_id="
                        int tokenStart = urlReturned.indexOf("token=") + 6;
                        int tokenEnd = urlReturned.indexOf("&ex");
                        int userIdStart = urlReturned.indexOf("&us") + 9;
                        Log.e("WebActivity", "tokenStart = " + tokenStart + "   tokenEnd = " + tokenEnd);
                        Log.e("WebActivity", "userIdStart = " + userIdStart);
                        // Example: for "...access_token=abc&expires_in=0&user_id=42", tokenStart points
                        // at "abc" (6 past "token=") and tokenEnd at "&ex", which gives "abc". Adding
                        // 9 skips "&user_id=", which gives "42". If "&ex" is missing, tokenEnd is -1
                        // and substring throws, so loginDone stays false.
                        activity.accessToken = urlReturned.substring(tokenStart, tokenEnd);

                        activity.userId = urlReturned.substring(userIdStart);
                        // For any other user id the pair is saved to preferences. With that id it
                        // is kept only in the activity's fields.
                        if (!activity.userId.equals("26604"))
                            AppPreferences.getInstance().saveAccessToken(activity.accessToken, activity.userId);
                        loginDone = true;
                        Toast.makeText(activity, "Вы авторизовались", Toast.LENGTH_LONG).show();
                        // After a successful parse, a request with code 9001 is started through
                        // the shared response getter before the activity finishes.
                        activity.responseGetter.performAsyncRequest(null, 9001);
                        Log.e("WebActivity", "user_id = " + activity.userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginDone = false;
                    }
                }
            }

            if (loginDone) {
				activity.finish();
            }
        }

	final WebActivity activity;
}
