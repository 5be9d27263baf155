/*
 * Keeps one XMPP connection for the logged-in user's chat account. autoLogin builds a TCP
 * connection to the configured server with security mode disabled, logs in, and attaches one
 * message listener to every chat on it. That listener rebroadcasts each non-empty message body
 * with the sender's local part. autoLogin and autoLogout are synchronized and share the
 * connection, account and login flag; a broadcast of the update action reruns logout and then
 * login on a new thread.
 */
package com.valmezo.shouyiwang.chat.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.http.HttpClientConfig;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

/**
 * Smack框架管理类：聊天账号（openFireAccount）登录聊天服务器，收到的消息以广播
 * OPENFIRE_ACTION_PROCESSMESSAGE 发出；广播 OPENFIRE_ACTION_UPDATE 时重建连接
 */
public class SmackManager {
	private static final String TAG = "SmackManager";

	private static final String OPENFIRE_ACTION_PROCESSMESSAGE = "OPENFIRE_ACTION_PROCESSMESSAGE";
	private static final String OPENFIRE_KEY_PROCESSMESSAGE = "OPENFIRE_KEY_PROCESSMESSAGE";
	private static final String OPENFIRE_KEY_OPENFIRE = "OPENFIRE_KEY_OPENFIRE";
	private static final String OPENFIRE_ACTION_UPDATE = "OPENFIRE_ACTION_UPDATE";

	private Context mContext;
	private XMPPTCPConnection connection;
	/**
	 * volatile because the connection listener and other threads write it outside the synchronized
	 * methods.
	 */
	private volatile boolean logined = false;
	private String openFireAccount;
	private String accountName;

	public SmackManager(Context context) {
		// The application context is used when available, so the registered receiver and the
		// broadcasts are not tied to one activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d(TAG, "更新聊天连接");
				// The work is moved off the main thread, where onReceive runs and Android does not
				// allow network calls.
				new Thread() {
					@Override
					public void run() {
						// Logging out first clears logined and the connection, so autoLogin builds
						// a new connection instead of returning early as already logged in.
						autoLogout();
						autoLogin();
					}
				}.start();
			}
		}, new IntentFilter(OPENFIRE_ACTION_UPDATE));
	}

	/**
	 * 已登录的用户以其聊天账号登录聊天服务器（已登录同一账号时不再登录）
	 */
	public synchronized void autoLogin() {
		LogUtil.begin("");
		// Without a logged-in user who has a chat account there is nothing to connect.
		if (!UserUtil.hasLogin() || UserUtil.userInfo == null
				|| TextUtils.isEmpty(UserUtil.userInfo.getOpenFireAccount())) {
			LogUtil.end("用户未登录");
			return;
		}
		UserInfo user = UserUtil.userInfo;
		// All four must hold to skip: the flag, a connection, that connection being authenticated,
		// and the same account; switching users therefore reconnects.
		if (logined && connection != null && connection.isAuthenticated()
				&& user.getOpenFireAccount().equals(openFireAccount)) {
			LogUtil.end("已登录");
			return;
		}
		// Any previous connection is torn down before a new one is built, so at most one is held.
		closeConnection();
		try {
			// The XMPP service name and the host are the same configured server name, and the
			// user's uid is given as the password.
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setServiceName(HttpClientConfig.SERVER_NAME)
					.setHost(HttpClientConfig.SERVER_NAME)
					.setPort(HttpClientConfig.PORT)
					.setUsernameAndPassword(user.getOpenFireAccount(), user.getUid())
					.setResource(HttpClientConfig.XMPP_CLIENT)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
					.setSendPresence(true)
					.build();
			XMPPTCPConnection conn = new XMPPTCPConnection(config);
			// Keeps logined in step with the connection's own close, error-close and authenticated
			// events.
			conn.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void connectionClosed() {
					logined = false;
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					LogUtil.e(TAG, "连接断开", e);
					logined = false;
				}

				@Override
				public void authenticated(org.jivesoftware.smack.XMPPConnection c, boolean resumed) {
					logined = true;
				}
			});
			// Each chat, whether opened here or started by the other side, gets the shared
			// messageListener.
			ChatManager.getInstanceFor(conn).addChatListener(new ChatManagerListener() {
				@Override
				public void chatCreated(Chat chat, boolean createdLocally) {
					chat.addMessageListener(messageListener);
				}
			});
			connection = conn;
			// set before the login, which marks the connection as logged in from its own thread
			openFireAccount = user.getOpenFireAccount();
			accountName = user.getName();
			conn.connect();
			conn.login();
			// connect and login throw on failure, so this line is reached only after a successful
			// login.
			logined = true;
			LogUtil.d(TAG, "聊天账号登录成功 " + openFireAccount);
		} catch (Exception e) {
			LogUtil.e(TAG, "聊天账号登录失败", e);
			// On any failure the partly built connection is dropped and logined is reset.
			closeConnection();
		}
		LogUtil.end("");
	}

	/**
	 * 退出聊天服务器
	 */
	public synchronized void autoLogout() {
		LogUtil.begin("");
		closeConnection();
		openFireAccount = null;
		accountName = null;
		LogUtil.end("");
	}

	private void closeConnection() {
		logined = false;
		if (connection != null) {
			XMPPTCPConnection conn = connection;
			// The field is cleared before disconnect, so createChat and later calls see no
			// connection even while disconnect runs or if it throws.
			connection = null;
			try {
				conn.disconnect();
			} catch (Exception e) {
				LogUtil.e(TAG, "断开连接", e);
			}
		}
	}

	/** 收到的消息：内容和对方账号以广播发出 */
	private ChatMessageListener messageListener = new ChatMessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
			String body = message.getBody();
			// Messages with an empty or missing body are not broadcast.
			if (TextUtils.isEmpty(body)) {
				return;
			}
			// Only the local part of the sender's address is broadcast; for example, a sender of
			// abc@server/res goes out as abc.
			String from = XmppStringUtils.parseLocalpart(message.getFrom());
			LogUtil.d(TAG, "收到" + from + "的消息：" + body);
			Intent intent = new Intent(OPENFIRE_ACTION_PROCESSMESSAGE);
			intent.putExtra(OPENFIRE_KEY_PROCESSMESSAGE, body);
			intent.putExtra(OPENFIRE_KEY_OPENFIRE, from);
			mContext.sendBroadcast(intent);
		}
	};

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	/** 登录的用户名（自己发的消息以此为发送人） */
	public String getAccountName() {
		return accountName;
	}

	/** 登录的聊天账号 */
	public String getOpenFireAccount() {
		return openFireAccount;
	}

	/** 聊天账号的JID：账号@服务器名 */
	public String getChatJidByUser(String user) {
		// Example: user abc gives abc@ followed by the configured server name.
		return user + "@" + HttpClientConfig.SERVER_NAME;
	}

	/** 带资源名（客户端）的完整JID */
	public String getFileTransferJidChatJid(String chatJid) {
		// Appends the same resource name that autoLogin sets on the connection.
		return chatJid + "/" + HttpClientConfig.XMPP_CLIENT;
	}

	/** 与 jid 的会话，未连接时为 null */
	public Chat createChat(String jid) {
		// The field is read once, so a concurrent closeConnection cannot null it between the check
		// and the use.
		XMPPTCPConnection conn = connection;
		if (conn == null) {
			return null;
		}
		return ChatManager.getInstanceFor(conn).createChat(jid);
	}
}
