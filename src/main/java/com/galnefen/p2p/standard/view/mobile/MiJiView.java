/*
 * A developer settings list for a real-time media SDK client. Each row opens a dialog that changes
 * one setting through the connection client, stores the chosen value in a numbered preference slot
 * and reports it to an optional SaveCallback as a small JSON string. Preference slots are 0 for
 * video level, 1 for uplink bandwidth, 2 for downlink bandwidth, 3 for echo tail and 4 for the NPS
 * address. A broadcast receiver registered in init handles asynchronous log-upload results and
 * debug text for a floating overlay window, so uninit must be called to remove the overlay and
 * unregister it.
 */
package com.galnefen.p2p.standard.view.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.connectevent.api.CommonGalnefenConnSDKAPI_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConn_V2_2;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.galnefen.p2p.standard.utils.ResourceUtil;
import com.valmezo.shouyiwang.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListView whose rows are the entries of items, optionally filtered by setShowItems; clicks are
 * mapped back to an items index and dispatched to one dialog builder per entry.
 */
public class MiJiView extends ListView {
    /**
     * Order matters: the click switch and setShowItems both address entries by these indices, 0 to
     * 6.
     */
    private static final String[] items={"设置视频能力","设置上下行带宽","设置回声消除","切换NPS环境","上传日志文件","显示调试信息","复位"};
    /**
     * Parallel to items; true means the row is currently in the adapter, and the click handler
     * needs it to recover the original index.
     */
    private boolean[] show=new boolean[items.length];

	private SharedPreferencesUtils SP=null;
	private Context mContext=null;
	private ICommonGalnefenConn_V2_2 mClient=null;
	private String mPackageName=null;
	
	private SeekBar echoRegionSb=null;
	/**
	 * Echo tail in milliseconds applied by the "restore default" button; it matches the fallback
	 * used when slot 3 is empty.
	 */
	private int DEFAULT_VALUE=100;
	private String currentEchoTail;
	/**
	 * Kept in a field so the seek bar listener can update the dialog title while the user drags.
	 */
	private AlertDialog adecho = null;
	
	/**
	 * Created when a log upload starts and dismissed either on a non-zero UploadLog result or when
	 * the upload result broadcast arrives.
	 */
	private ProgressDialog waitingDlg=null;
	
	/*调试信息浮層相关*/
	private LinearLayout mDebugInfoLayout=null;
    /**
     * Overlay layout parameters, rebuilt on every createDebugFloatView call.
     */
    private WindowManager.LayoutParams wmParams=null;
    private WindowManager mWindowManager=null;
    private TextView mDebugFloatView=null;
    
    private SaveCallback mSaveCallback=null;
	/**
	 * Rebuilt by each action before being passed to mSaveCallback; holds val1 and, for bandwidth,
	 * val2.
	 */
	private JSONObject mSaveCallbackJson=null;
    
	/**
	 * Pre-filled in the NPS dialog when preference slot 4 is empty.
	 */
	public static final String NPS_ADDRESS_DEV ="http://203.0.113.32:81/nps2";

	public MiJiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public MiJiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MiJiView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Shared by all three constructors: creates the SDK client, registers the broadcast receiver
	 * and shows every item.
	 */
	private void init(Context context){
		mContext=context;
		mClient = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(context ,null);
		mPackageName=context.getPackageName();
		SP=new SharedPreferencesUtils();
		// Registers mReceiver against mContext; uninit must later unregister it with the same
		// context.
		bindBroadcast();
		
		ListView list=this;
        // Starts with all seven rows visible so that click positions equal items indices.
        for(int i=0;i<show.length;++i){
            show[i]=true;
        }
        // Layout and view ids are resolved by name at runtime through ResourceUtil.
        list.setAdapter(new ArrayAdapter<String>(context,getId("layout", "butelconnect_miji_item"),
        		getId("id", "miji_items_txt"),items));
        list.setOnItemClickListener(mOnItemClickListener);
	}
	
	public void setCallback(SaveCallback saveCallback){
		mSaveCallback=saveCallback;
	}
	
