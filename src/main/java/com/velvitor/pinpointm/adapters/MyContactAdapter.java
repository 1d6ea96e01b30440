/*
 * Binds a list of MyContact records to rows from the mycontact_item layout showing each name and
 * e-mail, reusing rows through a ViewHolder kept in each row's tag. deleteItem and UpdateDataSet
 * change the list and then call notifyDataSetChanged so the view rebinds.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.MyContact;

import java.util.List;

public class MyContactAdapter extends BaseAdapter {

    private Context context;
    private List<MyContact> myContactList;

    public MyContactAdapter(Context context, List<MyContact> myContactList) {
        this.context = context;
        this.myContactList = myContactList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Inflates only when nothing is recycled; the holder stored as the tag lets later binds of
        // this view skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mycontact_item, parent,
                    false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txteMail = (TextView) convertView.findViewById(R.id.txteMail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getting contact data for the row
        MyContact myContact = (MyContact) getItem(position);

        // Name
        holder.txtName.setText(myContact.getName());

        // e-Mail
        holder.txteMail.setText(myContact.geteMail());

        return convertView;
    }

    @Override
    public int getCount() {
        return myContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return myContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's own ID field.
        return myContactList.get(position).getID();
    }

    /**
     * Removes from the list the caller passed in, since the adapter holds that list by reference;
     * an out-of-range position makes List.remove throw.
     */
    public void deleteItem(int position) {
        myContactList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference without copying, then notifies so every visible row rebinds from the
     * new list.
     */
    public void UpdateDataSet(List<MyContact> newList){
        this.myContactList = newList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView txtName;
        TextView txteMail;
    }
}
