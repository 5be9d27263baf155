/*
 * Maps each server operation to a relative path and passes the caller's request object, that path
 * and a response handler to AsyncHttpManager. Every named endpoint method posts through
 * asyncPostHttp. GET is offered only through the public asyncGetHttp. The methods return at once,
 * and results come back only through the BaseAsyncHttpResponseHandler the caller supplies. Paths
 * fall under a few prefixes: /SyUser for account and case data, /IM for messaging, /business for
 * doctors and video, /user for push, and /sys for version data.
 */
package com.valmezo.shouyiwang.http;

import com.valmezo.shouyiwang.http.request.ChatMessageRequest;
import com.valmezo.shouyiwang.http.request.DoctorDetailRequest;
import com.valmezo.shouyiwang.http.request.DoctorListRequest;
import com.valmezo.shouyiwang.http.request.FeedBackRequest;
import com.valmezo.shouyiwang.http.request.IMListRequest;
import com.valmezo.shouyiwang.http.request.LoginRequest;
import com.valmezo.shouyiwang.http.request.MyCardRequest;
import com.valmezo.shouyiwang.http.request.PastCaseRequest;
import com.valmezo.shouyiwang.http.request.RegisterRequest;
import com.valmezo.shouyiwang.http.request.SearchRequest;
import com.valmezo.shouyiwang.http.request.SendFileRequest;
import com.valmezo.shouyiwang.http.request.SendMsgRequest;
import com.valmezo.shouyiwang.http.request.VedioCloseRequest;
import com.valmezo.shouyiwang.http.request.VedioSendRequest;
import com.valmezo.shouyiwang.http.request.VedioStatusRequest;
import com.valmezo.shouyiwang.push.PushReportRequest;

public class APIClient {

    private static final String TAG = APIClient.class.getSimpleName();

    /**
     * All POST endpoints below go through this one method, so a change to how posts are sent only
     * needs to be made here.
     */
    private static void asyncPostHttp(String relativeUrl, BaseRequest request,
                                      BaseAsyncHttpResponseHandler responseHandler) {
        AsyncHttpManager.post(relativeUrl, request, responseHandler);
    }


    /**
     * Unlike the POST helper this is public, so other code can send a GET to any relative path it
     * chooses.
     */
    public static void asyncGetHttp(String relativeUrl, BaseRequest request,
                                    BaseAsyncHttpResponseHandler responseHandler) {
        AsyncHttpManager.get(relativeUrl, request, responseHandler);
    }

