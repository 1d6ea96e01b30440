/*
 * Lists tracked devices by nickname, one text view per row cached in a ViewHolder. It appends a
 * localized out-of-schedule label to devices outside their tracking schedule, and a second
 * localized label to the row at position 0. The list can be trimmed or replaced, and each change
 * is followed by a refresh.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.TrackDevice;

import java.util.List;

public class TrackDeviceAdapter extends BaseAdapter
{
    private Context context;
    private List<TrackDevice> trackDeviceList;

    public TrackDeviceAdapter(Context context, List<TrackDevice> trackDeviceList) {
        this.context = context;
        this.trackDeviceList = trackDeviceList;
    }


    @Override
    public int getCount() {
        return this.trackDeviceList.size();
    }

    @Override
    public Object getItem(int location) {
        return this.trackDeviceList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs come from each device's ID.
        return this.trackDeviceList.get(position).getDeviceID();
    }

    private class ViewHolder {
        TextView devNick;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.trackdevice_item, parent,
                    false);
            holder = new ViewHolder();
            holder.devNick = (TextView) convertView.findViewById(R.id.devNick);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        TrackDevice trackDevice = (TrackDevice) getItem(position);

        // The labels build on each other. An out-of-schedule device at position 0 reads as the
        // nick, then the out-of-schedule label in parentheses, then the me label.
        String nick = trackDevice.getNick();
        if (!trackDevice.getInTrackingSchedule())
            nick = nick + " (" + context.getString(R.string.label_out_of_schedule) + ")";
        // the first entry is this device
        if (position == 0)
            holder.devNick.setText(nick + " " + context.getString(R.string.label_me_parenthesis));
        else
            holder.devNick.setText(nick);


        return convertView;

    }

    public void deleteItem(int position)
    {
        // After position 0 is removed, the next device moves up and gets the position 0 label.
        trackDeviceList.remove(position);
        this.notifyDataSetChanged();
    }

    public void UpdateDataSet(List<TrackDevice> newlist)  {
        // The position 0 label goes to whichever device is first in newlist.
        this.trackDeviceList = newlist;
        this.notifyDataSetChanged();
    }
}