	/**
	 * Removes the debug overlay if shown and unregisters the receiver; Android throws
	 * IllegalArgumentException if a receiver is unregistered when it is not registered, so call
	 * this once per init.
	 */
	public void uninit(){
		if(mDebugInfoLayout!=null){
			mWindowManager.removeView(mDebugInfoLayout);
			mDebugInfoLayout=null;
		}
    	mContext.unregisterReceiver(mReceiver);
	}
    /**
     * 设置显示条目,0:视频能力；1:上下行带宽；2:回声消除；3:NPS切换；4:上传日志文件；5:调试信息；6:复位
     * @param _show true显示，false隐藏
     */
    public void setShowItems(boolean[] _show){
    	// A null array leaves the current visibility unchanged.
    	if(_show==null)return;
        // Clears every flag first, so entries beyond the end of _show end up hidden.
        for (int i=0;i<show.length;++i){
            show[i]=false;
        }
        List<String> shows=new ArrayList<String>();
        // Stops at the shorter of _show and items, so extra entries in _show are ignored.
        for (int i=0;i<_show.length&&i<items.length;++i) {
            show[i]=_show[i];
            if(_show[i])shows.add(items[i]);
        }
        LogUtil.d("shows:"+shows);
        LogUtil.d("show:"+show);
        // Replaces the adapter with only the visible labels, in original order, which the click
        // handler relies on.
        this.setAdapter(new ArrayAdapter<String>(mContext,getId("layout", "butelconnect_miji_item"),
        		getId("id", "miji_items_txt"),shows));
    }
    
