/*
 * Feeds track rows to a list in one of two modes and drives each row's popup menu. tracks() picks
 * its source on every call: the history list fixed at construction for mode 101, or ICA's current
 * music list otherwise. In mode 100 with bitrate display on, getView starts one BitrateFetcher
 * thread per bind; notifyDataSetChanged clears their position-keyed sizeCache only after
 * setDataChanged(true). onClick stores the row position for onMenuItemClick, which starts a
 * download or sends request 5500 or 5501.
 */
package com.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b.HistoryManager;
import com.downloader.AudioTrack;
import com.downloader.XmlResponseGetter;
import com.utils.DownloadNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ixlevo.punter.ICA;
import ixlevo.punter.ICActivity;
import ixlevo.punter.R;

/**
 * Track rows. Mode 100 is the main list: it reads ICA's music list on every call, so a row's
 * position is its index there, and each row has a menu (download, add or delete). Mode 101 is the
 * history list: type 11 downloaded songs, any other type song searches.
 */
public final class MusicAdapter extends BaseAdapter
    implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{

    /** Bitrate labels by position, written by BitrateFetcher threads; null values are stored too. */
    final Map<Integer, String> sizeCache = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Used to build the popup menu and to reach DownloadNotifier.
     */
    Context context;
    private LayoutInflater inflater;
    private int mode;
    private int historyType;
    private ArrayList<AudioTrack> history;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selectedPosition = -1;
    private boolean showProgress;
    private boolean dataChanged;
    /**
     * Row index of the last menu opened. The menu callback gets no row, so onClick stores it here
     * for onMenuItemClick.
     */
    private int menuPosition;

    public MusicAdapter(Context context, int mode, int historyType)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.historyType = historyType;
        // The history list is chosen once here. In mode 100 it stays null, and tracks() reads from
        // ICA instead.
        if(mode == 101)
            history = historyType == 11 ? HistoryManager.getInstance().getDownloadedSongs() : HistoryManager.getInstance().getSongSearches();
    }

    private ArrayList<AudioTrack> tracks()
    {
        return mode == 101 ? history : ICA.getInstance().getMusicList();
    }

    public final void setShowProgress(boolean show)
    {
        showProgress = show;
    }

    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    public final void setDataChanged(boolean changed)
    {
        dataChanged = changed;
    }

    public final void refresh()
    {
        notifyDataSetChanged();
    }

    @Override
    public final void notifyDataSetChanged()
    {
        // The bitrates are kept by position, so they go when the list changes.
        if(dataChanged)
        {
            sizeCache.clear();
            // Reset so that only the next notify after a setDataChanged(true) clears the cache.
            dataChanged = false;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        ArrayList<AudioTrack> list = tracks();
        return list == null ? 0 : list.size();
    }

    @Override
    public final Object getItem(int i)
    {
        ArrayList<AudioTrack> list = tracks();
        if(list != null && i >= 0 && i < list.size())
            return list.get(i);
        else
            return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        TextViewHolder holder;
        // A new row has its views looked up once and stored in its tag; a recycled row reuses
        // them. The menu listener set here stays on the view, so only the menu's tag needs
        // updating on each bind.
        if(view == null)
        {
            view = inflater.inflate(R.layout.music_item, viewgroup, false);
            holder = new TextViewHolder();
            holder.setTitleView((TextView)view.findViewById(R.id.music_item_title));
            holder.headerView = (TextView)view.findViewById(R.id.music_item_artist);
            holder.setDurationView((TextView)view.findViewById(R.id.music_item_duration));
            holder.setSizeView((TextView)view.findViewById(R.id.music_item_size));
            view.findViewById(R.id.music_item_menu).setOnClickListener(this);
            view.setTag(holder);
        } else
        {
            holder = (TextViewHolder)view.getTag();
        }
        AudioTrack track = (AudioTrack)getItem(i);
        // Out of range, getItem gives null and the row is returned unfilled, for example if ICA's
        // list shrank between getCount and this call.
        if(track == null)
            return view;
        // getName() holds the title, or the query of a search row.
        holder.getTitleView().setText(track.getName());
        // Search history rows (mode 101 with any type other than 11) show the search date in the
        // artist view and no duration.
        if(mode == 101 && historyType != 11)
        {
            holder.headerView.setText(new Date(track.getDate()).toString());
            holder.getDurationView().setText("");
        } else
        {
            holder.headerView.setText(track.artist);
            int seconds = track.getDuration();
            // Formats minutes and seconds with a two-digit seconds part. For example, 125 gives
            // 125/60 = 2 and 125%60 = 5, which is below 10 and gets a "0", so the result is
            // "2:05"; 600 gives "10:00".
            holder.getDurationView().setText(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60);
        }
        TextView sizeView = holder.getSizeView();
        if(mode == 100 && ICA.getInstance().isKbpsEnabled())
        {
            // The stream URL is redirectUrl, and the duration divides its length.
            sizeView.setVisibility(View.VISIBLE);
            // The label is blanked before each fetch so a recycled row does not keep the bitrate
            // of the row it showed before. A new thread starts on every bind, including when the
            // list scrolls back to a row.
            sizeView.setText("");
            new Thread(new BitrateFetcher(this, new BitrateTextSetter(this, sizeView), track.redirectUrl, i, track.getDuration())).start();
        } else
        {
            sizeView.setVisibility(View.GONE);
        }
        View menu = view.findViewById(R.id.music_item_menu);
        // The row index travels on the menu button's tag, and onClick reads it back.
        menu.setTag(Integer.valueOf(i));
        menu.setVisibility(mode == 100 ? View.VISIBLE : View.GONE);
        // Progress appears only when enabled and only on the selected row; with selectedPosition
        // at -1, no row matches.
        view.findViewById(R.id.music_item_progress).setVisibility(showProgress && i == selectedPosition ? View.VISIBLE : View.GONE);
        // Every bind sets the background, so a recycled row drops a highlight it carried from
        // another position.
        view.setBackgroundColor(i == selectedPosition ? 0x3333B5E5 : Color.TRANSPARENT);
        return view;
    }

    /** The row menu: download, and add to or (on my music) delete from my music. */
    @Override
    public final void onClick(View view)
    {
        menuPosition = ((Integer)view.getTag()).intValue();
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenu().add(0, 1, 0, R.string.music_item_download);
        // ICActivity.sReady decides between delete (id 3) and add (id 2). Item 1, download, is
        // always present.
        if(ICActivity.sReady)
            popup.getMenu().add(0, 3, 0, R.string.music_item_delete);
        else
            popup.getMenu().add(0, 2, 0, R.string.music_item_add);
        popup.setOnMenuItemClickListener(this);
        popup.setOnDismissListener(new PopupMenuDismissListener(this));
        popup.show();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        // The stored position is looked up again now, so the track is whatever sits there at this
        // moment. An out-of-range position gives null and returns false.
        AudioTrack track = (AudioTrack)getItem(menuPosition);
        if(track == null)
            return false;
        XmlResponseGetter getter = ICA.getResponseGetter();
        switch(menuitem.getItemId())
        {
        case 1:
            DownloadNotifier.getInstance(context).startDownload(track);
            break;
        case 2:
            // Sets the owner and id the request uses, then sends code 5500 with no message. Case 3
            // does the same with code 5501.
            getter.setOwnerAndId(track.getId(), track.getProcessId());
            getter.performAsyncRequest(null, 5500);
            break;
        case 3:
            // MusicListUpdate removes the row at the session key once the delete succeeds.
            ICA.getInstance().setSessionKey(menuPosition);
            getter.setOwnerAndId(track.getId(), track.getProcessId());
            getter.performAsyncRequest(null, 5501);
            break;
        }
        // Returns true for every item id, including ones no case handles.
        return true;
    }
}
