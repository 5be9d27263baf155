package com.baidu.mapapi.cloud;

// Stand-in for the Baidu map SDK's CloudManager: the LBS cloud table lives in this process;
// a nearby search answers its points within the radius, nearest first, page by page.

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudManager {
	private static final CloudManager instance = new CloudManager();
	private final Map<String, double[]> table = new LinkedHashMap<String, double[]>();
	private CloudListener listener;

	public static CloudManager getInstance() {
		return instance;
	}

	public void init(CloudListener cloudListener) {
		listener = cloudListener;
	}

	public void destroy() {
		listener = null;
	}

	/** Used by BDPoiHelper: the point of one number (Base64, as the app saves it). */
	public synchronized void save(String nubeNumber, double latitude, double longitude) {
		table.put(nubeNumber, new double[] { latitude, longitude });
	}

	/**
	 * The Baidu SDK sends this search over the network to its LBS cloud geotable named by
	 * geoTableId and key ak; this stub ignores ak, geoTableId, q and sortby, searches only points
	 * saved in this process and always sorts nearest first.
	 */
	public synchronized void nearbySearch(NearbySearchInfo info) {
		String[] lonLat = info.location.split(",");
		double lon = Double.parseDouble(lonLat[0]), lat = Double.parseDouble(lonLat[1]);
		List<CloudPoiInfo> near = new ArrayList<CloudPoiInfo>();
		for (Map.Entry<String, double[]> e : table.entrySet()) {
			CloudPoiInfo poi = new CloudPoiInfo();
			poi.latitude = e.getValue()[0];
			poi.longitude = e.getValue()[1];
			poi.distance = (int) metres(lat, lon, poi.latitude, poi.longitude);
			poi.extras.put("nubeNumber", e.getKey());
			if (poi.distance <= info.radius) {
				near.add(poi);
			}
		}
		Collections.sort(near, new Comparator<CloudPoiInfo>() {
			public int compare(CloudPoiInfo a, CloudPoiInfo b) {
				return a.distance - b.distance;
			}
		});
		final CloudSearchResult result = new CloudSearchResult();
		result.total = near.size();
		int from = Math.min(info.pageIndex * info.pageSize, near.size());
		result.poiList.addAll(near.subList(from, Math.min(from + info.pageSize, near.size())));
		result.size = result.poiList.size();
		final CloudListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onGetSearchResult(result, 0);
				}
			});
		}
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
