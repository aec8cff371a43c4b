// Stand-in for the Easemob (环信) help-desk chat screen: shows the conversation with customer service and sends the message it was opened with.
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import java.util.List;

public class ChatActivity extends Activity {
	private TextView tv_messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_messages = new TextView(this);
		setContentView(tv_messages);
		SharedPreferences settings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		List<String> messages = EMChatManager.getInstance().getConversation(settings.getString("hxim_account", ""));
		String msg = getIntent().getStringExtra("msg");
		if (msg != null && msg.length() > 0) {
			messages.add(msg);
		}
		StringBuilder text = new StringBuilder();
		for (String message : messages) {
			text.append(message).append('\n');
		}
		tv_messages.setText(text.toString());
	}
}
