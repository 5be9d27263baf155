package com.umeng.fb.model;

// Stand-in for the Umeng feedback SDK's Conversation: sync hands the user's new replies back as
// sent and brings no developer reply.

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final List<Reply> unsent = new ArrayList<Reply>();

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	public synchronized void addUserReply(String content) {
		unsent.add(new Reply(content));
	}

	public synchronized void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<DevReply>());
			}
		});
	}
}
