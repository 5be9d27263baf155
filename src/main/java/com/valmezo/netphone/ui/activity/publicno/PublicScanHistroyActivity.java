/*
 * Shows the viewing history of one public account, whose id arrives as an intent extra, in a grid
 * with a text view that takes its place when there is no history. onCreate sets up the title bar
 * and its delete button, then finds the views and attaches the adapter. onResume reloads the
 * history from the DAO each time the screen comes back and switches between grid and empty text.
 * The delete button asks the DAO for a count and, if there are records, shows a confirm dialog
 * that deletes them all and switches to the empty text.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.netphone.dao.PublicNOHistoryDao;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：观看历史的界面
 */
public class PublicScanHistroyActivity extends BaseActivity {
	
	public static final String PUBLIC_SCANHISTROY_PUBLICNOID = "public_scanhistroy_publicnoid";
	private PublicNoGridViewAdapter mAdapter;
	private List<PublicNoContent> hisContentList = new ArrayList<PublicNoContent>();
	
	private GridView mGridView;
	public int publicNoId;
	
	private TextView emText;
	private PublicNOHistoryDao historyDao = null;
	public static CommonDialog dialogClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_histroy_layout);
		historyDao = new PublicNOHistoryDao(this);
		// Falls back to 0 when the extra is missing; the DAO calls below take the id as a string
		// built with publicNoId+"".
		publicNoId = getIntent().getIntExtra(PUBLIC_SCANHISTROY_PUBLICNOID, 0);
		getTitleBar().setTitle("观看历史");
		getTitleBar().enableBack();
		getTitleBar().enableRightBtn(null, R.drawable.publicno_btn_deleted_selected, 
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (hisContentList == null) {
							CommonUtil.showToast(R.string.dial_list_empty_toast,
									PublicScanHistroyActivity.this);
							logD("提示:" + getString(R.string.dial_list_empty_toast));
						} else {
							// The count comes from a fresh DAO query, so the choice follows the
							// stored records rather than the list last loaded in onResume.
							int size = historyDao.queryAllHistorybyId(publicNoId+"").size();
							if(size > 0)
								showDeleteAllDialog();
							else{
								Toast.makeText(PublicScanHistroyActivity.this, "暂无记录", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		// initWidget has to run before initView, because initView hands the adapter to mGridView,
		// which initWidget looks up.
		initWidget();
		initView();
	}

	public void initWidget() {
		historyDao = new PublicNOHistoryDao(this);
		mGridView = (GridView) findViewById(R.id.attachment_gridview);
		emText = (TextView)findViewById(R.id.empty_history_tv);
	}
	
	public void initView(){
		mAdapter =new PublicNoGridViewAdapter(this,publicNoId);
		mGridView.setAdapter(mAdapter);
	}

	private void queryData(){
		hisContentList = historyDao.queryAllHistorybyId(publicNoId+"");
		LogUtil.d("hisContentList: "+ hisContentList + hisContentList.size() +" publicNoId: "+publicNoId);
	}
	
	private void showDeleteAllDialog() {
		dialogClear = new CommonDialog(this, this.getLocalClassName(), 201);
		dialogClear.setMessage("确定清空所有历史记录?");
		dialogClear.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
					logD("点击确定:清除历史记录");
					historyDao.deleteAllRecords(publicNoId+"");
					// The adapter's data is left as it was; only visibility changes here, and the
					// next onResume reloads from the DAO.
					mGridView.setVisibility(View.GONE);
					emText.setVisibility(View.VISIBLE);
					// The static reference is dropped on confirm, on cancel and in onDestroy, so
					// it does not keep the dialog and its activity context after use.
					dialogClear = null;
			}
		}, android.R.string.ok);
		dialogClear.setCancleButton(null, android.R.string.cancel);
		dialogClear.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogClear = null;
					logD("点击取消:清除历史记录");
			}
		});
		dialogClear.showDialog();
		logD("弹框：清除历史记录");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			LogUtil.d("historyDao =" + historyDao + "mAdapter =" + mAdapter);
			if(historyDao != null && mAdapter !=null){
				// Reloading on every resume means history added on another screen shows up when
				// the user returns.
				queryData();
				mAdapter.setData(hisContentList);
				// Switches between the empty view and the grid depending on the loaded history.
				if(hisContentList == null || hisContentList.size() == 0){
					mGridView.setVisibility(View.GONE);
					emText.setVisibility(View.VISIBLE);
				} else {
					mGridView.setVisibility(View.VISIBLE);
					emText.setVisibility(View.GONE);
				}
			}
	}
	
	@Override
	protected void onStop() {
		 super.onStop();
	}
	@Override
	protected void onDestroy() {
		dialogClear = null;
		super.onDestroy();
	}
	
	private class PublicHistroyObserver extends ContentObserver{

		public PublicHistroyObserver() {
			// new Handler() binds to the looper of the thread that builds the observer, so
			// onChange is delivered on that thread.
			super(new Handler());
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	 
	}
}
