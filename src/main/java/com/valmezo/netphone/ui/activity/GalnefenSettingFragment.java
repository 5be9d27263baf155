/*
 * Shows the signed-in user's profile card (avatar, nickname with a sex icon, and number) and opens
 * the profile, settings, feedback and about screens when their rows are tapped. All displayed
 * values are read from the shared DaoPreference store. When the view is built and the nickname or
 * avatar URL is missing, initUserInfoData fetches the user record from the server, writes its
 * fields into preferences and then redraws through updateUserView. Every onResume reloads the
 * avatar and redraws, so edits made on other screens show when the user returns. Taps are ignored
 * during a fast double click or while this fragment is not the current tab.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.ImageLoadUtils;
import com.valmezo.shouyiwang.view.RoundedImageViewSYW;
import com.valmezo.sip.constant.CallManageConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 设置界面 通用
 */
public class GalnefenSettingFragment extends BaseFragment implements View.OnClickListener,
                View.OnTouchListener {
  private RelativeLayout selfinfo_ly = null;
  private TextView help = null;
  private TextView setting = null;
  private TextView about = null;
  private DaoPreference daoPre = null;
  private RoundedImageViewSYW userPictureIv;
  private TextView userNameTv;
  private TextView userPhoneTv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logBegin();
    super.onCreate(savedInstanceState);
    // The preference store is fetched here rather than in onCreateView because initWidget and
    // every later redraw read from it.
    daoPre = NetPhoneApplication.getPreference();
    logEnd();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logBegin();
    super.onCreateView(inflater, container, savedInstanceState);
    // The layout is inflated with attachToRoot false because the fragment manager adds the
    // returned view to the container itself.
    View view = inflater.inflate(R.layout.galnefen_user_info_common, container, false);
    initWidget(view);
    regeistClickEvents();
    logEnd();
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    logBegin();
    super.onActivityCreated(savedInstanceState);
    getTitleBar().setTitle("我");
    logEnd();
  }

  @Override
  public void onResume() {
    logBegin();
    super.onResume();
    // Both calls load the same avatar URL; updateUserView also refreshes the name, sex icon and
    // number from preferences that may have changed while the fragment was paused.
    downloadIcon();
    updateUserView();
    userPictureIv.invalidate();
    logEnd();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  public void onPause() {
    logBegin();
    super.onPause();
    logEnd();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    logBegin();
    logEnd();
  }

  @Override
  public void onDestroy() {
    logBegin();
    super.onDestroy();
    logEnd();
  }

  /**
   * All views are looked up before updateUIData runs, because the fetch it may start calls back
   * into updateUserView, which writes to userPictureIv, userNameTv and userPhoneTv.
   */
  private void initWidget(View view) {
    selfinfo_ly = (RelativeLayout) view.findViewById(R.id.me_info_layout);
    help = (TextView) view.findViewById(R.id.tv_help_fb);
    setting = (TextView) view.findViewById(R.id.tv_set);
    about = (TextView) view.findViewById(R.id.tv_about_jmeeting);
    userPictureIv = (RoundedImageViewSYW) view.findViewById(R.id.personal_avatar_iv);
    // The sex-based default picture is shown at once, so the avatar is never blank before any load
    // finishes. A missing sex value falls back to the "man" string.
    String sexString = daoPre.getKeyValue(DaoPreference.PrefType.USER_SEX, AndroidUtil.getString(R.string.man));
    userPictureIv.setImageResource(CommonUtil.getHeadIdBySex(sexString));
    userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
    userPhoneTv = (TextView) view.findViewById(R.id.tv_user_phone);
    updateUIData();
  }

  private void regeistClickEvents() {
    help.setOnClickListener(this);
    setting.setOnClickListener(this);
    about.setOnClickListener(this);
    selfinfo_ly.setOnClickListener(this);
    userPictureIv.setOnClickListener(this);

  }


  /**
   * 获取用户信息 初始化
   */
  private void initUserInfoData() {
    // Without a connection nothing is requested, and the view keeps whatever the preferences
    // already hold.
    if (NetWorkUtil.isNetworkConnected(NetPhoneApplication.getContext())) {// 网络可用
      AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                      GetInterfaceParams.getUserInfoParams(
                                      daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "")),
                      AndroidUtil.getString(R.string.query_user_info), getActivity(), true, false, "-201");
      // Alerts are turned off, so failures only redraw from cached preferences and do not
      // interrupt the user.
      task.setShowAlertMsg(false);
      task.setListenerResult(new AsyncTasks.ListenerResult() {

        @Override
        public void getResluts(String reslut) {
          try {
            LogUtil.d("查询用户信息：" + reslut);
            JSONObject json = new JSONObject(reslut);
            // Only status "0" counts as success. Each other outcome (another status, a parse
            // exception, or the failure callback) still calls updateUserView, so the card is
            // always drawn from whatever is stored.
            if ("0".equals(json.optString("status"))) {// 接口调用成功
              logD("接口调用成功");
              // getJSONObject throws if "userInfo" is absent, which lands in the catch below,
              // where the view is still redrawn.
              json = json.getJSONObject("userInfo");
              if (json != null) {
                daoPre.setKeyValue(PrefType.USER_EMAIL, json.optString("mail"));
                daoPre.setKeyValue(PrefType.USER_NICKNAME, json.optString("nickname"));
                daoPre.setKeyValue(PrefType.USER_SEX, json.optString("gender"));
                daoPre.setKeyValue(PrefType.USER_HEAD_ICON_URL, json.optString("headUrl"));
                // This marks the stored profile as fetched. The fields above use optString, so a
                // missing key is stored as an empty string rather than being skipped.
                daoPre.setKeyValue(PrefType.USER_INFO_GET_SUCC, "true");
                String mobileString = json.optString("mobile");
                daoPre.setKeyValue(PrefType.LOGIN_MOBILE, mobileString);
              }
              updateUserView();
              // The avatar is reloaded after updateUserView so the newly stored headUrl is used.
              downloadIcon();
            } else {// 接口调用失败
              updateUserView();
              logD("接口调用失败，Toast 显示出错信息：" + json.optString("message"));
            }
          } catch (Exception e) {
            updateUserView();
            LogUtil.e("查询用户信息失败", e);
          }
        }
      });
      task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {
        @Override
        public void getResluts(String msg, boolean alerted) {
          updateUserView();
        }
      });
      task.exeuteTask();
    }
  }

  private void updateUIData() {
    // The nickname default is a single space, which TextUtils.isEmpty treats as non-empty. A
    // missing nickname therefore does not by itself start the fetch; only a stored empty nickname
    // or an empty or missing head URL does.
    String nickName = daoPre.getKeyValue(PrefType.USER_NICKNAME, " ");
    String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
    if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(headUrl)) {
      initUserInfoData();
    }
  }

  /**
   * 更新用户信息显示
   */
  private void updateUserView() {
    // The broadcast is sent whenever the fragment is attached, even while the activity is
    // finishing. The view updates below are skipped in that case.
    if (getActivity() != null) {
      getActivity().sendBroadcast(new Intent(CallManageConstant.SET_OFFLINE_INFO));
    }
    if (getActivity() != null && !getActivity().isFinishing()) {
      String nickName = daoPre.getKeyValue(PrefType.USER_NICKNAME, "");
      String sex = daoPre.getKeyValue(PrefType.USER_SEX, "");
      String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
      // The sex-specific default image is used for an empty URL, while loading, and on failure, so
      // the avatar frame always shows a head picture.
      int userDefaultHeadUrl = CommonUtil.getHeadIdBySex(daoPre.getKeyValue(PrefType.USER_SEX, AndroidUtil.getString(R.string.man)));
      DisplayImageOptions options = new DisplayImageOptions.Builder()
                      .showImageForEmptyUri(userDefaultHeadUrl)
                      .showImageOnFail(userDefaultHeadUrl)
                      .showImageOnLoading(userDefaultHeadUrl)
                      .resetViewBeforeLoading(true)
                      .cacheInMemory(true)
                      .cacheOnDisc(true)
                      .imageScaleType(ImageScaleType.EXACTLY)
                      .bitmapConfig(Bitmap.Config.RGB_565)
                      .build();
      ImageLoadUtils.loadImage(headUrl, userPictureIv, options);
      // The sex icon changes only when the stored value exactly matches the "woman" or "man"
      // string. Any other value leaves the name's current drawable unchanged.
      if (AndroidUtil.getString(R.string.woman).equals(sex)) {
        userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_female, 0);
      } else if (AndroidUtil.getString(R.string.man).equals(sex)) {
        userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_male, 0);
      }
      if (TextUtils.isEmpty(nickName)) {
        userNameTv.setText(R.string.setting_name_default);
      } else {
        // Long names are cut to their first six characters plus "...". For example, a name for
        // which getWordCount returns 13 becomes its first six characters followed by "...".
        if (CommonUtil.getWordCount(nickName) > 12) {
          nickName = nickName.substring(0, 6) + "...";
        }
        userNameTv.setText(nickName);
      }
      // The number shown is LOGIN_NUBENUMBER, not the LOGIN_MOBILE value saved by the fetch. An
      // unset value leaves just the label and a space.
      userPhoneTv.setText(AndroidUtil.getString(R.string.setting_phone) + " " +
                      daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
    }
  }

  private void downloadIcon() {
    // The load is skipped when the fragment is detached or the activity is finishing, because the
    // image loader would write into a view that is going away.
    if (getActivity() != null && !getActivity().isFinishing()) {
      String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
      logD("butelsettingfragment " + headUrl);
      int userDefaultHeadUrl = CommonUtil.getHeadIdBySex(daoPre.getKeyValue(PrefType.USER_SEX, AndroidUtil.getString(R.string.man)));
      DisplayImageOptions options = new DisplayImageOptions.Builder()
                      .showImageForEmptyUri(userDefaultHeadUrl)
                      .showImageOnFail(userDefaultHeadUrl)
                      .showImageOnLoading(userDefaultHeadUrl)
                      .resetViewBeforeLoading(true)
                      .cacheInMemory(true)
                      .cacheOnDisc(true)
                      .imageScaleType(ImageScaleType.EXACTLY)
                      .bitmapConfig(Bitmap.Config.RGB_565)
                      .build();
      ImageLoadUtils.loadImage(headUrl, userPictureIv, options);
    }
  }


  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The touched view must be an ImageView or the cast throws. It is dimmed by -20 on press and
    // restored to 0 on release.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        CommonUtil.changeLight((ImageView) view, -20);
        break;
      case MotionEvent.ACTION_UP:
        CommonUtil.changeLight((ImageView) view, 0);
        break;
    }
    // Returning false leaves the event unconsumed, so the view's click handling still runs after
    // the brightness change.
    return false;
  }

  @Override
  public void onClick(View v) {

    // The click is dropped if it follows another too quickly or if the host activity reports a
    // different fragment as current. This prevents duplicate screens from opening.
    if (!CommonUtil.isFastDoubleClick() && MainFragmentActivity.isCurrentFragment(GalnefenSettingFragment.class.getName())) {
      switch (v.getId()) {
        case R.id.me_info_layout: {
          logD("点击 个人信息 选项");
          // Guests are sent to the login screen with tab index 3, while signed-in users open the
          // profile screen in start mode 0.
          if( !MainFragmentActivity.isLogined() ) {
            Intent iLogin = new Intent(getActivity(), LoginActivity.class);
            iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX,3);
            startActivity(iLogin);
          } else {
            MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_INFO);
            Intent intent = new Intent(getActivity(), GalnefenInfoActivity.class);
            intent.putExtra("GalnefenInfoActivity.start.mode", 0);
            getActivity().startActivity(intent);
          }

          break;
        }
        case R.id.tv_set: {
          logD("点击 设置 选项");
          MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_SET);
          Intent intent = new Intent(getActivity(), GalnefenSettingSetActivity.class);
          getActivity().startActivity(intent);
          break;
        }
        case R.id.tv_help_fb: {
          logD("点击 意见反馈 选项");
          Intent intent = new Intent(getActivity(), FeedbackActivity.class);
          getActivity().startActivity(intent);
          break;
        }
        case R.id.tv_about_jmeeting: {
          logD("点击 关于选项");
          MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_ABOUT);
          Intent intent = new Intent(getActivity(), AboutChannelFoneActivity.class);
          getActivity().startActivity(intent);
          break;
        }
        default:
          break;
      }
    }
  }


}
