/*
 * Runs a chat input bar. It finds the text box, send button, attachment grid and hold-to-talk
 * views in the given activity by id, and passes user actions to a SendCallbackInterface that the
 * owner supplies. A TextWatcher opens member selection when '@' is typed, and removes a whole
 * '@name' token when its trailing marker char is deleted. Voice recording moves from idle to ready
 * to recording: a touch down on the center button starts the recorder after 100 ms, a background
 * thread ticks seconds on the UI thread, and touch up or the 60 s limit stops it and then sends or
 * deletes the file. The owner must forward touches to handleRecordLayoutTouchEvent and call
 * onPause so that a recording in progress is stopped.
 */
package com.valmezo.netphone.component;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.ui.activity.onekeyvisit.FamilyCircle;
import com.valmezo.netphone.ui.adapter.NoticeGridViewAdapter;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.netphone.utils.SoundMeter;
import com.valmezo.shouyiwang.R;

import java.io.File;

/**
 * Every view is looked up from the activity in the constructor, and setAdapter is called on the
 * grid there, so the activity's content view must already be set when this is built.
 */
public class NoticeCommentMenu {
	private static final String TAG = "NoticeCommentMenu";
	/**
	 * Type codes that the grid adapter reports through sendType. The constructor's switch matches
	 * 1, 2 and 4 as literals and the rest through these constants, so changing a value here only
	 * affects the cases that use the constant.
	 */
	public static final int MSG_TYPE_PIC = 1;
	public static final int MSG_TYPE_VIDEO = 2;
	public static final int MSG_TYPE_MEETING = 3;
	public static final int MSG_TYPE_VCARD = 4;
	public static final int MSG_TYPE_AUDIO_CALL = 5;
	public static final int MSG_TYPE_VEDIO_CALL = 6;
	
	private SendCallbackInterface callback = null;
	
    private CommonDialog dialog;
	private String nube;
	private Activity chatActivity;

	private GridView noticeGridView = null;
	/**
	 * True while the current recording should be sent on release. Recording start sets it, leaving
	 * the center button clears it, and stopRecord and sendRecordedFile read it.
	 */
	private boolean isRecordSend = false;

	// 录音控制
	private SoundMeter recorder = null;
	// 录音
	private int rcdSeconds = 0;
	/**
	 * Shared by the text box and focusTv focus listeners. Whichever view gains focus first only
	 * clears this flag and returns, so the first focus event after construction neither hides
	 * panels nor changes the keyboard.
	 */
	private boolean initFlag = true;
	
	/**
	 * Increasing index given to each RcdRunnable, so log lines show which tick thread was
	 * cancelled.
	 */
	private int rcdIndex = 0;
	
	private LinearLayout moreSelctLayout;
	private RelativeLayout recordLayout;
	private Button commentSendBtn;
	private ImageButton moreSelectBtn;
	private TextView focusTv;

	private ImageView noticeRecordBtn;
	private TextView noticeRecordTime, noticeRecordTip;
	private EditText commentEditText;
	private ImageButton noticeRecordLeftBtn;

	private TextView noticeRecordCenter;
	private FamilyCircle familyCircleA, familyCircleB;
	private ProgressBar rcdProgressBar;
	
	/**
	 * Length captured in beforeTextChanged; afterTextChanged compares it with the new length to
	 * tell an insertion from a deletion.
	 */
	private int beforeLength = 0;
	/**
	 * Index of the '@' of the token being deleted. afterTextChanged moves the cursor there after
	 * removing the token.
	 */
	private int beforePos = 0;                  //光标位置
	/**
	 * When false, the next afterTextChanged skips the '@' member-picker check. It is cleared for
	 * multi-character or programmatic inserts and set back to true after each non-empty change.
	 */
	private boolean selectGroupflag = true;     //是否点击@号标积
    private String saveString = "";             //输入框数据
    private boolean deleFlag = false;           //是否删除@群组成员
    