    /**
     * Handles both actions registered in bindBroadcast; each action is prefixed with the package
     * name so only this app's events match.
     */
    private BroadcastReceiver mReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("onReceive:"+intent.getAction());
			// Log upload result: the progress dialog is closed first, whatever the outcome.
			if (intent.getAction().equals(mPackageName+"."+"android.eventcb_galnefen_android_on_log_upload_call_back")) {
				String data=intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
				if (waitingDlg != null && waitingDlg.isShowing()) {
					waitingDlg.dismiss();
					waitingDlg=null;
				}
				// The data extra "0" means success; any other value, including null, is treated as
				// failure.
				if ("0".equals(data) ) {
					Toast.makeText(context, "上传日志文件成功", Toast.LENGTH_SHORT).show();
					LogUtil.d("上传日志文件回调成功");
				} else {
					Toast.makeText(context, "上传日志文件失败，请稍后重试", Toast.LENGTH_SHORT).show();
					LogUtil.d("上传日志文件回调失败");
				}
				// Notified with null data whether the upload succeeded or failed.
				if(mSaveCallback!=null){
					mSaveCallback.save(SaveType.EUploadLog, null);
				}
			} else if(intent.getAction().equals(mPackageName+"."+"android.eventcb_galnefen_android_on_sdk_debug_call_back")) {
				String data=intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
				// Text is applied only while the overlay exists and the payload is not empty, so a
				// blank update keeps the previous text.
				if (mDebugFloatView != null&&mDebugInfoLayout!=null&&!TextUtils.isEmpty(data)) {
					mDebugFloatView.setText(data);
			    }
				LogUtil.d("调试信息回调成功");
			}
			
		}
    };

    /**
     * 功能表项点击事件监听
     */
    private OnItemClickListener mOnItemClickListener= new OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id){
            // map the visible position back to the index in items by skipping hidden entries
            int hidden=0,j=0;
            // For example with show {true,false,true,...} and pos 1: i=0 gives j=1, i=1 gives
            // hidden=1, i=2 gives j=2 and matches pos 1, so pos becomes 2, the echo tail entry.
            for(int i=0;i<show.length;++i){
                if(show[i])++j;
                else ++hidden;
                if(pos==(j-1))
                    break;
            }
            // Only hidden entries before the clicked row are counted, because the loop breaks at
            // the matching visible row.
            pos=pos+hidden;
            // Cases follow the items order; any other value does nothing.
            switch(pos){
                case 0:createVideoAb();
                    break;
                case 1: createBandWidth();
                    break;
                case 2: createEchoTail();
                    break;
                case 3: createNpsChange();
                    break;
                case 4: createuUploadLog();
                    break;
                case 5: createDebugFloatView();
                    break;
                case 6:createRecoverDefault();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Looks up a resource id by type and name in mContext's package.
     */
    private int getId(String typeName,String name){
    	return ResourceUtil.getIdByName(mContext, typeName, name);
    }
	/**
	 * Both actions use the same package-name prefix that onReceive compares against.
	 */
	private void bindBroadcast(){
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(mPackageName+"."+"android.eventcb_galnefen_android_on_log_upload_call_back");
		filter.addAction(mPackageName+"."+"android.eventcb_galnefen_android_on_sdk_debug_call_back");
		mContext.registerReceiver(mReceiver, filter);
	}
	
	/**
     * 视频能力
     */
    private void createVideoAb(){
        // Opens a single-choice dialog for video level; the current choice is derived from slot 0
        // where "4", "16" and "32" map to QVGA, VGA and 720P.
        LogUtil.d("createVideoAb perform");
        int checkedItem=0;
        String[] VideoAbilityItems= { "QVGA", "VGA", "720P" };
        // Any other stored value, including an empty one after reset, leaves the first option
        // checked.
        if (SharedPreferencesUtils.getConfig(mContext,0).equals("4")){
            checkedItem=0;
        }else if(SharedPreferencesUtils.getConfig(mContext,0).equals("16")){
            checkedItem=1;
        }else if(SharedPreferencesUtils.getConfig(mContext,0).equals("32")){
            checkedItem=2;
        }

		AlertDialog.Builder builder0;
		// Below API 11 the themed Builder constructor is not available, so the default theme is
		// used.
		if (Build.VERSION.SDK_INT < 11) {
			builder0 = new AlertDialog.Builder(mContext);
		} else {
			builder0 = new AlertDialog.Builder(mContext, getId("style", "butelconnect_dialog"));
		}
		// Picking an item applies it at once and closes the dialog; there is no confirm button.
		builder0.setSingleChoiceItems(VideoAbilityItems, checkedItem, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setVideoAbility(which);
				dialog.dismiss();
				try {
					// The label sent to the callback is the same option text the user picked, e.g.
					// which 1 gives {"val1":"VGA"}.
					mSaveCallbackJson=new JSONObject();
					switch (which) {
					case 0: mSaveCallbackJson.put("val1", "QVGA");
						break;
					case 1: mSaveCallbackJson.put("val1", "VGA");
						break;
					case 2: mSaveCallbackJson.put("val1", "720P");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The callback is notified even when SetVideoAbility reported failure.
				if(mSaveCallback!=null){
					mSaveCallback.save(SaveType.EVideo, mSaveCallbackJson.toString());
				}
			}
		});
		AlertDialog advideo = builder0.create();
		advideo.setCanceledOnTouchOutside(false);
		advideo.show();
		

    }

    /**
     * Maps dialog index 0, 1, 2 to levels 4, 16, 32; any other index keeps 4.
     */
    private void setVideoAbility(int value) {
        LogUtil.d("setVideoAbility perform");
        int videolevel = 4;
        if (value == 0) {
            videolevel = 4;
        } else if (value == 1) {
            videolevel = 16;
        } else if (value == 2) {
            videolevel = 32;
        }

        // The level is saved before the SDK call, so slot 0 holds the new value even if the call
        // fails.
        SharedPreferencesUtils.saveConfig(mContext, 0, String.valueOf(videolevel));
		// A return of 0 is treated as success; other values show a failure toast.
		int VidabRet=mClient.SetVideoAbility(videolevel);
		LogUtil.d("视频接口调用--VidabRet:"+VidabRet);
		if(VidabRet==0){
			Toast.makeText(mContext, "设置视频能力成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, "设置视频能力失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * 设置上下行带宽
     */
    private void createBandWidth(){
        // Builds a dialog with two spinners for uplink and downlink rates of 512, 1024 or 2048.
        LogUtil.d("creatBandWidth perform");
        String[] upBandItems= { "上行：512", "上行：1024", "上行：2048" };
        String[] downBandItems= { "下行：512", "下行：1024", "下行：2048" };
        LayoutInflater localinflater = (LayoutInflater)mContext.getSystemService("layout_inflater");
        View bandselectView=localinflater.inflate(getId("layout", "butelconnect_bandwidth_dialog_layout"), null);
        Spinner upSpinner = (Spinner)bandselectView.findViewById(getId("id", "upspinner"));
        Spinner downSpinner = (Spinner)bandselectView.findViewById(getId("id", "downspinner"));
        ArrayAdapter<String> adapter1=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,upBandItems);
        ArrayAdapter<String> adapter2=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,downBandItems);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        upSpinner.setAdapter(adapter1);
        downSpinner.setAdapter(adapter2);

        // The initial spinner positions come from slots 1 and 2; unrecognised or empty values
        // select 512.
        int upoldItem=0;
        if (SharedPreferencesUtils.getConfig(mContext,1).equals("512")){
            upoldItem=0;
        }else if(SharedPreferencesUtils.getConfig(mContext,1).equals("1024")){
            upoldItem=1;
        }else if(SharedPreferencesUtils.getConfig(mContext,1).equals("2048")){
            upoldItem=2;
        }
        upSpinner.setSelection(upoldItem, true);
        int downoldItem=0;
        if (SharedPreferencesUtils.getConfig(mContext,2).equals("512")){
            downoldItem=0;
        }else if(SharedPreferencesUtils.getConfig(mContext,2).equals("1024")){
            downoldItem=1;
        }else if(SharedPreferencesUtils.getConfig(mContext,2).equals("2048")){
            downoldItem=2;
        }
        downSpinner.setSelection(downoldItem, true);

        // Each selection is written to its slot straight away; the OK button later reads the slots
        // back, while Cancel only closes the dialog and leaves these writes in place.
        upSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int upbandwidth=512;
                if (position == 0) {
                    upbandwidth = 512;
                } else if (position == 1) {
                    upbandwidth = 1024;
                } else if (position == 2) {
                    upbandwidth = 2048;
                }
                SharedPreferencesUtils.saveConfig(mContext, 1, String.valueOf(upbandwidth));
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        downSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int downbandwidth=512;
                if (position ==0) {
                    downbandwidth=512;
                } else if (position ==1) {
                    downbandwidth=1024;
                } else if (position ==2) {
                    downbandwidth=2048;
                }
                SharedPreferencesUtils.saveConfig(mContext, 2, String.valueOf(downbandwidth));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AlertDialog.Builder builder1= new AlertDialog.Builder(mContext);
        builder1.setTitle("上下行带宽设置");
        builder1.setView(bandselectView);
        // Cancel has an empty handler; the dialog closes and no SDK call is made.
        builder1.setNegativeButton(getId("string", "butelconnect_btn_cancle"),new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

        builder1.setPositiveButton(getId("string", "butelconnect_btn_ok"),new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            	int upbandwidth=512;
            	int downbandwidth=512;
            	
            	// An empty slot falls back to 512, e.g. both slots empty sends SetBandWidth(512,
            	// 512).
            	if (!TextUtils.isEmpty(SharedPreferencesUtils.getConfig(mContext,1))) {
                    upbandwidth=Integer.parseInt(SharedPreferencesUtils.getConfig(mContext,1));
                }
            	if (!TextUtils.isEmpty(SharedPreferencesUtils.getConfig(mContext,2))) {
                    downbandwidth=Integer.parseInt(SharedPreferencesUtils.getConfig(mContext,2));

                }
				// Both directions are set in one call; 0 means success.
				int BandwidRet=mClient.SetBandWidth(upbandwidth,downbandwidth);
				LogUtil.d("带宽接口调用--BandwidRet："+BandwidRet);
				if(BandwidRet==0){
					Toast.makeText(mContext, "设置带宽成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "设置带宽失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
            	
				// The callback receives numeric values such as {"val1":1024,"val2":512}, sent
				// whatever the SDK result.
				try {
					mSaveCallbackJson=new JSONObject();
					mSaveCallbackJson.put("val1", upbandwidth);
					mSaveCallbackJson.put("val2", downbandwidth);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(mSaveCallback!=null){
					mSaveCallback.save(SaveType.EBandWidth, mSaveCallbackJson.toString());
				}
			}
		});
		AlertDialog adbandwidth=builder1.create();
		adbandwidth.setCanceledOnTouchOutside(false);
		adbandwidth.show();


    }

    /**
     * 设置回声消除时延
     */
    private void createEchoTail(){
        // Shows a seek bar for echo tail delay in milliseconds, starting from slot 3 or 100 when
        // empty.
        LogUtil.d("createEchoTail perform");
        View popView = View.inflate(mContext, getId("layout", "butelconnect_echo_tail_set_pop"), null);
        currentEchoTail=SharedPreferencesUtils.getConfig(mContext, 3);
        
        if (TextUtils.isEmpty(currentEchoTail)){
        	currentEchoTail="100";
        }
        
        echoRegionSb = (SeekBar) popView.findViewById(getId("id", "echo_tail_value_sb"));
        TextView echoMin = (TextView) popView.findViewById(getId("id", "echo_tail_min"));
        TextView echoMax=(TextView) popView.findViewById(getId("id", "echo_tail_max"));
        
        // The stored value must be an integer string, since it is parsed without a guard.
        final int currentValue=Integer.parseInt(currentEchoTail);
        int echoRegionFrom = 0;
        int echoRegionTo = 800;
        // The slider range is 0 to 800 but widens to include the stored value, e.g. 1000 gives
        // range 0 to 1000 and -50 gives -50 to 800.
        if (currentValue > echoRegionTo) {
			echoRegionTo = currentValue;
        } else if (currentValue < echoRegionFrom) {
			echoRegionFrom = currentValue;
		}
        echoMin.setText(new StringBuilder().append(echoRegionFrom).toString());
        echoMax.setText(new StringBuilder().append(echoRegionTo).toString());
        // SeekBar progress starts at 0, so the range is shifted: value = progress +
        // echoRegionBegin, e.g. from -50 and progress 0 gives -50.
        echoRegionSb.setMax(echoRegionTo - echoRegionFrom);
        echoRegionSb.setProgress(currentValue - echoRegionFrom);
        // A final copy of the lower bound so the listeners and buttons can use it.
        final int echoRegionBegin=echoRegionFrom;
        echoRegionSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the slider applies and stores the value immediately, without checking
				// the SDK return code.
				int modifiedEchoTail = seekBar.getProgress()+echoRegionBegin;
				LogUtil.d("设置回声消除时延，onStopTrackingTouch:" + modifiedEchoTail);
				try {

						mClient.SetEchoTail(modifiedEchoTail);
						SharedPreferencesUtils.saveConfig(mContext, 3, String.valueOf(modifiedEchoTail));
				} catch (Exception e) {
					LogUtil.d("Exception：" + e.getMessage());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogUtil.d("设置回声消除时延，onStartTrackingTouch");
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the title is updated while dragging; the value is applied on release or on
				// OK.
				int modifiedEchoTail = progress+echoRegionBegin;
				if (adecho != null){
					adecho.setTitle("回声消除时延(" + modifiedEchoTail + "ms)");
				}
			}
		});
        
        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
		builder2.setTitle("回声消除时延(" + currentEchoTail + "ms)");
		builder2.setView(popView);
		builder2.setNegativeButton("恢复默认值",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The default is stored only when the SDK accepts it; the callback gets null
					// data either way.
					int EchoRet=mClient.SetEchoTail(DEFAULT_VALUE);
					if (EchoRet==0) {
						SharedPreferencesUtils.saveConfig(mContext, 3, String.valueOf(DEFAULT_VALUE));
						Toast.makeText(mContext, "设置回声时延成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "设置回声时延失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtil.d("Exception：" + e.getMessage());
				}
				
				LogUtil.d("回音延迟消除对话框  点‘恢复’按钮");
				if(mSaveCallback!=null){
					mSaveCallback.save(SaveType.EEchoTail, null);
				}
			}
		});
		
		builder2.setPositiveButton(getId("string", "butelconnect_btn_ok"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d("回音延迟消除对话框  点‘确定’按钮");
				// currentValue is the value when the dialog opened, so a value already applied by
				// dragging is sent again on OK when it differs from that.
				int modifiedEchoTail = echoRegionSb.getProgress() + echoRegionBegin;
				if (modifiedEchoTail != currentValue) {
					try {
							int EchoRet=mClient.SetEchoTail(modifiedEchoTail);
							LogUtil.d("回声接口调用--EchoRet："+EchoRet);
							if (EchoRet==0) {
								SharedPreferencesUtils.saveConfig(mContext, 3, String.valueOf(modifiedEchoTail));
								Toast.makeText(mContext, "设置回声时延成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(mContext, "设置回声时延失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							}
					} catch (Exception e) {
						LogUtil.d("Exception：" + e.getMessage());
					}
				}
				
				// The callback always gets the slider value, e.g. {"val1":250}, even when nothing
				// changed or the call failed.
				try {
					mSaveCallbackJson=new JSONObject();
					mSaveCallbackJson.put("val1", modifiedEchoTail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(mSaveCallback!=null){
					mSaveCallback.save(SaveType.EEchoTail, mSaveCallbackJson.toString());
				}
			}
		});
		// adecho is assigned after the listener is attached, which is why onProgressChanged checks
		// it for null.
		adecho = builder2.create();
		adecho.setCanceledOnTouchOutside(false);
		adecho.show();
    }

    /**
     * NpsChange
     */
    private void createNpsChange(){
        // Opens a text dialog for the NPS server address, prefilled from slot 4 or the default
        // constant.
        LogUtil.d("createNpsChange perform");
        String orgAdderss=SharedPreferencesUtils.getConfig(mContext, 4);
        LayoutInflater localinflater = (LayoutInflater)mContext.getSystemService("layout_inflater");
        View textEntryView=localinflater.inflate(getId("layout", "butelconnect_dialog_layout"), null);
        final EditText edtInput=(EditText)textEntryView.findViewById(getId("id", "edtInput"));
        if (TextUtils.isEmpty(orgAdderss)) {
        	edtInput.setText(NPS_ADDRESS_DEV);
		}else {
			edtInput.setText(orgAdderss);
		}
        // Puts the cursor at the end of the prefilled text.
        edtInput.setSelection(edtInput.length());
        AlertDialog.Builder builder3= new AlertDialog.Builder(mContext);
        builder3.setTitle(getId("string", "butelconnect_nps_input_title"));
        builder3.setView(textEntryView);
        builder3.setNegativeButton(getId("string", "butelconnect_cancel_message"), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder3.setPositiveButton(getId("string", "butelconnect_save_message"), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                String  address = edtInput.getText().
                        toString();//存储新地址
                // Whitespace is trimmed before validation.
                address=address.trim();
                // Empty input or a bare scheme with no host is rejected with a toast and nothing
                // is stored.
                if (TextUtils.isEmpty(address)||address.equalsIgnoreCase("https://")||address.equalsIgnoreCase("http://")) {
                    Toast.makeText(mContext,getId("string", "butelconnect_nps_input_null") , Toast.LENGTH_SHORT).show();
                } else {
                	// The whole address is lowercased before the scheme check and before it is
                	// stored.
                	address=address.toLowerCase();
                    // Only http and https addresses are sent; other input shows an error toast.
                    if (address.startsWith("http://") || address.startsWith("https://")) {
                        int NpsRet=mClient.NpsChange(address);
                        LogUtil.d("nps接口调用--NpsRet："+NpsRet);
                        if(NpsRet==0){
                        	Toast.makeText(mContext, String.format(mContext.getString(getId("string", "butelconnect_nps_input_success")),address),Toast.LENGTH_SHORT).show();
                            SharedPreferencesUtils.saveConfig(mContext,4,address);
                            // On success the address is saved and an app-restart notification is
                            // broadcast.
                            sendBroadcase(mPackageName+"."+"android.eventcb_galnefen_android_on_notify_app_restart","");
                        }else{
                        	Toast.makeText(mContext, "nps设置失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                        
                        // The callback receives the lowercased address for any http(s) input,
                        // whether or not NpsChange succeeded.
                        try {
        					mSaveCallbackJson=new JSONObject();
        					mSaveCallbackJson.put("val1", address);
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        				if(mSaveCallback!=null){
        					mSaveCallback.save(SaveType.ENPS, mSaveCallbackJson.toString());
        				}
                    } else {
                        Toast.makeText(mContext, getId("string", "butelconnect_nps_input_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        AlertDialog adnps=builder3.create();
        adnps.setCanceledOnTouchOutside(false);
        adnps.show();
    }

    /**
     * 上传日志
     */
    private void createuUploadLog(){
        // Chooses a path by network state: Wi-Fi uploads at once, a non-Wi-Fi connection asks for
        // confirmation first, and no connection offers to open system settings.
        LogUtil.d("createuUploadLog perform");
        if(!NetWorkUtil.isWifiConnected(mContext)){
            if(NetWorkUtil.isNetworkConnected(mContext)){
            	AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
    			builder4.setMessage("当前网络连接不是wifi，上传日志文件将消耗您的手机流量，确定继续上传？");
    			builder4.setTitle("提示");
    			// A null listener means the negative button only closes the dialog.
    			builder4.setNegativeButton(getId("string", "butelconnect_btn_cancle"), null);
    			builder4.setPositiveButton(getId("string", "butelconnect_btn_ok"),
    					new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							startUploadLogFile();
    						}
    					});
    			AlertDialog aduplog = builder4.create();
    			aduplog.setCanceledOnTouchOutside(false);
    			aduplog.show();
            }else{
            	AlertDialog netError = new AlertDialog.Builder(mContext)
    					.setMessage(getId("string", "butelconnect_setting_internet"))
    					.setNegativeButton(getId("string", "butelconnect_btn_cancle"), null)
    					.setPositiveButton(getId("string", "butelconnect_set_internet_btn"),
    							new android.content.DialogInterface.OnClickListener() {
    								@Override
    								public void onClick(DialogInterface dialog, int which) {
    									LogUtil.d("跳转到网络设置界面");
    									// API levels above 10 open the general settings screen,
    									// older ones the wireless settings screen.
    									if (Build.VERSION.SDK_INT > 10) {
    										Intent netsetIntent1 = new Intent(
    												Settings.ACTION_SETTINGS);
    										// NEW_TASK is required because mContext may not be an
    										// Activity.
    										netsetIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    										mContext.startActivity(netsetIntent1);
    									} else {
    										Intent netsetIntent2 = new Intent(
    												Settings.ACTION_WIRELESS_SETTINGS);
    										netsetIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    										mContext.startActivity(netsetIntent2);
    									}
    								}
    							}).create();
    			netError.setCanceledOnTouchOutside(false);
    			netError.show();

            }
        }else {
        	startUploadLogFile();
        }
    }
    
	/**
	 * Starts an upload whose result arrives later through the log-upload broadcast handled by
	 * mReceiver.
	 */
	private void startUploadLogFile() {
		// Reuses an existing dialog if one is already open, so repeated taps do not stack dialogs.
		if (waitingDlg == null) {
			waitingDlg = new ProgressDialog(mContext);
			waitingDlg.setMessage("正在上传日志文件，请稍候...");
			// Window width is fixed at 500 pixels, height wraps content.
			waitingDlg.getWindow().setLayout(500,WindowManager.LayoutParams.WRAP_CONTENT);
			waitingDlg.setCancelable(false);
			waitingDlg.show();
		}

		if (waitingDlg != null && waitingDlg.isShowing()) {
			waitingDlg.setMessage("正在上传日志文件，请稍候...");
			waitingDlg.getWindow().setLayout(500,WindowManager.LayoutParams.WRAP_CONTENT);
		}

		// A return of 0 only means the request was accepted; the progress dialog stays until the
		// broadcast arrives.
		int UplogRet=mClient.UploadLog();
		LogUtil.d("上传日志接口调用--UplogRet："+UplogRet);
		if(UplogRet==0){
			LogUtil.d("上传日志接口调用成功");
		}else{
			// A non-zero return means no broadcast is expected, so the dialog is closed here and
			// nulled for the next upload.
			if (waitingDlg != null && waitingDlg.isShowing()) {
				waitingDlg.dismiss();
				waitingDlg=null;
			}
			Toast.makeText(mContext, "上传日志文件失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Adds a floating debug text window over other apps; its text is later filled from the SDK
	 * debug broadcast.
	 */
	private void createDebugFloatView(){
        LogUtil.d("createDebugFloatView");
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE overlays need the system alert window permission; FLAG_NOT_FOCUSABLE lets
        // touches and keys outside reach the windows beneath.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888; 
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Removes any earlier overlay first so that only one is attached at a time.
        if(mDebugInfoLayout!=null){
        	mWindowManager.removeView(mDebugInfoLayout);
        }
        mDebugInfoLayout=(LinearLayout) inflater.inflate(getId("layout", "butelconnect_debuginfo_show_layout"), null);
        // The layout is attached before looking up its children, and mDebugFloatView must be set
        // for the receiver to show text.
        mWindowManager.addView(mDebugInfoLayout, wmParams);
        mDebugFloatView=(TextView) mDebugInfoLayout.findViewById(getId("id", "info_textview"));
        // Scrolling movement lets long debug text be scrolled inside the TextView.
        mDebugFloatView.scrollTo(0, 0);
        mDebugFloatView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDebugFloatView.setText("waiting for debug info...");
        Button hideBtn=(Button) mDebugInfoLayout.findViewById(getId("id", "hide"));
        hideBtn.setText("hide");
        // Hide removes the overlay and nulls the layout so later debug broadcasts are ignored
        // until it is reopened.
        hideBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	if(mDebugInfoLayout!=null){
            		mWindowManager.removeView(mDebugInfoLayout);
            		mDebugInfoLayout=null;
            	}
            }
        });
        // Measures with unspecified limits so the layout has a natural size.
        mDebugInfoLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The callback is notified as soon as the overlay is shown, with no data.
        if(mSaveCallback!=null){
			mSaveCallback.save(SaveType.EDebugInfo, null);
		}
    }
    /**
     * 复位
     */
    private void createRecoverDefault() {
        // Asks for confirmation before restoring the SDK defaults.
        LogUtil.d("creatRecoverDefault perform");
		AlertDialog.Builder builder6 = new android.app.AlertDialog.Builder(mContext);
		builder6.setMessage(getId("string", "butelconnect_recover_default_tips"));
		builder6.setTitle("提示");
		builder6.setPositiveButton(getId("string", "butelconnect_btn_ok"),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On success a restart notification is broadcast and slots 0 to 4 are
						// cleared.
						int RecoRet=mClient.RecoverDefaultSetting();
						LogUtil.d("复位接口调用--RecoRet："+RecoRet);
						if(RecoRet==0){
							Toast.makeText(mContext, "恢复设置成功", Toast.LENGTH_SHORT).show();
							sendBroadcase(mPackageName+"."+"android.eventcb_galnefen_android_on_notify_app_restart","");
							
							// Clearing all five slots makes each dialog fall back to its own
							// default on next open.
							for(int i=0;i<5;i++){
								SharedPreferencesUtils.saveConfig(mContext, i, "");
							}
						}
						
						// The callback is notified with null data even when the reset failed.
						if(mSaveCallback!=null){
							mSaveCallback.save(SaveType.EReset, null);
						
						}
					}
				});
		builder6.setNegativeButton(getId("string", "butelconnect_btn_cancle"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {

					}
				});
		AlertDialog adrecover = builder6.create();
		adrecover.setCanceledOnTouchOutside(false);
		adrecover.show();
    }
    
	/**
	 * Sends an ordered broadcast with no receiver permission required, carrying data under the
	 * same extra key the receiver reads.
	 */
	public void sendBroadcase(String actionStr, String data){
		Intent intent = new Intent();
		intent.setAction(actionStr);
		// A null data leaves the extra unset; an empty string is still attached.
		if (data != null) {
			intent.putExtra("KEY_BROADCAST_INTENT_DATA", data);
		}
		mContext.sendOrderedBroadcast(intent , null);
	}
    /**
     * Identifies which action produced a SaveCallback call; the constants line up with the click
     * cases 0 to 6.
     */
    public static enum SaveType{
    	EVideo,
    	EBandWidth,
    	EEchoTail,
    	ENPS,
    	EUploadLog,
    	EDebugInfo,
    	EReset
    }
    /**
     * Called on the UI thread after each action; data is a JSON string with val1 and optionally
     * val2, or null for upload log, debug info, reset and the echo tail default.
     */
    public interface SaveCallback{
    	void save(SaveType type, String data);
    }
}
