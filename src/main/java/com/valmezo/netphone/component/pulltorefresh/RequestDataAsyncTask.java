package com.valmezo.netphone.component.pulltorefresh;

import java.util.List;

/**
 * 列表的一页数据请求：TotiPotentListView/TotiPotentGridView 让界面取某页数据
 * （ICommViewListener.doInBackGround），界面取到后经 RequestWebDataHelpr.updateView 交回。
 */
public class RequestDataAsyncTask {

	public interface RequestWebDataHelpr {
		/**
		 * @param isSuccess 请求是否成功
		 * @param list 这一页的数据
		 * @param totalCount 数据总条数
		 */
		void updateView(boolean isSuccess, List<Object> list, int totalCount);
	}
}
