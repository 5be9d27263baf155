/*
 * Runs contact import, contact sync and online-status jobs for the app, triggered by broadcasts,
 * by binder calls from bound clients and by changes in the system contacts data. Broadcast
 * handling in mReceiver and the ServerHelper methods build DataImportWork, DataSyncWork or
 * UpdateOnlineWork objects, submit them to the one-thread executeSvc, and record each Future in
 * requestQueue under a fixed key ("sync_action_id", "import_action_id" or "online_action_id").
 * Every work object is given myHandler, whose ServiceHandler copies status messages into
 * syncStatus, importStatus and isRunning, which ServerHelper hands back to clients.
 * ContactObserver turns bursts of contact changes into repeated import runs. onCreate must run
 * first, since it creates the handler, executor and map that everything else uses.
 */
package com.valmezo.biz;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valmezo.biz.work.DataImportWork;
import com.valmezo.biz.work.DataSyncWork;
import com.valmezo.biz.work.HouseKeepingUpdateWork;
import com.valmezo.biz.work.UpdateOnlineWork;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryRelatingNumberTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.sip.constant.CallManageConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 业务服务
 * 
 */
public class BizServices extends Service {

    /**
     * 界面显示提示信息
     */
    public static final int ATTACH_MESSAGE = 4;

    /**
     * Message what codes read by ServiceHandler: 1 carries an Integer for syncStatus, 2 an Integer
     * for importStatus, 3 a Boolean for isRunning, and ATTACH_MESSAGE a String shown as a toast.
     */
    public static final int SYNC_STATUS_MESSAGE = 1;
    public static final int IMPORT_STATUS_MESSAGE = 2;
    public static final int SYNC_OPERATE_MESSAGE = 3;

