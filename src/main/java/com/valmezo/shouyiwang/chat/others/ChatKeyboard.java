/*
 * Bottom input bar of the chat screen, built from one inflated layout. A button swaps between the
 * text row and the hold-to-talk view, and a plus button toggles the extra panel with album and
 * camera entries. Each action goes to the one ChatKeyboardOperateListener, if one is set.
 * Recording events from PressSpeakView are passed through unchanged.
 */
package com.valmezo.shouyiwang.chat.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valmezo.shouyiwang.R;

import java.io.File;

/**
 * 聊天界面底部的输入栏：文字输入和发送，按住说话（PressSpeakView）录语音，
 * “+”展开的功能区（相册、拍照）。操作交给 ChatKeyboardOperateListener
 */
public class ChatKeyboard extends LinearLayout {

	/** 输入栏的操作 */
	public interface ChatKeyboardOperateListener {
		/** 发送文字 */
		void send(String message);

		/** 发送录好的语音，duration 为毫秒 */
		void sendVoice(File audioFile, long duration);

		/** 开始录音 */
		void recordStart();

		/** 功能区：1 相册，2 拍照 */
		void functionClick(int index);
	}

	/**
	 * Optional; every forward checks for null, so the bar works before a listener is attached.
	 */
	private ChatKeyboardOperateListener listener;
	private EditText etMessage;
	private Button btnVoice;
	private PressSpeakView psvRecord;
	private View rlMore;

	public ChatKeyboard(Context context) {
		super(context);
		init(context);
	}

	public ChatKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Vertical, so the input row and the extra panel stack.
		setOrientation(VERTICAL);
		// The layout is inflated straight into this view, so the children are found with this
		// view's own findViewById.
		View.inflate(context, R.layout.chat_key_board_layout, this);
		etMessage = (EditText) findViewById(R.id.et_chat_message_toolbox);
		btnVoice = (Button) findViewById(R.id.cb_chat_face_toolbox);
		psvRecord = (PressSpeakView) findViewById(R.id.psv_record);
		rlMore = findViewById(R.id.rl_chat_keyboard_more);

		// 切换文字输入和按住说话
		btnVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is read from the talk view's current visibility, so each tap flips
				// between the two modes.
				boolean toVoice = psvRecord.getVisibility() != View.VISIBLE;
				psvRecord.setVisibility(toVoice ? View.VISIBLE : View.GONE);
				findViewById(R.id.ll_chat_send_toolbox).setVisibility(toVoice ? View.GONE : View.VISIBLE);
				// The label names the mode the next tap switches to.
				btnVoice.setText(toVoice ? R.string.chat_keyboard_text : R.string.chat_keyboard_voice);
				// The extra panel closes on every switch.
				rlMore.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.btn_chat_send_txt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.send(etMessage.getText().toString());
				}
				// The box is cleared after each send, whether or not a listener took the text.
				etMessage.setText("");
			}
		});
		findViewById(R.id.cb_chat_more_toolbox).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlMore.setVisibility(rlMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.ll_chat_more_images).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Codes 1 and 2 follow the listener's functionClick doc: album and camera.
					listener.functionClick(1);
				}
			}
		});
		findViewById(R.id.ll_chat_more_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.functionClick(2);
				}
			}
		});
		psvRecord.setRecordListener(new PressSpeakView.RecordListener() {
			@Override
			public void recordStart() {
				if (listener != null) {
					listener.recordStart();
				}
			}

			@Override
			public void recordFinish(File audioFile, long sendVoicetime) {
				if (listener != null) {
					// The recorder's file and duration are handed on as given.
					listener.sendVoice(audioFile, sendVoicetime);
				}
			}
		});
	}

	/**
	 * Only one listener is held; a new call replaces the old one.
	 */
	public void setChatKeyboardOperateListener(ChatKeyboardOperateListener listener) {
		this.listener = listener;
	}
}
