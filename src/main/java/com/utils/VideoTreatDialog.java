/*
 * Dialog for one video with play, add, download and description actions and a quality picker. The
 * constructor registers a VideoRequestListener with the shared XmlResponseGetter and onStop
 * removes it, so add results update the button only in between. A link with a directLink puts the
 * dialog in direct mode, which hides the picker. Otherwise formats up to the given quality are
 * shown, one is checked, and the ICA downloader receives the link, item id, length and file name.
 * The listener classes work through package-visible fields such as addButton, formatSelector and
 * selectedFormat.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.downloader.VideoDownloader;
import com.downloader.XmlResponseGetter;
import com.listener.ResultListener;
import com.ui.CustomButton;

import ixlevo.punter.ICA;
import ixlevo.punter.R;

public final class VideoTreatDialog extends Dialog
{

    /**
     * Shared request sender; AddClickListener uses it, and this dialog's listener is registered on
     * it.
     */
    XmlResponseGetter responseGetter;
    /**
     * Set once in the constructor when the link carries a directLink.
     */
    boolean directLinkMode;
    private CustomButton downloadButton;
    private View.OnClickListener downloadClickListener;
    private CustomButton descriptionButton;
    private View.OnClickListener descriptionClickListener;
    String description;
    private RadioGroup.OnCheckedChangeListener formatCheckedListener;
    private ResultListener requestCallback;
    /**
     * In normal mode taken from ICA; FormatCheckedListener fetches one from VideoDownloader if it
     * is still null.
     */
    VideoDownloader formatSelector;
    /**
     * Index 0 to 5, set by the constructor's default check or by FormatCheckedListener.
     */
    int selectedFormat;
    Context context;
    ImageView addButton;
    private View.OnClickListener addClickListener;
    VideoLink videoTag;
    private ImageView playButton;
    private View.OnClickListener playClickListener;
    private LinearLayout container;
    AppSettings settings;
    private ImageView cancelButton;
    private View.OnClickListener cancelClickListener;
    private TextView messageView;
    private RadioGroup formatGroup;

    public VideoTreatDialog(Context context, VideoLink link, int quality, String fileName, int itemId, String description, int length)
    {
        super(context);
        // Listeners are created before the layout; they reach this dialog's views only when events
        // fire.
        playClickListener = new VideoPlayClickListener(this);
        downloadClickListener = new DownloadClickListener(this);
        addClickListener = new AddClickListener(this);
        requestCallback = new VideoRequestListener(this);
        cancelClickListener = new CancelClickListener(this);
        descriptionClickListener = new DescriptionClickListener(this);
        formatCheckedListener = new FormatCheckedListener(this);
        responseGetter = XmlResponseGetter.getInstance();
        // Paired with removeListener in onStop.
        responseGetter.addListener(requestCallback);
        settings = AppSettings.getInstance();
        this.context = context;
        this.description = description;
        videoTag = link;
        if(videoTag.directLink != null)
            directLinkMode = true;
        // quality indexes VideoDownloader.qualities and also marks the highest format offered. In direct
        // mode setResolution changes nothing.
        videoTag.setResolution(VideoDownloader.qualities[quality]);
        // Must precede setContentView; Android rejects window features requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903104);
        playButton = (ImageView)findViewById(2131362050);
        playButton.setOnClickListener(playClickListener);
        addButton = (ImageView)findViewById(R.id.video_player_dialog_gotoyoutubebtn);
        addButton.setOnClickListener(addClickListener);
        downloadButton = (CustomButton)findViewById(2131362051);
        downloadButton.setIconResources(2130837609, 2130837606);
        descriptionButton = (CustomButton)findViewById(2131362049);
        descriptionButton.setIconResources(2130837631, 2130837630);
        descriptionButton.setOnClickListener(descriptionClickListener);
        cancelButton = (ImageView)findViewById(R.id.cancelbtn);
        cancelButton.setOnClickListener(cancelClickListener);
        formatGroup = (RadioGroup)findViewById(2131362041);
        formatGroup.setOnCheckedChangeListener(formatCheckedListener);
        messageView = (TextView)findViewById(R.id.video_formatsel_message);
        container = (LinearLayout)findViewById(2131362047);
        if(!directLinkMode)
        {
            downloadButton.setIconResources(2130837609, 2130837606);
            downloadButton.setOnClickListener(downloadClickListener);
            messageView.setText(R.string.video_formatsel_message);
            RadioButton aradiobutton[] = new RadioButton[5];
            aradiobutton[0] = (RadioButton)findViewById(R.id.video_formatsel_button240);
            aradiobutton[1] = (RadioButton)findViewById(R.id.video_formatsel_button360);
            aradiobutton[2] = (RadioButton)findViewById(R.id.video_formatsel_button480);
            aradiobutton[3] = (RadioButton)findViewById(R.id.video_formatsel_button720);
            aradiobutton[4] = (RadioButton)findViewById(2131362046);
            // Assigned before the loop: setChecked fires FormatCheckedListener, which then finds
            // this selector instead of fetching another.
            formatSelector = ICA.getInstance().getVideoDownloader();
            formatSelector.setSourceUrl(videoTag);
            Log.v(" VideoTreatDialog", (new StringBuilder(" formats = ")).append(quality).toString());
            // Shows buttons 0..quality and checks button quality. Buttons above it keep their layout
            // visibility. If quality is above 4, all five show and none is checked.
            for(int l = 0; l < 5; l++)
                if(l <= quality)
                {
                    // Example: quality 2 shows buttons 0, 1 and 2, checks button 2 and sets
                    // selectedFormat to 2.
                    aradiobutton[l].setVisibility(0);
                    if(l == quality)
                    {
                        aradiobutton[l].setChecked(true);
                        selectedFormat = l;
                        // Later indexes would exceed quality, so nothing else is needed.
                        break;
                    }
                }

            // Item id, length and file name go to the same downloader the download button later
            // starts.
            formatSelector.setItemId(itemId);
            formatSelector.setLength(length);
            formatSelector.setFileName(fileName);
            return;
        } else
        {
            // Direct mode gets no download click listener; the download button is only marked
            // active.
            messageView.setText(R.string.video_formatsel_message_direct);
            // GONE (8) removes the picker and the container from the layout.
            formatGroup.setVisibility(8);
            container.setVisibility(8);
            downloadButton.setActive(true);
            return;
        }
    }

    @Override
    protected final void onStop()
    {
        // Its add listener leaves with the dialog, so the next dialog's listener (same id) registers.
        responseGetter.removeListener(requestCallback);
        super.onStop();
    }

    /**
     * Visibility 4 hides the button but keeps its space; a value matching neither branch changes
     * nothing.
     */
    public final void setAddButtonVisibility(String s)
    {
        if(s == "VISIBLE")
            addButton.setVisibility(0);
        if(s == "INVISIBLE")
            addButton.setVisibility(4);
    }
}
