/*
 * Backs a list of tracking links, showing each link's device nick and name beside a generated
 * 60×60 thumbnail. The constructor resolves a fixed palette of 31 colour resources once, before
 * any getView call. For each row, getView fills a solid square with the palette entry picked by
 * the link's colour index and centres the nick's first letter on it in white. Row views are
 * recycled through a ViewHolder tag, and deleteItem and UpdateDataSet change the list and notify
 * the view as the history adapter does.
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
import com.velvitor.pinpointm.sqlite.model.TrackingLink;

import java.util.List;

public class TrackingLinksAdapter extends BaseAdapter {
    private Context context;
    private List<TrackingLink> trackingLinkList;

    /**
     * Resolved colour ints for indices 0–30; a link's getColorIndex must fall in that range or the
     * lookup in getView throws.
     */
    Integer[] colors;

    public TrackingLinksAdapter(Context context, List<TrackingLink> trackingLinkList) {
        this.context = context;
        this.trackingLinkList = trackingLinkList;
        LoadColors();
    }

    private class ViewHolder {
        ImageView thumb;
        TextView txtDeviceNick;
        TextView txtDeviceName;
    }

    /**
     * The order of assignment fixes which colour each index yields, so reordering these lines
     * changes the thumbnail colour of every link with that index.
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

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.trackinglink_item, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.txtDeviceNick = (TextView) convertView.findViewById(R.id.txtDeviceNick);
            holder.txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrackingLink trackingLink = (TrackingLink) getItem(position);

        //Set Texts
        holder.txtDeviceNick.setText(trackingLink.getLinkedDeviceNick());
        holder.txtDeviceName.setText(trackingLink.getLinkedDeviceName());

        //Draw Image
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(colors[trackingLink.getColorIndex()]);

        // Needs a non-empty nick; substring(0, 1) throws on an empty string.
        String letter = trackingLink.getLinkedDeviceNick().substring(0, 1);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(50);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);

        Rect r = new Rect();
        // Measures the glyph's actual pixel bounds at size 50, which the centring below depends
        // on.
        paintText.getTextBounds(letter, 0, letter.length(), r);

        // drawText's y is the baseline, so the letter is centred by putting the baseline half the
        // glyph height below the middle: a 30×36 glyph gives x = (60−30)/2 = 15 and y = (60+36)/2
        // = 48, spanning rows 12 to 48.
        int xPos = (canvas.getWidth() - r.width()) / 2;
        int yPos = (canvas.getHeight() + r.height()) / 2;

        canvas.drawText(letter, xPos, yPos, paintText);

        holder.thumb.setImageBitmap(bmp);

        return convertView;
    }

    @Override
    public int getCount() {
        return trackingLinkList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackingLinkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the link's device ID rather than the position, so ids stay stable after deleteItem.
        return trackingLinkList.get(position).getDeviceLinkID();
    }

    public void deleteItem(int position) {
        trackingLinkList.remove(position);
        notifyDataSetChanged();
    }

    public void UpdateDataSet(List<TrackingLink> trackingLinkList) {
        this.trackingLinkList = trackingLinkList;
        notifyDataSetChanged();
    }


}
