/*
 * Shows pending invitations as rows, each with two text lines, a time or date stamp, a background
 * color and a 60 by 60 letter tile. getView uses the invitation's type to choose which fields fill
 * the text lines. It formats the stored date string against the day captured when the adapter was
 * built, and it picks the row color from the getMyInvitation flag and the status. Tile colors come
 * from a 31-entry palette resolved once in the constructor. The list can be trimmed with
 * deleteItem or swapped with UpdateDataSet.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.PendingInvitation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PendingInvitationAdapter extends BaseAdapter
{
    private Context context;
    private List<PendingInvitation> pendingInvitationList;
    Integer[] colors;
    //date / time handling
    SimpleDateFormat copleteDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * dateTimeFormat and timeFormat are display formats, used for other days and for today.
     * dateFormat only builds the yyyy/MM/dd key that is compared with each stored date.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Set once in the constructor, so every row is compared with the day the adapter was created,
     * not the day it is redrawn.
     */
    Date today;

    public PendingInvitationAdapter(Context context, List<PendingInvitation> pendingList) {
        this.context = context;
        this.pendingInvitationList = pendingList;
        today = new Date();
        LoadColors();
    }

    private void LoadColors() {
        colors = new Integer[31];
        colors[0] =  context.getResources().getColor(R.color.indigo);
        colors[1] =  context.getResources().getColor(R.color.red1);
        colors[2] =  context.getResources().getColor(R.color.purple);
        colors[3] =  context.getResources().getColor(R.color.amber);
        colors[4] =  context.getResources().getColor(R.color.green1dark);
        colors[5] =  context.getResources().getColor(R.color.tealdark);
        colors[6] =  context.getResources().getColor(R.color.pink);
        colors[7] =  context.getResources().getColor(R.color.orange);
        colors[8] =  context.getResources().getColor(R.color.bluedark);
        colors[9] =  context.getResources().getColor(R.color.brown);
        colors[10] =  context.getResources().getColor(R.color.gray);
        colors[11] =  context.getResources().getColor(R.color.indigodark);
        colors[12] =  context.getResources().getColor(R.color.deeppurple);
        colors[13] =  context.getResources().getColor(R.color.deeporange);
        colors[14] =  context.getResources().getColor(R.color.bluelight);
        colors[15] =  context.getResources().getColor(R.color.green1);
        colors[16] =  context.getResources().getColor(R.color.orangedark);
        colors[17] =  context.getResources().getColor(R.color.teallight);
        colors[18] =  context.getResources().getColor(R.color.amberdark);
        colors[19] =  context.getResources().getColor(R.color.pinkdark);
        colors[20] =  context.getResources().getColor(R.color.purplelight);
        colors[21] =  context.getResources().getColor(R.color.deeppurpledark);
        colors[22] =  context.getResources().getColor(R.color.indigolight);
        colors[23] =  context.getResources().getColor(R.color.deeporangedark);
        colors[24] =  context.getResources().getColor(R.color.pinklight);
        colors[25] =  context.getResources().getColor(R.color.purpledark);
        colors[26] =  context.getResources().getColor(R.color.deeppurplelight);
        colors[27] =  context.getResources().getColor(R.color.blue);
        colors[28] =  context.getResources().getColor(R.color.green1light);
        colors[29] =  context.getResources().getColor(R.color.browndark);
        colors[30] =  context.getResources().getColor(R.color.graydark1);
    }

    @Override
    public int getCount() {
        return this.pendingInvitationList.size();
    }

    @Override
    public Object getItem(int location) {
        return this.pendingInvitationList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs come from the invitation's getDeviceID value.
        return this.pendingInvitationList.get(position).getDeviceID();
    }

    private class ViewHolder {
        RelativeLayout invitationItem;
        TextView txtNick;
        TextView txtName;
        TextView txtDate;
        ImageView thumb;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a row is inflated and its holder
        // attached. Otherwise the holder is fetched back with getTag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.pending_invitation_item, parent,
                    false);
            holder = new ViewHolder();
            // The root layout is kept so its background can be recolored on each bind.
            holder.invitationItem = (RelativeLayout) convertView.findViewById(R.id.invitationItem);
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtNick = (TextView) convertView.findViewById(R.id.txtNick);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        PendingInvitation invitation = (PendingInvitation) getItem(position);

        // Type 0 shows the nick over the name. Any other type shows the name over the email.
        if (invitation.getType() == 0) {
            holder.txtNick.setText(invitation.getNick());
            holder.txtName.setText(invitation.getName());
        }
        else {
            holder.txtNick.setText(invitation.getName());
            holder.txtName.setText(invitation.getEmail());
        }

        // Compares the date part before the first space with today, both as yyyy/MM/dd. For
        // example, "2024/03/05 14:22:10" on that day shows "14:22", otherwise "2024/03/05 14:22".
        // A date string without a time fails to parse below and is not shown.
        if (dateFormat.format(today).equals(String.valueOf(invitation.getDate()).split(" ")[0])) {
            try {
                // The full pattern with seconds is needed to parse the stored string. Only the
                // displayed text drops the seconds.
                Date mDate = copleteDateTimeFormat.parse(invitation.getDate());
                holder.txtDate.setText(timeFormat.format(mDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                Date mDate = copleteDateTimeFormat.parse(invitation.getDate());
                holder.txtDate.setText(dateTimeFormat.format(mDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Flagged invitations get rejectedback when the status is 2 and sentback for any other
        // status. Unflagged ones always get receivedback, whatever their status. Every branch sets
        // a color, so a recycled row never keeps the previous invitation's background.
        if (invitation.getMyInvitation()) {
            if (invitation.getStatus() == 2)
                holder.invitationItem.setBackgroundColor(context.getResources().getColor(R.color.rejectedback));
            else
                holder.invitationItem.setBackgroundColor(context.getResources().getColor(R.color.sentback));
        } else {
            holder.invitationItem.setBackgroundColor(context.getResources().getColor(R.color.receivedback));
        }

        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The color index must lie in 0 to 30 to have a palette entry.
        canvas.drawColor(colors[invitation.getColorIndex()]);

        // The tile letter always comes from the name, whatever the type. An empty name leaves the
        // tile blank.
        String letter = invitation.getName().length() > 0 ? invitation.getName().substring(0, 1) : "";

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);

        Rect r = new Rect();
        paintText.getTextBounds(letter, 0, letter.length(), r);
        // Centers the glyph by its tight bounds, with y as the baseline. A 26 by 36 glyph lands at
        // x = (60 - 26) / 2 = 17 and y = (60 + 36) / 2 = 48.
        int xPos = (canvas.getWidth() - r.width()) / 2;
        int yPos = (canvas.getHeight() + r.height()) / 2;
        canvas.drawText(letter, xPos, yPos, paintText);
        holder.thumb.setImageBitmap(bmp);

        return convertView;

    }

    public void deleteItem(int position)
    {
        // Removes the item from the same list object that was passed in, so the caller's list
        // shrinks too.
        pendingInvitationList.remove(position);
        this.notifyDataSetChanged();
    }

    public void UpdateDataSet(List<PendingInvitation> newlist)  {
        // The new list is used as given. today is not refreshed here, so dates are still compared
        // with the construction day.
        this.pendingInvitationList = newlist;
        this.notifyDataSetChanged();
    }
}
