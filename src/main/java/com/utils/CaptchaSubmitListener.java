package com.utils;

import android.util.Log;
import android.view.View;

import ixlevo.punter.ICA;

final class CaptchaSubmitListener implements View.OnClickListener {
    final CaptchaDialog dialog;

    CaptchaSubmitListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        // The video link and the typed captcha text are joined with '#' into the single string
        // passed to retryLastRequest.
        String linkAndCaptcha = dialog.videoLink + "#" + dialog.captchaInput.getText().toString();
        AppSettings.getInstance();
        Log.d(dialog.tag, " captcha submit " + linkAndCaptcha);
        ICA.getResponseGetter().retryLastRequest(linkAndCaptcha);
        dialog.cancel();
    }
}