	/**
	 * Wires all views, routes the adapter's type codes to the share and call methods, installs the
	 * listeners, and creates the recorder last.
	 */
	public NoticeCommentMenu(String nube,Activity activity,
			SendCallbackInterface callback) {
		LogUtil.begin("");

		this.nube = nube;
		this.callback = callback;
		this.chatActivity = activity;
		familyCircleA = (FamilyCircle) chatActivity
				.findViewById(R.id.notice_circle_a);
		familyCircleB = (FamilyCircle) chatActivity
				.findViewById(R.id.notice_circle_b);
		moreSelctLayout = (LinearLayout) chatActivity
				.findViewById(R.id.ll_attachment_panel);
		recordLayout = (RelativeLayout) chatActivity
				.findViewById(R.id.notice_record);

		commentSendBtn = (Button) chatActivity
				.findViewById(R.id.notice_send_btn);
		moreSelectBtn = (ImageButton) chatActivity
				.findViewById(R.id.notice_more_select_btn);
		focusTv = (TextView) chatActivity.findViewById(R.id.focus_tv);

		noticeRecordBtn = (ImageView) chatActivity
				.findViewById(R.id.notice_record_btn);
		noticeRecordTime = (TextView) chatActivity
				.findViewById(R.id.notice_record_time);
		noticeRecordTip = (TextView) chatActivity
				.findViewById(R.id.notice_record_hint);

		commentEditText = (EditText) chatActivity
				.findViewById(R.id.notice_comment_text);
		noticeRecordLeftBtn = (ImageButton) chatActivity
				.findViewById(R.id.notice_record_leftbtn);
		noticeRecordCenter = (TextView) chatActivity
				.findViewById(R.id.notice_record_btncenter);
		rcdProgressBar = (ProgressBar)chatActivity.findViewById(R.id.rcd_progress_bar);
		noticeGridViewAdapter = new NoticeGridViewAdapter(this.nube,chatActivity);
		noticeGridView = (GridView)chatActivity.findViewById(R.id.attachment_gridview);
		noticeGridView.setAdapter(noticeGridViewAdapter);
		
		noticeGridViewAdapter.setComentNoticeListener(new NoticeGridViewAdapter.ComentNoticeListener(){
            @Override
            public void sendType(int type){
            	switch (type) {
				case 1:
					sharePhoto();
					break;
				case 2: //视频分享
					shareVideo();
					break;
				case MSG_TYPE_MEETING://3
					makeMeetingRoom();
					break;
				case 4: //电子名片
					shareVcard();
					break;
				case MSG_TYPE_AUDIO_CALL://5
					makeAudioCall();
					break;
				case MSG_TYPE_VEDIO_CALL://6
					makeVedioCall();
					break;
				default:
					break;
				}
            }
		});
		
		initOnclik();
		recorder = new SoundMeter(activity);
	}
	/**
	 * Updates nube both here and in the grid adapter, so later grid actions use the new value.
	 */
	public void changedata(String nubeN){
		nube=nubeN;
		if (noticeGridViewAdapter != null) {
			noticeGridViewAdapter.setData(nubeN);
		}
	}
	/**
	 * A non-empty draft is written with selectGroupflag false, so this programmatic insert never
	 * opens the member picker; the cursor then goes to the end. An empty draft clears the box and
	 * moves focus to focusTv, whose listener hides the keyboard once initFlag has been used.
	 */
	public void setDraftTxt(String draftTxt) {
		if (!TextUtils.isEmpty(draftTxt)) {
			selectGroupflag = false;
			commentEditText.setText(draftTxt);
			commentEditText.setSelection(draftTxt.length());
			commentEditText.requestFocus();
		} else {
			commentEditText.setText("");
			if (!focusTv.hasFocus()) {
				focusTv.requestFocus();
				selectGroupflag = true;
			}
		}
	}

