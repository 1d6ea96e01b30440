/*
 * Turns a list of DeviceAlert records into alert_item rows. Each row gets a message built from a
 * localized template, a time or date-and-time stamp, a background that marks status 0, and a 60x60
 * thumbnail with a short acronym drawn on a color chosen by report type. getView does all of this
 * per row, and a single switch on the report type ID selects the template, the placeholders filled
 * ({NICK}, {ALERT_TYPE}, {GEONAME}), the acronym and the color. The current date is captured once
 * in the constructor and decides whether only the time is shown. deleteItem and UpdateDataSet
 * change the backing list and trigger a redraw.
 */
package com.velvitor.pinpointm.adapters;

import android.app.Activity;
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
import com.velvitor.pinpointm.sqlite.model.DeviceAlert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceAlertAdapter extends BaseAdapter {
	
	Integer[] colors;
	SimpleDateFormat copleteDateTimeFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy/MM/dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm");
	/**
	 * This is fixed at construction, so an adapter kept alive past midnight still treats the
	 * earlier day as today until it is recreated.
	 */
	Date today;
		
	// Declare Variables  
    private Context context;  
    private List<DeviceAlert> deviceAlerts;  

    public DeviceAlertAdapter(Context context, 
    		List<DeviceAlert> list) {  
	    this.context = context;  
	    this.deviceAlerts = list;
	    today = new Date();
	}
  
    @Override  
    public int getCount() {  
        return deviceAlerts.size();  
    }
  
    @Override  
    public Object getItem(int position) {  
        return deviceAlerts.get(position);  
    }
  
    @Override  
    public long getItemId(int position) {  
        return deviceAlerts.get(position).getDeviceID();  
    }
  
    public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder;  
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
	    if (convertView == null) {  
		    // The user does not have a recycled view 
	        convertView = mInflater.inflate(R.layout.alert_item, parent, false);  
	        holder = new ViewHolder();  
			holder.alertItem = (RelativeLayout) convertView.findViewById(R.id.alertItem);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.txtAlertType = (TextView) convertView.findViewById(R.id.txtAlertType);
			holder.txtAlertDate = (TextView) convertView.findViewById(R.id.txtAlertDate);
	        convertView.setTag(holder);
	    } else {  
	    	// We recycle ViewHolder  
	        holder = (ViewHolder) convertView.getTag();
	    }

			
	  
	    // Segment by type
	    DeviceAlert deviceAlert = (DeviceAlert) getItem(position);
		// This is the generic template; types 6 and 7 replace it with a geofence template, and
		// type 19 replaces it with a per-exception-code label.
		String alertMsg = context.getString(R.string.message_new_alert_notification);
		String acronym = "";
		// Types not listed in the switch keep the template with only {NICK} filled and
		// {ALERT_TYPE} not replaced, an empty acronym and color 0, which draws a transparent
		// thumbnail.
		int color = 0;
		alertMsg = alertMsg.replace("{NICK}", deviceAlert.getTriggeredByNick());
		switch (deviceAlert.getReportTypeID()) {
			case 4:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_checkin_alert));
				acronym = context.getString(R.string.label_checkin_alert_acronym);
				color = context.getResources().getColor(R.color.steelblue);
				break;
			case 5:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_checkout_alert));
				acronym = context.getString(R.string.label_checkout_alert_acronym);
				color = context.getResources().getColor(R.color.blue);
				break;
			case 6:
				alertMsg = context.getString(R.string.message_new_geofencein_alert_notification);
				alertMsg = alertMsg.replace("{NICK}", deviceAlert.getTriggeredByNick());
				// getNotes supplies the geofence name here; it is trimmed before substitution, so
				// it must be non-null.
				alertMsg = alertMsg.replace("{GEONAME}", deviceAlert.getNotes().trim());
				acronym = context.getString(R.string.label_geofencein_alert_acronym);
				color = context.getResources().getColor(R.color.geoInColor);
				break;
			case 7:
				alertMsg = context.getString(R.string.message_new_geofenceout_alert_notification);
				alertMsg = alertMsg.replace("{NICK}", deviceAlert.getTriggeredByNick());
				alertMsg = alertMsg.replace("{GEONAME}", deviceAlert.getNotes().trim());
				acronym = context.getString(R.string.label_geofenceout_alert_acronym);
				color = context.getResources().getColor(R.color.geoOutColor);
				break;
			case 10:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_sos_alert));
				acronym = context.getString(R.string.label_sos_alert_acronym);
				color = context.getResources().getColor(R.color.sosback);
				break;
			case 13:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_speed_limit_alert));
				acronym = context.getString(R.string.label_speed_limit_alert_acronym);
				color = context.getResources().getColor(R.color.amber);
				break;
			case 14:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_dwell_time_alert));
				acronym = context.getString(R.string.label_dwell_time_alert_acronym);
				color = context.getResources().getColor(R.color.dwellColor);
				break;
			case 16:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_invitation_accepted_alert));
				acronym = context.getString(R.string.label_invitation_accepted_alert_acronym);
				color = context.getResources().getColor(R.color.green1dark);
				break;
			case 17:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_invitation_rejected_alert));
				acronym = context.getString(R.string.label_invitation_rejected_alert_acronym);
				color = context.getResources().getColor(R.color.deeporange);
				break;
			case 18:
				alertMsg = alertMsg.replace("{ALERT_TYPE}", context.getString(R.string.label_tracking_link_dropped_alert));
				acronym = context.getString(R.string.label_tracking_link_dropped_alert_acronym);
				color = context.getResources().getColor(R.color.purple);
				break;
			case 19:
				// currentValue is truncated to int and picks an exception label with only {NICK}
				// replaced. A value with no case leaves the generic template with {NICK} filled
				// and {ALERT_TYPE} not replaced, while the acronym and color are still set below.
				switch ((int) deviceAlert.getcurrentValue()) {
					case 100:
						alertMsg = context.getString(R.string.label_dextype_100).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 200:
						alertMsg = context.getString(R.string.label_dextype_200).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 300:
						alertMsg = context.getString(R.string.label_dextype_300).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 400:
						alertMsg = context.getString(R.string.label_dextype_400).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 500:
						alertMsg = context.getString(R.string.label_dextype_500).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 600:
						alertMsg = context.getString(R.string.label_dextype_600).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 650:
						alertMsg = context.getString(R.string.label_dextype_650).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 700:
						alertMsg = context.getString(R.string.label_dextype_700).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 800:
						alertMsg = context.getString(R.string.label_dextype_800).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 805:
						alertMsg = context.getString(R.string.label_dextype_805).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 810:
						alertMsg = context.getString(R.string.label_dextype_810).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 815:
						alertMsg = context.getString(R.string.label_dextype_815).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 820:
						alertMsg = context.getString(R.string.label_dextype_820).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 825:
						alertMsg = context.getString(R.string.label_dextype_825).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 830:
						alertMsg = context.getString(R.string.label_dextype_830).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 835:
						alertMsg = context.getString(R.string.label_dextype_835).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 840:
						alertMsg = context.getString(R.string.label_dextype_840).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 845:
						alertMsg = context.getString(R.string.label_dextype_845).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
					case 850:
						alertMsg = context.getString(R.string.label_dextype_850).replace("{NICK}", deviceAlert.getTriggeredByNick());
						break;
				}
				acronym = context.getString(R.string.label_device_exception_acronym);
				color = context.getResources().getColor(R.color.dexColor);
				break;
			default:
				break;
		}
		holder.txtAlertType.setText(alertMsg);
		// The part of the stored date before the first space is compared with today's yyyy/MM/dd.
		// The stored date must contain a space, because indexOf returns -1 otherwise and
		// substring(0, -1) throws. The same day shows HH:mm, and any other day shows yyyy/MM/dd
		// HH:mm.
		if (dateFormat.format(today).equals(deviceAlert.getDate().substring(0, deviceAlert.getDate().indexOf(" ")))) {
			try {
				// A parse failure is printed and leaves the TextView with its previous text, which
				// on a recycled row belongs to another alert.
				Date mDate = copleteDateTimeFormat.parse(deviceAlert.getDate());
				holder.txtAlertDate.setText (timeFormat.format (mDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Date mDate = copleteDateTimeFormat.parse(deviceAlert.getDate());
				holder.txtAlertDate.setText (dateTimeFormat.format (mDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Status 0 rows get the rejectedback color; other rows are set to 0 (transparent)
		// explicitly so a recycled row does not keep that highlight.
		if (deviceAlert.getStatus() == 0) {
			holder.alertItem.setBackgroundColor(context.getResources().getColor(R.color.rejectedback));
		} else {
			holder.alertItem.setBackgroundColor(0);
		}
		// create a square thumbnail with the alert acronym on the alert color
		Bitmap bmp= Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// A new bitmap is allocated on every getView call, and drawColor fills it with the type's
		// color.
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(color);
		String letter = acronym;
		Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setColor(Color.WHITE);
		// Size 50 is only a measuring size: the text bounds at 50 are used to compute the final
		// size.
		paintText.setTextSize(50);
		Rect r=new Rect();
		paintText.getTextBounds(letter, 0, letter.length(), r);
		// an empty acronym has no width to scale by
		if (r.width() > 0) {
			// Integer division by the width measured at size 50 gives a size that makes the
			// acronym about 50 px wide. For example, a width of 40 px gives 2500/40 = 62, and
			// since width grows roughly in proportion to size, 40 * 62/50 is about 50 px inside
			// the 60 px square. The bounds are then measured again at the new size for centering.
			float desiredSize = (2500 / r.width());
			paintText.setTextSize(desiredSize);
			paintText.getTextBounds(letter, 0, letter.length(), r);
		}
		// drawText's y is the baseline, so adding half the text height approximates vertical
		// centering: for bounds 50 by 36, x = (60-50)/2 = 5 and y = (60+36)/2 = 48.
		int xPos = (canvas.getWidth() - r.width()) / 2;
		int yPos = (canvas.getHeight() + r.height()) / 2;
		canvas.drawText(letter, xPos, yPos, paintText);
		holder.thumb.setImageBitmap(bmp);
	    return convertView;  
	}
  
    private class ViewHolder {
		RelativeLayout alertItem;
		ImageView thumb;
		TextView txtAlertDate;
		TextView txtAlertType;	    
    }

    public void deleteItem(int position) {
        // This removes from the list the caller passed in, since the adapter holds it by
        // reference; an index outside 0..size-1 throws from List.remove.
        deviceAlerts.remove(position);
        notifyDataSetChanged();
    }

    // This method is used to update a new data set into the list view
    public void UpdateDataSet(List<DeviceAlert> newList) {
        // Only the reference is replaced, so later deleteItem calls act on newList.
        this.deviceAlerts = newList;  // update the data set
        notifyDataSetChanged();  // Update the views of the list view
    }

}
