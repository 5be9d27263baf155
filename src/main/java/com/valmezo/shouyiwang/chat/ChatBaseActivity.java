/*
 * Base activity for chat screens. After each setContentView it fills fields marked @InjectView
 * with the views whose ids the annotation names. It also implements the navigation and toast
 * interfaces as thin wrappers over startActivity, finish and Toast.
 */
package com.valmezo.shouyiwang.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valmezo.shouyiwang.chat.others.IShowToastMessage;
import com.valmezo.shouyiwang.chat.others.ISkipActivity;
import com.valmezo.shouyiwang.chat.others.InjectView;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * 聊天界面的基类：设置布局后按 @InjectView 的 id 给字段填入界面上的 View；
 * 界面跳转（ISkipActivity）和浮动提示（IShowToastMessage）
 */
public abstract class ChatBaseActivity extends Activity implements ISkipActivity, IShowToastMessage {

	/**
	 * getClass is evaluated per instance, so TAG is the concrete subclass's name.
	 */
	protected final String TAG = getClass().getSimpleName();

	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after every layout change, so fields always refer to views of the current
		// content.
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	/**
	 * 给本类及父类中带 @InjectView 的字段填入 id 对应的 View
	 */
	private void initInjectedView() {
		// Walks from the runtime class upward, stopping before ChatBaseActivity, so fields
		// declared in intermediate base classes are injected too; a chain that never reaches
		// ChatBaseActivity ends at null.
		for (Class<?> clazz = getClass(); clazz != null && clazz != ChatBaseActivity.class; clazz = clazz
				.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				// An id of -1 means there is no view to bind, and the field is left alone.
				if (inject == null || inject.id() == -1) {
					continue;
				}
				try {
					// setAccessible lets private fields be set; when the id is not in the layout,
					// findViewById gives null and the field becomes null.
					field.setAccessible(true);
					field.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					LogUtil.e(TAG, "注入View失败：" + field.getName(), e);
				}
			}
		}
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void skipActivity(Intent intent) {
		// The skip variants start the target first and then finish this screen, so it is replaced
		// rather than left under the new one.
		showActivity(intent);
		finish();
	}

	@Override
	public void showActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void skipActivity(Class<?> clazz) {
		showActivity(clazz);
		finish();
	}

	@Override
	public void showActivity(Class<?> clazz) {
		showActivity(new Intent(this, clazz));
	}

	@Override
	public void skipActivity(Class<?> clazz, Bundle bundle) {
		showActivity(clazz, bundle);
		finish();
	}

	@Override
	public void showActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		// The bundle's entries become the intent's extras.
		intent.putExtras(bundle);
		showActivity(intent);
	}

	@Override
	public void showShortToast(int resId) {
		showToast(resId, Toast.LENGTH_SHORT);
	}

	@Override
	public void showShortToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	@Override
	public void showLongToast(int resId) {
		showToast(resId, Toast.LENGTH_LONG);
	}

	@Override
	public void showLongToast(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	@Override
	public void showToast(int resId, int duration) {
		// Each toast is a fresh Toast shown at once; earlier ones are not cancelled.
		Toast.makeText(this, resId, duration).show();
	}

	@Override
	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}
}
