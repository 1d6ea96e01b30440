/*
 * Binds a list of MyGeofence records to list rows, each showing the geofence name and a thumbnail
 * loaded from internal storage by the record's ID. The adapter keeps the reference to the caller's
 * list, reads it on every getCount, getItem and getView call, and replaces the whole list through
 * UpdateDataSet.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.MyGeofence;
import com.velvitor.pinpointm.util.AppUtils;

import java.util.List;

public class MyGeofenceAdapter extends BaseAdapter
{
    private Context context;
    private List<MyGeofence> myGeofenceList;

    public MyGeofenceAdapter(Context context, List<MyGeofence> geofenceList) {
        this.context = context;
        this.myGeofenceList = geofenceList;
    }


    @Override
    public int getCount() {
        return this.myGeofenceList.size();
    }

    @Override
    public Object getItem(int location) {
        return this.myGeofenceList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs come from the record's own ID, so an ID stays with its geofence when the record
        // moves to another position.
        return this.myGeofenceList.get(position).getID();
    }

    private class ViewHolder {
        TextView txtGeofenceName;
        ImageView GeoPic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.mygeofence_item, parent,
                    false);
            holder = new ViewHolder();
            holder.GeoPic = (ImageView) convertView.findViewById(R.id.GeoPic);
            holder.txtGeofenceName = (TextView) convertView.findViewById(R.id.txtGeofenceName);
            // The holder is stored on the row so a recycled convertView skips the findViewById
            // lookups. Both holder fields are overwritten below on every bind, so a reused row
            // never keeps the previous geofence's data.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();


        // The thumbnail is read again on each bind, under the name GeoThumb_ followed by the ID.
        // For example, ID 7 reads GeoThumb_7.
        holder.GeoPic.setImageBitmap(AppUtils.ReadInternalImage(context, "GeoThumb_" + myGeofenceList.get(position).getID()));
        holder.txtGeofenceName.setText(this.myGeofenceList.get(position).getName());

        return convertView;
    }


    public void UpdateDataSet(List<MyGeofence> newlist)  {
        this.myGeofenceList = newlist;
        this.notifyDataSetChanged();
    }
}
