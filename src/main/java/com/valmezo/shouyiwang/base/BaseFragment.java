/*
 * Base class for the main screen's tab fragments. It records whether the fragment is hidden,
 * builds a title bar lazily from the fragment's own view, and gives subclasses log helpers tagged
 * with the subclass's simple name.
 */
package com.valmezo.shouyiwang.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.TitleBar;

/**
 * 主界面各标签页的基类：标题栏（页面布局里的 title_line）和带类名的日志。
 */
public class BaseFragment extends Fragment {

    private TitleBar titleBar = null;

    /** 页面当前是否被隐藏（onHiddenChanged） */
    protected boolean isHiddenFragment = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Kept in step with show and hide, so subclasses can skip work while another tab is on
        // top.
        isHiddenFragment = hidden;
    }

    /** support-v4 r7 没有子Fragment管理器：页面里的Fragment放在宿主Activity的管理器中 */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    protected String getLogTag(){
        // getClass gives the runtime subclass, so each page logs under its own name.
        return this.getClass().getSimpleName();
    }

    /** 页面的标题栏，在 onCreateView 之后取 */
    public TitleBar getTitleBar(){
        // Built once and cached; if it is first built while getView is null, that TitleBar is the
        // one kept.
        if(titleBar == null){
            titleBar = new TitleBar(getActivity(), getView());
        }
        return titleBar;
    }

    public void logD(String message){
        // Each helper passes a new Exception created at this point, together with its own label,
        // to CommonUtil.getMethodName; the overloads without a message use the labels logBegin2
        // and logEnd2 and log an empty message.
        LogUtil.d(getLogTag(),CommonUtil.getMethodName(new Exception(),"logD"),message);
    }

    public void logE(String message,Throwable e){
        LogUtil.e(getLogTag(),CommonUtil.getMethodName(new Exception(),"logE"),message,e);
    }

    public void logBegin(String message){
        // Begin and end lines share the "#" marker so the two ends of one operation can be matched
        // in the log.
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logBegin"),"#","begin",message);
    }

    public void logEnd(String message){
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logEnd"),"#","end",message);
    }

    public void logBegin(){
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logBegin2"),"#","begin","");
    }

    public void logEnd(){
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logEnd2"),"#","end","");
    }
}
