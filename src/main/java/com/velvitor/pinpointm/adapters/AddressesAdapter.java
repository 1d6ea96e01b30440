/*
 * Shows a list of Address objects in a list view. Each row is the addresses_item layout, and its
 * txtAddress text holds the address lines joined by newlines. getItem returns the Address at a
 * position, while getItemId is just the position, so an id names a place in the list rather than
 * an address.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvitor.pinpointm.R;

import java.util.List;

/**
 * Geocoder results to pick from, in the caller's order; each row shows the address lines.
 */
public class AddressesAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Kept as the caller's list, not a copy, so later changes to it are what getCount and getView
     * see.
     */
    private List<Address> addressList;

    public AddressesAdapter(Context context, List<Address> addressList) {
        this.context = context;
        this.addressList = addressList;
    }

    @Override
    public int getCount() {
        return this.addressList.size();
    }

    @Override
    public Object getItem(int location) {
        return this.addressList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView txtAddress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Rows are recycled: only when no old row is passed in is a new one inflated, with its
        // TextView cached in a ViewHolder set as the tag. Otherwise the holder is read back from
        // the tag, which avoids a findViewById per row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.addresses_item, parent, false);
            holder = new ViewHolder();
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // getMaxAddressLineIndex is inclusive (-1 when the address has no lines).
        Address address = this.addressList.get(position);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0)
                lines.append("\n");
            lines.append(address.getAddressLine(i));
        }
        holder.txtAddress.setText(lines.toString());

        return convertView;
    }
}
