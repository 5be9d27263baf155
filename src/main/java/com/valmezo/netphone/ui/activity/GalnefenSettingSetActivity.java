/*
 * Settings screen with a switch that allows calls over 2G/3G/4G (stored as "1" or "0"), an entry
 * to audio detection, and a cache-size display with a wipe action. It registers itself as a
 * WipeCacheManger listener in onCreate and removes itself in onDestroy. Listener callbacks are
 * turned into messages for mHandler, so the text and dialog updates happen on that handler's
 * thread. A wipe runs as: tap, confirmation dialog, wipeCache, onWipeBegin (wait dialog and Glide
 * memory clear), onWipeEnd, then after 3000 ms the cache size is reset to "0 K".
 */
package com.valmezo.netphone.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.SwitchButton;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.recorder.AudioDetectActivity;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.WipeCacheManger;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

public class GalnefenSettingSetActivity extends BaseActivity
                implements WipeCacheManger.CacheListener {

  private DaoPreference daoPre = null;
  private SwitchButton netSwitchBtn;
  /**
   * Holds the wait dialog while a wipe is running. A non-null value means one is already active,
   * so startWaitDilog does not create a second one.
   */
  CommonWaitDialog waitDialog = null;
  //显示缓存大小
  private TextView showCache;
  private RelativeLayout audioDetect_layout;
  private TextView detectState;
  private RelativeLayout wipeCache_layout;
  /**
   * The default equals OFF, so a switch that has never been set reads as off.
   */
  public static final String ALLOWED_234G_CALL_DEFAULT = "0";
  public static final String ALLOWED_234G_CALL_ON = "1";
  public static final String ALLOWED_234G_CALL_OFF = "0";
  //为清除缓存设置弹出框
  public static CommonDialog dialog;
  private static final String CALCULATE_SIZE_VALUE = "calculate.size.value";
  private static final int CACULATE_SIZE = 1000;
  private static final int WIPE_BEGIN = 1001;
  private static final int WIPE_END = 1002;
  /**
   * The cache text is compared against this exact string in runWipeCache, so the formatted size
   * must use the same spelling to be seen as empty.
   */
  private static final String ZERO = "0 K";
  /**
   * A Handler built with no arguments uses the looper of the thread that constructs the activity.
   * Messages from the cache listener callbacks are processed there.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case CACULATE_SIZE:
          showCache.setText(msg.getData().getString(CALCULATE_SIZE_VALUE));
          break;
        case WIPE_BEGIN:
          startWaitDilog("正在清除缓存...");
          Glide.get(GalnefenSettingSetActivity.this).clearMemory();
          break;
        case WIPE_END:
          closeWaitDilog();
          showToast("成功清除缓存");
          showCache.setText(ZERO);
          // The size is requested again right after it is set to zero; the returned value is not
          // used here.
          WipeCacheManger.getInstance().getCacheSize();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.galnefen_setting_set_layout);
    daoPre = NetPhoneApplication.getPreference();
    initTitlebar();
    initWidget();
    initWidgetClick();
    WipeCacheManger.getInstance().addCacheListener(this);

  }

  @Override
  protected void onResume() {
    super.onResume();

    // The switch is synced from preferences on every resume, so any value stored while this screen
    // was hidden is shown.
    if (daoPre.getKeyValue(DaoPreference.PrefType.KEY_ALLOWED_CALL_2G3G4G,
                    ALLOWED_234G_CALL_DEFAULT).equals(ALLOWED_234G_CALL_ON)) {
      netSwitchBtn.setChecked(true);
    } else {
      netSwitchBtn.setChecked(false);
    }
    // Only "1" counts as passed. Then the state text is cleared; otherwise the "not detected"
    // string is shown.
    if (daoPre.getKeyValue(DaoPreference.PrefType.HAS_AUDIO_DETECTED_OK, "").equals("1")) {
      //表示音频检测 OK
      detectState.setText("");
    } else {
      detectState.setText(R.string.galnefen_setting_set_dectect_nok);
    }
    // ZERO is passed to FormatFileSize, and runWipeCache later compares the text shown here
    // against it.
    showCache.setText(WipeCacheManger.FormatFileSize(WipeCacheManger
                    .getInstance().getCacheSize(), ZERO));

  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The listener is removed so the manager stops calling back into a destroyed activity and its
    // handler.
    WipeCacheManger.getInstance().removeCacheListener(this);
    dialog = null;
  }

  private void showToast(String str) {
    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    LogUtil.d(str);
  }

  private void initWidget() {
    showCache = (TextView) findViewById(R.id.cache_size);
    netSwitchBtn = (SwitchButton) findViewById(R.id.net_switchBtn);
    audioDetect_layout = (RelativeLayout) findViewById(R.id.detect_layout);
    detectState = (TextView) findViewById(R.id.detect_state);
    netSwitchBtn.setOnBackgroundResource(R.drawable.switch_on);
    netSwitchBtn.setOffBackgroundResource(R.drawable.switch_off);
    wipeCache_layout = (RelativeLayout) findViewById(R.id.wipe_cache_layout);
  }

  private void initWidgetClick() {

    netSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (isChecked) {
          MobclickAgent.onEvent(GalnefenSettingSetActivity.this, UmengEventConstant.EVENT_SETTING_OPEN234G);
          daoPre.setKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, ALLOWED_234G_CALL_ON);
        } else {
          daoPre.setKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, ALLOWED_234G_CALL_OFF);
        }
      }
    });

    audioDetect_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        MobclickAgent.onEvent(GalnefenSettingSetActivity.this, UmengEventConstant.EVENT_SETTING_AUDIODETECT);
        Intent i = new Intent(GalnefenSettingSetActivity.this, AudioDetectActivity.class);
        // The extra tells the audio detection screen which screen opened it.
        i.putExtra(CommonConstant.ToAudioDetectKEY, "SettingFragment");
        startActivity(i);
      }
    });

    wipeCache_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        runWipeCache();
      }
    });
  }


  private void runWipeCache() {

    LogUtil.d("点击“清除缓存”一栏");
    // The decision uses the shown text, not a fresh size, so a stale label can skip or allow the
    // dialog.
    if (showCache.getText().toString().equals(ZERO)) {
      showToast("缓存空间已为空");
    } else {
      wipeCacheDialog();
    }
  }


  private void wipeCacheDialog() {
    LogUtil.d("显示清除缓存对话框");
    dialog = new CommonDialog(
            GalnefenSettingSetActivity.this, getLocalClassName(),
            301);
    dialog.setTitle(R.string.commomdialog_title);
    dialog.setMessage("清除后，图片、视频等消息查看时需要重新下载。确定清除？");
    dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
      @Override
      public void onBtnClicked() {
        // The static reference is cleared before the wipe starts, and the manager then reports
        // progress through onWipeBegin and onWipeEnd.
        dialog = null;
        WipeCacheManger.getInstance().wipeCache(getApplicationContext());
      }
    }, "确定");
    dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
      @Override
      public void onBtnClicked() {
        dialog = null;
      }
    }, "取消");
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // The class name is needed because the callback parameter is also called dialog and hides
        // the static field.
        GalnefenSettingSetActivity.dialog = null;
      }
    });
    dialog.showDialog();
  }

  /**
   * 计算好后刷新
   */
  @Override
  public void onCalculateArrived(long size) {
    // The size is formatted here, and only the resulting string travels to the handler inside a
    // Bundle under CALCULATE_SIZE_VALUE.
    String showSize = WipeCacheManger.FormatFileSize(size, ZERO);
    LogUtil.d(showSize);
    Message msg = new Message();
    msg.what = CACULATE_SIZE;
    Bundle data = new Bundle();
    data.putString(CALCULATE_SIZE_VALUE, showSize);
    msg.setData(data);
    mHandler.sendMessage(msg);
  }

  @Override
  public void onWipeBegin() {
    LogUtil.d("");
    mHandler.sendEmptyMessage(WIPE_BEGIN);
  }

  @Override
  public void onWipeEnd() {
    LogUtil.d("");
    //延迟更新UI
    mHandler.sendEmptyMessageDelayed(WIPE_END, 3000);
  }

  /**
   * 创建等待对话框
   */
  private void startWaitDilog(String alertMsg) {
    LogUtil.d("");
    // A new dialog is created only when none is held, so repeated WIPE_BEGIN messages reuse the
    // first one and keep its message.
    if (waitDialog == null) {
      waitDialog = new CommonWaitDialog(GalnefenSettingSetActivity.this, alertMsg);
    }
  }

  /**
   * 关闭等待对话框
   */
  private void closeWaitDilog() {
    LogUtil.d("");
    // The reference is dropped after clearAnimation, so the next wipe builds a fresh wait dialog.
    if (waitDialog != null) {
      waitDialog.clearAnimation();
      waitDialog = null;
    }
  }

  private void initTitlebar() {
    TitleBar titleBar = getTitleBar();
    titleBar.enableBack();
    titleBar.setTitle(getResources().getString(R.string.setting_set_str));
  }

}
