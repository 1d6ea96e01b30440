/*
 * Shows one row per conversation partner, read from the local database through getMessageGroupList
 * every time the screen resumes, so returning from a chat shows the latest state. A tap opens
 * ChatMessages with that partner's device ID and nick.
 */
package com.velvitor.pinpointm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvitor.pinpointm.adapters.MessageGroupAdapter;
import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.MessageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * MessagesList - one row per device this one has exchanged messages with. A tap opens the
 * conversation in ChatMessages; the list is read again each time the screen shows.
 */
public class MessagesList extends ActionBarActivity {
	private MessageGroupAdapter messageGroupAdapter;
	private List<MessageGroup> messageGroupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_list);

		// Starts empty; the first rows arrive in onResume, which runs after onCreate.
		messageGroupList = new ArrayList<MessageGroup>();
		ListView listViewMessages = (ListView) findViewById(R.id.listViewMessages);
		listViewMessages.setEmptyView(findViewById(R.id.empty));
		messageGroupAdapter = new MessageGroupAdapter(this, messageGroupList);
		listViewMessages.setAdapter(messageGroupAdapter);
		listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent chatIntent = new Intent(MessagesList.this, ChatMessages.class);
				// Reads messageGroupList, which onResume replaces, so positions match the list
				// last handed to the adapter.
				chatIntent.putExtra("FromDeviceID", messageGroupList.get(position).getDeviceID());
				chatIntent.putExtra("FromDeviceNick", messageGroupList.get(position).getDeviceNick());
				startActivity(chatIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		DatabaseHelper db = new DatabaseHelper(this);
		// Reloading on every resume picks up messages stored while another screen was in front.
		messageGroupList = db.getMessageGroupList();
		db.close();
		messageGroupAdapter.UpdateDataSet(messageGroupList);
	}
}
