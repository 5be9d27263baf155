/*
 * Runs the audio check screen: a start or restart tap shows a spinning progress panel, registers a
 * result callback on the AudioDetectHelper singleton, starts detection and arms a 20 s timeout.
 * Every result, timer tick and lifecycle event is turned into a message for mHandler, which swaps
 * the panels (rl3 for success, rl4 for failure or timeout) and clears isVoiceDetecting. After a
 * success a 2 s timer closes the screen. onStop cancels the timers, swaps in a no-op callback and
 * queues a finish message, after which the handler ignores everything.
 */
package com.valmezo.netphone.ui.activity.recorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioDetectActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl1, rl2, rl3, rl4;
	/**
	 * Message codes handled by mHandler; timers and detection callbacks post these so that panel
	 * changes happen on the handler's thread and not on a Timer thread.
	 */
	public static final int MSG_START_VOICE_DETECT  = 0X13; // 开始声音检测
	public static final int MSG_VOICE_DETECT_FAILURE  = 0X14; // 声音检测失败
	public static final int MSG_VOICE_DETECT_SUCCESS  = 0X15; // 声音检测成功
	public static final int MSG_VOICE_DETECT_ING  = 0X16; // 正在进行声音检测
	public static final int MSG_VOICE_DETECT_SUCC_TWO_SECONDS  = 0X17; // 声音检测成功2秒后消息
	public static final int MSG_VOICE_DETECT_TIMEOUT  = 0X18; // 声音检测20秒后超时消息
	public static final int MSG_VOICE_DETECT_FINISH  = 0X19; // 声音检测页面finish退出

	/**
	 * True from the start of a run until a success, failure or timeout message arrives; while
	 * true, back navigation is refused and a new start tap only posts a logging message.
	 */
	private boolean isVoiceDetecting = false; // 声音检测是否在检测中
	/**
	 * Set by the timeout message so that the late result of that run is dropped; the callback that
	 * drops it clears the flag again, so only one late result is discarded.
	 */
	private boolean resultReached = false; // 是否已经达到检测结果：超时 或 其他结果
	/**
	 * Holds "未通过" after a failure, a timeout or the finish message, and is empty after a success.
	 */
	private String voiceDetectStatus= "";
	/**
	 * Once the finish message sets this, every case in handleMessage does nothing.
	 */
	private boolean isFinish = false; // 是否Finish

	private ImageView iv;
	private Button start_voice_detect_btn;
	private Button restart_voice_detect; // 重新检测
	private Button voice_detect_back; // 返回键
	
	/**
	 * The 20 s timeout timer; a success or failure message cancels it, and so does clearTimer.
	 */
	TimerTask timertask1 = null;
	Timer timer1 = null;
	
	/**
	 * The 2 s timer, started after a success, that closes the screen.
	 */
	TimerTask timertask = null;
	Timer timer = null;

	/**
	 * No-op callback installed in onStop, so that results the singleton helper delivers later do
	 * nothing in this screen.
	 */
	private static final AudioDetectHelper.AudioDetectCallBack EMPTY_CALLBACK = new AudioDetectHelper.AudioDetectCallBack() {
		@Override
		public void onDetectSuccess(int ret) {
		}

		@Override
		public void onDetectFail(int reason) {
		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_detect);
        getTitleBar().setTitle("声音检测");
        init_widget();
    }

    /**
     * 初始化界面
     */
    private void init_widget() {
    	rl1 = (RelativeLayout) findViewById(R.id.voice_detect_rl_1);
		rl2 = (RelativeLayout) findViewById(R.id.voice_detect_rl_2);
		rl3 = (RelativeLayout) findViewById(R.id.voice_detect_rl_3);
		rl4 = (RelativeLayout) findViewById(R.id.voice_detect_rl_4);
		rl1.setVisibility(View.VISIBLE);
		iv = (ImageView) findViewById(R.id.rotate_iv);
    	voice_detect_back = (Button) findViewById(R.id.back_btn);
    	voice_detect_back.setVisibility(View.VISIBLE);
    	voice_detect_back.setOnClickListener(this);
    	start_voice_detect_btn = (Button) findViewById(R.id.start_voice_detect); // 开始检测按钮
    	start_voice_detect_btn.setOnClickListener(this);
    	restart_voice_detect = (Button) findViewById(R.id.restart_voice_detect); // 重新检测
    	restart_voice_detect.setOnClickListener(this);
    }
    
    /**
     * 开始声音检测
     */
	private void start_voice_detect() {
		// A second start during an active run does not restart detection; it only posts a message
		// that logs.
		if (isVoiceDetecting) {
			LogUtil.d("BootManager::startVoiceDetect() 正在进行声音检测,请勿重复点击");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_VOICE_DETECT_ING);
			}
		} else {
			// Only the progress panel is left visible; the linear interpolator keeps the image
			// rotating at a steady speed.
			rl1.setVisibility(View.INVISIBLE);
			rl3.setVisibility(View.INVISIBLE);
			rl4.setVisibility(View.INVISIBLE);
			rl2.setVisibility(View.VISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(AudioDetectActivity.this, R.anim.voice_detect_anim);
			LinearInterpolator lin = new LinearInterpolator();  
			operatingAnim.setInterpolator(lin);  
			iv.startAnimation(operatingAnim);  
			isVoiceDetecting = true;

			// A new callback is registered for each run, and the helper reports to whichever
			// callback was set last.
			AudioDetectHelper.getInstance().setAudioDetectCallBack(new AudioDetectHelper.AudioDetectCallBack() {
				
				@Override
				public void onDetectSuccess(int ret) {
					
					// If the 20 s timeout has already shown failure, this late result is discarded
					// and the flag is reset.
					if (resultReached) {
						LogUtil.d(" 声音检测 已经20秒超时，成功结果不保存: " + ret);
						resultReached = false;
					} else {
						LogUtil.d(" 声音检测成功: " + ret);
						// The result value travels in arg1; the handler shows the success panel,
						// and the 2 s timer scheduled below then closes the screen.
						Message msg = new Message();
						msg.arg1 = ret;
						msg.what = MSG_VOICE_DETECT_SUCCESS;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
						timertask = new TimerTask() {  
							  
							@Override  
							public void run() {  
								if(mHandler != null) {
									mHandler.sendEmptyMessage(MSG_VOICE_DETECT_SUCC_TWO_SECONDS);
								}
							}  
						};  
						  
						timer = new Timer();  
						timer.schedule(timertask, 2*1000);
					}
					
					
				}
				
				@Override
				public void onDetectFail(int reason) {
					
					if (resultReached) {
						LogUtil.d(" 声音检测 已经20秒超时，失败结果不保存");
						resultReached = false;
					} else {
						LogUtil.d("声音检测失败: " + reason);
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_VOICE_DETECT_FAILURE);
						}
					}
					
					
				}
			});
			
			AudioDetectHelper.getInstance().startDetect();
			
			// 启动20s超时timer
			timertask1 = new TimerTask() {  
				  
				@Override  
				public void run() {  
					if(mHandler != null) {
						mHandler.sendEmptyMessage(MSG_VOICE_DETECT_TIMEOUT);
					}
				} 
			}; 
			  
			// Example: if no result arrives within 20000 ms, the timeout message shows the failure
			// panel and sets resultReached.
			timer1 = new Timer();
			timer1.schedule(timertask1, 20000);
		}
	}
	
	@Override
	protected void onStop() {
		// The finish message is only queued, so isFinish becomes true when the handler runs it
		// after this method; the timers are cancelled and the callback replaced right away, so no
		// new result or timer messages are produced.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_VOICE_DETECT_FINISH);
		}
		LogUtil.d("onStop");
		clearTimer();
		AudioDetectHelper.getInstance().setAudioDetectCallBack(EMPTY_CALLBACK);
		finish();
		super.onStop();
		
	};
	
	/**
	 * Each field is checked for null first, so calling this when no timers exist just skips every
	 * step.
	 */
	private void clearTimer() {
		if (timertask != null) {
			LogUtil.d("2秒自动返回timertask取消");
			timertask.cancel();
			timertask = null;
		} 
		if (timer != null) {
			LogUtil.d("2秒自动返回timer取消");
			timer.cancel();
			timer = null;
		} 
		if (timertask1 != null) {
			LogUtil.d("20秒自动返回timertask取消");
			timertask1.cancel();
			timertask1 = null;
		} 
		if (timer1 != null) {
			LogUtil.d("20秒自动返回timer取消");
			timer1.cancel();
			timer1 = null;
		} 
	}

	@Override
	public void onBackPressed() {
		LogUtil.d("系统返回键");
		// Leaving is refused during an active run; otherwise the pending timers are cancelled
		// before finishing.
		if (!isVoiceDetecting) {
			clearTimer();
			finish();
		} else {
			CommonUtil.showToast("正在检测中，请稍后...");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_voice_detect: // 开始声音检测
			LogUtil.d("开始声音检测");
			// Start and restart follow the same path; isFastDoubleClick filters rapid repeat taps
			// before anything is posted.
			if (!CommonUtil.isFastDoubleClick()) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_START_VOICE_DETECT);
				}
				start_voice_detect();
			}
			break;
		case R.id.restart_voice_detect: // 重新检测
			LogUtil.d("重新检测");
			if (!CommonUtil.isFastDoubleClick()) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_START_VOICE_DETECT);
				}
				start_voice_detect();
			}
			break;
		case R.id.back_btn: // UI返回键
			LogUtil.d("UI返回");
			if (!CommonUtil.isFastDoubleClick()) {
				if (!isVoiceDetecting) {
					clearTimer();
					finish();
				} else {
					CommonUtil.showToast("正在检测中，请稍后...");
					logD("正在检测中，请稍后...");
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created without a Looper argument while the activity is being built, so handleMessage runs
	 * on that thread; each case first checks isFinish.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_VOICE_DETECT: // 开始声音检测
				if (!isFinish) {
					LogUtil.d("开始声音检测消息 ");
				}
				break;
			case MSG_VOICE_DETECT_FAILURE: // 声音检测失败
				if (!isFinish) {
					// Success and failure both cancel the pending 20 s timeout so that it cannot
					// later replace the result panel.
					if (timertask1 != null) {
						// 是否有20秒timeout
						LogUtil.d("20秒超时timertask1取消");
						timertask1.cancel();
						timertask1 = null;
					} 
					if (timer1 != null) {
						System.out.println("20秒超时timer1取消");
						timer1.cancel();
						timer1 = null;
					} 
					LogUtil.d("声音检测失败消息");
					isVoiceDetecting = false;
					voiceDetectStatus = "未通过";
					rl2.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_VOICE_DETECT_SUCCESS: // 声音检测成功
				if (!isFinish) {
					if (timertask1 != null) {
						// 是否有20秒timeout
						LogUtil.d("20秒超时timertask1取消");
						timertask1.cancel();
						timertask1 = null;
					} 
					if (timer1 != null) {
						LogUtil.d("20秒超时timer1取消");
						timer1.cancel();
						timer1 = null;
					} 
					LogUtil.d("声音检测成功消息");
					isVoiceDetecting = false;
					voiceDetectStatus = "";
					rl2.setVisibility(View.INVISIBLE);
					rl3.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_VOICE_DETECT_ING:
				if (!isFinish) {
					LogUtil.d("正在进行声音检测消息 ");
				}
				break;
			// Posted 2 s after a success; closes the screen.
			case MSG_VOICE_DETECT_SUCC_TWO_SECONDS:
				if (!isFinish) {
					LogUtil.d("声音检测成功2秒钟消息 ");
					finish();
				}
				break;
			case MSG_VOICE_DETECT_TIMEOUT:
				if (!isFinish) {
					LogUtil.d("声音检测20秒超时消息 ");
					// The run is shown as failed, but detection itself is not stopped;
					// resultReached makes its eventual callback be discarded.
					resultReached = true;
					isVoiceDetecting = false;
					voiceDetectStatus = "未通过";
					rl2.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_VOICE_DETECT_FINISH:
				if (!isFinish) {
					LogUtil.d("声音检测页面Finish消息 ");
					// After this, any pending 2 s, timeout or result message is ignored.
					isFinish = true;
					voiceDetectStatus = "未通过";
				}
				break;
			default:
				break;
			}
		}
	};
}
