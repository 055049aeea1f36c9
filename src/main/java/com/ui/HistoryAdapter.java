/*
 * List adapter for video history. The constructor picks downloaded videos for type 11 and searches
 * for any other type. Type 12 rows use a title-and-date layout; every other type uses an item
 * layout with image, duration and progress bar. Each item-row bind starts a ThumbnailDownloader,
 * which fills thumbnailCache by position and calls back through ImageViewBitmapSetter on the UI
 * thread. notifyDataSetChanged swaps in ICA's video list and clears that cache.
 */
package com.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.downloader.VideoItem;
import com.b.HistoryManager;
import com.utils.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ixlevo.punter.ICA;
import ixlevo.punter.R;

public final class HistoryAdapter extends BaseAdapter
{

    /**
     * Bar of the last bound row whose position matched ICA's status; hideProgress hides it.
     */
    private ProgressBar activeProgressBar;
    AppSettings appSettings;
    Context context;
    private int historyType;
    /**
     * Bitmaps keyed by list position, filled by ThumbnailDownloader threads and emptied by
     * notifyDataSetChanged.
     */
    @SuppressLint("UseSparseArrays")
	HashMap<Integer, Bitmap> thumbnailCache;
    private ArrayList<VideoItem> items;
    private LayoutInflater inflater;
    private ICA icaService;
    private int selectedPosition;
    final String tag = getClass().getName().toString();

    public HistoryAdapter(Context context, int type)
    {
        historyType = 11;
        thumbnailCache = new HashMap<Integer, Bitmap>();
        inflater = LayoutInflater.from(context);
        this.context = context;
        historyType = type;
        icaService = ICA.getInstance();
        // Only type 11 loads downloaded videos; every other type, 12 included, loads the search
        // history.
        if(type == 11)
            items = HistoryManager.getInstance().getDownloadedVideos();
        else
            items = HistoryManager.getInstance().getVideoSearches();
        appSettings = AppSettings.getInstance();
    }

    @Override
    public final int getCount()
    {
        // A null list falls back to ICA's video list before counting.
        if(items == null)
            items = ICA.getInstance().getVideoList();
        return items.size();
    }

    @Override
    public final Object getItem(int i)
    {
        if(items == null)
            items = ICA.getInstance().getVideoList();
        // Positions at or past the end return null rather than throwing.
        if(items != null && i < items.size())
            return items.get(i);
        else
            return null;
    }

    @Override
    public final long getItemId(int i)
    {
        // Every row reports id 0.
        return 0L;
    }
    
    @Override
    public final void notifyDataSetChanged()
    {
        // The list is always replaced by ICA's video list, whatever the history type. Thumbnails
        // are dropped because they are keyed by position and would land on the wrong rows.
        items = ICA.getInstance().getVideoList();
        thumbnailCache.clear();
        Log.e(tag, (new StringBuilder(" >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>   new size = ")).append(items.size()).toString());
        super.notifyDataSetChanged();
    }

    public final void hideProgress()
    {
        // Uses GONE (8), so the bar gives up its space in the row.
        if(activeProgressBar != null)
            activeProgressBar.setVisibility(8);
    }

    @Override
    @SuppressLint("UseValueOf")
	public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Boxed once here to key thumbnailCache through the downloader.
        Integer integer = new Integer(i);
        selectedPosition = i;
        VideoItem videoitem;
        // If the lookup throws, the list is reloaded from ICA and its first item is bound instead.
        try
        {
            videoitem = items.get(i);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            notifyDataSetChanged();
            videoitem = items.get(0);
        }
        ItemViewHolder viewholder;
        // Each new row is inflated with the layout for the history type and keeps its holder as
        // the tag. A recycled row is reused as it is, which works because historyType never
        // changes after construction.
        if(view == null)
        {
            viewholder = new ItemViewHolder();
            View row;
            if(historyType != 12)
            {
                row = inflater.inflate(2130903103, viewgroup, false);
                viewholder.headerView = (TextView)row.findViewById(R.id.listitem_description);
                viewholder.setDurationView((TextView)row.findViewById(R.id.listitem_duration));
                viewholder.previewImage = (ImageView)row.findViewById(R.id.listitem_image);
                viewholder.progressBar = (ProgressBar)row.findViewById(R.id.listitem_progress);
                viewholder.setSizeView((TextView)row.findViewById(R.id.listitem_size));
            } else
            {
                row = inflater.inflate(2130903092, viewgroup, false);
                viewholder.setTitleView((TextView)row.findViewById(2131362007));
                viewholder.setDateView((TextView)row.findViewById(2131362008));
            }
            row.setTag(viewholder);
            view = row;
        } else
        {
            viewholder = (ItemViewHolder)view.getTag();
        }
        if(historyType != 12)
        {
            Log.e(tag, "View getView, historyType != HistoryActivity.HISTORYTYPE_SEARCH");
            if(videoitem.title != null)
                viewholder.headerView.setText(videoitem.title);
            else
                viewholder.headerView.setText("");
            if(videoitem.getName() != null)
                viewholder.getDurationView().setText(videoitem.getName());
            String thumbUrl = videoitem.thumbUrl;
            Log.e(tag, (new StringBuilder("url= ")).append(thumbUrl).toString());
            // Splits seconds into hours, minutes and seconds without padding. 3725 gives l = 1, k
            // = 62 - 60 = 2, j = 5, shown as "1:2:5"; 125 gives "2:5".
            int seconds = videoitem.getDuration();
            int j = seconds % 60;
            int k = seconds / 60;
            int l = k / 60;
            if(l != 0)
                k -= l * 60;
            // The progress bar is only touched when ICA requires web login. The row whose position
            // equals getStatus() shows it and is remembered for hideProgress.
            if(icaService.isWebLoginRequired())
            {
                if(i == icaService.getStatus())
                {
                    activeProgressBar = viewholder.progressBar;
                    activeProgressBar.setVisibility(0);
                } else
                {
                    viewholder.progressBar.setVisibility(8);
                }
            }
            String hoursText;
            if(l != 0)
            {
                hoursText = (new StringBuilder(String.valueOf(l))).append(":").toString();
            } else
            {
                hoursText = "";
            }
            String durationText = (new StringBuilder(hoursText)).append(k).append(":").append(j).toString();
            // The formatted duration goes into the size view, while the duration view holds the
            // item name.
            viewholder.getSizeView().setText(durationText);
            ImageView imageview = viewholder.previewImage;
            // A thread starts on every bind; for a cached position it only posts the stored bitmap
            // back through the setter.
            ImageViewBitmapSetter imageviewbitmapsetter = new ImageViewBitmapSetter(this, imageview);
            ThumbnailDownloader thumbnaildownloader = new ThumbnailDownloader(this, imageviewbitmapsetter, thumbUrl, integer);
            (new Thread(thumbnaildownloader)).start();
        } else
        {
            String name = videoitem.getName();
            // A null or empty name falls back to the string resource.
            if(name != null && !name.equals(""))
                viewholder.getTitleView().setText(name);
            else
                viewholder.getTitleView().setText(context.getResources().getString(R.string.remoteplayer_videosettings_noname));
            // The date is shown from epoch milliseconds through Date.toString(), which never
            // returns an empty string.
            String dateText = (new Date(videoitem.getDate())).toString();
            if(dateText != null && !dateText.equals(""))
                viewholder.getDateView().setText(dateText);
            else
                viewholder.getDateView().setText("");
        }
        return view;
    }
}
