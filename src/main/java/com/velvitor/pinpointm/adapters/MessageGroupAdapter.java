/*
 * Binds a list of MessageGroup records to rows built from the message_item layout. Each row shows
 * the sender nick, the message text, a short or full timestamp and a square letter avatar. getView
 * reuses rows through a ViewHolder kept in each row's tag, then fills the text. It picks the time
 * format by comparing the message's date part with the day the adapter was built, styles the text
 * by message status, and paints a 60×60 bitmap in a palette colour with the nick's first letter.
 * deleteItem and UpdateDataSet change the backing list, then call notifyDataSetChanged so the list
 * view rebinds.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.MessageGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageGroupAdapter extends BaseAdapter {
    /**
     * Palette of 31 resolved colour ints, filled once by LoadColors; a message's colour index
     * selects the avatar background from it.
     */
    Integer[] colors;
    /**
     * Pattern every stored message date is parsed with in getView, so a stored string in another
     * shape fails to parse.
     */
    SimpleDateFormat copleteDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Output for messages not from today: date plus hours and minutes, with seconds dropped.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Used only to format today for comparison with the date part of the stored string, so both
     * sides share the year/month/day shape.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Output for messages from today: hours and minutes only.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Captured once in the constructor, so "today" stays the adapter's creation day until a new
     * adapter is built, even if the list stays on screen past midnight.
     */
    Date today;
    private Context context;
    private List<MessageGroup> messageGroup;

    /**
     * Keeps the caller's list by reference, so deleteItem also removes entries from that same
     * list.
     */
    public MessageGroupAdapter(Context context, List<MessageGroup> messageList) {
        this.context = context;
        this.messageGroup = messageList;
        today = new Date();
        LoadColors();
    }

    /**
     * Resolves every palette entry from resources once per adapter, so getView only indexes the
     * array instead of looking colours up per row.
     */
    private void LoadColors() {
        colors = new Integer[31];
        colors[0] = context.getResources().getColor(R.color.indigo);
        colors[1] = context.getResources().getColor(R.color.red1);
        colors[2] = context.getResources().getColor(R.color.purple);
        colors[3] = context.getResources().getColor(R.color.amber);
        colors[4] = context.getResources().getColor(R.color.green1dark);
        colors[5] = context.getResources().getColor(R.color.tealdark);
        colors[6] = context.getResources().getColor(R.color.pink);
        colors[7] = context.getResources().getColor(R.color.orange);
        colors[8] = context.getResources().getColor(R.color.bluedark);
        colors[9] = context.getResources().getColor(R.color.brown);
        colors[10] = context.getResources().getColor(R.color.gray);
        colors[11] = context.getResources().getColor(R.color.indigodark);
        colors[12] = context.getResources().getColor(R.color.deeppurple);
        colors[13] = context.getResources().getColor(R.color.deeporange);
        colors[14] = context.getResources().getColor(R.color.bluelight);
        colors[15] = context.getResources().getColor(R.color.green1);
        colors[16] = context.getResources().getColor(R.color.orangedark);
        colors[17] = context.getResources().getColor(R.color.teallight);
        colors[18] = context.getResources().getColor(R.color.amberdark);
        colors[19] = context.getResources().getColor(R.color.pinkdark);
        colors[20] = context.getResources().getColor(R.color.purplelight);
        colors[21] = context.getResources().getColor(R.color.deeppurpledark);
        colors[22] = context.getResources().getColor(R.color.indigolight);
        colors[23] = context.getResources().getColor(R.color.deeporangedark);
        colors[24] = context.getResources().getColor(R.color.pinklight);
        colors[25] = context.getResources().getColor(R.color.purpledark);
        colors[26] = context.getResources().getColor(R.color.deeppurplelight);
        colors[27] = context.getResources().getColor(R.color.blue);
        colors[28] = context.getResources().getColor(R.color.green1light);
        colors[29] = context.getResources().getColor(R.color.browndark);
        colors[30] = context.getResources().getColor(R.color.graydark1);
    }

    /**
     * Returns the row for position, inflating message_item only when no recycled view is offered;
     * otherwise it reads back the ViewHolder stored in the tag on first inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_item, parent,
                    false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtMsgNickFrom = (TextView) convertView.findViewById(R.id.txtMsgNickFrom);
            holder.txtMsgText = (TextView) convertView.findViewById(R.id.txtMsgText);
            holder.txtMsgDate = (TextView) convertView.findViewById(R.id.txtMsgDate);

            // Storing the holder in the tag is what lets the else branch skip findViewById on
            // recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getting message data for the row
        MessageGroup message = (MessageGroup) getItem(position);

        // nick device from
        holder.txtMsgNickFrom.setText(message.getDeviceNick());

        // message text
        holder.txtMsgText.setText(message.getMsgText());

        // message date
        if (dateFormat.format(today).equals(message.getMsgDate().substring(0, message.getMsgDate().indexOf(" ")))){
            // today
            try {
                // Reached when the text before the first space of the stored date equals today's
                // formatted date, so only the time is shown. The stored date must contain a space,
                // because indexOf returning -1 makes substring throw before either branch runs.
                Date mDate = copleteDateTimeFormat.parse(message.getMsgDate());
                holder.txtMsgDate.setText(timeFormat.format(mDate));
            } catch (Exception e) {
                // On a parse failure the stack trace is printed and the date view keeps whatever
                // text it already held from an earlier bind.
                e.printStackTrace();
            }
        }else{
            // not today
            try {
                Date mDate = copleteDateTimeFormat.parse(message.getMsgDate());
                // Older messages show date and minutes, re-formatted from the parsed Date rather
                // than cut from the stored string.
                holder.txtMsgDate.setText(dateTimeFormat.format(mDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Statuses 0 and 2 share the normal style, while 1 uses bold sender and bold-italic text
        // in other colours; any other value leaves the typeface and colours from the previous bind
        // of a recycled row.
        switch (message.getMsgStatus()){
            case 0:
                holder.txtMsgNickFrom.setTypeface(null, Typeface.NORMAL);
                holder.txtMsgNickFrom.setTextColor(context.getResources().getColor(R.color.midnightblue));

                holder.txtMsgText.setTypeface(null, Typeface.NORMAL);
                holder.txtMsgText.setTextColor(context.getResources().getColor(R.color.steelblue));
                break;
            case 1:
                holder.txtMsgNickFrom.setTypeface(null, Typeface.BOLD);
                holder.txtMsgNickFrom.setTextColor(context.getResources().getColor(R.color.royalblue));

                holder.txtMsgText.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.txtMsgText.setTextColor(context.getResources().getColor(R.color.teal));
                break;
            case 2:
                holder.txtMsgNickFrom.setTypeface(null, Typeface.NORMAL);
                holder.txtMsgNickFrom.setTextColor(context.getResources().getColor(R.color.midnightblue));

                holder.txtMsgText.setTypeface(null, Typeface.NORMAL);
                holder.txtMsgText.setTextColor(context.getResources().getColor(R.color.steelblue));
                break;
            default:
        }


        // A new bitmap is drawn on every bind rather than cached in the holder.
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // getColorIndex must lie in 0..30 to index the 31-entry palette, and the device nick must
        // have at least one character for the letter taken just below.
        canvas.drawColor(colors[message.getColorIndex()]);

        // Draw text
        String letter = message.getDeviceNick().substring(0, 1);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50.0F);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);
        Rect r = new Rect();
        // getTextBounds measures the actual glyph box of this letter rather than the font's line
        // height, so the centring adapts to each letter's shape.
        paintText.getTextBounds(letter, 0, letter.length(), r);
        // For a glyph box 30 wide and 36 tall, xPos = (60 − 30) / 2 = 15 and yPos = (60 + 36) / 2
        // = 48. Because drawText's y is the baseline, adding half the box height puts the glyph's
        // middle at the square's middle.
        int xPos = (canvas.getWidth() - r.width()) / 2;
        int yPos = (canvas.getHeight() + r.height()) / 2;
        canvas.drawText(letter, xPos, yPos, paintText);
        holder.thumb.setImageBitmap(bmp);

        return convertView;
    }

    @Override
    public int getCount() {
        return messageGroup.size();
    }

    @Override
    public Object getItem(int position) {
        return messageGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the sender's device ID, so groups from the same device report the same id.
        return messageGroup.get(position).getDeviceID();
    }

    /**
     * Removes from the shared list and notifies so the view rebinds; position must be inside the
     * list or List.remove throws.
     */
    public void deleteItem(int position) {
        messageGroup.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Swaps the reference without copying, so later edits the caller makes to newList appear on
     * the next rebind.
     */
    public void UpdateDataSet(List<MessageGroup> newList){
        this.messageGroup = newList;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        TextView txtMsgNickFrom;
        TextView txtMsgText;
        TextView txtMsgDate;
        ImageView thumb;
    }
}