    /**
     * 登录
     * @param request
     * @param responseHandler
     */
    public static void login(LoginRequest request, BaseAsyncHttpResponseHandler responseHandler){
         // Paths here are relative; HttpClientConfig.getAbsoluteUrl shows that the base URL is
         // joined to them by plain concatenation, so each path starts with "/".
         String url = "/SyUser/login";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 检查更新
     * @param request
     * @param responseHandler
     */
    public static void checkUpdate(BaseRequest request,BaseAsyncHttpResponseHandler responseHandler){
       // Takes the plain BaseRequest type, so the signature asks for no endpoint-specific fields;
       // getPushPlatFormType and getVersionInfo do the same.
       String url="/SyUser/checkAppVersion";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 获得验证码
     * @param request
     * @param responseHandler
     */
   public static void getCode(RegisterRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // Shares RegisterRequest with register and forgetPassword, so one request type serves
        // sending the code, registering and resetting.
        String url="/SyUser/sendCode";
        asyncPostHttp(url, request,responseHandler);
   }

    /**
     * 注册
     */
   public static void register(RegisterRequest request,BaseAsyncHttpResponseHandler responseHandler){
       String url="/SyUser/register";
       asyncPostHttp(url,request,responseHandler);
   }

    /**
     * 忘记密码
     */
   public static void forgetPassword(RegisterRequest request,BaseAsyncHttpResponseHandler responseHandler){
       String url="/SyUser/forgetPassword";
       asyncPostHttp(url, request, responseHandler);
   }
    /**
     * 上传头像
     */
    public static void setLogo(MyCardRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // setLogo, updateUserInfo, logout and resetPassword all take MyCardRequest and differ only
        // in the path they post to.
        String url="/SyUser/setLogo";
        asyncPostHttp(url,request, responseHandler);
    }

    /**
     * 设置名片
     */
   public static void updateUserInfo(MyCardRequest request,BaseAsyncHttpResponseHandler responseHandler){
       String url="/SyUser/updateUserInfo";
       asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 注销
     */
    public static void logout(MyCardRequest request, BaseAsyncHttpResponseHandler responseHandler){
        String url="/SyUser/logout";
        asyncPostHttp(url, request, responseHandler);
    }

    /**
     * 重置密码
     */
    public static void resetPassword(MyCardRequest request,BaseAsyncHttpResponseHandler responseHandler){
        String url="/SyUser/resetPassword";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 用户意见反馈
     */
    public static void feedback(FeedBackRequest request,BaseAsyncHttpResponseHandler responseHandler){
        String url="/SyUser/feedback";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 推送平台
     */
    public static void getPushPlatFormType(BaseRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // The push endpoints use the /user prefix, not /SyUser.
        String url="/user/platform";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 推送上报
     */
    public static void pushReportService(PushReportRequest request,BaseAsyncHttpResponseHandler responseHandler){
      String url="/user/report";
      asyncPostHttp(url,request,responseHandler);
    }



    /**
     * 获取IM 消息列表
     */
    public static void getIMListInfos(IMListRequest request, BaseAsyncHttpResponseHandler responseHandler){
        // IM list, search, send, upload and message query all post under /IM, each with its own
        // request type.
        String url="/IM/queryNewList";
        asyncPostHttp(url,request,responseHandler);

    }

    /**
     * 查询
     */
   public static  void getIMListInfosBySearch(SearchRequest request,BaseAsyncHttpResponseHandler responseHandler){
       String url="/IM/IMSearch";
       asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 发送消息
     */
    public static void sendChatMsg(SendMsgRequest request,BaseAsyncHttpResponseHandler responseHandler){
        String url="/IM/addMessage";
       asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 发送附件
     */
    public static  void sendChaFile(SendFileRequest request,BaseAsyncHttpResponseHandler responseHandler){

        // Attachments go to their own upload path, separate from the addMessage path that
        // sendChatMsg uses for text.
        String url="/IM/upload";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 获取聊天信息
     */
   public static void getChatMessages(ChatMessageRequest request,BaseAsyncHttpResponseHandler responseHandler){
       String url="/IM/query";
       asyncPostHttp(url,request,responseHandler);
   }

    /**
     * 返回病例列表
     */
    public static void pastcaseList(PastCaseRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // The case list and case detail share PastCaseRequest and differ only by path.
        String url= "/SyUser/pastcase";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 返回病例详情
     */
    public static void pastcaseDetail(PastCaseRequest request,BaseAsyncHttpResponseHandler responseHandler){
        String url= "/SyUser/pastcaseDetail";
        asyncPostHttp(url,request,responseHandler);
    }


    /**
     * 获得版本信息
     */
    public static void getVersionInfo(BaseRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // Posts to a different path from checkUpdate, which uses /SyUser/checkAppVersion.
        String url= "/sys/version";
        asyncPostHttp(url,request,responseHandler);
    }


    /**
     * 医生列表
     */
    public static void queryDoctorList(DoctorListRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // The doctor list and doctor detail take different request types under the same /business
        // prefix.
        String url= "/business/queryDoctorList";
        asyncPostHttp(url,request,responseHandler);
    }


    /**
     * 医生详情
     */
    public static void queryDoctorDetail(DoctorDetailRequest request,BaseAsyncHttpResponseHandler responseHandler){
        String url= "/business/queryDoctorDetail";
        asyncPostHttp(url,request,responseHandler);
    }

    /**
     * 视频
     */
    public static void sendVideo(VedioSendRequest request,BaseAsyncHttpResponseHandler responseHandler){
        // Opening, closing and confirming video status post to three /business paths with three
        // request types.
        String url = "/business/sendVideo";
        asyncPostHttp(url, request, responseHandler);
    }

    /**
     * 视频关闭
     */
    public static void closeVideo(VedioCloseRequest request, BaseAsyncHttpResponseHandler responseHandler) {
        String url = "/business/closeVideo";
        asyncPostHttp(url, request, responseHandler);
    }

    /**
     * 视频状态
     */
    public static void confirmAppVideoStatus(VedioStatusRequest request,BaseAsyncHttpResponseHandler responseHandler){
        String url = "/business/confirmAppVideoStatus";
        asyncPostHttp(url, request, responseHandler);
    }
}
