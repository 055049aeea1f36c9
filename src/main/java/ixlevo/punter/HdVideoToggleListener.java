/*
 * On every click, reads the settings activity's HD video checkbox and pushes its state into
 * XmlResponseGetter's static HD setting, which every user of that class shares.
 */
package ixlevo.punter;

import android.view.View;

import com.downloader.XmlResponseGetter;

/**
 * Passes the box state to XmlResponseGetter as 1 or 0. Nothing is saved to preferences here.
 */
final class HdVideoToggleListener implements View.OnClickListener {
    HdVideoToggleListener(SettingsActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void onClick(View v) {
        boolean checked = activity.hdVideoCheckBox.isChecked();
        XmlResponseGetter.setHdVideo(checked?1:0);
    }



    final SettingsActivity activity;
}