    /**
     * Inserts name plus the char with code 8197 at the cursor and places the cursor after both;
     * the watcher treats that trailing char as the marker for deleting the name as one unit.
     * Example: text "hi @" with the cursor at 4 and name "Ann" gives length 8 and cursor 3+4+1=8.
     * The setText call reports after=8, so the '@' check is skipped.
     */
    public void setSpecialtxt(String name) {
        LogUtil.d("编辑栏有@某人"+name);
        int pos = commentEditText.getSelectionStart();
        String textStr = commentEditText.getEditableText().toString();
        StringBuffer sb = new StringBuffer();
        sb.append(textStr);
        sb.insert(pos, name + (char) 8197); // 8197 unicode对应的char类型
        String setText = sb.toString();
        commentEditText.setText(setText);

        commentEditText.setSelection(name.length() + pos + 1);// 光标设置到@后面
        commentEditText.requestFocus();
        CommonUtil.showSoftInputFromWindow(chatActivity);
    }
	/**
	 * If the box has no focus, focusing it lets its focus listener close the panels and show the
	 * keyboard. If it already has focus no focus event fires, so the panels are closed and the
	 * keyboard is shown here directly.
	 */
	public void requestInputFocus(){
		if (!commentEditText.hasFocus()) {
			commentEditText.setSelection(commentEditText.getText().length());
			commentEditText.requestFocus();
		} else {
			if (moreSelctLayout.getVisibility() == View.VISIBLE) {
				moreSelctLayout.setVisibility(View.GONE);
				moreSelectBtn
						.setBackgroundResource(R.drawable.chat_more_btn);
			}
			if (recordLayout.getVisibility() == View.VISIBLE) {
				recordLayout.setVisibility(View.GONE);
			}

			// 编辑框获取焦点，并显示软件盘
			CommonUtil.showSoftInputFromWindow(chatActivity);
		}

	}

	/**
	 * Trimmed, so a box holding only whitespace returns an empty string.
	 */
	public String obtainInputTxt(){
		return commentEditText.getText().toString().trim();
	}
	/**
	 * Closes both panels and resets the more button image, without changing focus or the keyboard.
	 */
	public void setHide(){
		if (moreSelctLayout.getVisibility() == View.VISIBLE) {
			moreSelctLayout.setVisibility(View.GONE);
			moreSelectBtn.setBackgroundResource(R.drawable.chat_more_btn);
		}
		if (recordLayout.getVisibility() == View.VISIBLE) {
			recordLayout.setVisibility(View.GONE);
		}
	}


