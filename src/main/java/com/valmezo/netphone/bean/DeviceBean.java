/*
 * Holds one linked-device row: the device's number, its link status (see the field note) and three
 * int settings. No value is range-checked.
 */
package com.valmezo.netphone.bean;

/**
 * 关联设备（t_device）的一条记录
 */
public class DeviceBean {
	private String nubeNumber;
	/** 0：已关联，1：待设备验证 */
	private int status;
	/**
	 * receiveAlerts, autoDetect and houseKeeping are plain ints whose value meanings are not
	 * defined here; an unset one reads 0.
	 */
	private int receiveAlerts;
	private int autoDetect;
	private int houseKeeping;

	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNumber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReceiveAlerts() {
		return receiveAlerts;
	}

	public void setReceiveAlerts(int receiveAlerts) {
		this.receiveAlerts = receiveAlerts;
	}

	public int getAutoDetect() {
		return autoDetect;
	}

	public void setAutoDetect(int autoDetect) {
		this.autoDetect = autoDetect;
	}

	public int getHouseKeeping() {
		return houseKeeping;
	}

	public void setHouseKeeping(int houseKeeping) {
		this.houseKeeping = houseKeeping;
	}
}
