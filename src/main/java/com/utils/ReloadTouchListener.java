package com.utils;

import android.view.MotionEvent;
import android.view.View;

final class ReloadTouchListener implements View.OnTouchListener {
    final CaptchaDialog dialog;

    ReloadTouchListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // The page reloads once per press; returning false leaves the
        // touch for the view.
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
            dialog.captchaWebView.reload();
        return false;
    }
}
