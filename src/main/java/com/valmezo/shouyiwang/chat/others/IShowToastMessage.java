/*
 * Declares toast-showing methods that take a string resource id or literal text, with short, long
 * or caller-given durations.
 */
package com.valmezo.shouyiwang.chat.others;

/**
 * <b>功能描述：<b>浮动信息提示接口
 * 
 * @className: IShowToastMessage
 *
 */
public interface IShowToastMessage {
	public void showShortToast(int resId);
	
	public void showShortToast(String text);
	
	public void showLongToast(int resId);
	
	public void showLongToast(String text);
	
	public void showToast(int resId, int duration);
	
	public void showToast(String text, int duration);
}
