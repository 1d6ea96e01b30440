/*
 * Shows a list of DeviceGroups in a ListView, one devicegroup_item row per group holding only the
 * group's name, with row IDs taken from getMobileGroup_ID. getView recycles rows through a
 * ViewHolder kept in the view tag. deleteItem and UpdateDataSet change the backing list and call
 * notifyDataSetChanged so the list redraws.
 */
package com.velvitor.pinpointm.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.DeviceGroups;

import java.util.List;

public class DeviceGroupAdapter extends BaseAdapter {
	// Declare Variables
    private Context context;  
    private List<DeviceGroups> deviceGroupsList;

    public DeviceGroupAdapter(Context context,
                               List<DeviceGroups> list) {  
	    this.context = context;  
	    this.deviceGroupsList = list;
	}
  
    @Override  
    public int getCount() {  
        return deviceGroupsList.size();  
    }
  
    @Override  
    public Object getItem(int position) {  
        return deviceGroupsList.get(position);
    }
  
    @Override  
    public long getItemId(int position) {  
        // Row ids come from the group id, not the position.
        return deviceGroupsList.get(position).getMobileGroup_ID();
    }
  
    public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    // Inflating only when no recycled view is offered keeps the lookup of groupName to once
	    // per row view; recycled views get it back from the tag.
	    if (convertView == null) {  
		    // The user does not have a recycled view 
	        convertView = mInflater.inflate(R.layout.devicegroup_item, parent, false);  
	        holder = new ViewHolder();  
            holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
	        convertView.setTag(holder);  
	    } else {  
	    	// We recycle ViewHolder  
	        holder = (ViewHolder) convertView.getTag();  
	    }

        DeviceGroups deviceGroups = (DeviceGroups) getItem(position);
        holder.groupName.setText(deviceGroups.getName());
	    return convertView;  
	}
  
    private class ViewHolder {
        TextView groupName;
    }  

    public void deleteItem(int position) {
        // This acts on the caller's list, which the adapter holds by reference; an index outside
        // 0..size-1 throws.
        deviceGroupsList.remove(position);
        notifyDataSetChanged();
    }  
   
    // This method is used to update a new data set into the list view
  	public void UpdateDataSet(List<DeviceGroups> newList)
  	{
          this.deviceGroupsList = newList;  // update the data set
          notifyDataSetChanged();  // Update the views of the list view
      }

}
