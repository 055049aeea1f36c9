/*
 * Shows the web activity's progress bar while a page loads and hides it once progress reaches 100.
 */
package ixlevo.punter;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class ProgressChromeClient extends WebChromeClient {
        ProgressChromeClient(WebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The visibility check means the bar is made visible once per load, not on every
            // update below 100.
            if (progress < 100 && activity.progressBar.getVisibility() == ProgressBar.GONE) {
                activity.progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            if (progress == 100) {
				activity.progressBar.setVisibility(ProgressBar.GONE);
            }
        }
        	final WebActivity activity;
    }
