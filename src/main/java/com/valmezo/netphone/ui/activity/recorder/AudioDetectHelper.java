/*
 * Singleton that runs one audio check. It saves the voice-call volume, switches to the speaker at
 * maximum volume, and asks MediaHelper to play and record into RECORD_FILE_SAVE_PATH. It then
 * waits for the end event in notifyEvt, where it restores the audio settings and analyses the
 * recording. The outcome and a failure streak go into the app preferences and are reported to the
 * registered AudioDetectCallBack, and the file is uploaded. setAudioDetectCallBack must be called
 * before startDetect for the result to reach a listener.
 */
package com.valmezo.netphone.ui.activity.recorder;

import android.content.Context;
import android.media.AudioManager;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.LogUtil;

/**    
 * @Description: 提供声音自动检测功能
 * 
 */
public class AudioDetectHelper implements IMediaHelperCb{
	
	private int initVolume = 0;
	/**
	 * Taken from the application context once, when the singleton is constructed.
	 */
	private AudioManager mAudioManager = (AudioManager) NetPhoneApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
	private AudioDetectCallBack mAudioDetectCallBack;
	private static AudioDetectHelper mAudioDetectHelper;
	/**
	 * A single fixed file is overwritten by each recording, read by the analysis and then
	 * uploaded.
	 */
	public static final String RECORD_FILE_SAVE_PATH = "data/data/com.valmezo.shouyiwang/files/asyRecord.pcm";
	
	/**
	 * A parse result of exactly this value counts as success even though it is not positive; the
	 * echo tail for it is stored as 0.
	 */
	public final static int SUCCESS_PR_AEC=-4;
	
	public interface AudioDetectCallBack{
		void onDetectSuccess(int ret);
		void onDetectFail(int reason);
	}
	
	private AudioDetectHelper (){
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object together with its
	 * current callback.
	 */
	public static AudioDetectHelper getInstance() {
		if (mAudioDetectHelper == null) {
			mAudioDetectHelper = new AudioDetectHelper();
		}
		return mAudioDetectHelper;
	}
	
	public void setAudioDetectCallBack(AudioDetectCallBack callback){
		mAudioDetectCallBack = callback;
	}
	
	public void startDetect() {
		startRecord();
	}
	
	/**
	 * 同步播放并录音
	 */
	private void startRecord() {
		LogUtil.begin("");
		setAudioParams();
		MediaHelper.instance(NetPhoneApplication.getContext()).setCallback(this);
		MediaHelper.instance(NetPhoneApplication.getContext()).syncPlayAndRecord(RECORD_FILE_SAVE_PATH);
		LogUtil.end("");
	}
	/**
	 * 播放完成后开始延时分析
	 */
	private void startAnalize(){
		LogUtil.begin("");
		// Outcome rule: ret > 0 or ret == -4 is success, and any other value, including 0, is
		// failure. Example: ret 0 fails, ret -4 succeeds and stores 0, ret 120 stores 120.
		int ret = parseAudioDelay.parse(RECORD_FILE_SAVE_PATH);
		LogUtil.d("ret:"+ret);
		if(ret<=0&&ret!=SUCCESS_PR_AEC){//检测失败
			//增加检测失败次数
			int ng_times = Integer.parseInt(NetPhoneApplication.getPreference().getKeyValue(PrefType.HAS_AUDIO_DETECTED_NG_TIMES, "0"));
			ng_times += 1;
			NetPhoneApplication.getPreference().setKeyValue(PrefType.HAS_AUDIO_DETECTED_NG_TIMES, String.valueOf(ng_times));
			LogUtil.d("检测失败，连续检索失败数PrefType.HAS_AUDIO_DETECTED_NG_TIMES="+ng_times);
			//保存检测失败原因
			LogUtil.d("检测失败，检测失败原因："+ret);
			NetPhoneApplication.getPreference().setKeyValue(PrefType.HAS_AUDIO_DETECTED_NG_REASON, String.valueOf(ret));
			
			if (ng_times < 5) {
				//失败次数不足5次，按失败回调
				if (mAudioDetectCallBack != null) {
					mAudioDetectCallBack.onDetectFail(ret);
				}
			} else {
				//连续失败达到5次，按成功回调
				LogUtil.d("连续5次检测失败");
				if (mAudioDetectCallBack != null) {
					mAudioDetectCallBack.onDetectSuccess(ret);
				}
			}
		} else {
			// Preferences in this branch are written only when a callback is registered; the echo
			// tail and the OK flag are set, and the streak and reason are reset to 0.
			if (mAudioDetectCallBack != null) {
				// 回音检测成功
				mAudioDetectCallBack.onDetectSuccess(ret);
				// 在回音检测成功的情况下，才将回音时间写入，避免获取不到是写入-4
				int RET = ret;
				if (ret == SUCCESS_PR_AEC) {
					RET = 0;
				}
				LogUtil.d("检测成功，将值写入PrefType.KEY_ECHO_TAIL" + String.valueOf(RET));
				NetPhoneApplication.getPreference()
						.setKeyValue(PrefType.KEY_ECHO_TAIL, String.valueOf(RET));
				// 回音检测成功，设置检测成功标志位
				LogUtil.d("检测成功，设置检测成功标志位:PrefType.HAS_AUDIO_DETECTED_OK为1");
				NetPhoneApplication.getPreference().setKeyValue(
						PrefType.HAS_AUDIO_DETECTED_OK, "1");
				// 重置失败次数和失败原因
				LogUtil.d("检测成功，设置PrefType.HAS_AUDIO_DETECTED_NG_TIMES=0");
				NetPhoneApplication.getPreference().setKeyValue(
						PrefType.HAS_AUDIO_DETECTED_NG_TIMES, "0");
				LogUtil.d("检测成功，设置PrefType.HAS_AUDIO_DETECTED_NG_REASON=0");
				NetPhoneApplication.getPreference().setKeyValue(
						PrefType.HAS_AUDIO_DETECTED_NG_REASON, "0");
			}
		}
		LogUtil.d("开始上传声音文件");
		// The recording is uploaded after every analysis, whatever the outcome.
		new UploadRecordFileAsyncTask().execute(RECORD_FILE_SAVE_PATH);
		LogUtil.end("");
	}
	
	private void setAudioParams() {
    	// 保存默认的音频配置
    	initVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    	mAudioManager.setSpeakerphoneOn(true);
    	final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    	mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
    }
	
	private void restoreAudioParams() {
    	mAudioManager.setSpeakerphoneOn(false);
    	mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, initVolume, 0);
    }

	@Override
	public void callBack() {
	}

	@Override
	public void notifyEvt(int evt, String params) {
		// Only the combined play-and-record end event triggers the restore and the analysis; other
		// events are ignored.
		if(evt==synplayrecord_end)	{
			restoreAudioParams();
			startAnalize();
		}
	}
	
	
	
}
