// Stand-in for the Easemob (环信) chat SDK: the SDK entry, which tells whether a chat account is logged in.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser() != null;
	}
}
