/*
 * Shows a pull-to-refresh list of doctors fetched from the server, with a DefaultView overlay that
 * shows loading, error or data. onCreateView registers a broadcast receiver on the host activity,
 * and onDestroy unregisters it. onActivityCreated wires the list, adapter and overlay. Every
 * resume, pull-to-refresh, overlay tap and either broadcast action calls getDoctors, which
 * requests page "1". On success it replaces the adapter's list; on any failure it goes to
 * loadFail.
 */
package com.valmezo.shouyiwang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.adapter.DoctorsAdapter;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.DoctorListRequest;
import com.valmezo.shouyiwang.http.response.DoctorListResponse;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.DefaultView;
import com.valmezo.shouyiwang.view.PullRefreshListView;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDoctorFragment extends BaseFragment implements
        PullRefreshListView.PullRefreshListener {
    /**
     * 启动参数，跳转的网址
     */
    public static String KEY_PARAMETER_URL = "EmbedWebViewActivity.loadurl";
    /**
     * 启动参数，标题
     */
    public static String KEY_PARAMETER_TITLE = "EmbedWebViewActivity.title";
    private PullRefreshListView mListView;
    private DoctorsAdapter mAdapter;
    private Context con;
    private DefaultView mDefView;
    /**
     * Replaced as a whole on each successful load, then handed to the adapter through setDoctors.
     */
    List<DoctorsData> lsDoctors;

    private TitleBar titleBar = null; //标题

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.begin("");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_searchdoctor, container, false);
        // The receiver is registered on this context, so unregisterReceiver must use the same one.
        con = getActivity();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
        LogUtil.end("");
        return view;
    }

//Activity已经存在时,从下一个 Activity返回,onActivityCreated()不会被调用,而onResume一定会被调用

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        mListView = (PullRefreshListView) getView().findViewById(R.id.prlv_doctors);
        mDefView = (DefaultView) getView().findViewById(R.id.def_view);
        // The adapter starts on an empty list, so getCount() stays 0 until the first success, and
        // loadFail relies on that.
        lsDoctors = new ArrayList<DoctorsData>();
        mAdapter = new DoctorsAdapter(con, lsDoctors);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);

        mListView.setPullRefreshListener(this); // 监听刷新和加载
        mListView.setCanRefresh(true);
        // Only the first page is ever requested, so load-more stays off and onLoadMore does
        // nothing.
        mListView.setCanLoadMore(false);
        mDefView.setHidenOtherView(mListView); //设置状态的时候隐藏其他的View
        mDefView.setStatus(DefaultView.Status.loading); //设置状态为loading
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Tapping the error overlay shows loading again and retries the same request.
                mDefView.setStatus(DefaultView.Status.loading);
                getDoctors();
            }
        });

        LogUtil.end("");
    }

    @Override
    public void onResume() {
        LogUtil.begin("");
        super.onResume();
        // Runs on every resume, so the list reloads each time the user comes back to this
        // fragment.
        getDoctors();

        LogUtil.end("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDefView != null) {
            mDefView.cleanData();
        }
        unregisterReceiver();
    }

    private void initTitleBar() {
        titleBar = getTitleBar();
        titleBar.setTitle("找兽医"); //设置标题
    }

    private void getDoctors() {
        // With no network no request is made and the failure path runs at once.
        if (NetWorkUtil.isNetworkConnected(con)) {
            LogUtil.d("getDoctors","开始获取医生列表");
            // The request always asks for page "1", because load-more is disabled.
            DoctorListRequest request = new DoctorListRequest();
            //获取医生列表
            request.setPage("1");
            APIClient.queryDoctorList(request, new BaseAsyncHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    DoctorListResponse response = null;
                    // A JSON parse error, or an exception from checkObjResponse, goes to loadFail;
                    // the return keeps a null or rejected response from being read below.
                    try{
                        Gson gson = new Gson();
                        response = gson.fromJson(content, DoctorListResponse.class);
                        ResponseUtil.checkObjResponse(response);
                    }catch (Exception e){
                        loadFail("后台数据异常");
                        return;
                    }
                    if(response.isSuccess()){
                        // The count is only logged.
                        int count = response.getData().size();
                        LogUtil.d("获取医生列表数据:",count+"");
                        lsDoctors = response.getData();
                        mAdapter.setDoctors(lsDoctors);
                        // Closes the pull header and stamps it with the current time.
                        mListView.onRefreshComplete(new Date());
                        mAdapter.notifyDataSetChanged();
                        mDefView.setStatus(DefaultView.Status.showData);
                    }else{
                        loadFail(response.getMsg());
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // HTTP failures show the generic request-failed string resource.
                    loadFail(con.getString(R.string.text_request_fail));
                }
            });
        } else {
            loadFail("网络异常");
        }

    }

    //加载数据失败时的处理
    public void loadFail(String text) {
        // If nothing has loaded yet, only the error overlay is set. If rows are already shown, the
        // message is toasted first and then the overlay is set too. Either way both progress
        // indicators are stopped below.
        if (mAdapter == null || mAdapter.getCount() == 0) {


            if (mDefView != null) {
                mDefView.setStatus(DefaultView.Status.error);
            }
        } else {
            Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
            if (mDefView != null) {
                mDefView.setStatus(DefaultView.Status.error);
            }
        }
        // 异步刷新listview，包括刷新进度框
        mListView.onRefreshComplete(null);
        // 异步加载listview,包括加载进度框
        mListView.onLoadMoreComplete();
    }




    @Override
    public void onRefresh() {
        getDoctors();
    }

    @Override
    public void onLoadMore() {

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_doctors_refresh"); // 医生列表刷新
        filter.addAction("action_galnefen_doctor_offline"); //医生离线通知

        // Both actions trigger the same full reload of page "1".
        con.registerReceiver(brDoctorList, filter);
    }

    /**
     * Created along with the fragment instance, so it exists before registerReceiver runs in
     * onCreateView.
     */
    private BroadcastReceiver brDoctorList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("action_doctors_refresh")){ //医生刷新列表
                getDoctors();
            }else if(intent.getAction().equals("action_galnefen_doctor_offline")){
                getDoctors();
            }

        }

    };

    private void unregisterReceiver() {
        if (brDoctorList != null) {
            LogUtil.d("unregisterReceiver");
            // The field is nulled after unregistering, so a second call does nothing.
            con.unregisterReceiver(brDoctorList);
            brDoctorList = null;
        }
    }

}
