/*
 * Shows this device's stored profile on a read-only screen: onCreate looks up the labels once, and
 * every onResume reloads the ThisDevice record from DatabaseHelper and passes it to FillFormData,
 * which writes each field into its label. The plan type picks the plan text, its color and whether
 * the due-date row shows. The due date is reformatted and highlighted when it is near, and the
 * weekly tracking windows are built into one multi-line text. Because the record is reread on each
 * resume, changes saved elsewhere appear when the user comes back.
 */
package com.velvitor.pinpointm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyInfoActivity extends ActionBarActivity {
	
	/**
	 * Filled in onResume just before FillFormData reads it, so the labels are never filled from an
	 * unloaded record.
	 */
	private ThisDevice thisDevice;
	
	//Form Objects
	private TextView lblDeviceID;
	private TextView lblDeviceNick;
	private TextView lblDeviceName;
	private TextView lblDevicePhoneNumber;
	private TextView lblDeviceReference;
	private TextView lblDevicePlan;
	private TextView lblDeviceExpiration;
	private TextView lblDeviceMasterAccount;
	private TextView lblDeviceTrackingSchedule;
	private LinearLayout dueDateLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		
		//Get form objects
		lblDeviceID = (TextView) findViewById(R.id.lblDeviceID);
		lblDeviceNick = (TextView) findViewById(R.id.lblDeviceNick);
		lblDeviceName = (TextView) findViewById(R.id.lblDeviceName);
		lblDevicePhoneNumber = (TextView) findViewById(R.id.lblDevicePhoneNumber);
		lblDeviceReference =  (TextView) findViewById(R.id.lblDeviceReference);
		lblDevicePlan = (TextView) findViewById(R.id.lblDevicePlan);
		lblDeviceExpiration = (TextView) findViewById(R.id.lblDeviceExpiration);
		lblDeviceMasterAccount = (TextView) findViewById(R.id.lblDeviceMasterAccount);
		lblDeviceTrackingSchedule = (TextView) findViewById(R.id.lblDeviceTrackingSchedule);
		dueDateLayout = (LinearLayout) findViewById(R.id.dueDateLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The helper is opened only for this single read and closed before any view is filled.
		DatabaseHelper db = new DatabaseHelper(this);
		
		thisDevice = db.getThisDevice();
		
		db.close();
		
		FillFormData();
	}

	private void FillFormData(){
		// The stored due date must match the full date-time pattern to parse, and it is displayed
		// with only the date part.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		
		lblDeviceID.setText(thisDevice.getDGUID().toUpperCase());
		lblDeviceNick.setText(thisDevice.getDNick());
		lblDeviceName.setText(thisDevice.getDName());
		lblDevicePhoneNumber.setText(thisDevice.getDCellNumber());
		lblDeviceReference.setText(thisDevice.getDReference());
		
		// Plan type 0 hides the due-date row, 1 and 2 show it with their own label color, and any
		// other value shows the unknown label.
		switch(thisDevice.getDPlanType()){
		case 0:
			lblDevicePlan.setText(getString(R.string.label_plan_basic));
			lblDevicePlan.setTextColor(getResources().getColor(R.color.orange));
			dueDateLayout.setVisibility(View.GONE);
			break;
		case 1:
			lblDevicePlan.setText(getString(R.string.label_plan_premium));
			lblDevicePlan.setTextColor(getResources().getColor(R.color.cornblue));
			dueDateLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			lblDevicePlan.setText(getString(R.string.label_plan_premium_enterprise));
			lblDevicePlan.setTextColor(getResources().getColor(R.color.darkgreen));
			dueDateLayout.setVisibility(View.VISIBLE);
			break;
		default:
			lblDevicePlan.setText(getString(R.string.label_uknown));
			// The try block below overwrites this text whenever the due date parses, so unknown
			// stays only if parsing fails too.
			lblDeviceExpiration.setText(getString(R.string.label_uknown));
			dueDateLayout.setVisibility(View.VISIBLE);
			break;
		}
		
		try {
			// A due date that is missing or does not match the pattern throws here, and the catch
			// shows the unknown label instead.
			Date dueDate = dateTimeFormat.parse(thisDevice.getDueDate());
			lblDeviceExpiration.setText(dateFormat.format(dueDate));
			
			String today = dateTimeFormat.format(new Date());
			
			// When AppUtils.DaysDiff from now to the due date gives 30 or less, the date turns
			// maroon and bold. Otherwise color and typeface are set back explicitly, since
			// FillFormData runs on every resume and the other branch's style would stay on the
			// same label.
			if(AppUtils.DaysDiff(today, thisDevice.getDueDate()) <= 30){
				lblDeviceExpiration.setTextColor(getResources().getColor(R.color.maroon));
				lblDeviceExpiration.setTypeface(Typeface.DEFAULT_BOLD);
			}else{
				lblDeviceExpiration.setTextColor(getResources().getColor(R.color.black));
				lblDeviceExpiration.setTypeface(Typeface.DEFAULT);
			}
			
		} catch (Exception e) {
			lblDeviceExpiration.setText(getString(R.string.label_uknown));
			e.printStackTrace();
		}
		
		lblDeviceMasterAccount.setText(thisDevice.getAccountEMail());
		
		//Tracking Schedule
		if(!thisDevice.getDScheduledTracking()){
			lblDeviceTrackingSchedule.setText(getString(R.string.label_tracking_all_time));
		}else{
			String trackingSchedule = getString(R.string.label_tracking_schedule_title);
			List<String> trackingList = new ArrayList<String>();
			
			if (thisDevice.getDSun()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_sun));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDSunStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDSunEnd());
				trackingList.add(trackingDay);
			}
			if (thisDevice.getDMon()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_mon));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDMonStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDMonEnd());
				trackingList.add(trackingDay);
			}
			if (thisDevice.getDTue()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_tue));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDTueStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDTueEnd());
				trackingList.add(trackingDay);
			}
			if (thisDevice.getDWed()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_wed));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDWedStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDWedEnd());
				trackingList.add(trackingDay);
			}
			if (thisDevice.getDThu()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_thu));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDThuStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDThuEnd());
				trackingList.add(trackingDay);
			}
			if (thisDevice.getDFri()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_fri));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDFriStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDFriEnd());
				trackingList.add(trackingDay);
			}
			if (thisDevice.getDSat()) {
				String trackingDay = getString(R.string.label_tracking_schedule);
				trackingDay = trackingDay.replace("{DAY}", getString(R.string.label_sat));
				trackingDay = trackingDay.replace("{FROM}", thisDevice.getDSatStart());
				trackingDay = trackingDay.replace("{TO}", thisDevice.getDSatEnd());
				trackingList.add(trackingDay);
			}
			
			// Each line goes after a newline, in Sunday-to-Saturday order. With only Monday and
			// Friday enabled, the label holds the title, then the Monday line, then the Friday
			// line; with no day enabled it holds just the title.
			for(int ix = 0; ix < trackingList.size(); ix++){
				trackingSchedule += "\n" + trackingList.get(ix);
			}
			
			lblDeviceTrackingSchedule.setText(trackingSchedule);
		}		
	}
	
}
