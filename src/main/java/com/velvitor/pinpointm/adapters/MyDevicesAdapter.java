/*
 * Binds MyDevices records to rows from the mydevices_item layout, showing the device nick and name
 * beside a 60×60 avatar. The avatar is painted in a palette colour chosen by the device's colour
 * index, with the nick's first letter in white. The constructor resolves the palette once, and
 * getView reuses rows through a ViewHolder stored in each row's tag. deleteItem and UpdateDataSet
 * change the list, then call notifyDataSetChanged so the view rebinds.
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
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.MyDevices;

import java.util.List;

public class MyDevicesAdapter extends BaseAdapter {
    /**
     * 31 resolved colour ints indexed by each device's colour index.
     */
    Integer[] colors;
    private Context context;
    private List<MyDevices> myDevicesList;

    /**
     * Holds the caller's list by reference and loads the palette before any getView call needs it.
     */
    public MyDevicesAdapter(Context context, List<MyDevices> myDevicesList) {
        this.context = context;
        this.myDevicesList = myDevicesList;
        LoadColors();
    }

    /**
     * Resolves every palette entry from resources once, so binding a row only indexes the array.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Inflates only for a fresh row; recycled rows reuse the holder kept in their tag and skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mydevices_item, parent,
                    false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtDeviceNick = (TextView) convertView.findViewById(R.id.txtDeviceNick);
            holder.txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getting device data for the row
        MyDevices device = (MyDevices) getItem(position);

        // nick device from
        holder.txtDeviceNick.setText(device.getDNick());

        // device name
        holder.txtDeviceName.setText(device.getDName());

        // A new bitmap is created on each bind rather than kept in the holder.
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // getColorIndex must lie in 0..30 for the 31-entry palette, and getDNick must have at
        // least one character for the letter taken below.
        canvas.drawColor(colors[device.getColorIndex()]);

        // Draw text
        String letter = device.getDNick().substring(0, 1);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50.0F);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);
        Rect r = new Rect();
        // The letter's glyph box, not the font's line height, drives the centring, so each letter
        // is placed by its own size.
        paintText.getTextBounds(letter, 0, letter.length(), r);
        // For a glyph box 30 wide and 36 tall, xPos = (60 − 30) / 2 = 15 and yPos = (60 + 36) / 2
        // = 48; yPos is the baseline, so adding half the height centres the glyph vertically.
        int xPos = (canvas.getWidth() - r.width()) / 2;
        int yPos = (canvas.getHeight() + r.height()) / 2;
        canvas.drawText(letter, xPos, yPos, paintText);
        holder.thumb.setImageBitmap(bmp);

        return convertView;
    }

    @Override
    public int getCount() {
        return myDevicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return myDevicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the device's ID.
        return myDevicesList.get(position).getDeviceID();
    }

    /**
     * Removes from the shared list and notifies the view; position must be within the list or
     * List.remove throws.
     */
    public void deleteItem(int position) {
        myDevicesList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the caller's list by reference rather than copying it.
     */
    public void UpdateDataSet(List<MyDevices> newList){
        this.myDevicesList = newList;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views between binds.
     */
    private class ViewHolder {

        TextView txtDeviceNick;
        TextView txtDeviceName;
        ImageView thumb;
    }
}
