/*
 * Turns cached V-channel replies into beans. parseCacheFeaturedContent reads the rows of a paged
 * reply, and parseCachePreviewContent reads an array of categories. Both map each row's id, name,
 * imageurl and haslivemedia through parseContents. Parse errors are logged, not thrown.
 */
package com.valmezo.netphone.ui.activity.publicno;

import com.valmezo.netphone.bean.PublicNoCategory;
import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析缓存的 V频道接口结果
 */
public class DataParseHelper {

	/** 推荐内容：分页结果 {"totalcount":n,"rows":[内容]} 中的内容 */
	public static List<PublicNoContent> parseCacheFeaturedContent(String pagingrows) {
		List<PublicNoContent> list = new ArrayList<PublicNoContent>();
		try {
			// If parsing fails, list keeps its empty value, so the caller gets an empty list
			// rather than null.
			list = parseContents(new JSONObject(pagingrows).optJSONArray("rows"));
		} catch (Exception e) {
			LogUtil.e("解析推荐内容出错", e);
		}
		return list;
	}

	/** 栏目预览：[{"id","name","contents":[内容]}] 解析为 "content" 对应的栏目列表 */
	public static Map<String, Object> parseCachePreviewContent(String result) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<PublicNoCategory> categories = new ArrayList<PublicNoCategory>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Entries that are not objects are skipped.
				if (obj == null) {
					continue;
				}
				PublicNoCategory category = new PublicNoCategory();
				category.setId(obj.optInt("id"));
				category.setName(obj.optString("name"));
				category.setContentList(parseContents(obj.optJSONArray("contents")));
				categories.add(category);
			}
		} catch (Exception e) {
			LogUtil.e("解析栏目预览出错", e);
		}
		// The "content" key is always present and holds an empty list when nothing parsed.
		map.put("content", categories);
		return map;
	}

	private static List<PublicNoContent> parseContents(JSONArray rows) {
		List<PublicNoContent> list = new ArrayList<PublicNoContent>();
		// A null rows array gives an empty list. Missing fields take the opt defaults 0, "" and
		// false.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null) {
				PublicNoContent content = new PublicNoContent();
				content.setId(row.optInt("id"));
				content.setName(row.optString("name"));
				content.setImageUrl(row.optString("imageurl"));
				content.setHasLiveMedia(row.optBoolean("haslivemedia"));
				list.add(content);
			}
		}
		return list;
	}
}
