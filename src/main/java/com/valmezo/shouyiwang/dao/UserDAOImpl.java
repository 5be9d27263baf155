/*
 * Static functions for the cached user table: insert a row, delete all rows, update by phone, read
 * into a UserInfo, and test whether a phone exists. Each call takes the shared DBHelper's
 * database, runs one statement, then closes it. Any exception is only printed, so a failure shows
 * up as no change, an empty UserInfo or false. getUser walks every row into one object, so the
 * last row read wins when more than one row is stored.
 */
package com.valmezo.shouyiwang.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.LogUtil;

public class UserDAOImpl {
	
	/**
	 * Built once, when the class loads, from the application context that
	 * NetPhoneApplication.getContext returns at that moment.
	 */
	private static DBHelper mHelper = DBHelper.getInstance(NetPhoneApplication.getContext());
	
	private static String TAG =  UserDAOImpl.class.getSimpleName();
	
	/**
	 * The 23 bound values follow the column list one to one, so a new column must go in at the
	 * same position in both. Nothing checks for an existing row, so calling this twice stores two
	 * rows with the same phone.
	 */
	public static void insertUser(UserInfo fileinfo)
	{
		LogUtil.i(TAG, "insertFile:");
		try{
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.execSQL( "insert into "+DBHelper.TABLE_NAME
					+"(user_id,user_token,logo,user_name_spell,name,sex,phone,password,video_num,uid,appkey,isvip,email,area_name,open_file_account,address,scale,farm_name," +
					"vip_start_time,vip_last_time,vip_end_time,islogin,openfile_islogin)"
					+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{fileinfo.getUserId(),fileinfo.getUserToken(),fileinfo.getLogo(),
					fileinfo.getUserNameSpell(),
					fileinfo.getName(),
					fileinfo.getSex(),
                    fileinfo.getPhone(),
                    fileinfo.getPassword(),
                    fileinfo.getVideoNum(),
                    fileinfo.getUid(),
                    fileinfo.getAppkey(),
                    fileinfo.getIsVip(),
                    fileinfo.getEmail(),
                    fileinfo.getAreaName(),
					fileinfo.getOpenFireAccount(),fileinfo.getAddress(),fileinfo.getScale(),fileinfo.getFarmName(),
                    fileinfo.getVipStartTime(),
                    fileinfo.getVipLastTime(),fileinfo.getVipEndTime(),fileinfo.getIslogin(),fileinfo.getOpenFireIsLoginStr()});
            // If execSQL throws, this close is skipped and the exception goes to the catch below.
            db.close();

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing null as the where clause deletes every row in the table.
	 */
	public static void deleteUser(){
         try{
             SQLiteDatabase db=mHelper.getWritableDatabase();
             db.delete(DBHelper.TABLE_NAME,null,null);
             db.close();
         }catch (Exception e){
             e.printStackTrace();
         }

     }

      /**
       * Rewrites every column except _id and phone on rows whose phone equals the user's phone.
       * Phone is bound last to fill the where placeholder. If no row matches, nothing is changed
       * and no row is inserted.
       */
      public static void  updateUser(UserInfo userInfo){
          try{
              SQLiteDatabase db=mHelper.getWritableDatabase();
              db.execSQL("update "+DBHelper.TABLE_NAME+" set user_id=?,user_token=?, logo=?,user_name_spell=?,name=?,password=?,sex=?,video_num=?,uid=?,appkey=?,isvip=?,email=?,area_name=?,open_file_account=?,address=?,scale=?," +
                      "farm_name=?,vip_start_time=?,vip_last_time=?,vip_end_time=?,islogin=?,openfile_islogin=? where phone=?",
                      new Object[]{userInfo.getUserId(),userInfo.getUserToken(),
                              userInfo.getLogo(),
                              userInfo.getUserNameSpell(),
                              userInfo.getName(),
                              userInfo.getPassword(),
                              userInfo.getSex(),
                              userInfo.getVideoNum(),
                              userInfo.getUid(),
                              userInfo.getAppkey(),
                              userInfo.getIsVip(),
                              userInfo.getEmail(),
                              userInfo.getAreaName(),
                              userInfo.getOpenFireAccount(),
                              userInfo.getAddress(),
                              userInfo.getScale(),
                              userInfo.getFarmName(),
                              userInfo.getVipStartTime(),
                              userInfo.getVipLastTime(),
                              userInfo.getVipEndTime(),
                              userInfo.getIslogin(),
							  userInfo.getOpenFireIsLoginStr(),
                              userInfo.getPhone()

              });
              db.close();
          }catch (Exception e){
              e.printStackTrace();
          }

      }
	    /**
	     * Never returns null; with an empty table or an error, the result is a new UserInfo with
	     * no fields set.
	     */
	    public static UserInfo getUser(){
             UserInfo userInfo = new UserInfo();
            try{
                SQLiteDatabase db= mHelper.getReadableDatabase();

                Cursor cursor=db.rawQuery("select * from "+DBHelper.TABLE_NAME+" ",null);
                // Each row overwrites the same object, so with two rows the second row's values
                // are returned.
                while(cursor.moveToNext()){
					// user_id is an integer column read as text, so a stored 42 reaches the setter
					// as "42".
					int columu=cursor.getColumnIndex("user_id");
					userInfo.setUserId(cursor.getString(columu));

					userInfo.setUserToken(cursor.getString(cursor.getColumnIndex("user_token")));
					userInfo.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
					userInfo.setUserNameSpell(cursor.getString(cursor.getColumnIndex("user_name_spell")));
					userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					userInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					userInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					userInfo.setVideoNum(cursor.getString(cursor.getColumnIndex("video_num")));
					userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					userInfo.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
					userInfo.setIsVip(cursor.getString(cursor.getColumnIndex("isvip")));
					userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					userInfo.setAreaName(cursor.getString(cursor.getColumnIndex("area_name")));
					userInfo.setOpenFireAccount(cursor.getString(cursor.getColumnIndex("open_file_account")));
					userInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
					userInfo.setScale(cursor.getString(cursor.getColumnIndex("scale")));
					userInfo.setFarmName(cursor.getString(cursor.getColumnIndex("farm_name")));
					userInfo.setVipStartTime(cursor.getString(cursor.getColumnIndex("vip_start_time")));
					userInfo.setVipLastTime(cursor.getString(cursor.getColumnIndex("vip_last_time")));
					userInfo.setVipEndTime(cursor.getString(cursor.getColumnIndex("vip_end_time")));
					userInfo.setIslogin(cursor.getString(cursor.getColumnIndex("islogin")));

					// Only the exact text "1" gives true; null, "0" or any other string gives
					// false.
					String isLoginStr = cursor.getString(cursor.getColumnIndex("openfile_islogin"));
					userInfo.setOpenFireIsLogin("1".equals(isLoginStr));
                }
                cursor.close();
                db.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            return userInfo;
    }

	/**
	 * Any matching row sets the result to true. The result is false both when no row matches and
	 * when an exception is thrown.
	 */
	public static boolean isExists(String phone)
	{
		boolean result = false;
		try{
			SQLiteDatabase db = mHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from "+DBHelper.TABLE_NAME+" where phone = ? ", 
					new String[]{phone});
			while(cursor.moveToNext())
			{
				result = true;
			}
			cursor.close();
			db.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

  
}
