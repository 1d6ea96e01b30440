/*
 * Feeds a list view with track-history rows, each showing when a location report was made and what
 * kind of report it was. getView reuses recycled row views through a ViewHolder stored in the
 * view's tag. It turns the row's stored date strings into hour-and-minute text inside one of the
 * two label templates given at construction, then sets a parenthesised, coloured type label from
 * the report-type code. The backing list is held by reference: deleteItem changes it in place and
 * UpdateDataSet replaces it, and both call notifyDataSetChanged so the list redraws.
 */
package com.velvitor.pinpointm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvitor.pinpointm.R;
import com.velvitor.pinpointm.sqlite.model.TrackHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TrackHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<TrackHistory> trackHistoryList;
    /**
     * Only date1 is written, and only by the single-time branch; the range branch declares local
     * date1 and date2 that hide these fields. locationText is likewise shared across every getView
     * call and overwritten for each row, so it only ever holds the last row's text.
     */
    private Date date1, date2;
    /**
     * Stored report dates must match this pattern to parse; timeFormat then keeps only hours and
     * minutes, so a stored value whose time part is 14:30 shows as "14:30".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * The two label templates carry the placeholders {PAR1} (and {PAR2} for ranges) that getView
     * replaces with formatted times.
     */
    private String labelLocationRange, labelLocationAt, locationText;


    /**
     * The list is assigned as given, not copied, so later changes to it show up after
     * notifyDataSetChanged.
     */
    public TrackHistoryAdapter(Context context, List<TrackHistory> trackHistoryList, String labelLocationRange, String labelLocationAt) {
        this.context = context;
        this.trackHistoryList = trackHistoryList;
        this.labelLocationRange = labelLocationRange;
        this.labelLocationAt = labelLocationAt;
    }

    /**
     * Caches the row's two TextViews so findViewById runs only when a row is first inflated, not
     * on every scroll.
     */
    private class ViewHolder {
        TextView reportDate, reportType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated (not
        // attached to parent, since the list adds it) and tagged with its holder; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.trackhistory_item, parent, false);
            holder = new ViewHolder();
            holder.reportDate = (TextView) convertView.findViewById(R.id.reportDate);
            holder.reportType = (TextView) convertView.findViewById(R.id.reportType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrackHistory trackHistory = (TrackHistory) getItem(position);

        //Check if dateTo is equal to date from
        if (trackHistory.getReportDate().equals(trackHistory.getReportDateTo())) {
            // Equal from and to strings mean a single report time, so the "at" template is used,
            // e.g. "At {PAR1}" with a time of 14:30 becomes "At 14:30".
            try {
                locationText = this.labelLocationAt;
                this.date1 = dateFormat.parse(trackHistory.getReportDate());
                locationText = locationText.replace("{PAR1}", timeFormat.format(this.date1));
            } catch (Exception ex) {
                // Any exception, such as a date not matching the pattern, falls back to showing
                // the raw stored date string.
                locationText = trackHistory.getReportDate();
            }
        } else {
            try {
                //Parsing dates into this format:
                //Range between {PAR1} and {PAR2}
                locationText = this.labelLocationRange;
                Date date1 = dateFormat.parse(trackHistory.getReportDate());
                Date date2 = dateFormat.parse(trackHistory.getReportDateTo());
                // DateFormat.format accepts a Number as epoch milliseconds, so passing getTime()
                // gives the same text as passing the Date.
                locationText = locationText.replace("{PAR1}", timeFormat.format(date1.getTime()));
                locationText = locationText.replace("{PAR2}", timeFormat.format(date2.getTime()));
            } catch (Exception ex) {
                // If either date fails to parse, both raw strings are shown joined by " - ".
                locationText = trackHistory.getReportDate() + " - " + trackHistory.getReportDateTo();
            }
        }

        holder.reportDate.setText(locationText);

        // Codes 1–10 and 13–15 each get their own label, and 14 and 15 share a colour; 11, 12 and
        // any other value fall to default.
        switch(trackHistory.getReportType()){
            case 1:
                //Scheduled Location Report
                holder.reportType.setText("("+context.getString(R.string.label_report_scheduled)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.royalblue));
                break;
            case 2:
                //Manual Location Report
                holder.reportType.setText("("+context.getString(R.string.label_report_manual)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.navy));
                break;
            case 3:
                //Required Location Report
                holder.reportType.setText("("+context.getString(R.string.label_report_required)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.darkgreen));
                break;
            case 4:
                //Required Checkin Report
                holder.reportType.setText("("+context.getString(R.string.label_report_checkin)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.steelblue));
                break;
            case 5:
                //Required checkout Report
                holder.reportType.setText("("+context.getString(R.string.label_report_checkout)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.blue));
                break;
            case 6:
                //Geofence In Report
                holder.reportType.setText("("+context.getString(R.string.label_report_geofencein)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.purple));
                break;
            case 7:
                //Geofence out Report
                holder.reportType.setText("("+context.getString(R.string.label_report_geofenceout)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.purplelight));
                break;
            case 8:
                //Engine on Report
                holder.reportType.setText("("+context.getString(R.string.label_report_turnedon)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.green1));
                break;
            case 9:
                //Engine off Report
                holder.reportType.setText("("+context.getString(R.string.label_report_turnedoff)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.deeporange));
                break;
            case 10:
                //Sos Report
                holder.reportType.setText("("+context.getString(R.string.label_report_sos)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.sosback));
                break;
            case 13:
                //Over Speed Report
                holder.reportType.setText("("+context.getString(R.string.label_report_speed)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.amber));
                break;
            case 14:
                //Dwell Timer Report
                holder.reportType.setText("("+context.getString(R.string.label_report_dwell)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.orangedark));
                break;
            case 15:
                //No Signal Report
                holder.reportType.setText("("+context.getString(R.string.label_report_no_signal)+")");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.orangedark));
                break;
            // The default branch clears the label and resets the colour so a recycled row doesn't
            // keep the previous row's type text or colour.
            default:
                holder.reportType.setText("");
                holder.reportType.setTextColor(context.getResources().getColor(R.color.navy));
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return trackHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift for every row after one removed by deleteItem.
        return position;
    }

    /**
     * Removes from the list passed in by the caller, so that list must be modifiable, and an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        trackHistoryList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Swaps the adapter onto a new list reference, so the old list is no longer read.
     */
    public void UpdateDataSet(List<TrackHistory> trackHistoryList) {
        this.trackHistoryList = trackHistoryList;
        notifyDataSetChanged();
    }

}
