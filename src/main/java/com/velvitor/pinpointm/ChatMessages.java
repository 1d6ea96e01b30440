/*
 * Shows the conversation with one other device, sends new messages to the server and tells the
 * server when incoming ones are read. onCreate takes the peer's id and nick from the intent and
 * loads the chat from the database. It marks unread messages read locally and, if any were unread,
 * starts SendMessagesReadAsync to report it. The send button runs DoSendMessage, which stores the
 * message, appends it to chatList and starts SendMessageAsync. A NEW_MESSAGE_ARRIVAL broadcast
 * reruns ReLoadChat, but only between onResume and onPause, and ProgDiag is shared by
 * SendMessageAsync and onPause.
 */
package com.velvitor.pinpointm;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvitor.pinpointm.adapters.ChatAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.PPMessage;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;
import com.velvitor.pinpointm.util.AppUtils;
import com.velvitor.pinpointm.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ChatMessages extends ActionBarActivity {
	private ThisDevice thisDevice;
	private ListView listViewChat;
	private List<PPMessage> chatList;
    private ChatAdapter chatAdapter = null;
	private ProgressDialog ProgDiag;
	private Button btnSend;
	private EditText txtMessage;
	private int fromDeviceID;
	private String fromDeviceNick;
	private boolean firstTime = true;
	private SendMessageAsync sendMessageAsync = null;
	private SendMessagesReadAsync sendMessagesReadAsync = null;
	private int lastMinuteNewMessageArrival = -1;
	
    IntentFilter newMessageArrivalFilter = new IntentFilter("NEW_MESSAGE_ARRIVAL");
    private BroadcastReceiver newMessageArrivalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Minute of the hour, 0 to 59. The field it is compared with is never assigned (-1), so
        	// every arrival reloads the chat.
        	int cMinute = (int)(System.currentTimeMillis() / 60000) % 60;

        	if (lastMinuteNewMessageArrival != cMinute){
        		ReLoadChat();
           }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_messages);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// If chat is shown cancel the message notification
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	     nm.cancel(10);
	     nm.cancel(20);

		listViewChat = (ListView) findViewById(R.id.chatList);
		btnSend = (Button) findViewById(R.id.btnSend);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		TextView empty_message = (TextView) findViewById(R.id.empty_message);
		empty_message.setVisibility(View.GONE);
		
		// Without the extra, the peer id defaults to 0 and the chat is loaded for id 0.
		fromDeviceID = getIntent().getIntExtra("FromDeviceID", 0);
		fromDeviceNick = getIntent().getStringExtra("FromDeviceNick");
		setTitle(fromDeviceNick);
		
		chatList = new ArrayList<PPMessage>();
		DatabaseHelper db = new DatabaseHelper(this);
		thisDevice = db.getThisDevice();
		chatList = db.getChatFromID(fromDeviceID);
		// Counted before the messages are marked read, so totalUnread still tells below whether
		// the server must be told.
		int totalUnread = db.getUnreadMessagesFromDevice(fromDeviceID);
		if (totalUnread > 0) {
			db.setMessagesAsRead(fromDeviceID);
		}
		db.close();

		chatAdapter = new ChatAdapter(this, chatList, thisDevice.getDeviceID());
        listViewChat.setAdapter(chatAdapter);

		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msg = txtMessage.getText().toString();
				if (msg.length() > 0) {
					DoSendMessage(msg);
					txtMessage.setText("");
					HideKeyboard();
					// Scrolls to the last row, which after DoSendMessage is the message just
					// added.
					listViewChat.smoothScrollToPosition(listViewChat.getCount() - 1);
				}
			}
		});
		
		if (totalUnread > 0) {
			sendMessagesReadAsync = new SendMessagesReadAsync(this);
			sendMessagesReadAsync.execute();
		}
	}

	/**
	 * Rereads the chat and refreshes the view only when the number of messages differs. For
	 * example, 12 rows shown and 13 stored replaces the list, scrolls to the end, clears
	 * notifications 10 and 20 and vibrates once: after 100 ms, on for 200 ms, off for 100 ms, on
	 * for 200 ms, with -1 meaning no repeat. Unread rows are marked read either way.
	 */
	private void ReLoadChat() {
		List<PPMessage> tmpChatList;
		int totalUnread;
		DatabaseHelper db = new DatabaseHelper(this);
		tmpChatList = db.getChatFromID(fromDeviceID);
		totalUnread = db.getUnreadMessagesFromDevice(fromDeviceID);
		if (totalUnread > 0) {
			db.setMessagesAsRead(fromDeviceID);
		}
		
		db.close();
		
		if (chatList.size() != tmpChatList.size()) {
			chatList = tmpChatList;
			chatAdapter.UpdateDataSet(chatList);
			listViewChat.smoothScrollToPosition(listViewChat.getCount() - 1);
			
			// If Chat is shown cancel the message notification
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		     nm.cancel(10);
		     nm.cancel(20);

			// Vibrate
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			//Set the pattern for vibration
			long pattern[]={100,200,100,200};

			//Start the vibration
			v.vibrate(pattern,-1);
			
		}
		
		// Reports read only when this reload found unread messages. A new task replaces the field,
		// so onPause cancels only the latest one.
		if (totalUnread > 0) {
			sendMessagesReadAsync = new SendMessagesReadAsync(this);
			sendMessagesReadAsync.execute();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (firstTime) {
			// On the first resume the list jumps straight to its last row; an empty list is
			// skipped because getCount() - 1 would be -1.
			if(listViewChat.getCount() > 0) {
				listViewChat.setSelection(listViewChat.getCount()-1);
			}
			firstTime = false;
		}

		registerReceiver(newMessageArrivalReceiver, newMessageArrivalFilter);
	}

	@Override
    protected void onPause() {
        super.onPause();

        // The send task is cancelled only while its isRunning flag is set; the read-report task is
        // cancelled whenever one was created. A cancelled AsyncTask runs onCancelled instead of
        // onPostExecute.
        if (sendMessageAsync != null && sendMessageAsync.isRunning) {
        	sendMessageAsync.cancel(true);
        }

        if (sendMessagesReadAsync != null) {
        	sendMessagesReadAsync.cancel(true);
       }

        // Dismissed here as well, since the send task's onPostExecute does not run once the task
        // is cancelled.
        if (ProgDiag != null) {
            ProgDiag.dismiss();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets onPause finish.
        try{
            if (newMessageArrivalReceiver != null)
            	unregisterReceiver(newMessageArrivalReceiver);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	private void HideKeyboard() {
	    View view = this.getCurrentFocus();
	    // With no focused view there is no window token to pass, so nothing is hidden.
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	private void DoSendMessage(String msg) {
		String msgData;
		JSONObject jData;
		
		// Locale.US fixes the digits and format whatever the device locale; the same string is
		// stored locally and sent as msgDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		String curDateTime = sdf.format(new Date());

		PPMessage ppMessage = new PPMessage(0, thisDevice.getAccountID(),
												thisDevice.getDeviceID(),
												thisDevice.getDNick(), 
												0,
												fromDeviceID,
												fromDeviceNick,
												curDateTime,
												0,
												msg);
		
		// Save the message into the SQL DB
		DatabaseHelper db = new DatabaseHelper(this);
		// The row is saved before the request is built. Its id goes to the server as mobileID, the
		// key the server reply carries back for the status update.
		long mID = db.insertPPMessage(ppMessage);
		db.close();
		
		// Build the request sent to the server
		try {
			jData = new JSONObject();
			jData.put("devAccID",ppMessage.getAccountID());
			jData.put("devID",ppMessage.getDeviceID());
			jData.put("devNick",ppMessage.getDeviceNick());
			jData.put("mobileID",mID);
			jData.put("msgDate",curDateTime);
			jData.put("msgToDevID",ppMessage.getDeviceToID());
			jData.put("msgToDevNick",ppMessage.getDeviceToNick());
			jData.put("msgText",ppMessage.getMessage());
			
			msgData = jData.toString();
		} catch (Exception e) {
			// If the JSON cannot be built, the method returns here. The row already inserted stays
			// in the database, but chatList is not updated and nothing is sent.
			return;
		}
		
		// Appended locally so the message shows at once, before the server answers.
		chatList.add(ppMessage);
		chatAdapter.notifyDataSetChanged();
		
		sendMessageAsync = new SendMessageAsync(this, msgData, mID);
		sendMessageAsync.execute();

	}

	/**
	 * Tells the server that messages from the peer to this device have been read. The request
	 * carries the peer as devID and this device as devToID. Only success or failure is checked,
	 * and the error text is kept in taskError without being shown.
	 */
	class SendMessagesReadAsync extends AsyncTask<Void, Void, Boolean> {
		String taskError = "";
		final Context mContext;
		boolean cancelled;
		boolean isRunning = false;

		public SendMessagesReadAsync(final Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskError = "";
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			isRunning = true;
			cancelled = false;
			Boolean b;
			
			if (!NetworkUtils.isNetworkConnected(this.mContext)) {
				taskError = getString(R.string.label_no_network_connectivity);
				b = false;
			} else {
				String msgData;
				JSONObject jData;
				try {
					jData = new JSONObject();
					jData.put("devID",fromDeviceID);
					jData.put("devToID",thisDevice.getDeviceID());
					jData.put("mobileID",0);

					msgData = jData.toString();
				} catch (Exception e) {
					taskError = e.getMessage();
					return false;
				}
				// The request line is the command, the JSON length in chars, then the JSON; for
				// {"a":1} that is "/messagesread 7 {"a":1}".
				String reqStr = "/messagesread " + msgData.length() + " " + msgData;

				ServerRequest sr = new ServerRequest(this.mContext, reqStr);
				sr.send();
				sr.getResponse();
				if (sr.hasError()) {
					taskError = sr.getError().replace("_", " ");
					b = false;
				} else {
					b = true;
				}
			}
			
			return b;
		}

		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);
			// isRunning is cleared only here, on a normal finish; after a cancel it keeps its last
			// value.
			if (!cancelled) {
				isRunning = false;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelled = true;
		}
		
	}

	/**
	 * Sends one stored message to the server while a progress dialog is shown, then records the
	 * result on the message row. Failures are sorted by taskErrorNumber: 1 means no network and
	 * shows a long toast; 3 means a server error and shows an alert dialog.
	 */
	class SendMessageAsync extends AsyncTask<Void, Void, Boolean> {
		final String mJsonRequest;
		String taskError = "";
		short taskErrorNumber = 0;
		final Context mContext;
		boolean cancelled;
		boolean isRunning = false;
		long mID;

		public SendMessageAsync(final Context context, final String jsonRequest, final long mID) {
			this.mContext = context;
			this.mJsonRequest = jsonRequest;
			this.mID = mID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskError = "";
			// The dialog is kept in the activity field ProgDiag so onPause can dismiss it if the
			// task is cancelled.
			ProgDiag = new ProgressDialog(mContext);
			ProgDiag.setTitle(getResources().getString(R.string.label_sending_message));
			ProgDiag.setMessage(getResources().getString(R.string.label_wait));
			ProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			isRunning = true;
			cancelled = false;
			Boolean b;
			if (!NetworkUtils.isNetworkConnected(this.mContext)) {
				taskError = getString(R.string.label_no_network_connectivity);
				taskErrorNumber = 1;
				b = false;
			} else {
				String reqStr = "/msgtodev " + mJsonRequest.length() + " " + mJsonRequest;
				ServerRequest sr = new ServerRequest(this.mContext, reqStr);
				sr.send();
				String res = sr.getResponse();
				if (sr.hasError()) {
					taskError = sr.getError().replace("_", " ");
					taskErrorNumber = 3;

					DatabaseHelper db = new DatabaseHelper(getApplicationContext());
					// On a server error, the row saved by DoSendMessage, identified by mID, is
					// given status 1.
					db.updatePPMessageStatus(mID,1);
					db.close();

					b = false;
				} else {
					DatabaseHelper db = new DatabaseHelper(getApplicationContext());
					JSONObject jo;
					try {
						// The reply is taken from its first '{' onward, dropping any prefix.
						jo = new JSONObject(res.substring(res.indexOf("{")));
						// The row and its status come from the server reply, not from this task's
						// mID. A reply with no JSON, or a parse error, leaves the row unchanged.
						db.updatePPMessageStatus(jo.getInt("mobileID"),jo.getInt("status"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					db.close();
					
					b = true;
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean retCode) {
			super.onPostExecute(retCode);
			// After a cancel, onPause has already dismissed the dialog, and no message is shown.
			if (!cancelled) {
				ProgDiag.dismiss();
				if (!retCode) {
					switch (taskErrorNumber) {
					case 1:
						Toast.makeText(this.mContext, taskError, Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(this.mContext, taskError, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						AppUtils.ShowSimpleAlert(mContext,getResources().getString(R.string.title_send_message_error),taskError,getResources().getString(R.string.label_ok));
						break;
					default:
						break;
					}
				} else {
					// isRunning is cleared only on success; a failed send leaves it true.
					isRunning = false;
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelled = true;
		}
		
	}

}