    /**
     * One worker thread, so import, sync and online-status works run strictly one after another in
     * submission order.
     */
    private ExecutorService executeSvc;
    /**
     * Holds only the latest Future per key; a new put under the same key replaces the old entry,
     * so an older task can no longer be found or cancelled through this map.
     */
    private Map<String, Future<?>> requestQueue;
    /**
     * Built at field initialisation with this service as its context; onBind hands the same
     * instance to every client.
     */
    private BizServerHelper dataServer = new ServerHelper(this);
    private Handler myHandler;
    /**
     * Both status fields stay at -99 until the first matching handler message arrives.
     */
    private int syncStatus = -99;
    private int importStatus = -99;
    /**
     * Set to true after every sync callback and when the network is reported unusable.
     */
    private boolean registerFriend = false;// 注册好友 上线
    /**
     * Written only by SYNC_OPERATE_MESSAGE and returned by getSync.
     */
    private boolean isRunning = false;
    private ContactObserver observer;
    /**
     * Most recent HouseKeepingUpdateWork; stays null until the first HOUSE_KEEPING_ACTION with
     * actionType 1 or 2.
     */
    private HouseKeepingUpdateWork hkWork = null;

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.begin("");
        this.myHandler = new ServiceHandler();
        // Core and maximum size are both 1 with an unbounded queue, so submissions are rejected
        // only after shutdown; DiscardPolicy then drops the task silently instead of throwing, and
        // the Future returned by submit never completes.
        this.executeSvc = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());

        this.requestQueue = new HashMap<String, Future<?>>();
        this.registerReceiver(mReceiver, getFilter());

        // The Handler is created on the thread running onCreate, so onChange calls are delivered
        // on that thread's looper; passing true makes changes under any descendant of
        // ContactsContract.Data.CONTENT_URI trigger it.
        observer = new ContactObserver(new Handler());
        this.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
                observer);

        LogUtil.end("");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("BizServices onBind start");

        return dataServer;
    }

    /**
     * 数据同步完成后回调
     */
    private void subFriendStatus(Integer resultInfo) {
        // 注册好友上线,当前注册就是网络好友上线
        registerFriend = true;
    }

    /**
     * 启动关联信息同步到好友表
     */
    private void startHKWork(int actionType) {
        // Replacing the reference does not stop the previous work; the receiver marks it finished
        // before calling here.
        hkWork = new HouseKeepingUpdateWork(this, actionType);
        // Runs on its own thread rather than executeSvc, so it never waits behind import or sync
        // jobs.
        new Thread(hkWork).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.begin("");
        this.unregisterReceiver(mReceiver);
        getContentResolver().unregisterContentObserver(observer);

        // shutdown lets the running and already queued tasks finish; it cancels nothing.
        if (!executeSvc.isShutdown()) {
            executeSvc.shutdown();
        }
        // The housekeeping thread is outside the executor, so its finish flag is the only way it
        // is told to stop.
        if (hkWork != null) {
            hkWork.setFinish(true);
        }

        LogUtil.end("");
    }

    /**
     * Binder handed to clients; its getters read the service fields that ServiceHandler writes,
     * and its actions share executeSvc and requestQueue with the receiver.
     */
    class ServerHelper extends BizServerHelper {

        public ServerHelper(Context context) {
            super(context);
        }

        @Override
        public int getIsSync() {
            return syncStatus;
        }

        @Override
        public void doSync() {
            LogUtil.d("BizServices中，立刻执行同步方法");
            // Cancels every tracked Future with interruption, then clears the map so the new sync
            // is the only tracked entry; a cancelled task still queued is skipped when its turn
            // comes.
            synchronized (requestQueue) {
                if (requestQueue.size() > 0) {
                    for (Future<?> future : requestQueue.values()) {
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                }
                requestQueue.clear();
                // Same steps as doSyncAndSip except that this one passes false as the third
                // DataSyncWork argument.
                DataSyncWork work = new DataSyncWork(BizServices.this, myHandler, false);
                work.setSyncPostCallBackListener(new DataSyncWork.SyncPostCallBackListener() {

                    @Override
                    public void doPostCallBack(Integer resultInfo) {
                        subFriendStatus(resultInfo);

                    }
                });
                // With a single thread this sync starts only after the task now running has
                // finished or reacted to the interrupt.
                Future<?> request = executeSvc.submit(work);
                requestQueue.put("sync_action_id", request);
            }
        }

        @Override
        public void doSyncAndSip(String _phone) {
            LogUtil.d("BizServices中，立刻执行同步方法[sip信息]");
            synchronized (requestQueue) {
                if (requestQueue.size() > 0) {
                    for (Future<?> future : requestQueue.values()) {
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                }
                requestQueue.clear();
                DataSyncWork work = new DataSyncWork(BizServices.this, myHandler);
                work.setSyncPostCallBackListener(new DataSyncWork.SyncPostCallBackListener() {

                    @Override
                    public void doPostCallBack(Integer resultInfo) {
                        subFriendStatus(resultInfo);

                    }
                });
                Future<?> request = executeSvc.submit(work);
                requestQueue.put("sync_action_id", request);
            }
        }

        @Override
        public boolean getSync() {
            return isRunning;
        }

        @Override
        public void doMomentFindFriend() {
            LogUtil.d("BizServices中，立刻执行发现好友");
            // Cancels all tracked work like doSync, then chains an import with a follow-up sync:
            // the sync is only submitted once the import reports its result through reponseResult.
            synchronized (requestQueue) {
                if (requestQueue.size() > 0) {
                    for (Future<?> future : requestQueue.values()) {
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                }
                requestQueue.clear();
                DataImportWork importWork = new DataImportWork(BizServices.this, myHandler, true);
                importWork.setdoPostImport(new DataImportWork.DoPostImport() {
                    @Override
                    public void reponseResult(List<String> list, Boolean mark) {
                        DataSyncWork work = new DataSyncWork(BizServices.this, myHandler, false,
                                mark);
                        work.setSyncPostCallBackListener(new DataSyncWork.SyncPostCallBackListener() {

                            @Override
                            public void doPostCallBack(Integer resultInfo) {
                                subFriendStatus(resultInfo);
                            }
                        });
                        // Queued from inside the import callback, so it lands behind whatever was
                        // submitted in the meantime, and it replaces any earlier "sync_action_id"
                        // entry.
                        Future<?> syncData = executeSvc.submit(work);
                        requestQueue.put("sync_action_id", syncData);
                    }
                });
                Future<?> request = executeSvc.submit(importWork);
                requestQueue.put("import_action_id", request);
            }
        }
    }

    /**
     * Created in onCreate and bound to that thread's looper, so all four status updates are
     * applied on that thread.
     */
    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int whatMsg = msg.what;
            switch (whatMsg) {
            case SYNC_STATUS_MESSAGE:
                // Assumes msg.obj is an Integer; any other type throws ClassCastException here,
                // and a null Boolean in case 3 fails on unboxing.
                syncStatus = (Integer) msg.obj;
                LogUtil.d("当前同步状态码：" + syncStatus);
                break;
            case IMPORT_STATUS_MESSAGE:
                importStatus = (Integer) msg.obj;
                LogUtil.d("当前导入数据状态码：" + (Integer) msg.obj);
                break;
            case SYNC_OPERATE_MESSAGE:
                isRunning = (Boolean) msg.obj;
                LogUtil.d("当前是否再同步中 ：" + isRunning);
                break;
            case ATTACH_MESSAGE:
                String message = (String) msg.obj;
                CommonUtil.showToast(message);
                LogUtil.d("Toast:" + message);
                break;
            default:
                break;
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // Unlike doSync, this path cancels nothing: the new sync is queued behind existing
            // work and only replaces the map entry.
            if (action.equals(BizConstant.SYNC_START_ACTION)) {
                if (intent != null) {
                    LogUtil.d("BizServices中，提交同步任务，开始 执行同步方法");
                    DataSyncWork work = new DataSyncWork(BizServices.this, myHandler);
                    work.setSyncPostCallBackListener(new DataSyncWork.SyncPostCallBackListener() {

                        @Override
                        public void doPostCallBack(Integer resultInfo) {
                            subFriendStatus(resultInfo);

                        }
                    });
                    Future<?> request = executeSvc.submit(work);
                    requestQueue.put("sync_action_id", request);
                }
            } else if (action.equals(BizConstant.SYNC_FINISH_ACTION)) {

            } else if (action.equals(BizConstant.ONEKEYVISIT_INIT_ACTION)) {
                LogUtil.d("BizServices中，一键回家数据初始化");
                // The preference defaults to "0" when unset, so the relating-number query runs for
                // a first login.
                String firstLogin = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.ONEKEYVISIT_FIRST_LOGIN, "0");
                if("0".equals(firstLogin)){
                	LogUtil.d("BizServices中，首次登录使用的场景");
                	// Runs on the shared ThreadPoolManger pool rather than executeSvc, so it is
                	// not tracked in requestQueue and cannot be cancelled by doSync.
                	new QueryRelatingNumberTask(BizServices.this).executeOnExecutor(
                			ThreadPoolManger.THREAD_POOL_EXECUTOR, new String[]{""});
                }
            } else if (action.equals(BizConstant.IMPORT_LOCTION_DATA_ACTION)) {
                if (intent != null) {
                    LogUtil.d("BizServices中，提交导入本地好友任务，开始导入本地好友方法");
                    // Plain import with no post-import callback, so no sync follows it.
                    Future<?> request = executeSvc.submit(new DataImportWork(BizServices.this,
                            myHandler));
                    requestQueue.put("import_action_id", request);
                }
            } else if (intent.getAction().equals(BizConstant.LOGIN_RESET_DATA_ACTION)) {
                LogUtil.d("BizServices中，用户登陆,重置数据广播");
                // isAttached becomes true whenever the extras contain key_attached_ui, whatever
                // its value.
                boolean isAttached = false;
                Bundle bundle = intent.getExtras();
                if (bundle != null && (bundle.containsKey("key_attached_ui"))) {
                    isAttached = true;
                }
                synchronized (requestQueue) {
                    // Import then sync, as in the login-initialize branch below, which differs
                    // only in passing true as the third DataSyncWork argument.
                    DataImportWork importWork = new DataImportWork(BizServices.this, myHandler,
                            isAttached);
                    importWork.setdoPostImport(new DataImportWork.DoPostImport() {

                        @Override
                        public void reponseResult(List<String> list, Boolean mark) {
                            DataSyncWork work = new DataSyncWork(BizServices.this, myHandler,
                                    false, mark);
                            work.setSyncPostCallBackListener(new DataSyncWork.SyncPostCallBackListener() {

                                @Override
                                public void doPostCallBack(Integer resultInfo) {
                                    subFriendStatus(resultInfo);
                                }
                            });
                            Future<?> syncData = executeSvc.submit(work);
                            requestQueue.put("sync_action_id", syncData);
                        }
                    });
                    Future<?> request = executeSvc.submit(importWork);
                    requestQueue.put("import_action_id", request);
                }
            } else if (intent.getAction().equals(BizConstant.LOGIN_INITIALIZE_ACTION)) {
                LogUtil.d("BizServices中，登陆初始化，开始数据服务");
                boolean isAttached = false;
                Bundle bundle = intent.getExtras();
                if (bundle != null && (bundle.containsKey("key_attached_ui"))) {
                    isAttached = true;
                }
                synchronized (requestQueue) {
                    DataImportWork importWork = new DataImportWork(BizServices.this, myHandler,
                            isAttached);
                    importWork.setdoPostImport(new DataImportWork.DoPostImport() {
                        @Override
                        public void reponseResult(List<String> list, Boolean mark) {
                            DataSyncWork work = new DataSyncWork(BizServices.this, myHandler, true,
                                    mark);
                            work.setSyncPostCallBackListener(new DataSyncWork.SyncPostCallBackListener() {
                                @Override
                                public void doPostCallBack(Integer resultInfo) {
                                    subFriendStatus(resultInfo);
                                }
                            });
                            Future<?> syncData = executeSvc.submit(work);
                            requestQueue.put("sync_action_id", syncData);
                        }
                    });
                    Future<?> request = executeSvc.submit(importWork);
                    requestQueue.put("import_action_id", request);
                }
            } else if (action.equals(CallManageConstant.PRESENCE_ACTION)) {
                LogUtil.d("BizServices中， 好友状态变更");
                if (intent != null) {
                    // A null or empty body submits nothing.
                    String body = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
                    LogUtil.d("BizServices 好友状态变更 body:" + body);
                    if (!TextUtils.isEmpty(body)) {
                        Future<?> request = executeSvc.submit(new UpdateOnlineWork(BizServices.this, body));
                        requestQueue.put("online_action_id", request);
                    }
                }
            } else if (action.equals(CallManageConstant.INVALID_NETWORK_ACTION)) {
                LogUtil.d("BizServices  网络不可用场景下，下线处理");
                // 非网络好友移除后全部设置为下线
                int count = dataServer.queryOnlineConunt();
                registerFriend = true;
                if (count > 0) {
                    dataServer.batchUpdateOnlineStatus();
                    // 广播通知 通讯录数据改变
                    Intent intents = new Intent();
                    intents.setAction(BizConstant.NUBE_DATA_UPDATE_ACTION);
                    sendBroadcast(intents);
                    LogUtil.d("发送BizConstant.NUBE_DATA_UPDATE_ACTION");
                }
            } else if (action.equals("action_kill_bizservice")) {
                LogUtil.d("BizServices ACTION_KILL_BIZSERVICE");
                // The service is stopped, and onDestroy runs, only once no clients remain bound.
                stopSelf();
            } else if(action.equals(BizConstant.HOUSE_KEEPING_ACTION)){
            	LogUtil.d("BizServices中，将关联设备信息同步到联系人表");
            	// actionType defaults to 0 when absent; only 1 and 2 do anything.
            	int actionType = intent.getIntExtra("actionType", 0);
            	LogUtil.d("BizServices中，actionType:" + String.valueOf(actionType));
            	if(actionType == 1 || actionType == 2){
            		// A status of 1 is taken as running, in which case the request is ignored;
            		// otherwise the old work is flagged finished and a fresh one started.
            		if(hkWork != null){
            			//同步线程不在运行中时, 新开一个同步线程
            			if(hkWork.getStatus() != 1){
            				//修改标志位，不运行直接完成
            				hkWork.setFinish(true);
            				startHKWork(actionType);
            			}
            		}else{
            			//首次开始同步
            			startHKWork(actionType);
            		}
            	}
            }
        }
    };

    /**
     * Built lazily on first use and reused afterwards.
     */
    private IntentFilter filter = null;

    private IntentFilter getFilter() {
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(BizConstant.SYNC_START_ACTION);
            filter.addAction(BizConstant.IMPORT_LOCTION_DATA_ACTION);
            filter.addAction(BizConstant.LOGIN_RESET_DATA_ACTION);
            filter.addAction(BizConstant.LOGIN_INITIALIZE_ACTION);
            filter.addAction("send_invite_friend");
            filter.addAction("action_kill_bizservice");
            filter.addAction(BizConstant.SYNC_FINISH_ACTION);
            filter.addAction(BizConstant.ONEKEYVISIT_INIT_ACTION);
            filter.addAction(BizConstant.HOUSE_KEEPING_ACTION);
            filter.addAction(CallManageConstant.PRESENCE_ACTION);
            filter.addAction(CallManageConstant.INVALID_NETWORK_ACTION);
        }
        return filter;
    }

    /**
     * Batches bursts of contact changes: onChange counts each change and starts at most one worker
     * thread, and the worker keeps running imports until one finishes with no further change
     * counted since it was submitted.
     */
    private class ContactObserver extends ContentObserver {

        /**
         * True from submitting an observer import until its callback runs; the worker polls it.
         */
        private volatile boolean isOpenTask = false;
        /**
         * Changes seen since the last import that caught up; the import callback resets it to 0.
         */
        private int changeCount = 0;
        /**
         * Poll interval in milliseconds for both wait loops in responsdeSystemData.
         */
        private int sleepTime = 3000;
        private volatile boolean isChanged = false;
        // 为了非一批本地数据生成节限时内或导入过程中的重复触发判断
        private volatile boolean isOperateInPool = false;

        public ContactObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d("Contact onchange");

            changeCount += 1;
            isChanged = true;
            // onChange runs on the handler's looper thread, so this check-and-set cannot let two
            // calls each start a worker; the flag is cleared at the end of responsdeSystemData.
            if (!this.isOperateInPool) {
                this.isOperateInPool = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        responsdeSystemData();
                    }
                }).start();
            }
        }

        private void responsdeSystemData() {

            LogUtil.d("responsdeSystemData start");

            this.isOperateInPool = true;

            while (isChanged) {
                // If an import from any source is tracked and not yet done, the worker sleeps 3 s
                // and checks again, so observer imports never overlap one already queued or
                // running; a finished entry is removed so the check passes next time.
                if (requestQueue.containsKey("import_action_id")) {
                    Future<?> future = requestQueue.get("import_action_id");
                    if (future != null) {
                        if (!future.isDone()) {
                            LogUtil.d("当前正在响应系统数据变化");
                            try {
                                Thread.sleep(sleepTime);
                            } catch (Exception e) {
                                LogUtil.e("Thread.sleep Exception", e);
                            }
                            // 等待当前导入完成后继续处理
                            continue;
                        } else {
                            requestQueue.remove("import_action_id");
                        }
                    }
                }
                // Snapshot used to detect changes during the import: if changeCount is 2 at submit
                // and three more changes arrive, the callback sees 2 != 5, keeps isChanged true,
                // and the loop runs another import with snapshot 5; when that one ends with no new
                // change, both match, isChanged is cleared and changeCount becomes 0.
                final int triggerCount = changeCount;// 触发次数标识
                isOpenTask = true;
                DataImportWork work = new DataImportWork(BizServices.this, myHandler);
                work.setdoPostImport(new DataImportWork.DoPostImport() {
                    @Override
                    public void reponseResult(List<String> list, Boolean mark) {
                        if (triggerCount == changeCount) {
                            LogUtil.d("triggerCount == changeCount :" + triggerCount);
                            isChanged = false;
                            changeCount = 0;
                        } else {
                            LogUtil.d("triggerCount:" + triggerCount + "  changeCount:" + changeCount);
                        }
                        isOpenTask = false;
                    }
                });
                Future<?> request = executeSvc.submit(work);
                requestQueue.put("import_action_id", request);
                // Sleeps at least once, then keeps polling every 3 s; the wait ends only when the
                // import callback clears isOpenTask.
                do {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                        LogUtil.e("Thread.sleep Exception", e);
                    }
                } while (isOpenTask);

            }

            // After this, the next onChange may start a new worker.
            this.isOperateInPool = false;

            LogUtil.d("responsdeSystemData end");
        }
    }

}
