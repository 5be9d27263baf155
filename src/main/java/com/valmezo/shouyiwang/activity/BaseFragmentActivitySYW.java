package com.valmezo.shouyiwang.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 主界面（四个标签页的 FragmentActivity）的基类
 */
public class BaseFragmentActivitySYW extends FragmentActivity {
}
