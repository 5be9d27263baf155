/*
 * Builds and posts the app's status-bar notifications: the call notice, missed-call notices, a
 * low-storage notice and generic text notices, plus helpers that cancel them and collapse the
 * status bar. Every call notice is posted under id 10, so each new call state replaces the one
 * before it, while a missed call gets an id derived from the caller's number. Call-notice buttons
 * broadcast OutCallUtil.ACTION_BUTTON with a button tag and the call details as extras; the
 * reaction to a tap lives wherever that action is received. The static context and manager are
 * read from NetPhoneApplication.context when the class loads, so that context must already be set
 * by then.
 */
package com.valmezo.shouyiwang.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.communication.galnefen.OutCallUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class NotificationUtil {
    /**
     * Parsed to the int 10 and used as the one notification id for every call notice, so outgoing,
     * incoming and in-call notices overwrite one another.
     */
    public static final String NOTIFACATION_STYLE_CALL_ON = "10";
    /**
     * Read once at class load; if NetPhoneApplication.context is still null at that moment, the
     * next line fails and the class cannot be initialised.
     */
    private static Context context = NetPhoneApplication.context;
    public static NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    public static int NOTIFY_AUDIOCALL_ID = 1002;
    /** 存储空间不足通知的id */
    public static int NOTIFY_NOSPACE_ID = 1003;
    /** 新朋友申请通知的id */
    private static int NOTIFY_NEW_FRIEND_ID = 1001;
    /**
     * Id 1000 for the new-message notice; getNewMessageId hands it out, and cancelNotifacation and
     * cancelNotifacationForMsg clear it.
     */
    private static int MESSAGE = 1000;

    /**
     * Content intent for notices that should do nothing on tap: an empty Intent under request code
     * 1, with the caller's flags passed straight to getActivity.
     */
    public static PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * 发送通话通知栏
     *
     * @param titleString
     * @param name
     * @param number
     * @type type:0表示拨出时，1表示呼入
     */
    public static void sendNotifacationForCall(String titleString, int type, String name, String number,
                                               String contextSting, int sourceId, int count, Intent intent, boolean isMute) {
        LogUtil.begin("");
        // Clears a missed-call notice posted for this number. cancelNotifacationById only parses
        // digit-only strings, so any other number cancels the app_name id instead.
        cancelNotifacationById(number);
        Notification.Builder mBuilder = new Notification.Builder(context);
        RemoteViews mRemoteViews;
        // The outgoing layout is used only while dialling; type 0 with count 2 and every incoming
        // call get the call-in layout. For example, type 0 with count 2 shows the call-in layout
        // with a mute button.
        if (type == 0 && count!=2) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.butelconnect_call_out_notice);//呼出通知
            LogUtil.d("弹出外呼界面通知栏sendNotifacationForCall");
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.butelconnect_call_in_notice);//呼入通知
            LogUtil.d("弹出呼入或接通界面通知栏sendNotifacationForCall");
        }
        String displayNumber = getDisplayNumber(number);
        mRemoteViews.setImageViewResource(R.id.galnefen_notification_icon, R.drawable.nube_phone_icon);
        mRemoteViews.setTextViewText(R.id.tv_nubenumber, displayNumber);
        // With no usable name, the number goes in the name slot and the separate number line is
        // hidden, so the number does not appear twice.
        if (null == name || TextUtils.isEmpty(name.trim())) {
            mRemoteViews.setViewVisibility(R.id.tv_nubenumber, View.GONE);
            mRemoteViews.setTextViewText(R.id.galnefen_notification_name, displayNumber);//设置通话对方名字
        } else {
            mRemoteViews.setTextViewText(R.id.galnefen_notification_name, name);//设置通话对方名字
        }
        // Default label sent in the btnsty extra. It is replaced by a mute or unmute label only
        // when count is 2, and the accept button's visible text is set only in that case.
        String styleString = getString(R.string.butelconnect_notification_answer_phone);
        if (type == 1) {
            mRemoteViews.setViewVisibility(R.id.galnefen_notification_accept, View.VISIBLE);//接听
            LogUtil.d("弹出呼入界面通知栏sendNotifacationForCall");
        }
        // Count 2 is the state the code treats as an active call: the accept button becomes a mute
        // toggle whose label follows isMute.
        if (count == 2) {
            //设置禁麦
            if (isMute) {
                styleString = getString(R.string.butelconnect_notification_cancel_mute);
            } else {
                styleString = getString(R.string.butelconnect_notification_set_mute);
            }
            mRemoteViews.setViewVisibility(R.id.galnefen_notification_accept, View.VISIBLE);//接听
            mRemoteViews.setTextViewText(R.id.galnefen_notification_accept, styleString);
            //设置通知栏图标
            mRemoteViews.setImageViewResource(R.id.galnefen_notification_icon, R.drawable.nube_phone_icon);
            LogUtil.d("弹出通话中界面通知栏sendNotifacationForCall");
        }

        mBuilder.setContent(mRemoteViews);
        mBuilder.setContentIntent(getDefalutIntent(2)).setWhen(System.currentTimeMillis())
                .setTicker(titleString).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true)
                .setAutoCancel(true).setSmallIcon(R.drawable.notifycation_id);

        Intent buttonIntent = new Intent(OutCallUtil.ACTION_BUTTON);
        buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_ACCEPT);
        buttonIntent.putExtra("nubeNumber", displayNumber);
        buttonIntent.putExtra("name", name);
        buttonIntent.putExtra("callType", type);
        buttonIntent.putExtra("iscalling", count);
        buttonIntent.putExtra("sourceId", sourceId);
        buttonIntent.putExtra("btnsty", styleString);

        // Request codes 1 (accept), 2 (refuse) and 4 (icon) keep the broadcasts apart. The intents
        // differ only in extras, which do not distinguish PendingIntents, so one shared code with
        // FLAG_UPDATE_CURRENT would give every button the last tag written. Each getBroadcast
        // takes the intent as it stands at that moment, which is why the tag is rewritten between
        // the calls.
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.galnefen_notification_accept, intent_prev);
        buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_REFUSE);
        PendingIntent intent_paly = PendingIntent.getBroadcast(context, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.galnefen_notification_refuse, intent_paly);
        if (count == 2) {
            // While in a call, the small icon switches to the phone icon and the large icon also
            // becomes a button (BUTTON_ICO).
            mBuilder.setContent(mRemoteViews).setSmallIcon(R.drawable.nube_phone_icon);
            buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_ICO);
            PendingIntent intent_ico = PendingIntent.getBroadcast(context, 4, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.galnefen_notification_icon, intent_ico);
        }
        Notification notify = mBuilder.build();
        // Assigning rather than OR-ing replaces the bits the builder set. The posted notice is
        // therefore ongoing with lights and does not keep the auto-cancel bit from setAutoCancel.
        notify.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
        notify.ledARGB = Color.GREEN;
        notify.ledOnMS = 1;
        notify.ledOffMS = 1;
        mNotificationManager.notify(Integer.parseInt(NOTIFACATION_STYLE_CALL_ON), notify);
        LogUtil.end("");
    }

    /**
     * 显示通话中通知栏，按钮文字随静音状态变化
     *
     * @param nameString
     * @param numberString
     */
    public static void showNotification(String numberString, String nameString, int sourceId, String btnstyString, boolean isMute) {
        // Redraws the in-call notice without a call type: it always uses the call-in layout and
        // always wires the icon button. Because it posts under id 10, it replaces whatever call
        // notice is showing. The button label follows isMute, while the btnsty extra carries
        // btnstyString as given, and no callType or iscalling extras are sent.
        LogUtil.d("showNotification numberString:" + numberString + ",nameString:" + nameString + ",btnstyString:" + btnstyString + ",isMute:" + isMute);
        Notification.Builder mBuilder = new Notification.Builder(context);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.butelconnect_call_in_notice);
        mRemoteViews.setImageViewResource(R.id.galnefen_notification_icon, R.drawable.nube_phone_icon);
        mRemoteViews.setTextViewText(R.id.tv_nubenumber, numberString);
        String name;
        // A usable name is trimmed and passed through CommonUtil.getFormatString with 6; otherwise
        // the number fills the name slot and the number line is hidden.
        if (null != nameString && !TextUtils.isEmpty(nameString.trim())) {
            name = nameString.trim();
            mRemoteViews.setTextViewText(R.id.galnefen_notification_name, CommonUtil.getFormatString(name, 6));
        } else {
            mRemoteViews.setViewVisibility(R.id.tv_nubenumber, View.GONE);
            mRemoteViews.setTextViewText(R.id.galnefen_notification_name, numberString);
        }
        if (isMute) {
            mRemoteViews.setTextViewText(R.id.galnefen_notification_accept, getString(R.string.butelconnect_notification_cancel_mute));
        } else {
            mRemoteViews.setTextViewText(R.id.galnefen_notification_accept, getString(R.string.butelconnect_notification_set_mute));
        }
        mBuilder.setContent(mRemoteViews).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true)
                .setAutoCancel(true).setSmallIcon(R.drawable.notifycation_id);
        Intent buttonIntent = new Intent(OutCallUtil.ACTION_BUTTON);
        buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_ACCEPT);
        buttonIntent.putExtra("nubeNumber", numberString);
        buttonIntent.putExtra("name", nameString);
        buttonIntent.putExtra("sourceId", sourceId);
        buttonIntent.putExtra("btnsty", btnstyString);
        // Uses the same request codes 1, 2 and 4 as sendNotifacationForCall, so with
        // FLAG_UPDATE_CURRENT these PendingIntents take over and update the extras of the ones
        // that method created.
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.galnefen_notification_accept, intent_prev);
        buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_REFUSE);
        PendingIntent intent_paly = PendingIntent.getBroadcast(context, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.galnefen_notification_refuse, intent_paly);

        buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_ICO);
        PendingIntent intent_ico = PendingIntent.getBroadcast(context, 4, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.galnefen_notification_icon, intent_ico);
        Notification notify = mBuilder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
        notify.ledARGB = Color.GREEN;
        notify.ledOnMS = 1;
        notify.ledOffMS = 1;
        mNotificationManager.notify(Integer.parseInt(NOTIFACATION_STYLE_CALL_ON), notify);
    }

    public static void sendNotifacationForCall_Old(String titleString, int type, String name, String number,
                                                   String contextSting, int sourceId, int count, Intent intent) {
        // Posts the call notice through the deprecated constructor and the standard notification
        // layout instead of RemoteViews, still under id 10.
        LogUtil.begin("");
        cancelNotifacationById(number);
        int icoId = R.drawable.notifycation_id;
        // The ticker is fixed here from the incoming titleString, so the no-answer title swap
        // below changes only the content title applied through recoverBuilder.
        Notification notify = new Notification(icoId, titleString,
                System.currentTimeMillis());
        if (getString(R.string.butelconnect_notification_no_answer_titleString).equals(titleString)) {
            // 拨出没有人接听
            titleString = getString(R.string.butelconnect_notification_no_answer);
        }
        // A missed-call text makes the notice dismissible and discards the caller's intent, so no
        // content intent, title or text is applied to it; any other text leaves the notice
        // ongoing.
        if (getString(R.string.butelconnect_notification_no_answer).equals(contextSting)) {
            // 未接来电 ,必须点击后消失
            notify.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notify.ledARGB = Color.GREEN;
            notify.ledOnMS = 1;
            notify.ledOffMS = 1;
            intent = null;
        } else {
            notify.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
            notify.ledARGB = Color.GREEN;
            notify.ledOnMS = 1;
            notify.ledOffMS = 1;
        }
        PendingIntent pIntent = null;
        //呼入和通话中点击通知栏界面跳转至通话界面
        if (null != intent) {
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String tempname = name;
        if (null != name && !TextUtils.isEmpty(name.trim())) {
            tempname = CommonUtil.getFormatString(name.trim(), 6) + "  ";
        }
        String tempnumber = getDisplayNumber(number);
        // Title and text are applied only when there is a content intent, by rebuilding the notice
        // through recoverBuilder.
        if (pIntent != null) {
            notify = Notification.Builder.recoverBuilder(context, notify).setContentTitle(titleString)
                    .setContentText(tempname + tempnumber).setContentIntent(pIntent).build();
        }
        mNotificationManager.notify(Integer.parseInt(NOTIFACATION_STYLE_CALL_ON), notify);
        LogUtil.end("");
    }

    public static void sendNotifacationForNoAnswer(String titleString, String name, String number,
                                                   String contextSting, int notifyid, int calltype, Intent intent) {
        // Posts a dismissible missed-call notice showing the caller, the current month-day
        // hour:minute, and a call-back button that broadcasts BUTTON_CALLBACK under request code
        // 3.
        LogUtil.begin("sendNotifacationForNoAnswer start");
        Notification.Builder mBuilder = new Notification.Builder(context);

        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.butelconnect_call_no_answer);
        mRemoteViews.setImageViewResource(R.id.galnefen_notification_icon, R.drawable.nube_phone_icon);
        String displayNumber = getDisplayNumber(number);
        mRemoteViews.setTextViewText(R.id.tv_nubenumber, displayNumber);
        if (null != name && !TextUtils.isEmpty(name.trim())) {
            mRemoteViews.setTextViewText(R.id.galnefen_notification_name, CommonUtil.getFormatString(name.trim(), 6));
        } else {
            mRemoteViews.setViewVisibility(R.id.tv_nubenumber, View.GONE);
            mRemoteViews.setTextViewText(R.id.galnefen_notification_name, displayNumber);
        }
        mRemoteViews.setTextViewText(R.id.galnefen_notification_title, getString(R.string.butelconnect_notification_no_answer));

        SimpleDateFormat sdformat = new SimpleDateFormat("MM-dd HH:mm");
        String nowTime = sdformat.format(new Date(System.currentTimeMillis()));
        mRemoteViews.setTextViewText(R.id.galnefen_notification_time, nowTime);
        Intent clickIntent = null;
        PendingIntent pIntent = null;
        if (null != clickIntent) {
            pIntent = PendingIntent.getActivity(context, Integer.parseInt(number), clickIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (pIntent != null) {
            mRemoteViews.setOnClickPendingIntent(R.id.ll_custom_button, pIntent);
        }
        mBuilder.setContent(mRemoteViews).setContentIntent(getDefalutIntent(2))
                .setWhen(System.currentTimeMillis()).setTicker(titleString)
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setAutoCancel(true)
                .setSmallIcon(R.drawable.notifycation_id);

        Intent buttonIntent = new Intent(OutCallUtil.ACTION_BUTTON);
        buttonIntent.putExtra(OutCallUtil.INTENT_BUTTONID_TAG, OutCallUtil.BUTTON_CALLBACK);
        buttonIntent.putExtra("nubeNumber", displayNumber);
        // The name extra is the trimmed name, or the number when the name is null or blank.
        buttonIntent.putExtra("name", null == name || TextUtils.isEmpty(name.trim()) ? displayNumber : name.trim());
        int type = calltype;
        // Below API 14 the callType extra is forced to 1, whatever calltype was passed.
        if (Build.VERSION.SDK_INT < 14) {
            type = 1;
        }
        buttonIntent.putExtra("callType", type);
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, 3, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.callback, intent_prev);
        Notification notify = mBuilder.build();
        // As in the call notice, this assignment sets the final bits: the notice is auto-cancelled
        // with lights and not ongoing, whatever the builder set.
        notify.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notify.ledARGB = Color.GREEN;
        notify.ledOnMS = 1;
        notify.ledOffMS = 1;
        // The number doubles as the id, so missed calls from one number replace each other and
        // different numbers stack. A number that is not a decimal int uses its hash code as the id.
        int notifyId;
        // Example: number "12345" gives id 12345, while "a12345" fails to parse and uses its
        // hashCode.
        try {
            notifyId = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            notifyId = number.hashCode();
        }
        mNotificationManager.notify(notifyId, notify);
        LogUtil.begin("sendNotifacationForNoAnswer end");
    }

    public static void cancelNotifacationById(String notifyid) {
        LogUtil.begin("");
        if (TextUtils.isEmpty(notifyid)) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A digit-only id is parsed and cancelled directly, so "12345" cancels 12345. A digit
        // string too long for an int, such as "99999999999", fails to parse, leaves id at -1 and
        // returns without cancelling. Any other string cancels the notification posted under the
        // R.string.app_name id.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        if (!pattern.matcher(notifyid).matches()) {
            mNotificationManager.cancel(R.string.app_name);
        } else {
            int id = -1;
            try {
                id = Integer.parseInt(notifyid);
            } catch (NumberFormatException e) {
            }
            if (id == -1) {
                return;
            }

            mNotificationManager.cancel(id);
        }
        LogUtil.end("");
    }

    /**
     * 取消应用的消息通知（推送消息和以应用名为id的通知）
     */
    public static void cancelNotifacation() {
        // R.string.app_name is a resource int used here as a notification id: the same one
        // cancelNotifacationById clears for non-digit ids.
        mNotificationManager.cancel(MESSAGE);
        mNotificationManager.cancel(R.string.app_name);
    }

    /**
     * 取消新消息通知
     */
    public static void cancelNotifacationForMsg() {
        mNotificationManager.cancel(MESSAGE);
    }

    /**
     * 取消新朋友申请通知
     */
    public static void cancelNotifacationForFriend() {
        mNotificationManager.cancel(NOTIFY_NEW_FRIEND_ID);
    }

    /**
     * 取消某一类新消息的通知，notifyid 同 cancelNotifacationById
     */
    public static void cancelNewMsgNotifacation(String notifyid) {
        cancelNotifacationById(notifyid);
    }

    public static void cancelAllNotifacation() {
        mNotificationManager.cancelAll();
    }

    /**
     * 存储空间不足的通知
     */
    public static void sendNoSpaceNotifacation() {
        // Posted under 1003, so repeated calls replace one notice. Auto-cancel from the builder is
        // kept because no flags are assigned afterwards.
        Notification notify = new Notification.Builder(context).setSmallIcon(R.drawable.notifycation_id)
                .setTicker(getString(R.string.butelconnect_notification_no_space))
                .setContentTitle(getString(R.string.butelconnect_notification_no_space))
                .setContentText(getString(R.string.butelconnect_notification_no_space_content))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
        mNotificationManager.notify(NOTIFY_NOSPACE_ID, notify);
    }

    /**
     * Returns the number unchanged; sendNotifacationForCall, the _Old variant and
     * sendNotifacationForNoAnswer pass their displayed numbers and nubeNumber extras through it.
     */
    private static String getDisplayNumber(String nubeNumber) {
        return nubeNumber;
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    /**
     * Collapses the notification shade by reflection on StatusBarManager: collapsePanels from API
     * 17 on, collapse before that. Returns true only when the invoke completes. A missing
     * statusbar service yields false, and any reflection failure is printed and also yields false.
     */
    public static boolean collapseStatusBar(Context context) {
        boolean result = false;
        Object statusbarService = context.getSystemService("statusbar");
        if (statusbarService != null) {
            try {
                Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                if (statusBarManager != null) {
                    Method collapse;
                    if (Build.VERSION.SDK_INT >= 17) {
                        collapse = statusBarManager.getMethod("collapsePanels");
                    } else {
                        collapse = statusBarManager.getMethod("collapse");
                    }
                    if (collapse != null) {
                        collapse.invoke(statusbarService);
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取消息Id
     *
     * @return 返回消息的Id
     */
    public static int getNewMessageId() {
        return MESSAGE;
    }

    /**
     * Notification通知栏消息
     */
    public static void notifyStatus(Context context, int id, CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
                                    int icon) {
        // Unlike the call notices, flags are OR-ed into those the builder set, adding auto-cancel,
        // lights, default lights and default sound. The icon field is then set to notifycation_id,
        // whatever icon was handed to the builder.
        Notification.Builder builder = newBuilder(context, contentTitle, contentText, intent, icon);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
        notification.icon = R.drawable.notifycation_id; // 修改图标
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 设置灯
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Posts through the caller's context rather than the static manager.
        notify(context, id, notification);
    }

    public static Notification.Builder newBuilder(Context context, CharSequence contentTitle, CharSequence contentText,
                                                        PendingIntent intent, int icon) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(intent);

        // From Jelly Bean on, the text is also set as BigTextStyle so long text can expand; older
        // versions get only the single-line content text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.BigTextStyle bts = new Notification.BigTextStyle();
            bts.bigText(contentText);
            builder.setStyle(bts);
        }

        return builder;
    }

    public static void notify(Context context, int id, Notification notification) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(id, notification);
    }

}