	private void initOnclik() {
		noticeRecordLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			/*
			 * 录音 键盘切换
			 */
			@Override
			public void onClick(View arg0) {
				// Toggles between voice mode (center hold-to-talk shown, text box and attachment
				// panel hidden) and keyboard mode. hideGridView runs after either direction.
				if (noticeRecordCenter.getVisibility() == View.GONE) {
					commentEditText.setVisibility(View.GONE);
					noticeRecordCenter.setVisibility(View.VISIBLE);
					moreSelctLayout.setVisibility(View.GONE);
					moreSelectBtn.setBackgroundResource(R.drawable.chat_more_btn);
					noticeRecordLeftBtn.setBackgroundResource(R.drawable.m_left_keybord_btn);
				}else {
					noticeRecordCenter.setVisibility(View.GONE);
					commentEditText.setVisibility(View.VISIBLE);
					noticeRecordLeftBtn.setBackgroundResource(R.drawable.m_record_left_btn);
				}
				hideGridView();
				
			}
		});
		noticeRecordBtn
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Leaving the record button puts the hint back to the idle press-to-record
						// text.
						if (!hasFocus) {
							noticeRecordTip
									.setText(R.string.tv_pressed_recording);
						}
					}
				});
		commentEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						LogUtil.d("输入框 onFocusChange:" + hasFocus);
						if (hasFocus) {
							// The first focus after construction is only consumed (see initFlag).
							if (initFlag) {
								initFlag = false;
								return;
							}
							// 异步隐藏附属信息
							moreSelctLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									moreSelctLayout.setVisibility(View.GONE);
								}
							}, 300);
							moreSelectBtn
									.setBackgroundResource(R.drawable.chat_more_btn);
							if (recordLayout.getVisibility() == View.VISIBLE) {
								recordLayout.setVisibility(View.GONE);
							}

							// 编辑框获取焦点，并显示软件盘
							CommonUtil.showSoftInputFromWindow(chatActivity);
						}
					}
				});
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// During a fast double tap the EditText handles the touch normally. A first tap on
				// an unfocused box closes the panel, takes focus and consumes the event.
				if (CommonUtil.isFastDoubleClick()) {
					return false;
				}
				if (!commentEditText.hasFocus()) {
					moreSelctLayout.setVisibility(View.GONE);
					commentEditText.requestFocus();
					commentEditText.requestFocusFromTouch();
					return true;
				}
				return false;
			}
		});
		/*** 检测输入框文本的变化 **/
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				int position = commentEditText.getSelectionStart();
				String mStr = commentEditText.getEditableText().toString();
				beforeLength = mStr.length();
				// after>1 marks a multi-character insert such as a paste or setText, which
				// suppresses the '@' trigger for this edit.
				if (after > 1) {
					selectGroupflag = false;
				}
				//处理删除空格键字符问题
                if (after <= 0 && position >= 3) {
                    if (mStr.charAt(position - 1) == (char) 8197) {
                        int pos = mStr.substring(0, position - 1).lastIndexOf(
                                '@');
                        beforePos = pos;
                        if (pos != -1) {
                            String startStr = mStr.substring(0, pos);
                            String lastStr = mStr.substring(position, mStr.length());
                            saveString = startStr + lastStr;
                            deleFlag = true;
                        }
                    }
                }
			}
			@Override
			public void afterTextChanged(Editable s) {
				String editTextStr = commentEditText.getEditableText().toString();
				int pos = commentEditText.getSelectionStart();
				// Empty text shows the more button in place of send.
				if (TextUtils.isEmpty(editTextStr)) {
					commentSendBtn.setVisibility(View.GONE);
					moreSelectBtn.setVisibility(View.VISIBLE);
				} else {
					moreSelectBtn.setVisibility(View.GONE);
					commentSendBtn.setVisibility(View.VISIBLE);
					// Applies the prepared removal only if the text really shrank. deleFlag is
					// cleared before setText because that nested setText re-enters this watcher.
					if (deleFlag && beforeLength > editTextStr.length()) {
	                    deleFlag = false;
						commentEditText.setText(saveString);
						commentEditText.setSelection(beforePos);
						saveString = "";
					}
					// Opens the member picker only when text grew, the flag allows it, and the
					// char just before the cursor is '@'.
					if ((beforeLength < editTextStr.length())//输入字符情况
							&& selectGroupflag
							&& ("@").equals((editTextStr.charAt(pos - 1) + ""))) {//输入@新添加
                        editTextStr = commentEditText.getEditableText().toString();
						callback.onSelectGroupMemeber();
					}
					// Reset here so that only the edit right after a suppressing insert is exempt.
					selectGroupflag = true;
				} 
			}
		});

		// Fast double taps are ignored, and the owner can veto through doPreSendCheck. A box with
		// only whitespace is cleared without sending.
		commentSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isFastDoubleClick()) {
					return;
				}
				if (callback != null){
					boolean result = callback.doPreSendCheck();
					if (!result){
						return;
					}
				}				
				String commentStr = commentEditText.getEditableText().toString()
						.trim();
				if (TextUtils.isEmpty(commentStr)) {
					commentEditText.setText("");
					return;
				} else {
					sendMessage();
				}
			}
		});
		/** 更多按钮点击 **/
		moreSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isFastDoubleClick()) {
					return;
				}
				if (callback != null){
					boolean result = callback.doPreSendCheck();
					if (!result){
						return;
					}
				}
				if (noticeRecordCenter.getVisibility() == View.VISIBLE) {
					noticeRecordCenter.setVisibility(View.GONE);
					commentEditText.setVisibility(View.VISIBLE);
					noticeRecordLeftBtn.setBackgroundResource(R.drawable.m_record_left_btn);
				}
				if (recordLayout.getVisibility() == View.VISIBLE) {
					recordLayout.setVisibility(View.GONE);
				} else if (moreSelctLayout.getVisibility() == View.VISIBLE) {
					moreSelctLayout.setVisibility(View.GONE);
					commentEditText.requestFocus();
					CommonUtil.showSoftInputFromWindow(chatActivity);
					moreSelectBtn.setBackgroundResource(R.drawable.chat_more_btn);
				} else {
					moreSelectBtn
							.setBackgroundResource(R.drawable.m_notice_more_btn);
					CommonUtil.hideSoftInputFromWindow(chatActivity);
					showGridView();
					if (!focusTv.hasFocus()) {
						focusTv.requestFocus();//防止无焦点
					}
				}
			}
		});
		focusTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.d("focusTv onFocusChange:" + hasFocus);
				if (hasFocus) {
					if (initFlag) {
						initFlag = false;
						return;
					}
					CommonUtil.hideSoftInputFromWindow(chatActivity);
				}
			}

		});
	}
	/**
	 * Delayed by 350 ms; the inner check skips the change if the panel has become visible in the
	 * meantime.
	 */
	private void showGridView() {
		moreSelctLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (moreSelctLayout.getVisibility() == View.GONE) {
					noticeGridView.setVisibility(View.VISIBLE);
					moreSelctLayout.setVisibility(View.VISIBLE);
				}
			}
		}, 350);
	}
	
	
	/**
	 * Posted, so it runs after the current UI event, and it acts only if the panel is visible at
	 * that time.
	 */
	private void hideGridView() {
		moreSelctLayout.post(new Runnable() {
			@Override
			public void run() {
				if (moreSelctLayout.getVisibility() == View.VISIBLE) {
					noticeGridView.setVisibility(View.GONE);
					moreSelctLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public boolean isPanelVisible() {
		return moreSelctLayout.getVisibility() == View.VISIBLE
				|| recordLayout.getVisibility() == View.VISIBLE;

	}
	/**
	 * Description:发送文本消息
	 */
	public void sendMessage() {
		if (callback != null && callback.onSendTxtMsg(commentEditText.getEditableText().toString())){
            commentEditText.setText("");
		}
	}
	
	/**
	 * Each share and call action forwards to the matching callback and only logs when there is no
	 * callback.
	 */
	private void shareVideo() {
		if (callback != null){
			callback.onSendVideo();
		}else{
			LogUtil.d("callback==null");
		}
	}

	private void sharePhoto() {
		if (callback != null){
			callback.onSendPic();
		}else{
			LogUtil.d("callback==null");
		}
	}

	public void shareVcard() {
		if (callback != null){
			callback.onSendVcard();
		}else{
			LogUtil.d("callback==null");
		}
	}
	
	/**
	 * Shows the record panel in its idle state, with the timer hidden and the grid closed.
	 */
	public void shareRecord() {
		hideGridView();
		noticeRecordTip.setText(R.string.tv_pressed_recording);
		noticeRecordTime.setVisibility(View.INVISIBLE);
		recordLayout.setVisibility(View.VISIBLE);
	}
	

	public void makeAudioCall() {
		if (callback != null){
			callback.onAudioCall();
		}else{
			LogUtil.d("callback==null");
		}
	
	}
	
	public void makeVedioCall() {
		if (callback != null){
			callback.onVedioCall();
		}else{
			LogUtil.d("callback==null");
		}
	}
	public void makeMeetingRoom() {
		if (callback != null){
			callback.onMeetingCall();
		}else{
			LogUtil.d("callback==null");
		}
	}
	/**
	 * Compares the event's x and y with the center button's window location, so hits only match if
	 * the event uses the window's origin. Down inside the button starts recording, up always
	 * stops, and moves during recording switch between send and cancel. Always returns true,
	 * consuming the event.
	 */
	public boolean handleRecordLayoutTouchEvent(MotionEvent event) {
		int cur_x = (int) event.getX();
		int cur_y = (int) event.getY();
		int[] recordBtnLocation = new int[2];
		noticeRecordCenter.getLocationInWindow(recordBtnLocation);
		int recordBtnX = recordBtnLocation[0];
		int recordBtnY = recordBtnLocation[1];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cur_x > recordBtnX
					&& cur_x < recordBtnX + noticeRecordCenter.getWidth()
					&& cur_y > recordBtnY
					&& cur_y < recordBtnY + noticeRecordCenter.getHeight()) {
				noticeRecordCenter.setText("松开 发送");
				if (noticeRecordCenter.getVisibility() == View.VISIBLE) {

					// Called on every in-button down while voice mode shows, even when startRecord
					// then returns because a recording is already under way.
					callback.onAudioRecStart();
					startRecord();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			noticeRecordCenter.setText("按住 说话");
			stopRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored until the delayed start has set the recording state; by then
			// showPopWinwow has set mRecordBtn and recordTxtTip.
			if (recordingStatus != RECORDING_STATUS_ING) {
				break;
			}
			// Down uses strict bounds, while moves use inclusive ones. Inside, the playing
			// animation shows and release will send; the break skips the cancel code below.
			if (cur_x >= recordBtnX
					&& cur_x <= recordBtnX + noticeRecordCenter.getWidth()
					&& cur_y >= recordBtnY
					&& cur_y <= recordBtnY + noticeRecordCenter.getHeight()) {
				recordTxtTip.setText("手指上滑，取消发送\t");
				noticeRecordCenter.setText("松开 发送");
				int playRes = R.anim.record_btn_playing;
				mRecordBtn.setBackgroundResource(playRes);
				AnimationDrawable drawable = (AnimationDrawable) mRecordBtn
						.getBackground();
				mRecordBtn.post(new Runnable() {
					public void run() {
						drawable.start();
					}
				});
				isRecordSend = true;
				break;
			} else {
				noticeRecordCenter.setText("松开手指，取消发送");
				recordTxtTip.setText("松开手指，取消发送");
			}

			// 滑出按钮区域显示取消发送录音
			if (null != popupWindow) {
				mRecordBtn.setBackgroundResource(R.drawable.meeting_record_cancle_icon);
			}
			// 松开后不发送
			isRecordSend = false;
			break;
		}
		return true;
	}
	/**
	 * Only starts from idle. It shows the popup and enters ready; 100 ms later, if still ready, it
	 * enters recording and starts the recorder and a tick thread. A touch up within those 100 ms
	 * returns to idle, so the delayed task does nothing.
	 */
	private void startRecord() {
		LogUtil.d("开始录音");
		if (recordingStatus != RECORDING_STATUS_IDLE) {
			LogUtil.d("录音已经开始");
			return;
		}
		showPopWinwow();
		recordingStatus = RECORDING_STATUS_READY;

		noticeRecordTip.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recordingStatus == RECORDING_STATUS_READY) {
					isRecordSend = true;
					recordingStatus = RECORDING_STATUS_ING;

					boolean started = recorder.start();// 开始录音
					LogUtil.d("record started:" + started);

					noticeRecordTime.setVisibility(View.VISIBLE);
					noticeRecordTip.setText(R.string.tv_flingup_cancel);
					rcdProgressBar.setProgress(0);
					rcdProgressBar.setVisibility(View.VISIBLE);
					rcdSeconds = 0;

					familyCircleA.setVisibility(View.INVISIBLE);
					// Each start gets a new runnable, and stopRecording cancels the current one
					// through its isCancel flag.
					rcdProgressRun = new RcdRunnable();
					rcdProgressRun.index = rcdIndex++;
					new Thread(rcdProgressRun).start();
				}
			}
		}, 100);
	}
	/**
	 * startRecord moves idle to ready, its delayed task moves ready to recording, and stopRecord
	 * or resetRecordParams move back to idle.
	 */
	private static final int RECORDING_STATUS_IDLE = 0;
	private static final int RECORDING_STATUS_READY = 1;
	private static final int RECORDING_STATUS_ING = 2;
	private int recordingStatus = RECORDING_STATUS_IDLE;
	private RcdRunnable rcdProgressRun = null;
	/**
	 * Description:停止录音
	 */
	public void stopRecord() {
		LogUtil.d("停止录音");
		if (popupWindow!=null) {
			mRecordBtn.setBackgroundResource(R.drawable.meeting_record_icon_6);
			popupWindow.dismiss();
		}
		if (recordingStatus == RECORDING_STATUS_IDLE) {
			LogUtil.d("录音已停止");
			return;
		} else if (recordingStatus == RECORDING_STATUS_READY) {
			LogUtil.d("录音正在准备中");
			recordingStatus = RECORDING_STATUS_IDLE;
		} else {
			if (isRecordSend) {
				// 要发送录音，则等待500ms录入最后的内容后再停止录音
				noticeRecordTip.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopRecording();
						sendRecordedFile();
						resetRecordParams();
					}
				}, 500);
			} else {
				// 取消发送
				stopRecording();
				File rcdFile = new File(recorder.getRcdFilePath());
				if (null != rcdFile && rcdFile.exists()) {
					boolean del = rcdFile.delete();
					LogUtil.d("取消发送，删除录音文件:" + del);
				}
				resetRecordParams();
			}
		}
	}

	/**
	 * Runs last, so the state returns to idle only after the file has been handled.
	 */
	private void resetRecordParams() {
		recordingStatus = RECORDING_STATUS_IDLE;
		isRecordSend = false;
		rcdSeconds = 0;
	}

	/**
	 * Cancels the tick thread by flag (its loop exits after the current sleep), resets the timer
	 * UI and stops the recorder. It leaves recordingStatus unchanged.
	 */
	private void stopRecording() {
		if (rcdProgressRun != null) {
			LogUtil.d("cancelRun,index:" + rcdProgressRun.index);
			rcdProgressRun.isCancel = true;
			rcdProgressRun = null;
		}
		noticeRecordTip.setText(R.string.tv_pressed_recording);// 文案变成按住说话
		noticeRecordTime.setVisibility(View.INVISIBLE);// 隐藏了录音时长
		noticeRecordTime.setText("00:00");
		familyCircleA.setVisibility(View.GONE);// 波纹消失
		familyCircleB.setVisibility(View.GONE);
		rcdProgressBar.setProgress(0);
		rcdProgressBar.setVisibility(View.INVISIBLE);
		recorder.stop();// 停止录音
	}

	private void sendRecordedFile() {
		// Each tick shows the counter and then increments it, so the counter is one ahead and one
		// is subtracted; 60 or more gives 60. Example: after the 00:05 tick, rcdSeconds is 6 and 5
		// s are sent. A release after only the 00:00 tick gives 0, which shows the too-short
		// toast.
		int recordTime = rcdSeconds < 60 ? (rcdSeconds - 1) : 60;
		if (recordTime < 1) {
			LogUtil.d("录音时间太短，不发送");
			Toast.makeText(chatActivity, R.string.toast_aud_rcd_short, Toast.LENGTH_SHORT)
					.show();
			isRecordSend = false;
		} else {
			File rcdFile = new File(recorder.getRcdFilePath());
			if (!rcdFile.exists()) {
				LogUtil.d("录音文件不存在，不发送");
				isRecordSend = false;
			} else if (rcdFile.length() < 800) {
				LogUtil.d("录音文件小于800Byte，不发送:" + rcdFile.length());
				isRecordSend = false;
			}
		}

		// Any rejection above deletes the file; otherwise the path and the duration in seconds go
		// to onSendAudio.
		if (isRecordSend) {
			// 发送录音
			LogUtil.d("发送音频：" + recordTime + "s | "
					+ recorder.getRcdFilePath());
			callback.onSendAudio(recorder.getRcdFilePath(), recordTime);
		} else {
			File rcdFile = new File(recorder.getRcdFilePath());
			if (null != rcdFile && rcdFile.exists()) {
				boolean del = rcdFile.delete();
				LogUtil.d("取消发送，删除录音文件:" + del);
			}
		}

	}
	
	
	/**
	 * @Description：页面销毁，关闭对话框
	 */
	public void onDestroy() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * A recording marked for sending is still sent after the usual 500 ms delay.
	 */
	public void onPause() {
		stopRecord();
	}
	public void onStop() {
	}
	
	/**
	 * Returns true only when nube is shorter than 12 chars and no stored friend record with a
	 * non-empty number is found; longer values always give false.
	 */
	private boolean isFriend() {
		boolean result = false;
		if (nube.length() < 12) {
			ContactFriendPo po = new NetPhoneDaoImpl(chatActivity)
					.queryFriendInfoByNube(nube);
			if (po == null || TextUtils.isEmpty(po.getNubeNumber())) {// 不是好友
				result = true;
			}
		}
		return result;
	}
	/**
	 * Opens the grid at once, unlike the more button's 350 ms delay, and closes the record panel.
	 */
	public void showSelectlayout(){
		LogUtil.d("showSelectlayout");
		moreSelectBtn.setBackgroundResource(R.drawable.m_notice_more_btn);
		focusTv.requestFocus();
		recordLayout.setVisibility(View.GONE);
		moreSelctLayout.setVisibility(View.VISIBLE);
		noticeGridView.setVisibility(View.VISIBLE);

	}
	
	   //录音时AMR音频
    private PopupWindow popupWindow = null;
	private View menuView;
	private ImageView mRecordBtn = null;
	private TextView recordTxtTip = null;
	NoticeGridViewAdapter noticeGridViewAdapter=null;
    
    /**
     * Inflates a new popup, centres it over the message list view, and starts the recording
     * animation in a posted runnable so it runs after the view is attached.
     */
    private void showPopWinwow() {
    	  menuView = View.inflate(chatActivity,
    				R.layout.m_record_poupowindow_layout, null);
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		recordTxtTip = (TextView)menuView.findViewById(R.id.canclebtn);
		mRecordBtn = (ImageView) menuView.findViewById(R.id.m_record_audio_icon);

		popupWindow.showAtLocation((View) chatActivity.
				findViewById(R.id.notice_listview),
                Gravity.CENTER, 0, 0);

		int playRes = R.anim.record_btn_playing;
		mRecordBtn.setBackgroundResource(playRes);
		final AnimationDrawable drawable = (AnimationDrawable) mRecordBtn
				.getBackground();
		mRecordBtn.post(new Runnable() {
			public void run() {
				drawable.start();
			}
		});
	
	}
    
    /**
     * Background loop that posts one tick per second to the UI thread while recording and not
     * cancelled. At 60 s a tick shows 01:00 and calls stopRecord instead of incrementing.
     */
    class RcdRunnable implements Runnable{

		public boolean isCancel = false;
		public int index = 0;
		@Override
		public void run() {
			while (recordingStatus == RECORDING_STATUS_ING && !isCancel) {
				chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rcdProgressBar.setProgress(rcdSeconds);
						// The circle pattern only runs while circle A is not GONE; stopRecording
						// sets it GONE, so late ticks leave both circles hidden. By rcdSeconds mod
						// 4: 1 shows both circles, 2 and 0 show only A, 3 shows neither.
						if (familyCircleA.getVisibility() != View.GONE) {
							if (rcdSeconds % 4 == 1) {
								familyCircleA.setVisibility(View.VISIBLE);
								familyCircleB.setVisibility(View.VISIBLE);
							} else if (rcdSeconds % 4 == 2) {
								familyCircleA.setVisibility(View.VISIBLE);
								familyCircleB.setVisibility(View.INVISIBLE);
							} else if (rcdSeconds % 4 == 3) {
								familyCircleA.setVisibility(View.INVISIBLE);
								familyCircleB.setVisibility(View.INVISIBLE);
							} else if (rcdSeconds % 4 == 0) {
								familyCircleA.setVisibility(View.VISIBLE);
								familyCircleB.setVisibility(View.INVISIBLE);
							}
						}

						// Values under 10 get a leading zero, and 10 to 59 print as 00:ss.
						if (rcdSeconds < 10) {
							noticeRecordTime.setText("00:0" + rcdSeconds);
						} else if (rcdSeconds >= 60) {
							LogUtil.d("录音满60s，自动停止");
							noticeRecordTime.setText("01:00");// 时长改变
							stopRecord();// 关掉录音
							return;
						} else {
							noticeRecordTime.setText("00:" + rcdSeconds);// 时长改变
						}
						rcdSeconds++;
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtil.e("InterruptedException", e);
				}
			}
		}
	
	}

    /**
     * Implemented by the owning screen. The return of onSendTxtMsg decides whether the box is
     * cleared, and doPreSendCheck returning false blocks both the send and more buttons.
     */
    public interface SendCallbackInterface {
        public void onSendVideo();

        public void onSendPic();

        public void onSendVcard();

        public void onMeetingCall();

        public void onAudioCall();

        public void onVedioCall();

        /**
         * recordTime is whole seconds, from 1 to 60.
         */
        void onSendAudio(String recorderFilePath, int recordTime);

        public boolean onSendTxtMsg(String msgContent);

        public void onSelectGroupMemeber();

        /**
         * 做发送前的检查工作
         * @return true 可以继续发送 false 不可以继续发送
         * */
        public boolean doPreSendCheck();
        
        public void onAudioRecStart();
    }
}
