package com.baidu.location;

// Stand-in for the Baidu location SDK's BDLocation: one position fix and how it was found.

public class BDLocation {
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	private final int locType;
	private final double latitude;
	private final double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
