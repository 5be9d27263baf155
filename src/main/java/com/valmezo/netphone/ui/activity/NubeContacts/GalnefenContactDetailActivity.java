/*
 * Shows the detail screen for one contact, chosen by a number passed in the launching intent, and
 * switches between a stranger layout and a friend layout depending on whether the local
 * NetPhoneDao reports that number as a friend. initData sets mType and loads currentInfo from an
 * intent extra, the local database or an asynchronous remote search; updateViewByData then draws
 * the matching layout. Friend actions (note name, star, delete) write through NetPhoneDao and
 * start the sync service. Adding a friend runs AddFriendTask, whose outcome is posted to mHandler,
 * which flips mType to friend and redraws. Results of activities started for a result are
 * dispatched by request code in onActivityResult, and several of them end by opening the chat
 * screen.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.valmezo.biz.work.UseBizserviceHelper;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.bean.GalnefenVcardBean;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.component.BottomMenuWindow;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.OriginalContactIconActivity;
import com.valmezo.netphone.ui.activity.PopDialogActivity;
import com.valmezo.netphone.ui.activity.SearchAccoutResult;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SendCIVMUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnefenContactDetailActivity extends GalnefenDetailBaseActivity
{
    /**
     * Holds VALUE_OF_FRIEND or VALUE_OF_STRANGER once initData has run; the initial -1 matches
     * neither case, so updateViewByData draws nothing until then. ADD_FRIEND_SUCCESS changes it to
     * VALUE_OF_FRIEND.
     */
    private int mType=-1;
    /**
     * Intent extra carrying a serialized ContactFriendPo; it is read only in stranger mode, where
     * it takes the place of the remote query.
     */
    public static final String KEY_FRIEND_INFO = "friend_info";
    private static final int VALUE_OF_FRIEND = 1;
    private static final int VALUE_OF_STRANGER = 0;
    /**
     * Intent extra holding the number this screen shows; initData overwrites the empty default
     * with it, and getStringExtra yields null when the extra is absent.
     */
    public static final String KEY_NUBE_NUMBER = "nube_number";
    private NetPhoneDao mNetPhoneDao;
    /**
     * Record being displayed. It is set from the intent, the local friend table or the remote
     * response, and cleared by queryRemoteError, so render paths check it for null.
     */
    private ContactFriendPo currentInfo;
    private String mNubeNumber ="";

    /**
     * Logged-in user's number, read from preferences in initData and passed as the sender to every
     * SendCIVMUtil send call.
     */
    private String senderNube;

    /**
     * Filled from GalnefenOvell.getNubeOvell and used only through GalnefenOvell.hasCallAbility to
     * enable or disable the number row.
     */
    private byte mOvell =0;

    private NewFriendDao mNewFriendDao;
    /**
     * Message codes posted by AddFriendTask.onPostExecute and handled by mHandler.
     */
    private static final int ADD_FRIEND_SUCCESS=100;
    private static final int ADD_FRIEND_FAILURE=101;
    
    /**
     * Request code for ModifyActivity, matched in onActivityResult to read back the edited note
     * name.
     */
    private static final int MODIFY_NOTE_NAME_REQUEST_CODE = 200 ;
    
    /**
     * Built with no Looper argument, so it runs messages on the looper of the thread that
     * constructs the activity; both cases hide the wait dialog shown in
     * AddFriendTask.onPreExecute.
     */
    private Handler mHandler = new Handler()
    {
	    @Override
	    public void handleMessage(Message msg)
	    {
		    switch (msg.what)
		    {
		    case ADD_FRIEND_SUCCESS:
		        hideWaitDialog();
                // mType must change before updateViewByData, or the refresh would redraw the
                // stranger layout.
                mType = VALUE_OF_FRIEND;
                updateViewByData();
                showToast(getString(R.string.contact_user_add_success));
                Intent syncIntent = new Intent(BizConstant.SYNC_START_ACTION);
                sendBroadcast(syncIntent);
                LogUtil.d("发送开始同步广播:"+BizConstant.SYNC_START_ACTION);
                break;
            case ADD_FRIEND_FAILURE:
                hideWaitDialog();
                showToast(getString(R.string.contact_user_add_failure));
                break;
		    }
	    }
	
    };
    /**
     * Becomes true only when the search reply has status "0"; when currentInfo is null, addFriend
     * uses it to choose between the "user does not exist" toast and the "info error" toast.
     */
    private boolean isSuccessQueryInfo= false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		logBegin();
		super.onCreate(savedInstanceState);
		logEnd();
	}
	
    /**
     * Must run before anything else in initData, because the friend check on the next lines
     * already needs mNetPhoneDao.
     */
    protected void initDao()
    {
        mNetPhoneDao = new NetPhoneDaoImpl(this);
        mNewFriendDao = new NewFriendDao(this);
    }
	
    @Override
    protected void initData()
    {   
        LogUtil.begin("");
        initDao();   
        // Falls back to an empty string when no login number is stored.
        senderNube  =NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,"");
        Intent intent = getIntent();
        this.mNubeNumber = intent.getStringExtra(KEY_NUBE_NUMBER); 
        // Friend or stranger is decided once here from the local database; afterwards only a
        // successful add changes it.
        this.mType=mNetPhoneDao.isNubeFriend(mNubeNumber)?VALUE_OF_FRIEND:VALUE_OF_STRANGER;
        this.mOvell = GalnefenOvell.getNubeOvell(mNubeNumber);
        LogUtil.d("mType="+mType+"|mNubeNumber="+mNubeNumber);
        switch (mType)
        {
        case VALUE_OF_STRANGER:
            if (intent.hasExtra(KEY_FRIEND_INFO))
            {
                currentInfo = (ContactFriendPo) intent.getSerializableExtra(KEY_FRIEND_INFO);
            }
            else
            {
                //从服务器查询陌生人的信息
                queryInfoFromRemote();
            }
            break;
        case VALUE_OF_FRIEND:
            currentInfo = mNetPhoneDao.queryFriendInfoByNube(mNubeNumber);
            break;
        default:
            break;
        }
        LogUtil.end("");
    }

    /**
     * Returns true only when showMoblie is exactly "visible"; records from the remote search are
     * always set to "invisible", so only a record passed in the intent can reveal the number.
     */
    private boolean getStrangerShowMobileValue(){
        boolean isShow = false;//默认不显示手机号
        if(currentInfo != null){
              if(currentInfo.getShowMoblie().equals("visible")){
                  isShow = true;
              }
        }
        LogUtil.d("isShow="+isShow);
        return isShow;
    }
    
    /**
     * Local address book keyed by mobile number, loaded lazily on the first friend render and then
     * cached for the life of this activity.
     */
    private HashMap<String, ContactFriendPo> hashMap = null; 
    /**
     * Shows the mobile row only when the friend's number appears in the local address book. As a
     * side effect, when the friend has no note name, it stores the address-book name through
     * upDateNoteName. That call redraws the friend view, and the nested call then finds the name
     * already set, so this branch does not run again.
     */
    private boolean getFriendShowMobileValue(){
        boolean isShow = false;//默认不显示手机号
        if(currentInfo != null){
            if(!TextUtils.isEmpty(currentInfo.getNumber())){
                if(hashMap == null){
                    hashMap = mNetPhoneDao.getLocationLinkmanDataHashMap();
                }
                if(hashMap.containsKey(currentInfo.getNumber())){
                    isShow = true;
                    if(TextUtils.isEmpty(currentInfo.getName())){
                        LogUtil.d("查处本地通讯录对应名称：mobile="+currentInfo.getNumber()+"|"+"name="+hashMap.get(currentInfo.getNumber()).getName());
                        // The address-book name is cut by CommonUtil.getSubStringByMaxLength with
                        // a limit of 20 before it is stored.
                        String name =CommonUtil.getSubStringByMaxLength(hashMap.get(currentInfo.getNumber()).getName(),20);
                        if(!TextUtils.isEmpty(name)){
                            upDateNoteName(name);
                        }
                    }
                }
            }
          
        }
        LogUtil.d("isShow="+isShow);
        return isShow;
    }
	@Override
	protected void updateViewByData()
	{
		switch (mType)
		{
		case VALUE_OF_STRANGER:
			updateStrangerView();
			break;
		case VALUE_OF_FRIEND:
			updateFriendView();
			break;
		default:
			break;
		}
	}

	
	@Override
    protected void onResume()
    {
        logBegin();
        super.onResume();
        logEnd();
    }

    /**
	 * 
	 * 陌生人的画面显示
	 * 
	 */
	private void updateStrangerView()
	{
		LogUtil.begin("");
	    // The stranger layout hides every friend-only element: the friend and housekeeping panels,
	    // the star tag, the more button and the nickname line.
	    this.mContactStrangerLayout.setVisibility(View.VISIBLE);
	    this.mContactFriendLayout.setVisibility(View.GONE);
	    mHouseKeepingLayout.setVisibility(View.GONE);
	    this.mStarTagText.setVisibility(View.INVISIBLE);
	    this.mMoreBtn.setVisibility(View.INVISIBLE);
	    this.mContactNicknameText.setVisibility(View.INVISIBLE);
	    this.mContactNubeNumberText.setText(mNubeNumber);
        showDeviceTypeImage(mNubeNumber);
	    
	    if(currentInfo != null)
	    {
	        // The title falls back to the number when the nickname is empty.
	        mContactNoteNameText.setText(TextUtils.isEmpty(currentInfo.getNickname())?currentInfo.getNubeNumber():currentInfo.getNickname());
	        showSexImage(currentInfo.getSex());
	        LogUtil.d("有数据");
	        loadHeadImage(currentInfo.getHeadUrl(), CommonUtil.getHeadIdBySex(currentInfo.getSex()));
	        
	        if(getStrangerShowMobileValue()){
	               mContactMobileNumberLayout.setVisibility(View.VISIBLE);  
	               mContactMobileNumberText.setText(currentInfo.getNumber());
	           }else{
	               mContactMobileNumberLayout.setVisibility(View.INVISIBLE);
	           }    
	        // The display name is built with an empty note name, so ShowNameUtil picks from
	        // nickname, mobile and number.
	        mContactStrangerText.setText(ShowNameUtil.getShowName(ShowNameUtil.getNameElement("", currentInfo.getNickname(), currentInfo.getNumber(), currentInfo.getNubeNumber()))+"还不是您的好友，快快添加吧！");
	    }else{
           
            LogUtil.d("没有数据，显示默认画面");
           //设置默认信息
            loadHeadImage("", CommonUtil.getHeadIdBySex("0"));
            mContactNoteNameText.setText(mNubeNumber);
            showSexImage("1");
            mContactMobileNumberLayout.setVisibility(View.INVISIBLE);  
            mContactStrangerText.setText(mNubeNumber+"还不是您的好友，快快添加吧！");
	    }
        enableCall(GalnefenOvell.hasCallAbility(mOvell));
        LogUtil.end("");
	}
	
	/**
	 * 好友的画面显示
	 */
    private void updateFriendView()
    {
        LogUtil.begin("");
        this.mContactNicknameText.setVisibility(View.VISIBLE);
        this.mContactStrangerLayout.setVisibility(View.GONE);
        this.mContactFriendLayout.setVisibility(View.VISIBLE);
        mHouseKeepingLayout.setVisibility(View.GONE);
        
        // Reduces the friend action buttons to the send-message button before the rest of the
        // layout is set up.
        initBtnView();
        this.mMoreBtn.setVisibility(View.VISIBLE);
        mContactNoteNameText.setVisibility(View.VISIBLE);
        //设置显示状态
        if(isStar())
        {
            mStarTagText.setVisibility(View.VISIBLE);
        }else
        {
            mStarTagText.setVisibility(View.GONE);
        }
        this.mContactNubeNumberText.setText(mNubeNumber);
        showDeviceTypeImage(mNubeNumber);
        // getFriendShowMobileValue returns false when currentInfo is null, so the getNumber call
        // below runs only on a non-null record.
        if(getFriendShowMobileValue()){
            mContactMobileNumberLayout.setVisibility(View.VISIBLE);  
            mContactMobileNumberText.setText(currentInfo.getNumber());
        }else{
            mContactMobileNumberLayout.setVisibility(View.INVISIBLE);
        }
        if(currentInfo != null)
        {
            LogUtil.d("有数据");     
            loadHeadImage(currentInfo.getHeadUrl(), CommonUtil.getHeadIdBySex(currentInfo.getSex()));
            showSexImage(currentInfo.getSex());
            showNoteAndNick(currentInfo.getName(),currentInfo.getNickname(),currentInfo.getNubeNumber());
        }else{
            LogUtil.d("没有数据，显示默认画面");
            //设置默认信息
            loadHeadImage("", CommonUtil.getHeadIdBySex("0"));
            showSexImage("0"); 
            showNoteAndNick("","",mNubeNumber);
        }
        enableCall(GalnefenOvell.hasCallAbility(mOvell));
        LogUtil.end("");
    }
    
    /**
     * Title and nickname line. With note "" and nick "Amy", the title is "Amy" and the nickname
     * line is empty. With note "Bob" and nick "Amy", the title is "Bob" and the second line shows
     * the nickname label plus "Amy". With both empty, the title is the number.
     */
    private void showNoteAndNick(String note,String nick,String nubeNumber){
        LogUtil.d("note="+note+"|"+"nick="+nick+"|"+"nubeNumber"+nubeNumber);
        if(TextUtils.isEmpty(note)){
            mContactNicknameText.setText("");
            if(TextUtils.isEmpty(nick)){
                mContactNoteNameText.setText(nubeNumber);
            }else{
                mContactNoteNameText.setText(nick);
            }
            
        }else{
            mContactNoteNameText.setText(note);
            if(TextUtils.isEmpty(nick)){
                mContactNicknameText.setText("");
            }else{
                mContactNicknameText.setText("昵称："+nick);
            }
        }
    }
    
    
    private void initBtnView()
    {
        // For friends only the send-message button remains; the picture, video, vcard and meeting
        // buttons are hidden.
        this.mMeettingBtn.setVisibility(View.GONE);
        this.mSendMessageBtn.setVisibility(View.VISIBLE);
        this.mSendPicMessageBtn.setVisibility(View.GONE);
        this.mSendVideoMessageBtn.setVisibility(View.GONE);
        this.mSendVcardMessageBtn.setVisibility(View.GONE);    
    }
    

    
    private void showSexImage(String sex){
        // Only "2" selects the female icon; every other value, empty included, gets the male icon.
        int sexImage = sex.equals("2") ? R.drawable.sex_female : R.drawable.sex_male;
        Drawable drawable = getResources().getDrawable(sexImage);
        // setCompoundDrawables does not size the drawable, so its bounds are set here to its
        // minimum size or it would not be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mContactNoteNameText.setCompoundDrawables(null, null, drawable, null);
    }
  
    /**
     * 是否能呼叫隐语Id
     * @param enable
     */
    private void enableCall(boolean enable){
        // A disabled view receives no clicks, so the number row cannot open the call dialog; in
        // that state both the number and its title use the same disabled text color.
        mContactNubeNumberLayout.setEnabled(enable);
        if(enable)
        {
            mContactNubeNumberText.setTextColor(getResources().getColor(R.color.galnefen_contact_layout_nube_text_able));
            mNubeNumberTitleText.setTextColor(getResources().getColor(R.color.galnefen_contact_layout_nube_title_able));

        }else
        {
            mContactNubeNumberText.setTextColor(getResources().getColor(R.color.galnefen_contact_layout_nube_text_disable));
            mNubeNumberTitleText.setTextColor(getResources().getColor(R.color.galnefen_contact_layout_nube_text_disable));
        }
    }
    


	
	/**
	 * 
	 * 从服务器获取该隐语人的信息
	 * 
	 */
	private void queryInfoFromRemote()
	{
	    LogUtil.begin("陌生人 调用接口");
		// Returns without a request when the number is empty or offline; checkNetWork has already
		// shown its own toast. currentInfo stays null and isSuccessQueryInfo stays false.
		if (TextUtils.isEmpty(mNubeNumber)||!checkNetWork())
		{
			return;
		}
		// Posts the search parameters for mNubeNumber to the unified service URL from preferences,
		// showing the query message while it waits.
		AsyncTasks task = new AsyncTasks(
		        UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL),
		        GetInterfaceParams.getSearchAccountParams(mNubeNumber), 
		        getString(R.string.wx_query_message), this, true, false);
		task.setListenerResult(new AsyncTasks.ListenerResult()
		{
			public void getResluts(String reslut)
			{
				try{
				    reslut = SearchAccoutResult.removeDoublet(reslut);
					JSONObject resp = new JSONObject(reslut);
					String status = resp.getString("status");
	                // Any status other than "0" goes to queryRemoteError; "response" is read as a
	                // string and parsed a second time into its own object.
	                if ("0".equals(status)) {
	                    isSuccessQueryInfo=true;
    					JSONObject response = new JSONObject(resp.getString("response"));
    					JSONArray user = (JSONArray) response.get("users");
    					// An empty users array leaves currentInfo null with no toast while
    					// isSuccessQueryInfo is already true, so a later add shows "user does not
    					// exist". Only the first user is used.
    					if(user.length()>0){
    					    JSONObject jsonObject = user.getJSONObject(0);
                            try {
                                ContactFriendPo contactFriendPo =new ContactFriendPo();
                                // optString yields "" for missing keys, so absent fields become
                                // empty strings rather than null.
                                String mobileString = jsonObject.optString("mobile");
                                if (TextUtils.isEmpty(mobileString)) {
                                    mobileString = "";
                                }
                                contactFriendPo.setNumber(mobileString);
                                contactFriendPo.setNubeNumber(jsonObject.optString("nubeNumber"));
                                contactFriendPo.setUid(jsonObject.optString("uid"));
                                contactFriendPo.setNickname(jsonObject.optString("nickName"));
                                contactFriendPo.setName(jsonObject.optString("realName"));
                                contactFriendPo.setHeadUrl(jsonObject.optString("headUrl"));
                                contactFriendPo.setSex(jsonObject.optString("gender"));
                              //设置默认不显示手机号
                                contactFriendPo.setShowMoblie("invisible");
                                currentInfo=contactFriendPo;  
                                
                                // Redraws now that currentInfo is set, because the earlier render
                                // had no record.
                                updateViewByData();
                                // Caches the mobile-to-number pair through QueryPhoneNumberHelper.
                                QueryPhoneNumberHelper.addPhoneAndNubeToCache(currentInfo.getNumber() , currentInfo.getNubeNumber());
                            } catch (Exception e) {
                                queryRemoteError();
                                LogUtil.e("ContactDetail queryInfoFromRemote :",e);
                            }
    					}
                    }else{
                        queryRemoteError();
                    }
				} catch (JSONException e) {
					queryRemoteError();
					LogUtil.e("ContactDetail queryInfoFromRemote JSONException ", e);
				} 
		    }		
		});
		task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult()
		{
			public void getResluts(String msg, boolean isTimeOut)
			{
			    queryRemoteError();
                LogUtil.d(msg);
			}			
		});
		task.exeuteTask();
	    LogUtil.end("");
	}
	
	/**
	 * Clears the record so the screen and addFriend treat the contact as unknown; it does not
	 * redraw the view itself.
	 */
	private void queryRemoteError(){
	    currentInfo = null;
	    showToast(getString(R.string.query_remote_error_message));
	}
	
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    LogUtil.begin("");
	    super.onActivityResult(requestCode, resultCode, data);
	    LogUtil.d("requestCode="+requestCode+"resultCode="+resultCode);
        // A result code of 0 (RESULT_CANCELED) returns before any request code is examined.
        if(resultCode==0){
               return ;
        }
	    switch(requestCode){
	    case MODIFY_NOTE_NAME_REQUEST_CODE:
	        if(data == null){
	            LogUtil.d("data==null");
	            return ;
	        }
	        
            // "VALUE" is the same key goToModifyActivity used to pass the current name in.
            String name = data.getStringExtra("VALUE");
            upDateNoteName(name);
	        break;
	// Request codes 1100 to 1103 are handed to matching SendCIVMUtil callbacks, and the chat
	// screen opens only when the helper returns true; 1102 does not pass the result intent.
	case 1100:
        if(SendCIVMUtil.onSendVideoFromCameraBack(this, data, senderNube, mNubeNumber, "")){
            MobclickAgent.onEvent(this, "10060");
            goToChatActivity();
      }
      break;  
	case 1101:
        if(SendCIVMUtil.onSendVideoFromNativeBack(this,data,senderNube,mNubeNumber,"")){
            MobclickAgent.onEvent(this, "10060");
            goToChatActivity();
        }
        break;
	case 1102:
        if(SendCIVMUtil.onSendPicFromCameraBack(this,senderNube,mNubeNumber,"")){
            MobclickAgent.onEvent(this, "10065");
            goToChatActivity();
        }
        break;
	case 1103:
        if(SendCIVMUtil.onSendPicFromNativeBack(this,data,senderNube,mNubeNumber,"")){
            MobclickAgent.onEvent(this, "10065");
            goToChatActivity();
        }
        break;
	// This request code shows a confirmation dialog through sendVcardBack instead of sending at
	// once.
	case 1104:
	    sendVcardBack(data);
	    break;
	case 2000:
        goToChatActivity();
        break;
	}
	    LogUtil.end("");
	}
	
	/**
	 * Writes only when the stored name is empty or differs from the new one; a new "Bob" over a
	 * stored "Bob" does nothing. Otherwise it updates the database, starts sync, hides the
	 * keyboard, updates the in-memory record and always redraws the friend layout.
	 */
	private void upDateNoteName(String name){
	    //更新备注名
	    LogUtil.d("name="+name);
	    String cName = currentInfo.getName();
        if(TextUtils.isEmpty(cName) || !cName.equals(name)){
            mNetPhoneDao.upDateNubeContactNameById(currentInfo.getContactId(), name ,0);
            UseBizserviceHelper.startSyncService(this);
            CommonUtil.hideSoftInputFromWindow(this);
            currentInfo.setName(name);
            updateFriendView();
        }
	}
	
	@Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        logBegin();
        super.onDestroy();
        logEnd();
    }



    @Override
    protected void showMore()
    {
        LogUtil.begin("点击 更多 按钮");
        // The menu is rebuilt on each click, so the star entry reflects the stored state at that
        // moment.
        List<PopDialogActivity.MenuInfo> mMoreinfo =new ArrayList<PopDialogActivity.MenuInfo>();
        mMoreinfo.add(new PopDialogActivity.MenuInfo(R.drawable.galnefen_contact_setnotename, "设置备注名", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtil.d("设置备注名");
                goToModifyActivity();
                MobclickAgent.onEvent(GalnefenContactDetailActivity.this, "10069");
            }
        }));
        if(isStar()){
            mMoreinfo.add(new PopDialogActivity.MenuInfo(R.drawable.galnefen_contact_setstar, "取消星标朋友", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LogUtil.d("取消星标朋友");
                    cancelStar();
                }
            }));

        }else{
            mMoreinfo.add(new PopDialogActivity.MenuInfo(R.drawable.galnefen_contact_setstar, "设为星标朋友", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LogUtil.d("设为星标朋友");
                    setStar();
                    MobclickAgent.onEvent(GalnefenContactDetailActivity.this, "10071");
                }
            })); 
        }
        
        mMoreinfo.add(new PopDialogActivity.MenuInfo(R.drawable.galnefen_contact_delete, "删除", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtil.d("删除");
                showDeleteDialog();
            }
        }));
        // The item list is handed over through a static setter, so it must be set before
        // PopDialogActivity starts.
        PopDialogActivity.setMenuInfo(mMoreinfo);
        startActivity(new Intent(this, PopDialogActivity.class));
        LogUtil.end("");
    }
    
    protected void goToModifyActivity(){
        LogUtil.begin("");
        Intent intent =new Intent(this , ModifyActivity.class);
        intent.putExtra("key_of_type", 0);
        // Prefills the current note name; the edited value comes back under the same key.
        intent.putExtra("VALUE", currentInfo.getName());
        startActivityForResult(intent, MODIFY_NOTE_NAME_REQUEST_CODE);
        LogUtil.end("");
    }

    /**
     * 取消星标朋友
     */
    private void cancelStar() {
        // The user type is 1 for starred and 0 otherwise, matching the "1" test in isStar; only
        // the tag is toggled, without a full redraw.
        mNetPhoneDao.upDateNubeContactUserTypeById(currentInfo.getContactId() , 0);
        mStarTagText.setVisibility(View.GONE);
        //发送同步广播
        UseBizserviceHelper.startSyncService(this);
    }
    
    /**
     * 设置星标朋友
     */
    private void setStar(){
        mNetPhoneDao.upDateNubeContactUserTypeById(currentInfo.getContactId() , 1);
        mStarTagText.setVisibility(View.VISIBLE);
        //发送同步广播
        UseBizserviceHelper.startSyncService(this);
    }
    
    /**
     * 判断是否为星标朋友
     * @return
     */
    private boolean isStar(){
       // A null record counts as not starred; the lookup passes the contact id to
       // getUserTypeByNumber.
       return currentInfo == null?false:"1".equals(this.mNetPhoneDao.getUserTypeByNumber(currentInfo.getContactId()));
    }
    
    private void showDeleteDialog()
    {
        LogUtil.d("显示 删除 对话框");
        CommonDialog dialog = new CommonDialog(this, getLocalClassName(), 415);
        dialog.setMessage(R.string.delete_contact_message);

        dialog.setCancleButton(null, R.string.cancel_message);
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener()
        {
            @Override
            public void onBtnClicked()
            {
                logD("点击了提示框中的 删除 按钮");
                deleteContact();
                MobclickAgent.onEvent(GalnefenContactDetailActivity.this, "10070");
            }
        }, R.string.contact_detail_delete);
        dialog.showDialog();
    }
    
 
    
    /**
     * Removes the contact row, then any new-friend record for the number with status argument
     * "-1", whose result is only logged; it then starts sync and closes the screen.
     */
    private void deleteContact()
    {
        //删除t_nubefriend表中的一行数据
        mNetPhoneDao.deleteNubeContactById(currentInfo.getContactId());
        // 添加好友删除t_newFriend表中的一行数据
        if (mNewFriendDao.deleteFriendStatusByNumber(currentInfo.getNubeNumber(), "-1"))
        {
            logD("添加好友删除已存在的新朋友记录"+currentInfo.getNubeNumber());
        } 
        //发送开始同步通知
        UseBizserviceHelper.startSyncService(this);
        finish();
    }

    /**
     * Passes empty strings when there is no record, so the full-size icon screen still opens.
     */
    protected void showHeadImage()
    {
        LogUtil.begin("点击 联系人头像");
        Intent intent = new Intent(this, OriginalContactIconActivity.class);
        intent.putExtra(OriginalContactIconActivity.CURRENT_HEAD_URL, currentInfo == null?"":currentInfo.getHeadUrl());
        intent.putExtra(OriginalContactIconActivity.CURRENT_SEX, currentInfo == null?"":currentInfo.getSex());
        startActivity(intent);
        MobclickAgent.onEvent(this, "10067");
        LogUtil.end("");
    }

    protected void callMobile()
    {
        LogUtil.begin("点击 电话一栏");
        // ACTION_CALL dials directly rather than opening the dialer; it is reached from the mobile
        // row, which is visible only when a number is shown.
        startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+currentInfo.getNumber())));
        MobclickAgent.onEvent(this, "10062");
        LogUtil.end("");
    }

    /**
     * Offers video and audio calls to mNubeNumber, each through OutCallUtil.makeNormalCall with
     * its own call type constant.
     */
    protected void showCallAlertDialog()
    {
        LogUtil.d("显示 视频聊天/语音聊天 对话框");
        NetPhoneAlertDialog menuDlg = new NetPhoneAlertDialog(GalnefenContactDetailActivity.this);
        menuDlg.addButtonFirst(new BottomMenuWindow.MenuClickedListener()
        {
            @Override
            public void onMenuClicked()
            {
                LogUtil.d("点击 视频聊天");
                OutCallUtil.makeNormalCall(GalnefenContactDetailActivity.this, mNubeNumber, OutCallUtil.CT_SIP_AV);
                MobclickAgent.onEvent(GalnefenContactDetailActivity.this, "10060");
            }
        }, "视频聊天");
        menuDlg.addButtonSecond(new BottomMenuWindow.MenuClickedListener()
        {
            @Override
            public void onMenuClicked()
            {
                LogUtil.d("点击 语音聊天");
                OutCallUtil.makeNormalCall(GalnefenContactDetailActivity.this, mNubeNumber, OutCallUtil.CT_SIP_AUDIO);
                MobclickAgent.onEvent(GalnefenContactDetailActivity.this, "10061");
            }
        }, "语音聊天");
        menuDlg.show();
    }

    protected void sendMessage()
    {
        LogUtil.begin("点击 发消息 按钮");
        goToChatActivity();
        MobclickAgent.onEvent(this, "10063");
        LogUtil.end("");
    }
    
    /**
     * Opens the chat for currentInfo's number; the short name is built with the note name first,
     * so friends appear under their note name.
     */
    private void goToChatActivity(){
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("key_notice_frame_type", 3);
        i.putExtra("key_conversation_type", 1);
        i.putExtra("key_conversation_nubes", currentInfo.getNubeNumber());
        String conversationShortName = ShowNameUtil.getShowName(ShowNameUtil.getNameElement(currentInfo.getName(), currentInfo.getNickname(), currentInfo.getNumber(), currentInfo.getNubeNumber()));
        i.putExtra("key_conversation_shortname",conversationShortName);
        startActivity(i);
    }

    /**
     * Checks run in order: a "400" prefix is refused, a null record gives one of two toasts
     * depending on isSuccessQueryInfo, then the user's own number is refused and a number not
     * exactly 8 characters long is rejected. The analytics event fires only on paths that reach
     * its end, not after the two early returns or the prefix refusal.
     */
    protected void addFriend()
    {
        LogUtil.begin("点击 添加为好友 按钮");
        if(mNubeNumber.startsWith("400"))
        {
            showToast("不能添加为好友");
        }else{
            if (currentInfo != null)
            {
                String owner =NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,"");
                if (currentInfo.getNubeNumber().equals(owner))
                {
                    // 判断是否为自己
                    showToast(getString(R.string.contact_detail_add_myself_prompt));
                    return;
                } else
                {
                    if (TextUtils.isEmpty(currentInfo.getNubeNumber())
                            || currentInfo.getNubeNumber().length() != 8)
                    {
                        showToast(getString(R.string.contact_user_info_error));
                        return;
                    }
                    if (TextUtils.isEmpty(currentInfo.getContactId()))
                    {
                        // Gives a stranger without an id a fresh UUID, so the inserted row has a
                        // contact id.
                        currentInfo.setContactId(CommonUtil.getUUID());
                    }
                    NewFriendBean friend = mNewFriendDao.getNewFriendByNubeNumber(currentInfo.getNubeNumber());
                    String s = null;
                    if (friend == null)
                    {
                        // Sentinel for "no new-friend record". AddFriendTask compares the status
                        // only with "5", so this value and every other status take the
                        // direct-insert path.
                        s = "not_new_friend";
                    } else
                    {
                        s = friend.getStatus() + "";
                    }
                    // Runs on the shared thread pool rather than the default serial executor.
                    new AddFriendTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR, currentInfo.getNubeNumber(), s);
                }
            }else
            {
                if(isSuccessQueryInfo)
                {
                    showToast(getString(R.string.contact_user_not_exist));
                }else
                {
                    showToast(getString(R.string.contact_user_info_error));
                }
            }
            MobclickAgent.onEvent(this, "10068");
            LogUtil.end("");
        }  
    }
    
    /**
     * Fills an empty name from the local address book, cut to 20 by getSubStringByMaxLength;
     * unlike getFriendShowMobileValue, it changes only the in-memory record just before insertion.
     */
    private void setLocalName(ContactFriendPo currentInfo)
    {
        ContactFriendPo tempPo = mNetPhoneDao.getLocationLinkmanDataByMobile(currentInfo.getNumber());
        if(tempPo != null){
            LogUtil.d("查处本地通讯录对应名称：mobile="+currentInfo.getNumber()+"|"+"name="+tempPo.getName());
            if(TextUtils.isEmpty(currentInfo.getName()) && !TextUtils.isEmpty(tempPo.getName())){
                String name =CommonUtil.getSubStringByMaxLength(tempPo.getName(),20);
                currentInfo.setName(name);
            }
        }
    }
    
    /**
     * doInBackground only copies its two parameters into fields and returns null, so all the
     * database work happens in onPostExecute.
     */
    private class AddFriendTask extends NetPhoneAsyncTask<String, Void, SyncResult>
    {
        private String nubeNumber="";
        private String newFriendStatues="";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showWaitDialog(getString(R.string.contact_user_wait_prompt));
        }

        @Override
        protected SyncResult doInBackground(String... params)
        {
            // With fewer than two parameters the fields stay empty, which takes the plain-insert
            // path.
            if (params != null && params.length >= 2)
            {
                nubeNumber = params[0];
                newFriendStatues = params[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(SyncResult result)
        {
            super.onPostExecute(result);
            try
            {
                // Status "5" marks a number already recorded as a new friend. If it is already a
                // video contact, only the hidden row is deleted. Otherwise the row is replaced
                // with currentInfo and the new-friend record is removed.
                if (String.valueOf(5).equals(newFriendStatues))
                {
                    logD("添加的该陌生人已被本地发现");
                    if (mNetPhoneDao.matchContactBynubenumber(nubeNumber))
                    {
                        LogUtil.d("已经是视频联系人则删除视频表中隐藏的记录");
                        mNetPhoneDao.deleteLinkman(nubeNumber);
                        mHandler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
                    } else
                    {
                        // 不是视频联系人，更新状态
                        LogUtil.d("不是视频联系人，更新状态");
                        mNetPhoneDao.deleteLinkman(nubeNumber);
                        setLocalName(currentInfo);
                        mNetPhoneDao.insertLinkman(currentInfo);
                        mNewFriendDao.deleteNewFriendByNubenumber(nubeNumber);
                        mHandler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
                    }
                } else
                {
                    logD("添加的该陌生人没有被本地发现过，直接插入t_nubefriend");
                    setLocalName(currentInfo);
                    mNetPhoneDao.insertLinkman(currentInfo);
                    mHandler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
                }
            } catch (Exception e)
            {
                logE("加为好友插入数据库失败", e);
                mHandler.sendEmptyMessage(ADD_FRIEND_FAILURE );
            }  
        }
    }
    
    /**
     * Shows the no-network toast itself, so callers just return when it reports false.
     */
    private boolean checkNetWork(){
        boolean connect = NetWorkUtil.isNetworkConnected(this); 
        if(!connect){
            showToast(getResources().getString(R.string.no_network_connect));
        }
        return connect;
    }
    
    private void sendVcardBack(Intent data){
        LogUtil.begin("");
        if(data == null){
            LogUtil.d("data == null");
            return;
        }
        if(!checkNetWork()){
            return;
        }
   
        // Only the first number in the returned list is used; a missing or empty list ends with
        // the "invalid data" toast.
        ArrayList<String> nubeNumebrs = data.getExtras().getStringArrayList("nubeNumbers");
        String nubeNumber="";
        if(nubeNumebrs != null && nubeNumebrs.size() > 0){
            nubeNumber = nubeNumebrs.get(0);
        }
        
        if(TextUtils.isEmpty(nubeNumber)){
            showToast("数据不合法");
            return;
        }
        
        // The vcard bean is filled from the local friend record for the chosen number, not from
        // currentInfo.
        ContactFriendPo Info = mNetPhoneDao.queryFriendInfoByNube(nubeNumber);
        GalnefenVcardBean extInfo = new GalnefenVcardBean();
        extInfo.setUserId(Info.getContactId());
        extInfo.setNubeNumber(Info.getNubeNumber());
        extInfo.setHeadUrl(Info.getHeadUrl());
        extInfo.setNickname(Info.getNickname());
        extInfo.setPhoneNumber(Info.getNumber());
        extInfo.setSex(Info.getSex());
        
        showSendVcardDialog(extInfo);  
        
        LogUtil.end("");
        
    }
    
    private void showSendVcardDialog(final GalnefenVcardBean bean)
    {
        LogUtil.begin("");
        CommonDialog confDlg = new CommonDialog(this, getLocalClassName(), 12346);
        // The dialog cannot be dismissed with back; it is shown only while the activity is not
        // finishing.
        confDlg.setCancelable(false);
        String nickN = ShowNameUtil.getShowName(ShowNameUtil.getNameElement("", bean.getNickname(),bean.getPhoneNumber(),bean.getNubeNumber()));
        confDlg.setTitle(R.string.send_Vcard_dialog_title);         
        confDlg.setMessage(getString(R.string.confirm_send_vcard,nickN));
        confDlg.setCancleButton(null, R.string.btn_cancle);
        confDlg.setPositiveButton(new CommonDialog.BtnClickedListener()
        {
            public void onBtnClicked()
            {
                LogUtil.d("点击确定");
                // Sends the vcard to the contact on screen and opens the chat only when the send
                // call reports success.
                if(SendCIVMUtil.onSendVcardBack(GalnefenContactDetailActivity.this,bean,senderNube,mNubeNumber,"")){
                    MobclickAgent.onEvent(GalnefenContactDetailActivity.this, "10066");
                    goToChatActivity();
                }
            }
        }, R.string.btn_send);
        if(!isFinishing()){
            confDlg.showDialog();
        }
        LogUtil.end("");
    }

    
    @Override
    protected void onClick(int Id)
    {
        // Dispatches the base class's view ids; the picture, vcard and video buttons only start
        // SendCIVMUtil flows from here.
        switch (Id)
        {
        case R.id.galnefen_contact_head_image:
            showHeadImage();
            break;
        case R.id.galnefen_contact_nubenumber_layout:
            showCallAlertDialog();
            break;
        case R.id.galnefen_contact_mobilenumber_layout:
            callMobile();
            break;
        case R.id.galnefen_add_friend_btn:
            addFriend();
            break;
        case R.id.galnefen_send_message_btn:
            sendMessage();
            break;
        case R.id.galnefen_send_pic_btn:
            SendCIVMUtil.sendPic(this);
            
            break;
        case R.id.galnefen_send_vcard_btn:
            SendCIVMUtil.sendVcard(this);
            
            break;
        case R.id.galnefen_send_video_btn:
            SendCIVMUtil.sendVideo(this);
            break;
        }
    }

    @Override
    protected void onBack()
    {
        // While the wait dialog is showing, back only hides it; the unbraced else makes finish run
        // only when no dialog is showing.
        if(waitDialog !=null && waitDialog.isShowing())
        {
            hideWaitDialog();
        }else
        
           finish();
        
    }
}
