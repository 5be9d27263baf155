/*
 * Provides one executor shared by background work across the app.
 */
package com.valmezo.netphone.commom;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务共用的线程池
 */
public class ThreadPoolManger {
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 3;
	private static final int KEEP_ALIVE_SECONDS = 30;

	/**
	 * Core and maximum size are both 3 and the queue is unbounded, so at most three tasks run at
	 * once and any extra tasks wait in order instead of being rejected. The 30-second keep-alive
	 * applies only to threads beyond the core size, so it has no effect here unless core threads
	 * are allowed to time out.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
