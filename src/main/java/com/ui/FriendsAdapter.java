/*
 * Adapts ICA's friends list to one-line rows. reloadData fetches the list reference from ICA
 * again, so after ICA's list is replaced, call reloadData and then notifyDataSetChanged. A null
 * list counts as zero rows.
 */
package com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.downloader.Friend;

import java.util.ArrayList;

import ixlevo.punter.ICA;

/**
 * Rows of the friends or groups result list, read from ICA's friends list. A group has no first
 * name, so its row shows the last name, which holds the group's name.
 */
public final class FriendsAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    private ArrayList<Friend> friends;

    public FriendsAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        reloadData();
    }

    public final void reloadData()
    {
        friends = ICA.getInstance().getFriendsList();
    }

    @Override
    public final int getCount()
    {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public final Object getItem(int i)
    {
        // Returns null instead of throwing when the index is out of range or the list is null.
        if(friends != null && i >= 0 && i < friends.size())
            return friends.get(i);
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
        // Reuses the recycled view when one is given, so every row must be the plain TextView of
        // simple_list_item_1.
        TextView row = (TextView)(view != null ? view : inflater.inflate(android.R.layout.simple_list_item_1, viewgroup, false));
        Friend friend = friends.get(i);
        // A group row, with a null first name, shows only the last name. Otherwise the two names
        // are joined with one space.
        row.setText(friend.firstName == null ? friend.lastName : friend.firstName + " " + friend.lastName);
        return row;
    }
}
