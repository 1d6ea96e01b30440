/*
 * Shows the devices linked to a group as checkable rows, each with a nickname, a device name and a
 * 60 by 60 tile in a palette color carrying the nickname's first letter. The checkbox writes
 * straight back into the MyGroupLinks object in the list, so the selection state lives in the list
 * itself. LoadColors builds a fixed palette of 31 colors once, in the constructor, and each row's
 * color index picks from it. deleteItem and UpdateDataSet change the list and then tell the view
 * to redraw.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.MyGroupLinks;

import java.util.List;

public class MyGroupLinksAdapter extends BaseAdapter
{
    private Context context;
    private List<MyGroupLinks> MyGroupLinksList;
    /**
     * Palette of 31 resolved colors indexed by each link's color index, so that index must lie in
     * 0 to 30.
     */
    Integer[] colors;

    public MyGroupLinksAdapter(Context context, List<MyGroupLinks> myGroupLinksList) {
        this.context = context;
        this.MyGroupLinksList = myGroupLinksList;
        // The palette must be filled before any getView call, because getView indexes it.
        LoadColors();
    }

    /**
     * Resolves each color resource once, so getView does not query resources for every row. The
     * order fixes which color each index from 0 to 30 maps to, and the other adapters here use the
     * same order.
     */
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
        return this.MyGroupLinksList.size();
    }

    @Override
    public MyGroupLinks getItem(int location) {
        return this.MyGroupLinksList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Uses the device link ID as the row ID instead of the position.
        return this.MyGroupLinksList.get(position).getDeviceLinkID();
    }

    private class ViewHolder {
        TextView txtDeviceNick;
        ImageView thumb;
        TextView txtDeviceName;
        CheckBox chkSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.mygrouplinks_item, parent,
                    false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtDeviceNick = (TextView) convertView.findViewById(R.id.txtDeviceNick);
            holder.txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);
            holder.chkSelected = (CheckBox) convertView.findViewById(R.id.chkSelected);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        final MyGroupLinks groupLink = getItem(position);
        holder.txtDeviceNick.setText(groupLink.getLinkedDeviceNick());

        holder.txtDeviceName.setText(groupLink.getLinkedDeviceName());
        holder.chkSelected.setChecked(groupLink.getSelected());

        // A new listener is set on every bind because the checkbox view is reused across
        // positions. It captures this bind's position, so a click updates the record currently
        // shown in the row.
        holder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checkbox state after the click has toggled it and stores it in the
                // list item. setChecked above then shows that state when the row is bound again.
                MyGroupLinksList.get(position).setSelected(((CheckBox) v).isChecked());
            }
        });


        // Builds a fresh 60 by 60 ARGB bitmap on each bind and fills it with the link's palette
        // color.
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(colors[groupLink.getColorIndex()]);

        // Takes the first character of the nickname, so the nickname needs at least one character
        // here.
        String letter = groupLink.getLinkedDeviceNick().substring(0, 1);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);

        Rect r = new Rect();
        paintText.getTextBounds(letter, 0, letter.length(), r);
        // Centers the glyph by its tight bounds. x leaves equal side margins, and y is the
        // baseline placed half the glyph height below the center. For a 30 by 36 glyph, x = (60 -
        // 30) / 2 = 15 and y = (60 + 36) / 2 = 48.
        int xPos = (canvas.getWidth() - r.width()) / 2;
        int yPos = (canvas.getHeight() + r.height()) / 2;
        canvas.drawText(letter, xPos, yPos, paintText);
        holder.thumb.setImageBitmap(bmp);

        return convertView;

    }

    public void deleteItem(int position)
    {
        // Removes the item from the same list object that was passed in.
        MyGroupLinksList.remove(position);
        this.notifyDataSetChanged();
    }

    public void UpdateDataSet(List<MyGroupLinks> newlist)  {
        this.MyGroupLinksList = newlist;
        this.notifyDataSetChanged();
    }
}
