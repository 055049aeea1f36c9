/*
 * Notice screen opened from ICActivity when external storage is removed. It shows the string
 * resource passed in the "textResourceId" extra, and its button is handled by
 * CloseNoSdCardListener.
 */
package ixlevo.punter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class NoSDCardActivity extends Activity {
    private TextView messageView;
    private Button retryButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.no_sdcard);
        // -1 marks "no extra given"; in that case the message view keeps the text from the layout.
        int textResourceId = -1;
        final Bundle params = this.getIntent().getExtras();
        if (params.containsKey("textResourceId")) {
            textResourceId = params.getInt("textResourceId");
        }
        this.retryButton = (Button) this.findViewById(R.id.ok_btn);
        this.retryButton.setOnClickListener(new CloseNoSdCardListener(this));
        this.messageView = (TextView) this.findViewById(R.id.info_text);
        // setText receives a resource id here, so the int has to name a string resource.
        if (textResourceId != -1) {
            this.messageView.setText(textResourceId);
        }
    }
}
