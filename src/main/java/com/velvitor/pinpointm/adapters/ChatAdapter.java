/*
 * Binds a list of PPMessage objects to chat_row views for a ListView. Each message is drawn as a
 * bubble on the right when its device ID equals the ID given to the constructor, and on the left
 * otherwise. getView parses the message's received timestamp and compares its calendar day with
 * the previous message's day to decide whether to show a date header. It then rebuilds the layout
 * params of the recycled row so no alignment from an earlier row survives. UpdateDataSet swaps the
 * whole list and asks the list view to redraw.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.PPMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {


    private Context mContext;
    private List<PPMessage> mPPMessages;
    private int myDeviceID;
    /**
     * Must match the format of the strings returned by getDateRec; parse failures are caught in
     * getView.
     */
    SimpleDateFormat copleteDateTimeFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy/MM/dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm");
    /**
     * runningDate, compareDate and showDate are scratch state overwritten on every getView call,
     * so their values only mean something within one call.
     */
    private Date runningDate;
    private Date compareDate;
    private boolean showDate;

    public ChatAdapter(Context context, List<PPMessage> messages, int deviceID) {
        mContext = context;
        mPPMessages = messages;
        myDeviceID = deviceID;
    }


    @Override
    public int getCount() {
        return mPPMessages.size();
    }

    @Override
    public PPMessage getItem(int position) {
        return mPPMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPPMessages.get(position).getId();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        PPMessage message = getItem(position);

        ViewHolder holder;

        // A new row is inflated only when the list offers no view to recycle; the ViewHolder
        // caches the four child lookups in the row's tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.chat_row, parent, false);

            holder.messageDate = (TextView) convertView.findViewById(R.id.message_date);
            holder.contentWBG = (LinearLayout) convertView.findViewById(R.id.contentWithBackGround);
            holder.message = (TextView) convertView.findViewById(R.id.message_text);
            holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the yyyy/MM/dd part is compared, so the time of day is ignored: a message in the
        // evening followed by one the next morning gives different day strings and showDate true,
        // while two messages on the same day give false.
        try {
            runningDate = copleteDateTimeFormat.parse(message.getDateRec());
            if (position == 0) {
                showDate = true;
            } else {
                compareDate = copleteDateTimeFormat.parse(mPPMessages.get(position-1).getDateRec());
                if (dateFormat.format(compareDate).equals(dateFormat.format(runningDate))) {
                    showDate = false;
                } else {
                    showDate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.messageDate.setText(dateFormat.format(runningDate));
        holder.message.setText(message.getMessage().toString().trim());
        holder.messageTime.setText(timeFormat.format(runningDate));

        // Update the layoutParams of all the components (date, messageBackground and time).
        // All the relative layout parameters will have the current messageBackground atchor reference.
        // The linear Layout params will be managed by the contentWBG parent linear layout.
        // So Time need to be all right or all left the same as messageBackground
        if (showDate) {
            holder.messageDate.setVisibility(View.VISIBLE);
            holder.messageDate.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams lpDate = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpDate.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpDate.setMargins(0, 10, 0,20);
            holder.messageDate.setLayoutParams(lpDate);
        } else {
            // The text is cleared as well as hidden because the row may be a recycled one that
            // showed a date before.
            holder.messageDate.setText("");
            holder.messageDate.setVisibility(View.GONE);
        }
        // Fresh params are built on each call; reusing the old ones would let an earlier
        // ALIGN_PARENT_RIGHT or ALIGN_PARENT_LEFT rule stay on a recycled row alongside the new
        // one.
        RelativeLayout.LayoutParams lpCWBG = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The time view's existing params are edited in place; both branches below set gravity, so
        // no stale value carries over.
        LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) holder.messageTime.getLayoutParams();
        lpCWBG.addRule(RelativeLayout.BELOW, holder.messageDate.getId());

        if (message.getDeviceID() == myDeviceID ) {
            holder.contentWBG.setBackgroundResource(R.drawable.bubbleme9p);                 // set Message background

            lpCWBG.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpTime.gravity = Gravity.RIGHT;
        } else {
            holder.contentWBG.setBackgroundResource(R.drawable.bubblefrom9p);               // set Message background

            lpCWBG.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpTime.gravity = Gravity.LEFT;
        }

        holder.contentWBG.setLayoutParams(lpCWBG);
        holder.messageTime.setLayoutParams(lpTime);

        return convertView;
    }



    private static class ViewHolder {

        TextView message;
        TextView messageTime;
        TextView messageDate;
        LinearLayout contentWBG;

    }

    // This method is used to update a new data set into the list view
    public void UpdateDataSet(List<PPMessage> newList)
    {
        // The list is stored by reference, so the adapter reads whatever the caller later does to
        // newList.
        mPPMessages = newList;  // update the data set
        notifyDataSetChanged();  // Update the views of the list view
    }

}
