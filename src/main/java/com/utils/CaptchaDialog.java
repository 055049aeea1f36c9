/*
 * Non-cancelable dialog that loads a captcha page into a WebView. It sets a touch listener on the
 * view and a click listener on the submit button, both built from this dialog.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import ixlevo.punter.R;

public final class CaptchaDialog extends Dialog
{

    final String tag = getClass().getName().toString();
    private String captchaUrl;
    private View.OnClickListener submitListener;
    private View.OnTouchListener touchListener;
    String videoLink;
    private Button submitButton;
    EditText captchaInput;
    WebView captchaWebView;

    public CaptchaDialog(Context context, String s)
    {
        super(context);
        submitListener = new CaptchaSubmitListener(this);
        touchListener = new ReloadTouchListener(this);
        // Expects "link#captchaUrl": "abc#def" gives videoLink "abc" and captchaUrl "def". Without
        // a '#', as[1] throws ArrayIndexOutOfBoundsException.
        String as[] = s.split("#");
        captchaUrl = as[1];
        videoLink = as[0];
        videoLink = as[0];
        setTitle("CAPTCHA");
        setCancelable(false);
        // The views exist only after setContentView, so the lookups must follow it.
        setContentView(R.layout.captchaform);
        submitButton = (Button)findViewById(R.id.captchasubmitbutton);
        captchaInput = (EditText)findViewById(R.id.captchainputfield);
        captchaWebView = (WebView)findViewById(R.id.captcha_view);
        captchaWebView.loadUrl(captchaUrl);
        captchaWebView.setOnTouchListener(touchListener);
        submitButton.setOnClickListener(submitListener);
    }
}
