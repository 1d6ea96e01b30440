/*
 * Lists groups as rows, each with the group name and a 60 by 60 tile in the group's palette color
 * showing the name's first letter in white. The 31-entry palette is resolved once in the
 * constructor, and getView indexes it with each group's color index. The adapter reads the list
 * reference it was given, removes from it in deleteItem and replaces it in UpdateDataSet, and each
 * change asks the view to refresh.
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
import com.velvitor.pinpointm.sqlite.model.MyGroups;

import java.util.List;

public class MyGroupsAdapter extends BaseAdapter
{
    private Context context;
    private List<MyGroups> MyGroupsList;
    /**
     * Colors resolved from resources, one per index from 0 to 30. A group whose color index falls
     * outside that range has no entry.
     */
    Integer[] colors;

    public MyGroupsAdapter(Context context, List<MyGroups> myGroupsList) {
        this.context = context;
        this.MyGroupsList = myGroupsList;
        // Runs after context is set, since resolving the colors needs it.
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
        return this.MyGroupsList.size();
    }

    @Override
    public Object getItem(int location) {
        return this.MyGroupsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row ID comes from the group's getDeviceID value, not from its position.
        return this.MyGroupsList.get(position).getDeviceID();
    }

    private class ViewHolder {
        TextView txtGroupName;
        ImageView thumb;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.mygroups_item, parent,
                    false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            // The holder caches the two child views so reused rows skip the lookups. Both views
            // are reset on every bind.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // The cast is needed because getItem here is declared to return Object.
        MyGroups group = (MyGroups) getItem(position);

        holder.txtGroupName.setText(group.getname());



        // A new bitmap is drawn on each bind, so the tile's color and letter always match the
        // group now in the row.
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(colors[group.getColorIndex()]);

        // An empty group name leaves the tile blank.
        String letter = group.getname().length() > 0 ? group.getname().substring(0, 1) : "";

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);

        Rect r = new Rect();
        paintText.getTextBounds(letter, 0, letter.length(), r);
        // Centers the letter by its measured bounds. y is a baseline, so adding half the glyph
        // height moves it down and sits the glyph in the middle. For a glyph 28 wide and 36 tall,
        // x = (60 - 28) / 2 = 16 and y = (60 + 36) / 2 = 48. An empty letter gives empty bounds
        // and draws nothing.
        int xPos = (canvas.getWidth() - r.width()) / 2;
        int yPos = (canvas.getHeight() + r.height()) / 2;
        canvas.drawText(letter, xPos, yPos, paintText);
        holder.thumb.setImageBitmap(bmp);

        return convertView;

    }

    public void deleteItem(int position)
    {
        // Shifts every later item up one position, and notifyDataSetChanged makes the list rebind
        // those rows.
        MyGroupsList.remove(position);
        this.notifyDataSetChanged();
    }

    public void UpdateDataSet(List<MyGroups> newlist)  {
        // Keeps newlist itself rather than a copy, so the adapter reads whatever that list holds
        // from now on.
        this.MyGroupsList = newlist;
        this.notifyDataSetChanged();
    }
}
