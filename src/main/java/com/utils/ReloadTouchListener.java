package com.utils;

import android.view.MotionEvent;
import android.view.View;

final class ReloadTouchListener implements View.OnTouchListener {
    final CaptchaDialog player;

    ReloadTouchListener(CaptchaDialog dialog) {
        player = dialog;
    }

    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // Action 0 is ACTION_DOWN, so the page reloads once per press; returning false leaves the
        // touch for the view.
        if (paramMotionEvent.getAction() == 0)
            player.captchaWebView.reload();
        return false;
    }
}
