package com.dallalix.kdmoa.bean.attendance;

/**
 * 地点: 名称, 描述, 坐标 (bd09ll) 以及外勤规则的拍照要求和范围.
 */
public class Location {

	private String locationName;
	private String locationDesc;
	private double latitude;
	private double longitude;
	private int takePhoto; // 0 必须拍照
	private int gpsScope; // 范围(米)

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getTakePhoto() {
		return takePhoto;
	}

	public void setTakePhoto(int takePhoto) {
		this.takePhoto = takePhoto;
	}

	public int getGpsScope() {
		return gpsScope;
	}

	public void setGpsScope(int gpsScope) {
		this.gpsScope = gpsScope;
	}

}
