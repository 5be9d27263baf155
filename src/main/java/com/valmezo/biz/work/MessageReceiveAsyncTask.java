package com.valmezo.biz.work;

/**
 * 消息接收任务的侦听接口
 */
public class MessageReceiveAsyncTask {

	/** 接收消息的开始和结束 */
	public interface MessageReceiverListener {
		void onStarted();

		void onFinished();
	}

	/** 发送消息的侦听 */
	public interface MessageSendListener {
	}
}
