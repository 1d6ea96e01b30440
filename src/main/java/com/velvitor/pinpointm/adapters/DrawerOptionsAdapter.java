/*
 * Shows DrawerOption items in a list view, one TextView row per option with its label. getItemId
 * returns the option's own id rather than its position, so an item click listener that receives an
 * id gets the option's fixed id wherever it sits in the list.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.DrawerOption;

import java.util.List;

/**
 * Backs the map's navigation drawer: one row per option, in the list's order, showing its label.
 */
public class DrawerOptionsAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held by reference, so the caller's later edits to the list show up here.
     */
    private List<DrawerOption> drawerOptionList;

    public DrawerOptionsAdapter(Context context, List<DrawerOption> optionList) {
        this.context = context;
        this.drawerOptionList = optionList;
    }

    @Override
    public int getCount() {
        return this.drawerOptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.drawerOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.drawerOptionList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row layout is a single TextView.
        TextView row = (TextView) convertView;
        // A recycled row is only relabelled. Inflation happens just when none is passed, and the
        // casts depend on the inflated root being the TextView itself.
        if (row == null)
            row = (TextView) LayoutInflater.from(context).inflate(R.layout.drawer_option_item, parent, false);
        row.setText(((DrawerOption) getItem(position)).getLabel());
        return row;
    }
}
