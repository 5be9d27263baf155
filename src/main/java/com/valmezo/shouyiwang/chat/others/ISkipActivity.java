package com.valmezo.shouyiwang.chat.others;

import android.content.Intent;
import android.os.Bundle;

/**
 * Navigation contract: each target can be an Intent, a class, or a class with a Bundle of extras,
 * and the skip and show methods mirror each other.
 */
public interface ISkipActivity {
	/**
	 * 
	 * <b>功能描述：</b> 退出当前Activity
	 * 
	 */
	public void finishActivity();

	/**
	 * 
	 * <b>功能描述：</b>根据Intent切换Activity
	 * 
	 * @param intent
	 *            Intent实例
	 * 
	 */
	public void skipActivity(Intent intent);
	
	/**
	 * 
	 * <b>功能描述：</b>根据Intent显示Activity
	 * 
	 * @param intent
	 *            Intent实例
	 * 
	 */
	public void showActivity(Intent intent);

	/**
	 * 
	 * <b>功能描述：</b>跳转到指定Activity
	 * 
	 * @param clazz
	 *            目标Activity
	 * 
	 */
	public void skipActivity(Class<?> clazz);
	
	/**
	 * 
	 * <b>功能描述：</b>显示指定Activity
	 * 
	 * @param clazz
	 *            目标Activity
	 * 
	 */
	public void showActivity(Class<?> clazz);
	
	/**
	 * 
	 * <b>功能描述：</b>跳转到指定Activity
	 * 
	 * @param clazz
	 *            目标Activity
	 * @param bundle
	 *            数据
	 * 
	 */
	public void skipActivity(Class<?> clazz, Bundle bundle);

	/**
	 * 
	 * <b>功能描述：</b>显示指定Activity
	 * 
	 * @param clazz
	 *            目标Activity
	 * @param bundle
	 *            数据
	 */
	public void showActivity(Class<?> clazz, Bundle bundle);

}
