/*
 * Drives attachment sending in two halves around startActivityForResult. sendPic, sendVideo and
 * sendVcard only launch a camera, picker or contact chooser with a fixed request code. The
 * caller's result handler then calls the matching onSend…Back, which turns the chosen file or card
 * into message text and hands it to send. send stores the outgoing notice and queues post on the
 * shared thread pool, which uploads any file, adds the returned address to the body and posts the
 * message. The camera photo path lives in one static field between the two halves, so one photo
 * capture can be pending at a time.
 */
package com.valmezo.netphone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmezo.biz.work.OnekeyVisitHelper;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.bean.GalnefenVcardBean;
import com.valmezo.netphone.bean.MessageBean;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.SelectLinkManActivity;
import com.valmezo.shouyiwang.constant.DocumentsHelper;
import com.valmezo.shouyiwang.utils.FileService;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 给联系人发图片、视频、名片：选取（拍照/录像/相册/好友），选好后由调用者的 onActivityResult
 * 按请求码 1100~1104 调 onSendXxxBack，把消息存为一条发出的消息并发出：有文件时先传到文件上传服务，
 * 再经消息分享服务（sendMessage）发给联系人。
 */
public class SendCIVMUtil {

	private static final int REQUEST_VIDEO_CAMERA = 1100;
	private static final int REQUEST_VIDEO_NATIVE = 1101;
	private static final int REQUEST_PIC_CAMERA = 1102;
	private static final int REQUEST_PIC_NATIVE = 1103;
	private static final int REQUEST_VCARD = 1104;

	/** 消息类型：图片、视频、名片 */
	private static final int MSG_TYPE_PIC = 1;
	private static final int MSG_TYPE_VIDEO = 2;
	/**
	 * These numbers become both the stored notice type and the type string sent with the message.
	 */
	private static final int MSG_TYPE_VCARD = 4;

	/** 拍照时照片存放的文件，拍照返回后由 onSendPicFromCameraBack 取用 */
	private static String cameraPicPath = "";

	/**
	 * 发图片：拍照或从相册选
	 */
	public static void sendPic(final Activity activity) {
		NetPhoneAlertDialog dialog = new NetPhoneAlertDialog(activity);
		dialog.addButtonFirst(new NetPhoneAlertDialog.MenuClickedListener() {
			@Override
			public void onMenuClicked() {
				// Named by the current time in milliseconds, so each capture gets its own file.
				// The path is saved before launching because onSendPicFromCameraBack reads the
				// photo from this path, not from the result Intent.
				File file = new File(FileService.getFilePath(), "pic_" + System.currentTimeMillis() + ".jpg");
				file.getParentFile().mkdirs();
				cameraPicPath = file.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				start(activity, intent, REQUEST_PIC_CAMERA);
			}
		}, "拍照");
		dialog.addButtonSecond(new NetPhoneAlertDialog.MenuClickedListener() {
			@Override
			public void onMenuClicked() {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				start(activity, intent, REQUEST_PIC_NATIVE);
			}
		}, "从相册选择");
		dialog.show();
	}

	/**
	 * 发视频：录像或从相册选
	 */
	public static void sendVideo(final Activity activity) {
		NetPhoneAlertDialog dialog = new NetPhoneAlertDialog(activity);
		dialog.addButtonFirst(new NetPhoneAlertDialog.MenuClickedListener() {
			@Override
			public void onMenuClicked() {
				// No output file is given here; the recorded video's Uri comes back in the result
				// Intent and sendUri resolves it.
				start(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAMERA);
			}
		}, "录像");
		dialog.addButtonSecond(new NetPhoneAlertDialog.MenuClickedListener() {
			@Override
			public void onMenuClicked() {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				start(activity, intent, REQUEST_VIDEO_NATIVE);
			}
		}, "从相册选择");
		dialog.show();
	}

	/**
	 * 发名片：在 SelectLinkManActivity 从好友中选一位，选中的视讯号以 "nubeNumbers" 交回调用者（请求码1104）
	 */
	public static void sendVcard(final Activity activity) {
		// onSendVcardBack takes a ready card bean, so building one from the returned number is
		// left to the caller.
		start(activity, new Intent(activity, SelectLinkManActivity.class), REQUEST_VCARD);
	}

	public static boolean onSendVcardBack(Context context, GalnefenVcardBean bean, String sender, String receiver,
			String threadsId) {
		// The card goes as JSON text in the message text, with no file, so post skips the upload.
		JSONObject card = new JSONObject();
		try {
			card.put("userId", bean.getUserId());
			card.put("nubeNumber", bean.getNubeNumber());
			card.put("headUrl", bean.getHeadUrl());
			card.put("nickname", bean.getNickname());
			card.put("phoneNumber", bean.getPhoneNumber());
			card.put("sex", bean.getSex());
		} catch (JSONException e) {
			return false;
		}
		return send(context, sender, receiver, null, MSG_TYPE_VCARD, card.toString(), threadsId);
	}

