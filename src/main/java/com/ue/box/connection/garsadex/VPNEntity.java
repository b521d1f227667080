/*
 * Holds one set of VPN settings as plain getter and setter pairs with no checks;
 * VPNDAO.getVpnEntity fills it from the VPN preferences and VPNDAO.saveVPN writes it back key by
 * key.
 */
package com.ue.box.connection.garsadex;

public class VPNEntity {
	private String VPNMode;
	private String VPNCertRealPath;
	private String userName;
	/**
	 * After getVpnEntity this holds the decrypted password, while saveVPN stores whatever this
	 * field holds without encrypting it.
	 */
	private String password;
	private String certPassword;
	private String pin;
	/**
	 * Maps to the VPN_IS_AUTO key in VPNDAO, not to a key named after the field.
	 */
	private boolean isSaveSetting;
	private boolean VPNEnable;
	/**
	 * VPNType is stored under VPN_TYPE, and VPNAuthIndex separately under VPN_AUTH_INDEX.
	 */
	private int VPNType;
	private int VPNAuthIndex;

	public String getVPNMode() {
		return VPNMode;
	}

	public void setVPNMode(String vPNMode) {
		VPNMode = vPNMode;
	}

	public String getVPNCertRealPath() {
		return VPNCertRealPath;
	}

	public void setVPNCertRealPath(String vPNCertRealPath) {
		VPNCertRealPath = vPNCertRealPath;
	}

	public boolean isSaveSetting() {
		return isSaveSetting;
	}

	public void setSaveSetting(boolean isSaveSetting) {
		this.isSaveSetting = isSaveSetting;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public boolean isVPNEnable() {
		return VPNEnable;
	}

	public void setVPNEnable(boolean vPNEnable) {
		VPNEnable = vPNEnable;
	}

	public int getVPNType() {
		return VPNType;
	}

	public void setVPNType(int vPNType) {
		VPNType = vPNType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCertPassword() {
		return certPassword;
	}

	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	public int getVPNAuthIndex() {
		return VPNAuthIndex;
	}

	public void setVPNAuthIndex(int vPNAuthIndex) {
		VPNAuthIndex = vPNAuthIndex;
	}

}
