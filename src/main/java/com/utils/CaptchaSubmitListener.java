package com.utils;

import android.util.Log;
import android.view.View;

import ixlevo.punter.ICA;

final class CaptchaSubmitListener implements View.OnClickListener {
    final CaptchaDialog player;

    CaptchaSubmitListener(CaptchaDialog dialog) {
        player = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        // The video link and the typed captcha text are joined with '#' into the single string
        // passed to retryLastRequest.
        String s1 = player.videoLink + "#" + player.captchaInput.getText().toString();
        AppSettings.getInstance();
        Log.d(player.tag, " captcha submit " + s1);
        ICA.getPlayerManager().retryLastRequest(s1);
        player.cancel();
    }
}
