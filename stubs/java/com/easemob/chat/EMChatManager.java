// Stand-in for the Easemob (环信) chat SDK: the chat account session and its conversations, kept on the device.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** Error code of a login with an empty user name or password. */
	public static final int INVALID_PASSWORD_USERNAME = 202;

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private final Map<String, List<String>> conversations = new HashMap<String, List<String>>();
	private boolean loaded;

	public static EMChatManager getInstance() {
		return instance;
	}

	synchronized String currentUser() {
		return currentUser;
	}

	/** Logs in on a worker thread and answers the callback from there, as the SDK does. */
	public void login(final String userName, final String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
					callBack.onError(INVALID_PASSWORD_USERNAME, "用户名或密码为空");
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = userName;
					loaded = false;
				}
				callBack.onSuccess();
			}
		}).start();
	}

	public void logout(EMCallBack callBack) {
		synchronized (this) {
			currentUser = null;
			conversations.clear();
			loaded = false;
		}
		callBack.onSuccess();
	}

	public synchronized void loadAllConversations() {
		if (currentUser == null) {
			throw new IllegalStateException("not logged in");
		}
		loaded = true;
	}

	/** The messages of one conversation (the stand-in's chat screen adds to it). */
	public synchronized List<String> getConversation(String id) {
		List<String> messages = conversations.get(id);
		if (messages == null) {
			messages = new ArrayList<String>();
			conversations.put(id, messages);
		}
		return messages;
	}

	public synchronized boolean clearConversation(String id) {
		return conversations.remove(id) != null;
	}
}