	public static boolean onSendVideoFromCameraBack(Context context, Intent data, String sender, String receiver,
			String threadsId) {
		return sendUri(context, data, sender, receiver, MSG_TYPE_VIDEO, threadsId);
	}

	public static boolean onSendVideoFromNativeBack(Context context, Intent data, String sender, String receiver,
			String threadsId) {
		return sendUri(context, data, sender, receiver, MSG_TYPE_VIDEO, threadsId);
	}

	public static boolean onSendPicFromCameraBack(Context context, String sender, String receiver, String threadsId) {
		// Also rejects a path whose file was never written, as when the camera was cancelled.
		if (TextUtils.isEmpty(cameraPicPath) || !new File(cameraPicPath).isFile()) {
			LogUtil.d("拍照文件不存在:" + cameraPicPath);
			return false;
		}
		String path = cameraPicPath;
		// Cleared before sending, so a repeated result cannot send the same photo twice; a second
		// call returns false.
		cameraPicPath = "";
		return send(context, sender, receiver, path, MSG_TYPE_PIC, "[图片]", threadsId);
	}

	public static boolean onSendPicFromNativeBack(Context context, Intent data, String sender, String receiver,
			String threadsId) {
		return sendUri(context, data, sender, receiver, MSG_TYPE_PIC, threadsId);
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (android.content.ActivityNotFoundException e) {
			// A device with no app for the Intent gets a toast instead of an
			// ActivityNotFoundException escaping the dialog's click handler.
			Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean sendUri(Context context, Intent data, String sender, String receiver, int type,
			String threadsId) {
		// A missing result Intent or Uri, as on cancel, and an empty path from DocumentsHelper
		// both end in false.
		String path = data == null || data.getData() == null ? null : DocumentsHelper.getPath(context, data.getData());
		if (TextUtils.isEmpty(path)) {
			LogUtil.d("没有选取的文件");
			return false;
		}
		String text = type == MSG_TYPE_PIC ? "[图片]" : "[视频]";
		return send(context, sender, receiver, path, type, text, threadsId);
	}

	/** 存为一条发出的消息，并在后台发出 */
	private static boolean send(Context context, String sender, final String receiver, final String filePath,
			final int type, String text, String threadsId) {
		// Returns false only for a missing receiver. true means the notice was stored and sending
		// was queued, not that delivery succeeded.
		if (TextUtils.isEmpty(receiver)) {
			return false;
		}
		NoticesDao dao = new NoticesDao(context);
		String id = dao.createSendFileNotice(sender, receiver, filePath, text, type, text, threadsId, type);
		LogUtil.d("发出消息 id=" + id + " type=" + type);
		// The body text is built on the caller's thread; only this text, the receiver, file path
		// and type cross to the worker.
		final String body = dao.createRecRecordMsgBody(text, type);
		// Network work runs on the pool, because post makes blocking sendSync calls.
		ThreadPoolManger.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				post(receiver, body, filePath, type);
			}
		});
		return true;
	}

	/** 有文件时先传到文件上传服务，消息体带上它的地址（remoteUrl），再经消息分享服务发出 */
	private static void post(String receiver, String body, String filePath, int type) {
		HttpUtils http = new HttpUtils();
		MessageBean msg = new MessageBean();
		msg.setReceivers(new String[] { receiver });
		try {
			// The body must be JSON object text. If it is not, or the upload reply is not JSON or
			// lacks originalImagePath, the JSONException branch logs and nothing is sent.
			msg.setBody(new JSONObject(body));
			if (!TextUtils.isEmpty(filePath)) {
				SyncResult upload = http.sendSync(HttpRequest.HttpMethod.POST,
						UrlConstant.getCommUrl(PrefType.FILE_UPLOAD_SERVER_URL),
						GetInterfaceParams.getFileUploadParams(new File(filePath)));
				// The upload's originalImagePath becomes remoteUrl in the body, for pictures and
				// videos alike.
				msg.getBody().put("remoteUrl", new JSONObject(upload.getResult()).getString("originalImagePath"));
			}
		} catch (JSONException e) {
			LogUtil.e("文件上传失败:" + filePath, e);
			return;
		}
		RequestParams params = OnekeyVisitHelper.createParameter(msg, String.valueOf(type), "netphone");
		// A null params value means the message is not sent and nothing is logged; otherwise only
		// the reply text is logged.
		if (params != null) {
			LogUtil.d("发送消息:" + http.sendSync(HttpRequest.HttpMethod.POST,
					UrlConstant.getCommUrl(PrefType.KEY_MESSAGE_SHARE_URL), params, "-15").getResult());
		}
	}
}
