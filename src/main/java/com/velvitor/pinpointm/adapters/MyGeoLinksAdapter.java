/*
 * Binds MyGeofenceLink records to geofence_links_item rows showing nick, name, a letter avatar and
 * two toggle buttons for the In and Out flags. The avatar colour comes from the row position
 * rather than the record. Each bind tags both buttons with the row position and installs click
 * listeners. Those listeners read the tag, flip the flag on the record in the adapter's current
 * list and swap the button image, without calling notifyDataSetChanged. getDataSet hands back that
 * live list so the caller can read the toggled flags; deleteItem and UpdateDataSet change the list
 * and notify.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.MyGeofenceLink;

import java.util.List;

public class MyGeoLinksAdapter extends BaseAdapter {

    /**
     * 31 resolved colour ints, indexed by row position in getView.
     */
    Integer[] colors;
    private Context context;
    private List<MyGeofenceLink> myGeofenceLinks;

    /**
     * Holds the caller's list by reference, so button toggles change the caller's record objects
     * directly.
     */
    public MyGeoLinksAdapter(Context context, List<MyGeofenceLink> geoLinks) {
        this.context = context;
        this.myGeofenceLinks = geoLinks;
        LoadColors();
    }

    /**
     * Resolves every palette entry once, so binding a row only indexes the array.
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

        // Inflates only for a fresh row; recycled rows reuse the holder stored in their tag,
        // including both buttons.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.geofence_links_item, parent,
                    false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtDeviceNick = (TextView) convertView.findViewById(R.id.txtDeviceNick);
            holder.txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);
            holder.imgIn = (ImageButton) convertView.findViewById(R.id.imgIn);
            holder.imgOut = (ImageButton) convertView.findViewById(R.id.imgOut);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getting geofence link data for the row
        MyGeofenceLink mgl = (MyGeofenceLink) getItem(position);

        // nick device from
        holder.txtDeviceNick.setText(mgl.getNick());

        // device name
        holder.txtDeviceName.setText(mgl.getName());

        // A new bitmap is created on each bind rather than kept in the holder.
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Positions 0..30 index the palette directly, and later positions wrap by modulo 30: 31 →
        // 1, 45 → 15, 60 → 0. The index therefore stays below 31, and index 30 is used only at
        // position 30.
        int colorIndex = position;
        if (colorIndex > 30) {
            colorIndex = position % 30;
        }
        // The nick must have at least one character for the letter taken just below.
        canvas.drawColor(colors[colorIndex]);

        // Draw text
        String letter = mgl.getNick().substring(0, 1);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50.0F);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);
        Rect r = new Rect();
        // Measures this letter's own glyph box so the centring adapts to its shape.
        paintText.getTextBounds(letter, 0, letter.length(), r);
        int xPos = (canvas.getWidth() - r.width()) / 2;
        // For a box 30 wide and 36 tall, x = (60 − 30) / 2 = 15 and baseline y = (60 + 36) / 2 =
        // 48, which puts the glyph's middle at the square's middle.
        int yPos = (canvas.getHeight() + r.height()) / 2;
        canvas.drawText(letter, xPos, yPos, paintText);
        holder.thumb.setImageBitmap(bmp);

        // These holder flags copy the record's state for this bind and only choose the initial
        // images; the click handlers read the record itself.
        holder.In = mgl.getIn();
        holder.Out = mgl.getOut();
        // Rewritten on every bind so a recycled button points at its current row, which the
        // listeners use as the list index.
        holder.imgIn.setTag(position);
        holder.imgOut.setTag(position);
        if (holder.In) {
            holder.imgIn.setImageResource(R.drawable.btngeoinon);
        } else {
            holder.imgIn.setImageResource(R.drawable.btngeoinoff);
        }
        if (holder.Out) {
            holder.imgOut.setImageResource(R.drawable.btngeoouton);
        } else {
            holder.imgOut.setImageResource(R.drawable.btngeooutoff);
        }

        // Check for clicked buttons
        holder.imgIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the record up by tag at click time through the adapter's field, so it acts
                // on whichever list UpdateDataSet installed last.
                int pos = (Integer) v.getTag();

                // Flips In on the record and redraws only the clicked button; the change is
                // visible to callers through getDataSet.
                if (MyGeoLinksAdapter.this.myGeofenceLinks.get(pos).getIn()) {
                    MyGeoLinksAdapter.this.myGeofenceLinks.get(pos).setIn(false);
                    ((ImageButton) v).setImageResource(R.drawable.btngeoinoff);
                } else {
                    MyGeoLinksAdapter.this.myGeofenceLinks.get(pos).setIn(true);
                    ((ImageButton) v).setImageResource(R.drawable.btngeoinon);
                }
            }
        });

        // Check for clicked buttons
        holder.imgOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the In button, using the position tag set during the latest bind.
                int pos = (Integer) v.getTag();

                // Flips Out on the record and updates only this button's image.
                if (MyGeoLinksAdapter.this.myGeofenceLinks.get(pos).getOut()) {
                    MyGeoLinksAdapter.this.myGeofenceLinks.get(pos).setOut(false);
                    ((ImageButton) v).setImageResource(R.drawable.btngeooutoff);
                } else {
                    MyGeoLinksAdapter.this.myGeofenceLinks.get(pos).setOut(true);
                    ((ImageButton) v).setImageResource(R.drawable.btngeoouton);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return myGeofenceLinks.size();
    }

    @Override
    public Object getItem(int position) {
        return myGeofenceLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the linked device's ID.
        return myGeofenceLinks.get(position).getDeviceID();
    }

    /**
     * Removes from the shared list and notifies the view; position must be within the list or
     * List.remove throws.
     */
    public void deleteItem(int position) {
        myGeofenceLinks.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the caller's list by reference and rebinds every visible row from it.
     */
    public void UpdateDataSet(List<MyGeofenceLink> newList){
        this.myGeofenceLinks = newList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, including any In and Out flags changed by the buttons.
     */
    public List<MyGeofenceLink> getDataSet(){
        return this.myGeofenceLinks;
    }

    /**
     * Caches one row's views; the boolean fields are written on each bind.
     */
    private class ViewHolder {

        TextView txtDeviceNick;
        TextView txtDeviceName;
        ImageView thumb;
        ImageButton imgIn;
        ImageButton imgOut;
        boolean In;
        boolean Out;
    }
}
