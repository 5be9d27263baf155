/*
 * Holds one family number entry: network number, display name and mobile number. Unlike the friend
 * beans, these fields start as null. The fixed serialVersionUID keeps serialized copies readable
 * while the fields stay the same.
 */
package com.valmezo.netphone.bean;

import java.io.Serializable;

/**
 * 一键回家的亲情号码（t_family）：视讯号、显示名和手机号
 */
public class FamilyNumberBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nubeNumber;
	private String name;
	private String number;

	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNumber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
