/*
 * Shows the devices linked to this device's account, loaded from a server, and lets the user open
 * one for editing or remove one. On creation it reads this device's record from the local
 * database, binds an adapter to myDevicesList and starts LoadDevicesAsync, which posts a
 * "/mydevlreq" request and, on success, parses the reply into MyDevices entries for the adapter.
 * Tapping a row, or choosing the view item in its context menu, starts MyDevicesUpdate with
 * request code 1100, and the edited entry it returns replaces the row at updatingPosition.
 * Deleting goes through a confirmation dialog, DoDeleteDevice and RemoveMyDevicesAsync, and the
 * row is dropped only after the server reports no error. Both tasks share the progress dialog
 * field, the list and the two title labels, and onBackPressed reports RESULT_OK to the caller when
 * any edit came back.
 */
package com.velvitor.pinpointm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.adapters.MyDevicesAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MyDevices;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDevicesActivity extends ActionBarActivity {
	/**
	 * Record of the device running the app, read once in onCreate; its IDs go into both server
	 * requests and decide which row hides the delete item.
	 */
	private ThisDevice thisDevice;
	private MyDevicesAdapter myDevicesAdapter = null;
	/**
	 * Backing list for the adapter; a successful load swaps in a new list, so code must read this
	 * field each time rather than hold its own reference.
	 */
	private List<MyDevices> myDevicesList;
	private ListView listViewMyDevices;
	private TextView title_no_devices_found;
	private TextView title_my_devices_list;
	private TextView lblHowToAddDevices;
	
	/**
	 * Both tasks show and dismiss ProgDiag only while this is true.
	 */
	private boolean firstLoad = true;
	/**
	 * Shared by both tasks: each onPreExecute creates a new instance here, and the matching
	 * onPostExecute and onPause dismiss whatever this field holds at that time.
	 */
	private ProgressDialog ProgDiag;
	private LoadDevicesAsync loadDevicesAsync = null;
	private RemoveMyDevicesAsync removeMyDevicesAsync = null;
	/**
	 * Index of the row opened for editing; -1 means none, which makes onActivityResult skip
	 * writing back into the list.
	 */
	private int updatingPosition = -1;
	/**
	 * Set when any edit returns RESULT_OK and turned into this activity's own result in
	 * onBackPressed.
	 */
	private boolean deviceUpdated = false;
	/**
	 * Kept as a field so the close button's listener can reach a dialog that is created after the
	 * listener.
	 */
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_devices);
		title_no_devices_found = (TextView)findViewById(R.id.title_no_devices_found);
		title_my_devices_list = (TextView)findViewById(R.id.title_my_devices_list);
		lblHowToAddDevices = (TextView)findViewById(R.id.lblHowToAddDevices);
    title_no_devices_found.setVisibility(View.GONE);
    title_my_devices_list.setVisibility(View.GONE);
		listViewMyDevices  = (ListView) findViewById(R.id.listViewMyDevices);
		myDevicesList = new ArrayList<MyDevices>();
		// The helper is closed right after the single read; thisDevice keeps the data for the
		// activity's lifetime.
		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		db.close();
		// The adapter starts with the same empty list instance, and rows appear once
		// LoadDevicesAsync calls UpdateDataSet.
		myDevicesAdapter = new MyDevicesAdapter(this, myDevicesList);
		listViewMyDevices.setAdapter(myDevicesAdapter);
		listViewMyDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Remembered so the result of MyDevicesUpdate is written back to this row.
				updatingPosition = position;
				Intent updateIntent = new Intent(MyDevicesActivity.this, MyDevicesUpdate.class);
				updateIntent.putExtra("DeviceInfo", myDevicesList.get(position));
				// Request code 1100 is the one onActivityResult checks; the context menu's view
				// item uses it too.
				startActivityForResult(updateIntent, 1100);
			}
		});
		
		lblHowToAddDevices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowHowToAddDevicesHint();
			}
		});
		
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listViewMyDevices);
		// Loading starts last, after the adapter and listeners exist, because its onPostExecute
		// updates them.
		loadDevicesAsync = new LoadDevicesAsync(this);
		loadDevicesAsync.execute();
	}

	/**
	 * Shows a title-less dialog with a link that opens a web page through ACTION_VIEW and a close
	 * button.
	 */
	private void ShowHowToAddDevicesHint() { 
		View vw = getLayoutInflater().inflate(R.layout.activity_my_devices_hint, null);
    TextView label_premium_visit_link = (TextView)vw.findViewById(R.id.label_premium_visit_link);
    Button btnClose = (Button)vw.findViewById(R.id.btnClose);
    label_premium_visit_link.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "http://www.product-site.example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });
    // The listener reads dlg only when clicked, which is after the assignment below and after
    // show.
    btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
              dlg.dismiss();
						}
					});
      // Each call builds a new dialog and replaces the reference the close button uses.
      dlg = new Dialog(this);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(vw);
			dlg.show();
	}

	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1100:
      	if (resultCode == Activity.RESULT_OK) {
          Toast.makeText(this, getString(R.string.label_device_updated), Toast.LENGTH_SHORT).show();
      		// The edited copy comes back under the same "DeviceInfo" key it was sent with.
      		MyDevices deviceInfo = (MyDevices)data.getExtras().getSerializable("DeviceInfo");
          if (updatingPosition >= 0) {
          	// Replaces the row in place: with updatingPosition at 2, the third entry becomes the
          	// returned copy and the adapter redraws.
          	myDevicesList.set(updatingPosition, deviceInfo);
          	myDevicesAdapter.UpdateDataSet(myDevicesList);
          }
          deviceUpdated = true;
      	}
        break;
    }
	}

	@Override
	public void onBackPressed() {
		Intent retIntent = new Intent();
		// Lets the caller know whether any device changed here.
		if (deviceUpdated == true) {
			setResult(Activity.RESULT_OK, retIntent);
		} else {
			setResult(Activity.RESULT_CANCELED, retIntent);
		}
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		int id = item.getItemId();
		// The action bar's home button takes the same path as the back key, so the result is set
		// the same way.
		if (id == android.R.id.home) {
			this.onBackPressed();
			retValue = true;
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load that onPause cancelled before it finished starts again.
		if (loadDevicesAsync.isCancelled() && loadDevicesAsync.IsRunning()) {
			loadDevicesAsync = new LoadDevicesAsync(this);
			loadDevicesAsync.execute();
		}
	}
	
  @Override
  protected void onPause() {
    // Cancelling both tasks and dismissing the shared progress dialog keeps them from outliving
    // the visible screen; onResume then checks the load task to restart it.
    super.onPause();
    if (loadDevicesAsync != null) {
    	loadDevicesAsync.cancel(true);
    }
    if (removeMyDevicesAsync != null) {
    	removeMyDevicesAsync.cancel(true);
    }
    if (ProgDiag != null) {
      ProgDiag.dismiss();
     }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      getMenuInflater().inflate(R.menu.context_mydevices, menu);
      // menuInfo carries the position of the long-pressed row in the list view.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      
      // The row for the device running the app gets no delete item; every other row shows it.
      if (thisDevice.getDeviceID() == myDevicesList.get(info.position).getDeviceID()) {
        menu.findItem(R.id.delete_device).setVisible(false);
      } else {
        menu.findItem(R.id.delete_device).setVisible(true);
      }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
  	boolean retVal = false;
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      switch (item.getItemId()) {
          case R.id.view_config_device:
              {
            		updatingPosition = info.position;
            		Intent updateIntent = new Intent(MyDevicesActivity.this, MyDevicesUpdate.class);
            		updateIntent.putExtra("DeviceInfo", myDevicesList.get(info.position));
            		startActivityForResult(updateIntent, 1100);
            		retVal = true;
              }
              break;
          case R.id.delete_device:
              {
              	// Copied into a final local so the dialog listener, which runs later, deletes the
              	// row that was long-pressed.
              	final int lPosition = info.position;
              	String confirmMessage = getResources().getString(R.string.label_delete_device_confirmation);
              	// The {NICK} placeholder in the confirmation text is replaced with the row's
              	// nickname.
              	confirmMessage = confirmMessage.replace("{NICK}", myDevicesList.get(lPosition).getDNick());
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyDevicesActivity.this);
								// Not cancelable, so only Yes or No closes it, and only Yes starts
								// the deletion.
								alertDialogBuilder.setTitle(getResources().getString(R.string.title_delete_device_confirmation))
									.setMessage(confirmMessage)
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.label_yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												DoDeleteDevice(lPosition);
											}
										});
								alertDialogBuilder.setNegativeButton(getResources().getString(R.string.label_no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									});
      
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
								// show it
								alertDialog.show();
              }
              retVal = true;
              break;
          default:
              retVal =  super.onContextItemSelected(item);
      }
      return retVal;
  }

  /**
   * Builds the removal request from this device's ID and the target row's device and account IDs,
   * then starts RemoveMyDevicesAsync with the same position; if building the JSON throws, the
   * trace is printed and no request is sent.
   */
  private void DoDeleteDevice(int position) {
  	String requestData = null;
  	try {		
    	JSONObject jData = new JSONObject();
    	jData.put("MasterDeviceID", thisDevice.getDeviceID());
    	jData.put("DeviceID", myDevicesList.get(position).getDeviceID());
    	jData.put("DAccountID", myDevicesList.get(position).getDAccountID());
			requestData = jData.toString();
			removeMyDevicesAsync = new RemoveMyDevicesAsync(this, requestData, position);
			removeMyDevicesAsync.execute();
    } catch (Exception e) {
    	e.printStackTrace();
    } 
  }
  
  
	/**
	 * Sends one removal request in the background and, on the UI thread, removes the row only when
	 * the server reports no error.
	 */
	class RemoveMyDevicesAsync extends AsyncTask<Void, Void, Boolean> {
    /**
     * True from onPreExecute until onPostExecute finishes.
     */
    boolean _running;
    String taskError = "";
    /**
     * doInBackground sets 1 for no network and 3 for a server error; onPostExecute picks the
     * message style from it.
     */
    short taskErrorNumber = 0;
    final Context mContext;
    String jsonRequest;
    /**
     * Row index captured when the user confirmed; the entry at this index is removed on success.
     */
    int position;

    public RemoveMyDevicesAsync(Context context, String jsonRequest, int position) {
      mContext = context;
      this.jsonRequest = jsonRequest;
      this.position = position;
    }


    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	taskError = "";
    	_running = true;
    	if (firstLoad == true) {
    		ProgDiag = new ProgressDialog(mContext);
    		ProgDiag.setTitle(getResources().getString(R.string.title_contacting_server));
    		ProgDiag.setMessage(getResources().getString(R.string.label_wait));
    		ProgDiag.show();
    	}
    }

    @Override
    protected Boolean doInBackground(Void... params) {

			if (!NetworkUtils.isNetworkConnected(mContext)) {
        taskError = getString(R.string.label_no_network_connectivity);
        taskErrorNumber = 1;
        return false;
 			} 
      
			// The request line is the command, the JSON length and the JSON: for {"DeviceID":5},
			// 14 characters, it reads /mydevremove 14 {"DeviceID":5}. length() counts Java chars.
			String reqStr = "/mydevremove " + jsonRequest.length() + " " + jsonRequest;
	    ServerRequest sr = new ServerRequest(mContext, reqStr);
	    sr.send();
	    // The reply body is not used; hasError alone decides success.
	    sr.getResponse();
      if (sr.hasError()){
        // Underscores in the server's error text become spaces before it is shown.
        taskError = sr.getError().replace("_", " ");
        taskErrorNumber = 3;
        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean retCode) {
      super.onPostExecute(retCode);
      if (firstLoad == true) {
        ProgDiag.dismiss();
      }
      // No network gives a short toast; a server error gives an alert with the error text appended
      // to the standard message.
      if (!retCode) {
        switch (taskErrorNumber) {
        case 1:
          Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
          break;
        case 2:
          Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
          break;
        case 3:
					AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_data_retrieval_error), 
							  							            	getResources().getString(R.string.label_data_retrieval_error) + " " + taskError,
													                    getResources().getString(R.string.label_ok));
          break;
        }          
      } else {
      	// Removes the entry at the captured index and passes the shortened list to the adapter.
      	myDevicesList.remove(position);
      	myDevicesAdapter.UpdateDataSet(myDevicesList);
        Toast.makeText(mContext, getString(R.string.label_device_deleted), Toast.LENGTH_SHORT).show();
      }
      // The labels are set after success and failure alike, so the empty-state text always matches
      // what the list holds.
      if (myDevicesList.size() > 0) {
          title_no_devices_found.setVisibility(View.GONE);
          title_my_devices_list.setVisibility(View.VISIBLE);
      } else {
          title_no_devices_found.setVisibility(View.VISIBLE);
          title_my_devices_list.setVisibility(View.GONE);
      }
              _running = false;
    }
    
    public boolean IsRunning() {
    	return _running;
    }
  }

	/**
	 * Fetches this account's device list in the background and rebuilds myDevicesList from the
	 * JSON reply on the UI thread.
	 */
	class LoadDevicesAsync extends AsyncTask<Void, Void, Boolean> {

    boolean _running;
    String taskError = "";
    short taskErrorNumber = 0;
    /**
     * Raw server reply, filled by doInBackground and parsed in onPostExecute.
     */
    String jsonResponse = "";
    final Context mContext;

    public LoadDevicesAsync(Context context) {
      mContext = context;
    }


    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	taskError = "";
    	_running = true;
    	if (firstLoad == true) {
    		ProgDiag = new ProgressDialog(mContext);
    		ProgDiag.setTitle(getResources().getString(R.string.title_contacting_server));
    		ProgDiag.setMessage(getResources().getString(R.string.label_wait));
    		ProgDiag.show();
    	}
    }

    @Override
    protected Boolean doInBackground(Void... params) {

			// With no network, the request is skipped and error 1 is reported.
			if (!NetworkUtils.isNetworkConnected(mContext)) {
        taskError = getString(R.string.label_no_network_connectivity);
        taskErrorNumber = 1;
        return false;
 			} 
      
		    String requestData;
        try {
		    	JSONObject jData = new JSONObject();
		    	jData.put("devAcc", thisDevice.getAccountID());
		    	jData.put("devID", thisDevice.getDeviceID());
		    	jData.put("devGroupID", thisDevice.getDeviceID());
		    	requestData = jData.toString();
        } catch (Exception e) {
        	// The exception's class names the error when it has no message.
        	taskError = e.toString();
        	taskErrorNumber = 3;
        	return false;
        } 
		    // Same framing as the removal request, with the /mydevlreq command.
		    String reqStr = "/mydevlreq " + requestData.length() + " " + requestData;
	    	ServerRequest sr = new ServerRequest(mContext, reqStr);
		    sr.send();
		    String res = sr.getResponse();
      if (sr.hasError()){
        taskError = sr.getError().replace("_", " ");
        taskErrorNumber = 3;
        return false;
      }

      // Stored whole; onPostExecute drops its first ten characters and parses the rest as a JSON
      // array.
      jsonResponse = res;
      return true;
    }

    @Override
    protected void onPostExecute(Boolean retCode) {
      super.onPostExecute(retCode);
      if (firstLoad == true) {
        ProgDiag.dismiss();
      }
      if (!retCode) {
        switch (taskErrorNumber) {
        case 1:
          // A missing network shows a long toast here, while a failed removal shows a short one.
          Toast.makeText(mContext, taskError, Toast.LENGTH_LONG).show();
          break;
        case 2:
          Toast.makeText(mContext, taskError, Toast.LENGTH_SHORT).show();
          break;
        case 3:
					AppUtils.ShowSimpleAlert(mContext, getResources().getString(R.string.title_data_retrieval_error), 
							  							            	getResources().getString(R.string.label_data_retrieval_error) + " " + taskError,
													                    getResources().getString(R.string.label_ok));
          break;
        }          
      } else {
        // Parse the JSON response:
      	UpdateMyDevicesList(jsonResponse.substring(10));
      }
      if (myDevicesList.size() > 0) {
          title_no_devices_found.setVisibility(View.GONE);
          title_my_devices_list.setVisibility(View.VISIBLE);
      } else {
          title_no_devices_found.setVisibility(View.VISIBLE);
          title_my_devices_list.setVisibility(View.GONE);
      }
              _running = false;
    }
    
    public boolean IsRunning() {
    	return _running;
    }
    
    /**
     * Parses the JSON array into MyDevices entries and hands them to the adapter. A parse error
     * stops the loop but keeps the entries already built. When at least one exists, myDevicesList
     * becomes a new list holding them.
     */
    private void UpdateMyDevicesList(String jsonStr) {
    	ArrayList<MyDevices> tmpMyDevices = new ArrayList<MyDevices>();
    	int colorIndex = 0;
    	try {
    		JSONArray jaDeviceList = new JSONArray(jsonStr);
    		for (int ix = 0; ix < jaDeviceList.length(); ix++) {
    			JSONObject jd = new JSONObject(jaDeviceList.getString(ix));
        	// Every key is required: getInt, getString and getBoolean throw when a key is missing
        	// or has the wrong type, which ends parsing at that element.
        	MyDevices md = new MyDevices(jd.getInt("MasterDeviceID"), jd.getInt("DeviceID"), jd.getInt("DAccountID"), jd.getString("DGUID"), jd.getString("DNick"),
        			jd.getString("DName"), jd.getString("DCellNumber"), jd.getString("DReference"), jd.getInt("DStatus"), jd.getString("DueDate"),
        			jd.getInt("DMinReportInterval"), jd.getInt("DReportInterval"), jd.getBoolean("DSpeedLimitAlert"), jd.getInt("DSpeedLimit"),
        			jd.getInt("DSpeedLimitUnit"), jd.getBoolean("DGeofenceAlert"), jd.getBoolean("DDwellTimeAlert"), jd.getInt("DMaxDwellTime"),
        			jd.getInt("DPlanType"), jd.getBoolean("DMasterDevice"), jd.getBoolean("DAllowInvitations"), jd.getInt("DDeviceType"), 
        			jd.getBoolean("DScheduledTracking"),
        			jd.getBoolean("DSun"), jd.getString("DSunStart"), jd.getString("DSunEnd"),
        			jd.getBoolean("DMon"), jd.getString("DMonStart"), jd.getString("DMonEnd"),
        			jd.getBoolean("DTue"), jd.getString("DTueStart"), jd.getString("DTueEnd"),
        			jd.getBoolean("DWed"), jd.getString("DWedStart"), jd.getString("DWedEnd"),
        			jd.getBoolean("DThu"), jd.getString("DThuStart"), jd.getString("DThuEnd"),
        			jd.getBoolean("DFri"), jd.getString("DFriStart"), jd.getString("DFriEnd"),
        			jd.getBoolean("DSat"), jd.getString("DSatStart"), jd.getString("DSatEnd"),
        			jd.getBoolean("ShareMyLocation"), jd.getBoolean("ShareMyHistory"),
        			colorIndex);
        	tmpMyDevices.add(md);
        	colorIndex++;
        	// Keeps colorIndex within 0 to 29: the first device gets 0, the thirtieth gets 29, and
        	// the thirty-first gets 0 again.
        	if (colorIndex >= 30) colorIndex = 0;
    		}
    	} catch (Exception e) {
    		e.getStackTrace();
    	}
    	// An empty reply, or one that fails at its first element, leaves the previous list and
    	// adapter data untouched.
    	if (tmpMyDevices.size() > 0) {
    		myDevicesList = new ArrayList<MyDevices>(tmpMyDevices);
    		myDevicesAdapter.UpdateDataSet(myDevicesList);
    	}
    }
  }
}
